package common

import android.view.View

/** The exit panel's exit button finishes the activity. */
class ExitButtonClickListener(private val type: Int, private val controller: MenuController) : View.OnClickListener {
    override fun onClick(v: View) {
        controller.requireActivity().finish()
    }
}
