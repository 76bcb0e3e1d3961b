/*
 * Handles a playback error like the completion listener handles the end of playback. It releases
 * the player and clears backgroundPlayer (kind 0) or oneShotPlayer (other kinds), but only while
 * that field still holds this player.
 */
package app.support;

import android.media.MediaPlayer;

import com.garrirex.garrirex_app.MainActivity;

import checks.Preconditions;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final int kind;
    public final MainActivity activity;

    public PlaybackErrorListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        switch (this.kind) {
            case 0:
                MainActivity activity = this.activity;
                mediaPlayer.release();
                if (Preconditions.areEqual(activity.backgroundPlayer, mediaPlayer)) {
                    activity.backgroundPlayer = null;
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // its completion listener for this failure.
                return true;
            default:
                MainActivity activity2 = this.activity;
                mediaPlayer.release();
                if (Preconditions.areEqual(activity2.oneShotPlayer, mediaPlayer)) {
                    activity2.oneShotPlayer = null;
                }
                return true;
        }
    }
}
