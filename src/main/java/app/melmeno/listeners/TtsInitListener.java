package app.melmeno.listeners;

import android.speech.tts.TextToSpeech;

import com.solnerix.wordmaster.MelmeNoActivity;

public final class TtsInitListener implements TextToSpeech.OnInitListener {

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(int n) {
        // 0 is TextToSpeech.SUCCESS; any other status leaves speechAvailable unchanged.
        if (n == 0) {
            MelmeNoActivity.speechAvailable = true;
            return;
        }
        final TextToSpeech textToSpeech = MelmeNoActivity.mTts;
    }
}
