/*
 * Reports the end of an audio clip over the activity's secure-files channel and then frees the
 * activity's shared player. On completion it sends one last audioProgress event. In that event the
 * position equals the clip's full duration and isPlaying is false. It then calls the activity's
 * release method whether or not an event went out.
 */
package app.bridge;

import kotlin.collections.MapsKt;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;

import android.media.MediaPlayer;

import com.garrirex.garrirex_app.MainActivity;

public final class AudioCompletionListener
implements MediaPlayer.OnCompletionListener {
    public final MainActivity activity;
    public final String path;
    public final MediaPlayer player;

    public AudioCompletionListener(MainActivity activity, String path, MediaPlayer player) {
        this.activity = activity;
        this.path = path;
        this.player = player;
    }

    public final void onCompletion(MediaPlayer mediaPlayer) {
        // With no channel, nothing is sent, but the player is still released.
        MethodChannel channel = this.activity.secureFilesChannel;
        if (channel != null) {
            int duration = this.player.getDuration();
            // At completion the position is the full length of the clip. A negative duration,
            // which MediaPlayer reports when none is known, is sent as 0.
            Integer positionMs = duration >= 0 ? duration : 0;
            int totalDuration = this.player.getDuration();
            Integer durationMs = totalDuration >= 0 ? totalDuration : 0;
            channel.invokeMethod("audioProgress", MapsKt.mapOf(new Pair("path", this.path), new Pair("positionMs", positionMs), new Pair("durationMs", durationMs), new Pair("isPlaying", Boolean.FALSE)), null);
        }
        this.activity.releaseMediaPlayer();
    }
}
