/*
 * Drives the orientation channel of a running MainActivity under Robolectric, calling it as Dart
 * would through Reply. Each test then checks the activity's requested orientation, its SoundPool
 * and sound maps, or the tones ToneGenerator played. Two shadows replace native pieces: one counts
 * ToneGenerator releases, and the other makes every SoundPool load return 0. Their counters are
 * static and so shared between tests, which is why the tests that use them zero the counter after
 * building the activity and before calling the channel.
 */
package com.garrirex.garrirex_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.media.ToneGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The orientation channel (orientation switches and the game sounds). */
@RunWith(RobolectricTestRunner.class)
public class OrientationChannelTest {
    /**
     * The full channel name every call in this class is sent to.
     */
    private static final String CHANNEL = Reply.PREFIX + "orientation";
    /**
     * Resource ids under which ShadowSoundPool records loads and playbacks; the tests expect the
     * default asset, the ray asset and the heavy asset to load these ids.
     */
    private static final int AK_SHOT = 2131427331;
    private static final int HEAVY_SHOT = 2131427332;
    private static final int RAY_SHOT = 2131427333;

    /** Records the release of each ToneGenerator (the real one is native). */
    @Implements(ToneGenerator.class)
    public static class ReleaseRecordingToneGenerator extends ShadowToneGenerator {
        static int released;

        @Implementation
        protected void release() {
            // Static, so it keeps counting across tests until a test sets it back to zero.
            released++;
        }
    }

    /** A SoundPool whose loads all fail, as load() does when the sample cannot be read. */
    @Implements(SoundPool.class)
    public static class FailingLoadSoundPool extends ShadowSoundPool {
        static int loads;

        @Override
        @Implementation
        protected int load(Context context, int resId, int priority) {
            // Counts every load attempt, so a test can see whether a second call tried to load
            // again.
            loads++;
            // A sound id of 0 is what the failed-load test expects the app not to cache.
            return 0;
        }
    }

    /**
     * The check runs straight after the call, so the handler must have answered by then, whether
     * with a success, an error or notImplemented.
     */
    private static Reply call(MainActivity activity, String method, Object arguments) {
        Reply reply = Reply.call(activity, CHANNEL, method, arguments);
        assertTrue(method + " answered", reply.answered);
        return reply;
    }

    @Test
    public void portraitAndLandscapeSetTheRequestedOrientation_unknownIsNotImplemented() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Reply landscape = call(activity, "landscape", null);
        assertNull(landscape.code);
        assertNull(landscape.value);
        // 0 and 1 are Android's SCREEN_ORIENTATION_LANDSCAPE and SCREEN_ORIENTATION_PORTRAIT
        // values.
        assertEquals(0, activity.getRequestedOrientation());
        Reply portrait = call(activity, "portrait", null);
        assertNull(portrait.code);
        assertEquals(1, activity.getRequestedOrientation());

        // A method the channel does not handle, here vibrate, must still answer, with
        // notImplemented.
        assertTrue(call(activity, "vibrate", null).notImplemented);
    }

    @Test
    public void genKShotLoadsTheRawSoundByAssetNameThenPlaysTheCachedSample() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // First call with the default asset only loads ak_shot: nothing plays before the load ends.
        Reply first = call(activity, "genKShot", null);
        assertNull(first.code);
        assertNull(first.value);
        // The shadow of the activity's own pool is what records the loads and playbacks checked
        // below.
        ShadowSoundPool pool = shadowOf((SoundPool) activity.soundPool.getValue());
        assertFalse(pool.wasResourcePlayed(AK_SHOT));
        // Android reports the load; the pool's listener plays it (notify throws if AK_SHOT was not loaded).
        pool.notifyResourceLoaded(AK_SHOT, true);
        assertEquals(1, pool.getResourcePlaybacks(AK_SHOT).size());

        // A later call plays the cached sample at once, without loading it again.
        pool.clearPlayed();
        call(activity, "genKShot", Map.of("asset", "assets/audio/gen_k/ak_shot.wav"));
        assertEquals(1, pool.getResourcePlaybacks(AK_SHOT).size());
        // Still one cached entry after two calls, so the explicit default asset path and the null
        // argument land on the same sample.
        assertEquals(1, activity.soundCache.size());

        // "ray" and "heavy" in any case pick their own raw sounds.
        call(activity, "genKShot", Map.of("asset", "assets/audio/gen_k/X-RAY.wav"));
        pool.notifyResourceLoaded(RAY_SHOT, true);
        assertTrue(pool.wasResourcePlayed(RAY_SHOT));
        call(activity, "genKShot", Map.of("asset", "assets/audio/gen_k/Heavy_shot.wav"));
        pool.notifyResourceLoaded(HEAVY_SHOT, true);
        assertTrue(pool.wasResourcePlayed(HEAVY_SHOT));
        // One id per sample whose load succeeded: ak, ray and heavy.
        assertEquals(3, activity.soundIds.size());

        // A sample whose load reports an error is neither kept nor played.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        call(other, "genKShot", null);
        ShadowSoundPool otherPool = shadowOf((SoundPool) other.soundPool.getValue());
        otherPool.notifyResourceLoaded(AK_SHOT, false);
        call(other, "genKShot", null);
        assertFalse(otherPool.wasResourcePlayed(AK_SHOT));
        // The failed load leaves no id behind, so the second call has nothing to play.
        assertTrue(other.soundIds.isEmpty());

        // onDestroy releases the pool and forgets the cached sounds.
        controller.pause().stop().destroy();
        assertTrue(activity.soundCache.isEmpty());
        assertTrue(activity.soundIds.isEmpty());
    }

    @Test
    @Config(shadows = FailingLoadSoundPool.class)
    public void genKShotDoesNotCacheAFailedLoad() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Zeroed after setup so only the loads made by the two calls below are counted.
        FailingLoadSoundPool.loads = 0;

        assertNull(call(activity, "genKShot", null).code);
        assertNull(call(activity, "genKShot", null).code);

        assertTrue(activity.soundCache.isEmpty());
        // Two loads for two calls: the failed sample was not cached, so the second call loaded
        // again instead of reusing it.
        assertEquals(2, FailingLoadSoundPool.loads);
    }

    @Test
    @Config(shadows = ReleaseRecordingToneGenerator.class)
    public void genKPickupPlaysAToneAndReleasesTheGenerator190MsLater() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReleaseRecordingToneGenerator.released = 0;

        Reply reply = call(activity, "genKPickup", null);
        assertNull(reply.code);
        assertNull(reply.value);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        // Exactly one tone, of type 25, lasting 110 ms.
        assertEquals(25, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertEquals(Duration.ofMillis(110), ShadowToneGenerator.getPlayedTones().get(0).duration());

        // The release falls due 190 ms after the call: at 189 ms nothing has been released, and
        // one more millisecond releases the generator exactly once.
        ShadowLooper.idleMainLooper(189, TimeUnit.MILLISECONDS);
        assertEquals(0, ReleaseRecordingToneGenerator.released);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(1, ReleaseRecordingToneGenerator.released);
    }
}
