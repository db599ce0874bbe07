package common

import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionManager
import com.solnerix.wordmaster.R

/** Opens the rating popup over a dimmed screen, with a transition on the root view. */
class RootViewFabClickListener(private val rootView: View, private val controller: MenuController) : View.OnClickListener {
    override fun onClick(v: View) {
        TransitionManager.beginDelayedTransition(rootView as ViewGroup)
        rootView.findViewById<View>(R.id.exitBackground).visibility = View.VISIBLE
        rootView.findViewById<View>(R.id.ratingLayout).visibility = View.VISIBLE
    }
}
