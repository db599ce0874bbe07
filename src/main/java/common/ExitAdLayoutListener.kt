package common

import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.solnerix.wordmaster.R
import kotlin.jvm.internal.Ref

/**
 * Once the exit panel's ad container is measured, sizes the exit ad to it, gives it its unit id
 * and loads it; the progress indicator hides when the ad has loaded.
 */
class ExitAdLayoutListener(
    private val controller: MenuController,
    private val indicator: CircularProgressIndicator,
    private val containerRef: Ref.ObjectRef<LinearLayout>
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val container = containerRef.element
        if (container.width == 0 || container.height == 0) return
        container.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val ad = controller.exitAdView ?: return
        val activity = controller.requireActivity()
        val density = activity.resources.displayMetrics.density
        ad.setAdSize(AdSize((container.width / density).toInt(), (container.height / density).toInt()))
        ad.adUnitId = activity.getString(R.string.exit_ad_unit_id)
        ad.adListener = object : AdListener() {
            override fun onAdLoaded() {
                indicator.visibility = View.GONE
            }
        }
        controller.refreshExitAd()
    }
}
