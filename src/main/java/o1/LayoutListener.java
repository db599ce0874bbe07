package o1;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.solnerix.wordmaster.WordQuizActivity;

/**
 * Reassigns the banner's own layout params after the first global layout pass, so it is laid out
 * again; the listener removes itself first, since the reassignment requests another layout.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final WordQuizActivity activity;
    public final LinearLayout adLayout;

    public LayoutListener(WordQuizActivity activity, LinearLayout adLayout) {
        this.activity = activity;
        this.adLayout = adLayout;
    }

    @Override
    public final void onGlobalLayout() {
        this.adLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ViewGroup.LayoutParams layoutParams = this.activity.getAdBanner().getLayoutParams();
        if (layoutParams != null) {
            this.activity.getAdBanner().setLayoutParams(layoutParams);
        }
    }
}
