package common

import android.view.View

/** Closes the store panel, as back does. */
class PanelCancelClickListener(private val controller: MenuController) : View.OnClickListener {
    override fun onClick(v: View) {
        controller.backCallback?.handleOnBackPressed()
    }
}
