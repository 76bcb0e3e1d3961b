/*
 * Reports mediaPlayer's position for currentAudioPath over secureFilesChannel every 250 ms on
 * handler. The loop ends by itself: the report stops when playback stops, a field is null or a
 * call throws.
 */
package app.support;

import android.media.MediaPlayer;

import com.garrirex.garrirex_app.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class AudioProgressRunnable implements Runnable {
    public final MainActivity activity;

    public AudioProgressRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MediaPlayer mediaPlayer = this.activity.mediaPlayer;
        String path = this.activity.currentAudioPath;
        if (mediaPlayer != null && path != null) {
            try {
                MethodChannel methodChannel = this.activity.secureFilesChannel;
                if (methodChannel != null) {
                    methodChannel.invokeMethod("audioProgress", MapsKt.mapOf(new Pair[]{new Pair("path", path), new Pair("positionMs", Integer.valueOf(mediaPlayer.getCurrentPosition())), new Pair("durationMs", Integer.valueOf(Math.max(mediaPlayer.getDuration(), 0))), new Pair("isPlaying", Boolean.valueOf(mediaPlayer.isPlaying()))}), null);
                }
                // There is no repost once the player is paused or finished. Any throw from
                // the player or the channel also ends the loop without a report.
                if (mediaPlayer.isPlaying()) {
                    this.activity.handler.postDelayed(this, 250L);
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
