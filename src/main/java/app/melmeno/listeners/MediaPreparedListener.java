/*
 * onPrepared does nothing, so preparing a player through this listener never starts playback.
 */
package app.melmeno.listeners;

import android.media.MediaPlayer;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
    }
}
