package app.melmeno.listeners;

import android.widget.CompoundButton;

import com.solnerix.wordmaster.MelmeNoActivity;

/**
 * Writes the checkbox state to a static field, so every MelmeNoActivity instance shares it.
 */
public final class ShowHintToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final MelmeNoActivity activity;

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton unused, boolean isChecked) {
        // Results are redrawn at once so the list reflects the new showCorrectAnswers value.
        MelmeNoActivity.showCorrectAnswers = isChecked;
        this.activity.showResults();
    }

    public ShowHintToggleListener(MelmeNoActivity melmeNoActivity) {
        this.activity = melmeNoActivity;
    }
}
