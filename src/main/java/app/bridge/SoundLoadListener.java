/*
 * Plays each sound as soon as SoundPool finishes loading it and records its sample id in the
 * activity's shared list.
 */
package app.bridge;

import android.media.SoundPool;

import com.garrirex.garrirex_app.MainActivity;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    public final MainActivity activity;

    public SoundLoadListener(MainActivity activity) {
        this.activity = activity;
    }

    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Only successfully loaded samples are kept and played.
        if (status == 0) {
            this.activity.soundIds.add(Integer.valueOf(sampleId));
            // Plays at left and right volume 0.95 with priority 1, loop 0 (play once) and normal
            // rate 1.0.
            soundPool.play(sampleId, 0.95f, 0.95f, 1, 0, 1.0f);
        }
    }
}
