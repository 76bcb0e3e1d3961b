/*
 * One Runnable type does two jobs, chosen by kind, and each job reposts itself until it is done.
 * Kind 0 ramps the activity's dronePhase toward droneSpeed and applies the result, with volume and
 * pan, to droneTrack through applyMix, stepping every 35 ms on progressHandler. Any other kind
 * reports loopPlayer's position for currentPath over audioChannel every 250 ms on mainHandler.
 * Both loops end by themselves: the ramp stops when it is close enough to the target, and the
 * report stops when playback stops, a field is null or a call throws.
 */
package app.support;

import android.media.AudioTrack;
import android.media.MediaPlayer;

import com.garrirex.garrirex_app.MainActivity;

import kotlin.Pair;

public final class AudioProgressRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public AudioProgressRunnable(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // Eases the current value toward its target until they are within 0.008.
                MainActivity mainActivity = this.activity;
                AudioTrack audioTrack = mainActivity.droneTrack;
                if (audioTrack != null) {
                    double target = mainActivity.droneSpeed;
                    double delta = target - mainActivity.dronePhase;
                    if (Math.abs(delta) <= 0.008d) {
                        mainActivity.dronePhase = target;
                        MainActivity.applyMix(audioTrack, target, mainActivity.volume, mainActivity.pan);
                        break;
                    } else {
                        // Each step closes 18% of the remaining gap. From 0 toward 1 the phase
                        // goes 0.18, 0.3276, 0.4486 and so on. The gap is 0.82 to the power n, so
                        // it drops below 0.008 after 25 steps, and the next run snaps the phase to
                        // the target.
                        mainActivity.dronePhase += delta * 0.18d;
                        MainActivity.applyMix(audioTrack, mainActivity.dronePhase, mainActivity.volume, mainActivity.pan);
                        mainActivity.progressHandler.postDelayed(this, 35L);
                        break;
                    }
                }
                break;
            default:
                MainActivity mainActivity2 = this.activity;
                MediaPlayer mediaPlayer = mainActivity2.loopPlayer;
                String str = mainActivity2.currentPath;
                if (mediaPlayer != null && str != null) {
                    try {
                        u6.a_2 methodChannel = mainActivity2.audioChannel;
                        if (methodChannel != null) {
                            methodChannel.a("audioProgress", O5.v_2.e(new Pair[]{new Pair("path", str), new Pair("positionMs", Integer.valueOf(mediaPlayer.getCurrentPosition())), new Pair("durationMs", Integer.valueOf(Math.max(mediaPlayer.getDuration(), 0))), new Pair("isPlaying", Boolean.valueOf(mediaPlayer.isPlaying()))}), null);
                        }
                        // There is no repost once the player is paused or finished. Any throw from
                        // the player or the channel also ends the loop without a report.
                        if (mediaPlayer.isPlaying()) {
                            mainActivity2.mainHandler.postDelayed(this, 250L);
                            break;
                        }
                    } catch (Throwable unused) {
                        break;
                    }
                }
                break;
        }
    }
}
