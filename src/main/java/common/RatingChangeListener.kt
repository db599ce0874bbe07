/*
 * Maps the rating bar's value to a mood and shows only that mood's image, title and message.
 * Strings are read through the controller's activity. The submit button is reached through a
 * reference whose element may be null.
 */
package common

import android.view.View
import android.widget.RatingBar
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView
import com.solnerix.wordmaster.R
import kotlin.jvm.internal.Ref

/**
 * The rating picks one of three moods (1-2 stars, 3, 4-5): its image, title and message. Submit
 * is enabled once a star is given.
 */
class RatingChangeListener(
    private val controller: MenuController,
    private val submitButtonRef: Ref.ObjectRef<View?>,
    private val image1: ShapeableImageView,
    private val image2: ShapeableImageView,
    private val image3: ShapeableImageView,
    private val titleText: MaterialTextView,
    private val messageText: MaterialTextView
) : RatingBar.OnRatingBarChangeListener {
    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        // Fractional values fall into bands: 0.5 gives mood 0, 2.5 gives 1, 3.5 gives 2, and 4 or
        // more gives 3.
        val mood = when {
            rating < 1f -> 0
            rating < 3f -> 1
            rating < 4f -> 2
            else -> 3
        }
        image1.visibility = if (mood == 1) View.VISIBLE else View.GONE
        image2.visibility = if (mood == 2) View.VISIBLE else View.GONE
        image3.visibility = if (mood == 3) View.VISIBLE else View.GONE
        // With no stars, every image is hidden and submit is disabled, while the previous title
        // and message stay unchanged.
        submitButtonRef.element?.isEnabled = mood != 0
        if (mood == 0) return
        val activity = controller.requireActivity()
        titleText.text = activity.getString(TITLES[mood - 1])
        messageText.text = activity.getString(MESSAGES[mood - 1])
    }

    companion object {
        private val TITLES = intArrayOf(R.string.rating_title_1, R.string.rating_title_2, R.string.rating_title_3)
        private val MESSAGES = intArrayOf(R.string.rating_message_1, R.string.rating_message_2, R.string.rating_message_3)
    }
}
