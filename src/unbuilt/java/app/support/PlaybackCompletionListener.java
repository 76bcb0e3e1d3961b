/*
 * Releases a MediaPlayer once it finishes playing and clears the matching MainActivity field. Kind
 * 0 tracks backgroundPlayer, and any other kind tracks oneShotPlayer.
 */
package app.support;

import android.media.MediaPlayer;

import com.garrirex.garrirex_app.MainActivity;

import checks.Preconditions;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int kind;
    public final MainActivity activity;

    public PlaybackCompletionListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (this.kind) {
            case 0:
                MainActivity activity = this.activity;
                // The player is released before the field check, so its resources are freed even
                // when the activity already points at a different player.
                mediaPlayer.release();
                // Cleared only while the field still holds this same player, so a newer player
                // that replaced it keeps its reference.
                if (Preconditions.areEqual(activity.backgroundPlayer, mediaPlayer)) {
                    activity.backgroundPlayer = null;
                    break;
                }
                break;
            default:
                MainActivity activity2 = this.activity;
                mediaPlayer.release();
                if (Preconditions.areEqual(activity2.oneShotPlayer, mediaPlayer)) {
                    activity2.oneShotPlayer = null;
                    break;
                }
                break;
        }
    }
}
