/*
 * On a MediaPlayer error, frees the activity's shared player and returns true to mark the error as
 * handled. Returning true keeps MediaPlayer from also calling its completion listener.
 */
package app.bridge;

import android.media.MediaPlayer;

import com.garrirex.garrirex_app.MainActivity;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final MainActivity activity;

    public PlaybackErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.activity.releaseMediaPlayer();
        return true;
    }
}
