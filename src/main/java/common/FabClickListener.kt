package common

import android.view.View
import com.solnerix.wordmaster.MelmeNoActivity

/** Opens the store panel, counting the openings; billing connects on the first one. */
class FabClickListener(private val controller: MenuController) : View.OnClickListener {
    override fun onClick(v: View) {
        controller.tapCount++
        controller.connectBilling()
        (controller.requireActivity() as MelmeNoActivity).showPanel(true)
    }
}
