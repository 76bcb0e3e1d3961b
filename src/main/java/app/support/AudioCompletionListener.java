/*
 * When a MediaPlayer finishes, sends one last "audioProgress" call for the stored path through the
 * activity's secureFilesChannel, then has the activity release its audio. Position and duration are both
 * taken from getDuration, clamped to 0 because getDuration can return -1 when the length is
 * unknown. isPlaying is sent as false, so the receiver sees playback at its end.
 */
package app.support;

import android.media.MediaPlayer;

import com.garrirex.garrirex_app.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MainActivity activity;
    public final String path;
    public final MediaPlayer player;

    public AudioCompletionListener(MainActivity activity, String path, MediaPlayer player) {
        this.activity = activity;
        this.path = path;
        this.player = player;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        MainActivity mainActivity = this.activity;
        MethodChannel methodChannel = mainActivity.secureFilesChannel;
        // When secureFilesChannel is null, no event is sent, but releaseMediaPlayer below still runs.
        if (methodChannel != null) {
            methodChannel.invokeMethod("audioProgress", MapsKt.mapOf(new Pair[]{new Pair("path", this.path), new Pair("positionMs", Integer.valueOf(Math.max(this.player.getDuration(), 0))), new Pair("durationMs", Integer.valueOf(Math.max(this.player.getDuration(), 0))), new Pair("isPlaying", Boolean.FALSE)}), null);
        }
        mainActivity.releaseMediaPlayer();
    }
}
