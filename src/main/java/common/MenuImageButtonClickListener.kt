package common

import android.view.View
import android.widget.Toast

/** The brand logo shows the version text. */
class MenuImageButtonClickListener(private val type: Int, private val controller: MenuController) : View.OnClickListener {
    override fun onClick(v: View) {
        Toast.makeText(controller.requireActivity(), controller.versionText, Toast.LENGTH_SHORT).show()
    }
}
