package com.garrirex.garrirex_app;

import B.f_2;

import G4.h_2;

import H4.i;

import W4.d_2;
import W4.g_2;

import X4.t_2;

import Y.a_2;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.bridge.MethodCallRouter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import l.z;

import q5.l_2;

import w4.c_2;

import y4.b_2;

/**
 * Activity that registers the orientation, media capture, camera, secure files and notification
 * channels and answers their native callbacks.
 */
public final class MainActivity extends c_2 {
    public static final int DEFAULT_STATE;
    public Object pendingNotificationTarget;
    public File pendingCaptureFile;
    public h_2 pendingCaptureCallback;
    public h_2 pendingPermissionCallback;
    public i secureFilesChannel;
    public i notificationChannel;
    public String currentAudioPath;
    public MediaPlayer mediaPlayer;
    public Uri pendingCaptureUri;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final f_2 progressRunnable = new f_2(12, this);
    public final LinkedHashMap soundCache = new LinkedHashMap();
    public final LinkedHashSet soundIds = new LinkedHashSet();
    public final g_2 soundPool = new g_2(new a_2(1, this));

    static {
        DEFAULT_STATE = 0;
    }

    @Override
    public void j(x4.c_2 flutterEngine) {
        j5.g_2.e(flutterEngine, "flutterEngine");
        super.j(flutterEngine);
        b_2 executor = flutterEngine.c;
        // The number passed to each router picks which channel it serves. Only the secure-files
        // and notification channels are kept in fields, because native code later calls into them.
        new i(executor.r, "com.garrirex.garrirex_app/orientation", 1).b(new MethodCallRouter(this, 0));
        z messenger = executor.r;
        new i(messenger, "com.garrirex.garrirex_app/media_capture", 1).b(new MethodCallRouter(this, 1));
        new i(messenger, "com.garrirex.garrirex_app/garrirex_camera", 1).b(new MethodCallRouter(this, 2));
        this.secureFilesChannel = new i(messenger, "com.garrirex.garrirex_app/secure_files", 1);
        i secureChannel = this.secureFilesChannel;
        secureChannel.b(new MethodCallRouter(this, 3));
        this.notificationChannel = new i(messenger, "com.garrirex.garrirex_app/message_notifications", 1);
        i notificationsChannel = this.notificationChannel;
        notificationsChannel.b(new MethodCallRouter(this, 4));
    }

    public final void releaseMediaPlayer() {
        // The progress callback is removed first so no pending update reads a released player.
        this.handler.removeCallbacks(this.progressRunnable);
        try {
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Throwable unused) {
        }
        // Fields are reset even if release() threw, so later calls see no player.
        this.mediaPlayer = null;
        this.currentAudioPath = null;
    }

