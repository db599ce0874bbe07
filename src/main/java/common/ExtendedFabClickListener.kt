/*
 * On click, opens the otherapplink string resource with an ACTION_VIEW intent; the controller's
 * activity must be set.
 */
package common

import android.content.Intent
import android.net.Uri
import android.view.View
import com.solnerix.wordmaster.R

/** Opens the maker's other apps. */
class ExtendedFabClickListener(private val type: Int, private val controller: MenuController) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = controller.requireActivity()
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.otherapplink))))
    }
}
