/*
 * Each store button gets a listener that passes its fixed index to launchBillingFlow. The three
 * subclasses add nothing and behave exactly like the base class.
 */
package common

import android.view.View

/** Starts the billing flow of product [index]; one class per store button. */
open class ProductClickListener0(private val controller: MenuController, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        controller.launchBillingFlow(index)
    }
}

class ProductClickListener1(controller: MenuController, index: Int) : ProductClickListener0(controller, index)

class ProductClickListener2(controller: MenuController, index: Int) : ProductClickListener0(controller, index)

class ProductClickListener3(controller: MenuController, index: Int) : ProductClickListener0(controller, index)
