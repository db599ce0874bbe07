/*
 * Sets the static MelmeNoActivity.speechAvailable flag to true when the text-to-speech engine
 * reports SUCCESS; this listener never sets it back to false.
 */
package app.melmeno.listeners;

import android.speech.tts.TextToSpeech;

import com.solnerix.wordmaster.MelmeNoActivity;

public final class TtsInitListener implements TextToSpeech.OnInitListener {

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(int status) {
        // A failed status leaves speechAvailable unchanged.
        if (status == TextToSpeech.SUCCESS) {
            MelmeNoActivity.speechAvailable = true;
        }
    }
}
