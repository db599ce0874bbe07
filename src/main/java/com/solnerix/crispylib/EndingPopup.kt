/*
 * Compound view for the ending_popup layout: the constructor inflates that layout straight into
 * this LinearLayout.
 */
package com.solnerix.crispylib

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import styles.Styleables

class EndingPopup : LinearLayout {

    /**
     * Only constructible with an AttributeSet argument, as layout inflation does; it passes zero
     * for both default style attribute and default style resource.
     */
    constructor(context: Context, attributes: AttributeSet?):super(context, attributes, 0, 0){
        val inflater: LayoutInflater = context.getSystemService (Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.ending_popup, this)

        if (attributes != null) {
            val a = context.obtainStyledAttributes(
                attributes, Styleables.customView, 0, 0
            )

            a.recycle()
        }

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

}