    @Override // android.app.Activity
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // 7401 is an image capture and 7402 a video capture, matching startCapture. The
            // pending fields are cleared before any work, so a callback is answered at most once.
            if (requestCode == 7401 || requestCode == 7402) {
                h_2 callback = this.pendingCaptureCallback;
                File captureFile = this.pendingCaptureFile;
                Uri captureUri = this.pendingCaptureUri;
                this.pendingCaptureCallback = null;
                this.pendingCaptureFile = null;
                this.pendingCaptureUri = null;
                if (captureUri != null) {
                    // This revokes the read/write grant added with flags 3 in startCapture.
                    revokeUriPermission(captureUri, 3);
                }
                if (callback == null) {
                    return;
                }
                // -1 is RESULT_OK. Any other result counts as a cancel.
                if (resultCode == -1 && captureFile != null) {
                    Uri resultUri = data != null ? data.getData() : null;
                    // The result URI is copied only when the expected file is missing or empty.
                    if (!captureFile.exists() || captureFile.length() <= 0) {
                        if (resultUri != null) {
                            // The camera app returned a content URI instead of writing the file
                            InputStream input = getContentResolver().openInputStream(resultUri);
                            if (input != null) {
                                try {
                                    FileOutputStream output = new FileOutputStream(captureFile);
                                    try {
                                        D3.b_2.m(input, output);
                                    } catch (Throwable th) {
                                        N2.a_2.a(output, th);
                                        throw th;
                                    }
                                    output.close();
                                } catch (Throwable th) {
                                    N2.a_2.a(input, th);
                                    throw th;
                                }
                                input.close();
                            }
                        }
                    }
                    if (captureFile.exists() && captureFile.length() > 0) {
                        callback.c(t_2.z(new d_2("path", captureFile.getAbsolutePath()), new d_2("name", captureFile.getName())));
                    } else {
                        // An empty file is removed so no zero-byte capture is left in the cache.
                        captureFile.delete();
                        callback.b("capture_failed", "No se pudo guardar el archivo capturado.", null);
                        return;
                    }
                } else {
                    if (captureFile != null) {
                        // On cancel the temp file is deleted and the callback gets null, not an
                        // error.
                        captureFile.delete();
                    }
                    callback.c(null);
                    return;
                }
            }
        } catch (Throwable thrown) {
            // This rethrows checked exceptions from the content resolver and streams without
            // wrapping them.
            throw sneakyThrow(thrown);
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is portrait.
        setRequestedOrientation(1);
        // A notification that opened the activity is only stored here. onNewIntent also sends it
        // over the channel.
        parseNotificationIntent(getIntent());
    }

    @Override // android.app.Activity
    public void onDestroy() {
        LinkedHashMap cache = this.soundCache;
        try {
            releaseMediaPlayer();
            // The pool is only touched when sounds were cached. Errors are swallowed so
            // super.onDestroy always runs.
            if (!cache.isEmpty()) {
                Object value = this.soundPool.a();
                j5.g_2.d(value, "getValue(...)");
                ((SoundPool) value).release();
                cache.clear();
                this.soundIds.clear();
            }
        } catch (Throwable unused) {
        }
        super.onDestroy();
    }

    @Override // android.app.Activity
    public void onNewIntent(Intent intent) {
        j5.g_2.e(intent, "intent");
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent.
        setIntent(intent);
        Map map = parseNotificationIntent(intent);
        if (map != null) {
            i channel = this.notificationChannel;
            // Before the engine is configured the channel is null, and the target stays only in
            // pendingNotificationTarget.
            if (channel != null) {
                channel.a("notificationTarget", map, null);
            }
        }
    }

    @Override // android.app.Activity
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        j5.g_2.e(permissions, "permissions");
        j5.g_2.e(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 7403) {
            return;
        }
        boolean granted = true;
        // Permission counts as granted only when there is at least one result and the first equals
        // 0, which is PERMISSION_GRANTED. Later entries are ignored.
        if (grantResults.length == 0 || grantResults[0] != 0) {
            granted = false;
        }
        h_2 callback = this.pendingPermissionCallback;
        if (callback != null) {
            callback.c(Boolean.valueOf(granted));
        }
        this.pendingPermissionCallback = null;
    }

    public final Map parseNotificationIntent(Intent inputIntent) {
        Map target = null;
        if (inputIntent == null) {
            return null;
        }
        Bundle extras = inputIntent.getExtras();
        if (extras == null) {
            return null;
        }
        String string = extras.getString("garrirex_notification_kind");
        String kind = string != null ? l_2.v0(string).toString() : null;
        if (kind == null) {
            kind = "";
        }
        if (kind.length() == 0) {
            return null;
        }
        // Switching on hashCode needs the equals checks below, because different strings can share
        // a hash.
        switch (kind.hashCode()) {
            case -1548051649:
                if (kind.equals("secure_message")) {
                    String threadId = null;
                    String string2 = extras.getString("garrirex_message_thread_id");
                    if (string2 != null) {
                        threadId = l_2.v0(string2).toString();
                    }
                    // secure_message builds a target even with an empty thread id. message needs a
                    // non-empty thread id, and general needs a non-empty payload. notificationId
                    // and title may be null.
                    target = t_2.z(new d_2("kind", kind), new d_2("threadId", threadId != null ? threadId : ""), new d_2("notificationId", extras.getString("garrirex_notification_id")), new d_2("title", extras.getString("garrirex_notification_title")));
                }
                break;
            case -80148248:
                if (kind.equals("general")) {
                    String payload;
                    String string3 = extras.getString("garrirex_notification_payload");
                    if (string3 != null) {
                        payload = l_2.v0(string3).toString();
                    } else {
                        payload = null;
                    }
                    if (payload == null) {
                        payload = "";
                    }
                    if (payload.length() != 0) {
                        target = t_2.z(new d_2("kind", kind), new d_2("notificationId", extras.getString("garrirex_notification_id")), new d_2("title", extras.getString("garrirex_notification_title")), new d_2("payload", payload), new d_2("action", extras.getString("garrirex_notification_action")));
                    }
                }
                break;
            case 954925063:
                if (kind.equals("message")) {
                    String threadId = null;
                    String string4 = extras.getString("garrirex_message_thread_id");
                    if (string4 != null) {
                        threadId = l_2.v0(string4).toString();
                    }
                    if (threadId == null) {
                        threadId = "";
                    }
                    if (threadId.length() != 0) {
                        target = t_2.z(new d_2("kind", kind), new d_2("threadId", threadId), new d_2("notificationId", extras.getString("garrirex_notification_id")), new d_2("title", extras.getString("garrirex_notification_title")));
                    }
                }
                break;
            default:
                break;
        }
        // Any non-empty kind replaces the pending target, even when no target was built
        this.pendingNotificationTarget = target;
        return target;
    }

    public final void startCapture(boolean video, h_2 result) throws IOException {
        File file = new File(getCacheDir(), "captures");
        file.mkdirs();
        // createTempFile gives a unique name, so overlapping captures do not overwrite each other.
        File tempFile = File.createTempFile(video ? "garrirex_capture_video_" : "garrirex_capture_image_", video ? ".mp4" : ".jpg", file);
        j5.g_2.d(tempFile, "createTempFile(...)");
        // The authority must match the FileProvider declared for this package, or getting the URI
        // fails.
        Uri uri = FileProvider.d(this, getPackageName() + ".fileprovider", tempFile);
        Intent intent = new Intent(video ? "android.media.action.VIDEO_CAPTURE" : "android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", uri);
        // Flags 3 grant the camera app read and write access to the URI.
        intent.addFlags(3);
        if (video) {
            // 1 requests high video quality.
            intent.putExtra("android.intent.extra.videoQuality", 1);
        }
        if (intent.resolveActivity(getPackageManager()) == null) {
            tempFile.delete();
            result.b("camera_unavailable", "No se encontró una app de cámara disponible.", null);
        } else {
            // The pending fields are set only once a camera app exists, so the unavailable path
            // leaves any earlier state untouched.
            this.pendingCaptureCallback = result;
            this.pendingCaptureFile = tempFile;
            this.pendingCaptureUri = uri;
            startActivityForResult(intent, video ? 7402 : 7401);
        }
    }

    public final void toggleAudio(String path, h_2 result) {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        // Only the currently loaded path can be toggled. Anything else answers FALSE rather than
        // an error.
        if (path.length() == 0 || mediaPlayer == null || !j5.g_2.a(this.currentAudioPath, path)) {
            result.c(Boolean.FALSE);
            return;
        }
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                this.handler.removeCallbacks(this.progressRunnable);
                i channel = this.secureFilesChannel;
                if (channel != null) {
                    d_2 pathEntry = new d_2("path", path);
                    d_2 positionEntry = new d_2("positionMs", Integer.valueOf(mediaPlayer.getCurrentPosition()));
                    int duration = mediaPlayer.getDuration();
                    // getDuration() can return -1 when the length is unknown, so it is clamped to
                    // 0.
                    if (duration < 0) {
                        duration = 0;
                    }
                    channel.a("audioProgress", t_2.z(pathEntry, positionEntry, new d_2("durationMs", Integer.valueOf(duration)), new d_2("isPlaying", Boolean.FALSE)), null);
                }
            } else {
                mediaPlayer.start();
                // Running the progress runnable at once reports the resumed position without
                // waiting for a post.
                this.progressRunnable.run();
            }
            result.c(Boolean.TRUE);
        } catch (Throwable th) {
            // On any failure the player is released, so the next play starts from a clean state.
            releaseMediaPlayer();
            result.b("audio_toggle_failed", "No se pudo pausar o reanudar el audio seguro.", th.getMessage());
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates unchanged. The
        // declared return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
