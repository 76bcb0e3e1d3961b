/*
 * On a MediaPlayer error, sends the path and the framework's what and extra codes as an
 * "audioPlaybackError" call through the activity's secureFilesChannel, if it is set. The activity's
 * audio is then released.
 */
package app.support;

import android.media.MediaPlayer;

import com.garrirex.garrirex_app.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class AudioErrorListener implements MediaPlayer.OnErrorListener {
    public final MainActivity activity;
    public final String path;

    public AudioErrorListener(MainActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        MainActivity mainActivity = this.activity;
        MethodChannel methodChannel = mainActivity.secureFilesChannel;
        if (methodChannel != null) {
            methodChannel.invokeMethod("audioPlaybackError", MapsKt.mapOf(new Pair[]{new Pair("path", this.path), new Pair("what", Integer.valueOf(what)), new Pair("extra", Integer.valueOf(extra))}), null);
        }
        mainActivity.releaseMediaPlayer();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }
}
