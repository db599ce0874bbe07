package app.melmeno.listeners;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import com.solnerix.wordmaster.MelmeNoActivity;

/**
 * Nothing happens when preparation finishes; this listener does not start playback.
 */
public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        final TextToSpeech textToSpeech = MelmeNoActivity.mTts;
    }
}
