package app.melmeno.listeners;

import android.widget.CompoundButton;

import com.solnerix.wordmaster.MelmeNoActivity;

/**
 * Writes the checkbox state to a static field, so every MelmeNoActivity instance shares it.
 */
public final class AutoSpeakToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MelmeNoActivity activity;

    public AutoSpeakToggleListener(MelmeNoActivity melmeNoActivity) {
        this.activity = melmeNoActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton unused, boolean isChecked) {
        // Results are redrawn at once so the list reflects the new showWrongAnswers value.
        MelmeNoActivity.showWrongAnswers = isChecked;
        this.activity.showResults();
    }
}
