/*
 * Records which SoundPool samples finished loading on MainActivity. A sample that was requested
 * before loading finished is started right away if the activity is resumed.
 */
package app.support;

import android.media.SoundPool;

import com.garrirex.garrirex_app.MainActivity;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    public final MainActivity activity;

    public SoundLoadListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.media.SoundPool.OnLoadCompleteListener
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        MainActivity activity = this.activity;
        // The pending request is removed whatever the status, so a failed load does not stay
        // queued.
        boolean zRemove = activity.loopingSoundIds.remove(sampleId);
        if (status == 0) {
            activity.loadedSoundIds.add(sampleId);
            // A sample requested while it was still loading is played as soon as it is ready.
            if (zRemove && activity.resumed) {
                soundPool.play(sampleId, 0.95f, 0.95f, 1, 0, 1.0f);
            }
        }
    }
}
