/*
 * Drives photo and video capture through the media_capture channel. A call creates an empty file
 * in the cache's captures folder and starts a camera activity for result, pointed at a content URI
 * for that file. The Dart reply stays pending until onActivityResult. The tests fake a camera app
 * through the shadow package manager and deliver results with receiveResult. They check the reply,
 * which file is left behind, and that only one capture may be pending at a time.
 */
package com.garrirex.garrirex_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Photo and video capture through the media_capture channel and onActivityResult. */
@RunWith(RobolectricTestRunner.class)
public class MediaCaptureChannelTest {
    private static final String CHANNEL = Reply.PREFIX + "media_capture";
    /**
     * Both grant bits; the started intent must carry both so the camera app can write to the
     * output URI.
     */
    private static final int GRANT_READ_WRITE = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

    /**
     * Set by each test before the helpers run, since they read its cache folder and engine.
     */
    private MainActivity activity;

    @Before
    public void forgetFileProviderRoots() {
        // FileProvider keeps its roots in a static cache, which outlives each test's own cacheDir.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Starts the activity and registers one fake camera activity that answers both capture
     * actions; without it the channel finds no camera and replies camera_unavailable, as the last
     * test shows.
     */
    private void startWithCamera() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.CaptureActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        for (String action : new String[] {MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            IntentFilter filter = new IntentFilter(action);
            // Intent.resolveActivity matches default activities only, as a camera app declares them.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        }
    }

    /** Sends the call and returns the camera intent it started (its request code checked). */
    private Intent capture(String method, Reply reply, int requestCode) {
        // Calls the executor directly with a reply the caller keeps, because the answer only
        // arrives after receiveResult.
        activity.getFlutterEngine().getDartExecutor().callChannel(CHANNEL, method, null, reply);
        assertFalse("no reply before the camera returns: " + reply, reply.answered);
        // Removes the started intent from the shadow's queue, so a later capture sees only later
        // starts.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /**
     * Folder where the channel creates capture files; tests count its files to see which captures
     * left one.
     */
    private File capturesDir() {
        return new File(activity.getCacheDir(), "captures");
    }

    @Test
    public void photoStartsTheCameraOnAFileProviderUriAndRepliesPathAndName() throws Exception {
        startWithCamera();
        Reply reply = new Reply();
        // 7401 is the request code for photos and 7402 for videos, as these tests expect.
        Intent started = capture("capturePhoto", reply, 7401);

        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        // Masking keeps only the two grant bits, so other flags on the intent do not matter.
        assertEquals(GRANT_READ_WRITE, started.getFlags() & GRANT_READ_WRITE);
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.garrirex.garrirex_app.fileprovider", output.getAuthority());
        File[] files = capturesDir().listFiles();
        assertEquals(1, files.length);
        File file = files[0];
        assertTrue(file.getName(), file.getName().matches("garrirex_capture_image_.*\\.jpg"));

        // A second capture, photo or video, is refused while this one is pending.
        Reply busy = Reply.call(activity, CHANNEL, "captureVideo", null);
        assertEquals("capture_in_progress", busy.code);
        assertEquals("capture_in_progress", Reply.call(activity, CHANNEL, "capturePhoto", null).code);
        // Still one file: the refused calls created none.
        assertEquals(1, capturesDir().listFiles().length);

        // The camera app writes the file it was given and returns RESULT_OK.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // Null data with a non-empty file is enough for success; the file is kept and its path and
        // name are returned.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        assertNull(reply.code);
        assertEquals(Map.of("path", file.getAbsolutePath(), "name", file.getName()), reply.value);
        assertTrue(file.exists());

        // The capture is over: a new one may start.
        assertFalse(Reply.call(activity, CHANNEL, "capturePhoto", null).answered);
    }

    @Test
    public void videoLeftEmptyIsFilledFromTheContentUriTheCameraReturned() throws Exception {
        startWithCamera();
        Reply reply = new Reply();
        Intent started = capture("captureVideo", reply, 7402);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.getAction());
        // 1 is the high-quality value of EXTRA_VIDEO_QUALITY.
        assertEquals(1, started.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
        File file = capturesDir().listFiles()[0];
        assertTrue(file.getName(), file.getName().matches("garrirex_capture_video_.*\\.mp4"));
        // The camera writes nothing here, so the channel must fill the file from the URI it gets
        // back.
        assertEquals(0, file.length());

        Uri returned = Uri.parse("content://com.example.camera/videos/7");
        byte[] video = {9, 8, 7, 6};
        // The shadow resolver serves these bytes when the channel opens the returned URI.
        shadowOf(activity.getContentResolver()).registerInputStream(returned, new ByteArrayInputStream(video));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(returned));

        assertNull(reply.code);
        assertEquals(Map.of("path", file.getAbsolutePath(), "name", file.getName()), reply.value);
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void resultUriOfTheAppsOwnFilesOrThatCannotBeReadFailsTheCapture() throws Exception {
        startWithCamera();
        File secret = new File(activity.getCacheDir(), "secret.bin");
        Files.write(secret.toPath(), new byte[] {4, 2});
        // A file URI to the app's own files, and a content URI that can't be read.
        Uri[] returned = {Uri.fromFile(secret), Uri.parse("content://com.example.camera/videos/missing")};
        for (Uri uri : returned) {
            Reply reply = new Reply();
            // Each failed capture deletes its file and clears the pending state, so the next pass
            // can start again and the only file in the folder is the new one.
            Intent started = capture("captureVideo", reply, 7402);
            File file = capturesDir().listFiles()[0];
            shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(uri));
            assertEquals(uri.toString(), "capture_failed", reply.code);
            assertFalse(file.exists());
        }
    }

    @Test
    public void emptyResultFailsAndCancelRepliesNull_bothDeleteTheFile() throws Exception {
        startWithCamera();
        Reply failed = new Reply();
        Intent started = capture("capturePhoto", failed, 7401);
        File file = capturesDir().listFiles()[0];
        // RESULT_OK with no data and an empty file leaves nothing to return.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals("capture_failed", failed.code);
        assertFalse(file.exists());

        Reply cancelled = new Reply();
        started = capture("captureVideo", cancelled, 7402);
        file = capturesDir().listFiles()[0];
        Files.write(file.toPath(), new byte[] {1});
        // Cancelling answers success with a null value rather than an error code, and deletes the
        // file even though the camera wrote a byte.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.answered);
        assertNull(cancelled.code);
        assertNull(cancelled.value);
        assertFalse(file.exists());
    }

    @Test
    public void withoutACameraAppTheCaptureIsUnavailableAndLeavesNoFile() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // No activity resolves the capture action, so the call fails at once without creating a
        // file.
        Reply reply = Reply.call(activity, CHANNEL, "capturePhoto", null);

        assertEquals("camera_unavailable", reply.code);
        assertEquals(0, capturesDir().listFiles().length);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Nothing is left pending, so the next call is not "in progress".
        assertEquals("camera_unavailable", Reply.call(activity, CHANNEL, "captureVideo", null).code);
    }
}
