/*
 * Reads the rating through a reference whose element must be a RatingBar. It then chooses the
 * in-app review, the review link or the survey link, and closes the popup through the controller's
 * back callback.
 */
package common

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RatingBar
import com.solnerix.wordmaster.R
import kotlin.jvm.internal.Ref

/**
 * 4-5 stars ask for the in-app review (the review link when that fails); 1-3 stars open the
 * survey. Then the popup closes, as back does.
 */
class RatingSubmitClickListener(private val ratingBarRef: Ref.ObjectRef<View?>, private val controller: MenuController) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val activity = controller.requireActivity()
        val rating = (ratingBarRef.element as RatingBar).rating
        val manager = controller.reviewManager
        if (rating >= 4f && manager != null) {
            // The review request completes later, so the popup is closed before this result
            // arrives.
            manager.requestReviewFlow().addOnCompleteListener { task ->
                if (task.isSuccessful) manager.launchReviewFlow(activity, task.result)
                else openLink(R.string.reviewlink)
            }
        } else {
            // A rating of 4 or more without a ReviewManager also goes to the review link.
            openLink(if (rating >= 4f) R.string.reviewlink else R.string.surveylink)
        }
        controller.backCallback?.handleOnBackPressed()
    }

    private fun openLink(id: Int) {
        val activity = controller.requireActivity()
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(id))))
    }
}
