package common

import android.view.View

/** 0: earn coin (a rewarded ad); 1: close the exit panel, as back does. */
class ControllerActionListener(private val controller: MenuController, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> controller.showRewardedAd()
            1 -> controller.backCallback?.handleOnBackPressed()
        }
    }
}
