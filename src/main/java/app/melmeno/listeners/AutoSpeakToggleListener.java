package app.melmeno.listeners;

import kotlin.jvm.internal.Intrinsics;

import android.speech.tts.TextToSpeech;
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
    public final void onCheckedChanged(CompoundButton unused, boolean z) {
        TextToSpeech textToSpeech = MelmeNoActivity.mTts;
        Intrinsics.checkNotNullParameter(this.activity, "this$0");
        // Results are redrawn at once so the list reflects the new showWrongAnswers value.
        MelmeNoActivity.showWrongAnswers = z;
        this.activity.showResults();
    }
}
