package common

import android.view.ViewTreeObserver
import android.widget.LinearLayout
import com.google.android.gms.ads.AdSize
import com.solnerix.wordmaster.R

/**
 * Once the banner container is measured, sizes the banner to its width, gives it its unit id and
 * loads it.
 */
class BannerLayoutListener(private val controller: MenuController, private val container: LinearLayout) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (container.width == 0) return
        container.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val ad = controller.bannerAdView ?: return
        val activity = controller.requireActivity()
        val widthDp = (container.width / activity.resources.displayMetrics.density).toInt()
        ad.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp))
        ad.adUnitId = activity.getString(R.string.banner_ad_unit_id)
        controller.refreshBannerAd()
    }
}
