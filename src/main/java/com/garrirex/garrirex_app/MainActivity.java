/*
 * Hosts the Flutter UI and serves five method channels, each routed to MethodCallRouter by an
 * index from 0 to 4. Camera capture hands a cache file to an external camera app through a
 * FileProvider URI. The callback, file and URI are parked in fields by startCapture and consumed
 * by onActivityResult. A single MediaPlayer plays one audio path at a time, with progress ticks
 * posted on a main-thread handler and reported over the secure-files channel. Notification-tap
 * intents are parsed into target maps at launch and on each new intent. A new intent's target is
 * also pushed to Dart.
 */
package com.garrirex.garrirex_app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.bridge.MethodCallRouter;
import app.bridge.SoundLoadListener;
import app.support.AudioProgressRunnable;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MainActivity extends FlutterActivity {
    /**
     * Latest target map from parseNotificationIntent. It is null when the last non-empty kind
     * produced no target.
     */
    public Object pendingNotificationTarget;
    /**
     * Set together with pendingCaptureCallback and pendingCaptureUri in startCapture, and cleared
     * together at the start of onActivityResult handling.
     */
    public File pendingCaptureFile;
    /**
     * Answered exactly once in onActivityResult. A result arriving with no pending callback only
     * revokes the URI grant and returns.
     */
    public MethodChannel.Result pendingCaptureCallback;
    public MethodChannel.Result pendingPermissionCallback;
    /**
     * Kept in a field, unlike the other channels, because toggleAudio calls back into Dart over
     * it. It is null until configureFlutterEngine runs.
     */
    public MethodChannel secureFilesChannel;
    /**
     * Used by onNewIntent to push a parsed target. It is null before configureFlutterEngine, in
     * which case the target is only stored.
     */
    public MethodChannel notificationChannel;
    /**
     * Path the current MediaPlayer was loaded for. toggleAudio only acts when the requested path
     * equals it.
     */
    public String currentAudioPath;
    public MediaPlayer mediaPlayer;
    public Uri pendingCaptureUri;
    /**
     * Bound to the main looper, so the progress runnable and its removal run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable progressRunnable = new AudioProgressRunnable(this);
    /**
     * onDestroy releases the sound pool only when this cache holds entries.
     */
    public final LinkedHashMap soundCache = new LinkedHashMap();
    public final LinkedHashSet soundIds = new LinkedHashSet();
    /**
     * Held lazily so that activities which never play short sounds never build a SoundPool.
     */
    public final Lazy soundPool = LazyKt.lazy(() -> {
        // Built on first use: up to 4 streams, as game sonification.
        SoundPool pool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
        pool.setOnLoadCompleteListener(new SoundLoadListener(this));
        return pool;
    });

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        super.configureFlutterEngine(flutterEngine);
        DartExecutor executor = flutterEngine.getDartExecutor();
        // The index passed to MethodCallRouter selects which handler serves each channel name.
        new MethodChannel(executor.getBinaryMessenger(), "com.garrirex.garrirex_app/orientation").setMethodCallHandler(new MethodCallRouter(this, 0));
        BinaryMessenger messenger = executor.getBinaryMessenger();
        new MethodChannel(messenger, "com.garrirex.garrirex_app/media_capture").setMethodCallHandler(new MethodCallRouter(this, 1));
        new MethodChannel(messenger, "com.garrirex.garrirex_app/garrirex_camera").setMethodCallHandler(new MethodCallRouter(this, 2));
        this.secureFilesChannel = new MethodChannel(messenger, "com.garrirex.garrirex_app/secure_files");
        this.secureFilesChannel.setMethodCallHandler(new MethodCallRouter(this, 3));
        this.notificationChannel = new MethodChannel(messenger, "com.garrirex.garrirex_app/message_notifications");
        this.notificationChannel.setMethodCallHandler(new MethodCallRouter(this, 4));
    }

    public final void releaseMediaPlayer() {
        // Pending progress ticks are removed before release so none runs against a released
        // player.
        this.handler.removeCallbacks(this.progressRunnable);
        try {
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Throwable ignored) {
        }
        // Fields are cleared even if release threw, so toggleAudio afterwards answers false until
        // a new player is set.
        this.mediaPlayer = null;
        this.currentAudioPath = null;
    }

    @Override // android.app.Activity
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // These request codes come from startCapture: 7401 for an image and 7402 for a video.
            if (requestCode == 7401 || requestCode == 7402) {
                MethodChannel.Result callback = this.pendingCaptureCallback;
                File captureFile = this.pendingCaptureFile;
                Uri captureUri = this.pendingCaptureUri;
                // State is cleared before anything else, so a later result can't answer the same
                // callback twice or reuse this file.
                this.pendingCaptureCallback = null;
                this.pendingCaptureFile = null;
                this.pendingCaptureUri = null;
                if (captureUri != null) {
                    // This revokes the read/write grant added in startCapture.
                    revokeUriPermission(captureUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                if (callback == null) {
                    return;
                }
                // Any result other than RESULT_OK counts as a cancel.
                if (resultCode == RESULT_OK && captureFile != null) {
                    Uri resultUri = data != null ? data.getData() : null;
                    // The returned URI is consulted only when the camera did not fill the output
                    // file itself.
                    if (!captureFile.exists() || captureFile.length() <= 0) {
                        // Only another app's content URI is copied: a file URI or one of this
                        // app's own providers could hand back the app's private files.
                        ProviderInfo source = resultUri != null ? getPackageManager().resolveContentProvider(String.valueOf(resultUri.getAuthority()), 0) : null;
                        if (resultUri != null && "content".equals(resultUri.getScheme()) && (source == null || !getPackageName().equals(source.packageName))) {
                            // The camera app returned a content URI instead of writing the file.
                            // One that can't be read fails the capture below, and a partial copy
                            // is removed.
                            try {
                                InputStream input = getContentResolver().openInputStream(resultUri);
                                // A null stream copies nothing, leaving the file empty so the
                                // check below reports a failure.
                                if (input != null) {
                                    try {
                                        FileOutputStream output = new FileOutputStream(captureFile);
                                        try {
                                            // Copies in 8192-byte chunks. On a failure,
                                            // closeFinally closes the stream and attaches any
                                            // close error as suppressed before the original is
                                            // rethrown.
                                            ByteStreamsKt.copyTo(input, output, 8192);
                                        } catch (Throwable error) {
                                            CloseableKt.closeFinally(output, error);
                                            throw error;
                                        }
                                        output.close();
                                    } catch (Throwable error) {
                                        CloseableKt.closeFinally(input, error);
                                        throw error;
                                    }
                                    input.close();
                                }
                            } catch (Exception e) {
                                captureFile.delete();
                            }
                        }
                    }
                    if (captureFile.exists() && captureFile.length() > 0) {
                        // On success Dart receives a map holding the file's absolute path and its
                        // name.
                        callback.success(MapsKt.mapOf(new Pair("path", captureFile.getAbsolutePath()), new Pair("name", captureFile.getName())));
                    } else {
                        captureFile.delete();
                        // An empty or missing file is deleted and reported as capture_failed.
                        callback.error("capture_failed", "No se pudo guardar el archivo capturado.", null);
                        return;
                    }
                } else {
                    if (captureFile != null) {
                        captureFile.delete();
                    }
                    // Cancellation deletes the temporary file and answers null rather than an
                    // error.
                    callback.success(null);
                    return;
                }
            }
        } catch (Throwable thrown) {
            // This rethrows any other throwable without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the activity to portrait before the first frame is laid out.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // At launch the parsed target is only stored in pendingNotificationTarget; nothing is
        // pushed to Dart here.
        parseNotificationIntent(getIntent());
    }

    @Override // android.app.Activity
    public void onDestroy() {
        LinkedHashMap cache = this.soundCache;
        try {
            releaseMediaPlayer();
            if (!cache.isEmpty()) {
                // The cache check above keeps this getValue from building a pool solely to release
                // it.
                Object value = this.soundPool.getValue();
                Intrinsics.checkNotNullExpressionValue(value, "getValue(...)");
                ((SoundPool) value).release();
                cache.clear();
                this.soundIds.clear();
            }
        } catch (Throwable ignored) {
        }
        super.onDestroy();
    }

    @Override // android.app.Activity
    public void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one rather than the launch
        // intent.
        setIntent(intent);
        Map target = parseNotificationIntent(intent);
        if (target != null) {
            MethodChannel channel = this.notificationChannel;
            if (channel != null) {
                // Fire-and-forget call: no reply handler is passed, so Dart's answer or error is
                // ignored.
                channel.invokeMethod("notificationTarget", target, null);
            }
        }
    }

    @Override // android.app.Activity
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 7403 is answered here. Other codes leave pendingPermissionCallback
        // untouched.
        if (requestCode != 7403) {
            return;
        }
        boolean granted = true;
        // Permission counts as granted only when there is at least one result and the first is
        // PERMISSION_GRANTED. Later entries are ignored.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            granted = false;
        }
        MethodChannel.Result callback = this.pendingPermissionCallback;
        if (callback != null) {
            callback.success(Boolean.valueOf(granted));
        }
        this.pendingPermissionCallback = null;
    }

    /**
     * Returns null, leaving the stored target unchanged, for a null intent, no extras, or a kind
     * that is missing or blank. The kind is only trimmed, so matching is case-sensitive. For
     * example, " message " with thread "42" yields kind "message" and threadId "42", while
     * "Message" yields null.
     */
    public final Map parseNotificationIntent(Intent inputIntent) {
        Map target = null;
        if (inputIntent == null) {
            return null;
        }
        Bundle extras = inputIntent.getExtras();
        if (extras == null) {
            return null;
        }
        String rawKind = extras.getString("garrirex_notification_kind");
        String kind = rawKind != null ? StringsKt.trim(rawKind).toString() : null;
        if (kind == null) {
            kind = "";
        }
        if (kind.length() == 0) {
            return null;
        }
        switch (kind) {
            case "secure_message": {
                String threadId = null;
                String rawThreadId = extras.getString("garrirex_message_thread_id");
                if (rawThreadId != null) {
                    threadId = StringsKt.trim(rawThreadId).toString();
                }
                // Unlike "message", this kind builds a target even with a blank thread id, which
                // becomes the empty string. notificationId and title may be null.
                target = MapsKt.mapOf(new Pair("kind", kind), new Pair("threadId", threadId != null ? threadId : ""), new Pair("notificationId", extras.getString("garrirex_notification_id")), new Pair("title", extras.getString("garrirex_notification_title")));
                break;
            }
            case "general": {
                String payload;
                String rawPayload = extras.getString("garrirex_notification_payload");
                if (rawPayload != null) {
                    payload = StringsKt.trim(rawPayload).toString();
                } else {
                    payload = null;
                }
                if (payload == null) {
                    payload = "";
                }
                // A general target needs a non-empty payload. action, title and notificationId may
                // be null.
                if (payload.length() != 0) {
                    target = MapsKt.mapOf(new Pair("kind", kind), new Pair("notificationId", extras.getString("garrirex_notification_id")), new Pair("title", extras.getString("garrirex_notification_title")), new Pair("payload", payload), new Pair("action", extras.getString("garrirex_notification_action")));
                }
                break;
            }
            case "message": {
                String threadId = null;
                String rawThreadId = extras.getString("garrirex_message_thread_id");
                if (rawThreadId != null) {
                    threadId = StringsKt.trim(rawThreadId).toString();
                }
                if (threadId == null) {
                    threadId = "";
                }
                // A plain message target needs a non-empty thread id, otherwise the result is
                // null.
                if (threadId.length() != 0) {
                    target = MapsKt.mapOf(new Pair("kind", kind), new Pair("threadId", threadId), new Pair("notificationId", extras.getString("garrirex_notification_id")), new Pair("title", extras.getString("garrirex_notification_title")));
                }
                break;
            }
            default:
                break;
        }
        // Any non-empty kind replaces the pending target, even when no target was built
        this.pendingNotificationTarget = target;
        return target;
    }

    public final void startCapture(boolean video, MethodChannel.Result result) throws IOException {
        File captureDir = new File(getCacheDir(), "captures");
        // The return value of mkdirs is ignored. If the directory can't be made, createTempFile
        // throws IOException to the caller.
        captureDir.mkdirs();
        // createTempFile adds a unique middle part, so concurrent captures never share a file.
        File tempFile = File.createTempFile(video ? "garrirex_capture_video_" : "garrirex_capture_image_", video ? ".mp4" : ".jpg", captureDir);
        Intrinsics.checkNotNullExpressionValue(tempFile, "createTempFile(...)");
        // The content URI uses the authority of the package name plus ".fileprovider", which
        // FileProvider resolves to a configured provider.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempFile);
        Intent intent = new Intent(video ? "android.media.action.VIDEO_CAPTURE" : "android.media.action.IMAGE_CAPTURE");
        // "output" is the MediaStore extra naming where the camera app should write its result.
        intent.putExtra("output", uri);
        // The camera app gets read and write access to the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (video) {
            // A value of 1 asks for high-quality video.
            intent.putExtra("android.intent.extra.videoQuality", 1);
        }
        // With no camera app to handle the intent, the temporary file is removed and nothing is
        // left pending.
        if (intent.resolveActivity(getPackageManager()) == null) {
            tempFile.delete();
            result.error("camera_unavailable", "No se encontró una app de cámara disponible.", null);
        } else {
            this.pendingCaptureCallback = result;
            this.pendingCaptureFile = tempFile;
            this.pendingCaptureUri = uri;
            // The request code tells onActivityResult that this result belongs to a capture.
            startActivityForResult(intent, video ? 7402 : 7401);
        }
    }

    public final void toggleAudio(String path, MethodChannel.Result result) {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        // Answers false without touching the player when the path is empty, no player exists, or
        // another clip is loaded.
        if (path.length() == 0 || mediaPlayer == null || !Intrinsics.areEqual(this.currentAudioPath, path)) {
            result.success(Boolean.FALSE);
            return;
        }
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                this.handler.removeCallbacks(this.progressRunnable);
                MethodChannel channel = this.secureFilesChannel;
                if (channel != null) {
                    Pair pathEntry = new Pair("path", path);
                    Pair positionEntry = new Pair("positionMs", Integer.valueOf(mediaPlayer.getCurrentPosition()));
                    int duration = mediaPlayer.getDuration();
                    // getDuration can report a negative value when the duration is unknown, so it
                    // is clamped to 0.
                    if (duration < 0) {
                        duration = 0;
                    }
                    // A last audioProgress update with isPlaying false is sent, since the periodic
                    // ticks were removed above.
                    channel.invokeMethod("audioProgress", MapsKt.mapOf(pathEntry, positionEntry, new Pair("durationMs", Integer.valueOf(duration)), new Pair("isPlaying", Boolean.FALSE)), null);
                }
            } else {
                mediaPlayer.start();
                // Running the runnable directly emits the first progress update at once instead of
                // waiting for a posted tick.
                this.progressRunnable.run();
            }
            result.success(Boolean.TRUE);
        } catch (Throwable error) {
            // After any failure the player is discarded, so the clip must be reloaded before it
            // can be toggled again.
            releaseMediaPlayer();
            result.error("audio_toggle_failed", "No se pudo pausar o reanudar el audio seguro.", error.getMessage());
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is erased, so the
        // original throwable is thrown as is. The declared return type only lets callers write
        // throw sneakyThrow(...).
        throw (T) thrown;
    }
}
