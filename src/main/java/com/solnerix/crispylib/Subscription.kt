/*
 * Compound view that loads the subscription layout into itself when constructed, attaching its
 * views to this LinearLayout.
 */
package com.solnerix.crispylib

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import styles.Styleables

class Subscription : LinearLayout {

    /**
     * Declared with the (Context, AttributeSet?) signature layout inflation requires; zero style
     * arguments keep any default theme style from being applied.
     */
    constructor(context: Context, attributes: AttributeSet?):super(context, attributes, 0, 0){
        val inflater: LayoutInflater = context.getSystemService (Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.subscription, this)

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
