package common

import android.view.View

/** The premium user's extra button earns coin, like the first store button. */
class PremiumExtraClickListener(private val controller: MenuController) : View.OnClickListener {
    override fun onClick(v: View) {
        controller.showRewardedAd()
    }
}
