/*
 * Checks the secure_files channel of MainActivity. open checks a path against the activity's cache
 * dir, plays audio in the app with a MediaPlayer whose progress is sent to Dart as audioProgress
 * calls, and hands other types to a viewer through FileProvider. toggleAudio pauses or resumes
 * only the path that is loaded. Audio files get fake durations from ShadowMediaPlayer, and idle
 * advances the main looper so that progress reports and completion happen on simulated time. The
 * tests read activity.mediaPlayer, currentAudioPath and the calls the Dart executor recorded.
 */
package com.garrirex.garrirex_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SecureFilesChannelTest {
    private static final String CHANNEL = Reply.PREFIX + "secure_files";

    private MainActivity activity;

    @Before
    public void start() {
        // FileProvider keeps the cache dir it first read; each Robolectric test has its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private File file(File dir, String name, int size) throws IOException {
        File file = new File(dir, name);
        // Zero-filled bytes, since only the size matters; a size of 0 gives the empty file that
        // open must reject.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** A cache file that ShadowMediaPlayer plays for durationMs, found by the path the router passes. */
    private String audio(String name, int durationMs) throws IOException {
        File file = file(activity.getCacheDir(), name, 10);
        // MediaInfo holds the duration the shadow reports and a preparation delay of 0, so the
        // player is ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getCanonicalFile().getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file.getPath();
    }

    private Reply call(String method, String path, String mimeType) {
        // A HashMap rather than Map.of, because toggleAudio passes a null mimeType and Map.of
        // rejects null values.
        Map<String, Object> args = new HashMap<>();
        args.put("path", path);
        args.put("mimeType", mimeType);
        return Reply.call(activity, CHANNEL, method, args);
    }

    private List<Object> progress() {
        return Reply.sent(activity, "audioProgress");
    }

    private Object lastProgress() {
        List<Object> sent = progress();
        // The most recent report; this fails if none has been sent.
        return sent.get(sent.size() - 1);
    }

    private static Map<String, Object> report(String path, int positionMs, int durationMs, boolean isPlaying) {
        return Map.of("path", path, "positionMs", positionMs, "durationMs", durationMs, "isPlaying", isPlaying);
    }

    private static void idle(long ms) {
        // Moves simulated time forward on the main looper, running the progress ticks and the
        // completion that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void openRejectsMissingEmptyAndOutsideFilesAndUnplayableAudio() throws IOException {
        File cache = activity.getCacheDir();
        assertEquals("missing_path", call("open", "  ", "audio/mpeg").code);
        assertEquals("missing_file", call("open", new File(cache, "none.pdf").getPath(), "application/pdf").code);
        assertEquals("missing_file", call("open", file(cache, "empty.pdf", 0).getPath(), "application/pdf").code);
        file(activity.getFilesDir(), "private.pdf", 4);
        // A real, non-empty file outside the cache dir is refused.
        assertEquals("invalid_path", call("open", activity.getFilesDir() + "/private.pdf", "application/pdf").code);
        // A path that only starts with the cache dir is judged by the file it points at.
        assertEquals("invalid_path", call("open", cache + "/../files/private.pdf", "application/pdf").code);

        // No media info is registered for this file, so the player cannot load it.
        Reply unplayable = call("open", file(cache, "broken.mp3", 4).getPath(), "audio/mpeg");
        assertEquals("audio_playback_failed", unplayable.code);
        // A failed open leaves no player, no current path and no progress report behind.
        assertNull(activity.mediaPlayer);
        assertNull(activity.currentAudioPath);
        assertTrue(progress().isEmpty());
    }

    @Test
    public void audioPlaysInTheAppReportingProgressUntilItCompletes() throws IOException {
        String song = audio("song.mp3", 1000);

        // The padded mime type still counts as audio, and true means the file is playing in the
        // app.
        assertEquals(true, call("open", song, " audio/mpeg ").value);
        assertEquals(song, activity.currentAudioPath);
        assertTrue(activity.mediaPlayer.isPlaying());
        // A first report goes out at once, at position 0.
        assertEquals(List.of(report(song, 0, 1000, true)), progress());

        idle(250);
        assertEquals(report(song, 250, 1000, true), lastProgress());
        // After 250 ms one tick has sent position 250, which is the second report in all.
        assertEquals(2, progress().size());

        idle(800);
        // Another 800 ms passes the 1000 ms end, so the final report holds the full duration with
        // isPlaying false, and the player and path are then cleared.
        assertEquals(report(song, 1000, 1000, false), lastProgress());
        assertNull(activity.mediaPlayer);
        assertNull(activity.currentAudioPath);
        int reports = progress().size();
        idle(1000);
        // A completed track sends no further reports.
        assertEquals(reports, progress().size());
    }

    @Test
    public void toggleAudioPausesAndResumesOnlyTheLoadedPath() throws IOException {
        String song = audio("song.mp3", 5000);
        // Nothing is loaded yet, so toggling answers false.
        assertEquals(false, call("toggleAudio", song, null).value);
        call("open", song, "audio/ogg");
        MediaPlayer player = activity.mediaPlayer;
        // Another file is not the loaded one, so the answer is false and the song keeps playing.
        assertEquals(false, call("toggleAudio", audio("other.mp3", 5000), null).value);

        idle(500);
        // The padded path still matches, so the path is trimmed before it is compared.
        assertEquals(true, call("toggleAudio", " " + song + " ", null).value);
        assertFalse(player.isPlaying());
        // Pausing sends a report at the current position, then the periodic reports stop.
        assertEquals(report(song, 500, 5000, false), lastProgress());
        int reports = progress().size();
        idle(1000);
        assertEquals(reports, progress().size());

        assertEquals(true, call("toggleAudio", song, null).value);
        assertTrue(player.isPlaying());
        // Resuming reports the same 500 ms, because no playback time passed while paused.
        assertEquals(report(song, 500, 5000, true), lastProgress());

        // Opening the loaded path again toggles the same player instead of restarting it.
        assertEquals(true, call("open", song, "audio/ogg").value);
        assertSame(player, activity.mediaPlayer);
        assertFalse(player.isPlaying());
        assertEquals(false, ((Map<?, ?>) lastProgress()).get("isPlaying"));
    }

    @Test
    public void otherTypesOpenInAViewerThroughTheFileProviderOrAnswerFalse() throws Exception {
        String pdf = file(activity.getCacheDir(), "doc.pdf", 5).getPath();
        // With no app to handle the type, open answers false and starts nothing.
        assertEquals(false, call("open", pdf, "application/pdf").value);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/pdf");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        // Registers a viewer activity that accepts ACTION_VIEW for application/pdf, so the next
        // open can find a handler.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        assertEquals(true, call("open", pdf, "application/pdf").value);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // A content URI under the app's fileprovider authority and its cache path, never the raw
        // file path.
        assertEquals("content://com.garrirex.garrirex_app.fileprovider/cache/doc.pdf", started.getData().toString());
        assertEquals("application/pdf", started.getType());
        // The viewer is granted read access to the URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Non-audio files never send progress reports.
        assertTrue(progress().isEmpty());
    }
}
