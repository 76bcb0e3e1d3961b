/*
 * Routes Flutter method-channel calls to Android features of the host activity, with the
 * constructor's kind choosing the method set: orientation and game sound effects (0), photo or
 * video capture (1), copying a file into the device gallery (2), opening or playing a cache file
 * (3), and, for any other kind, notification and push setup. Most branches answer the
 * MethodChannel.Result before returning. Capture, permission requests and push registration
 * instead hand the Result to the activity or to a callback that answers it later. Mutable state
 * lives on the activity (sound pool and cache, media player, pending callbacks, pending
 * notification target) or in shared preferences reached through NotificationHelper.
 */
package app.bridge;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.garrirex.garrirex_app.MainActivity;
import com.garrirex.garrirex_app.MessageNotificationJobService;
import com.garrirex.garrirex_app.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Keeps no mutable state of its own. Everything read or changed by a call lives on the activity or
 * in shared preferences, so several routers built on the same activity share that state.
 */
public final class MethodCallRouter implements MethodChannel.MethodCallHandler {

    /**
     * Owner of the sound pool, media player, current audio path, pending capture and permission
     * callbacks, and pending notification target that the branches read and replace.
     */
    public final MainActivity activity;
    public final int kind; // selects which set of methods this handler serves

    /**
     * Kinds 0 to 3 select the specific sets handled below; any other value, negative ones
     * included, selects the notification set in the default branch.
     */
    public MethodCallRouter(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Every case ends in a return, so no branch falls into the next one.
        switch (kind) {
            case 0: {
                // The pool is a kotlin Lazy, so getValue builds it on first use; orientation calls
                // and tone calls never create it.
                Lazy soundPool = activity.soundPool;
                String method = call.method;
                // A null method name skips the switch and reaches notImplemented below.
                if (method != null) {
                    switch (method) {
                        case "portrait":
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            result.success(null);
                            return;
                        case "landscape":
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            result.success(null);
                            return;
                        case "genKShot":
                            // The asset argument only chooses among three raw resources; the
                            // default path contains neither "ray" nor "heavy", so it maps to the
                            // AK shot.
                            String asset = call.argument("asset");
                            if (asset == null) {
                                asset = "assets/audio/gen_k/ak_shot.wav";
                            }
                            LinkedHashMap soundCache = activity.soundCache;
                            try {
                                // raw sound resource picked from the asset name
                                int soundRes = StringsKt.contains(asset, "ray", true) ? R.raw.gen_k_ray_shot : StringsKt.contains(asset, "heavy", true) ? R.raw.gen_k_heavy_shot : R.raw.gen_k_ak_shot;
                                // soundCache maps a raw resource id to the SoundPool sound id; the
                                // int resource id is autoboxed as the key. For example, an asset
                                // named "Laser_RAY.wav" matches "ray" ignoring case, and a name
                                // containing both words picks the ray sound because that test runs
                                // first.
                                Integer soundId = (Integer) soundCache.get(soundRes);
                                if (soundId == null) {
                                    // first use only loads the sound; it plays once loading has finished
                                    int loadedId = ((SoundPool) soundPool.getValue()).load(activity.getApplicationContext(), soundRes, 1);
                                    // A zero id is not cached, so the next call for the same
                                    // resource tries to load it again.
                                    if (loadedId != 0) {
                                        soundCache.put(soundRes, loadedId);
                                    }
                                } else if (activity.soundIds.contains(soundId)) {
                                    ((SoundPool) soundPool.getValue()).play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
                                }
                            } catch (Throwable ignored) {
                            }
                            // Success is sent even when loading or playback threw, so the Dart
                            // side never receives an error from this method.
                            result.success(null);
                            return;
                        case "genKPickup":
                            try {
                                // A fresh generator is built for every pickup. The volume is 72,
                                // lowered only if ToneGenerator.MAX_VOLUME were smaller.
                                ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, RangesKt.coerceAtMost(72, ToneGenerator.MAX_VOLUME));
                                toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, 110);
                                // The release is posted on the decor view's handler 190 ms later,
                                // after the 110 ms tone has ended; releasing at once would cut the
                                // tone off.
                                activity.getWindow().getDecorView().postDelayed(toneGenerator::release, 190);
                            } catch (Throwable ignored) {
                            }
                            result.success(null);
                            return;
                    }
                }
                result.notImplemented();
                return;
            }
            case 1: {
                // While a capture callback is pending, every method on this kind is refused with
                // capture_in_progress, unknown methods included, instead of notImplemented.
                if (activity.pendingCaptureCallback != null) {
                    result.error("capture_in_progress", "Ya hay una captura en curso.", null);
                } else {
                    String method = call.method;
                    if (Intrinsics.areEqual(method, "capturePhoto")) {
                        try {
                            // The Result is handed to startCapture rather than answered here. The
                            // boolean selects a photo (false) or a video (true).
                            activity.startCapture(false, result);
                        } catch (IOException e) {
                            // onMethodCall declares no checked exceptions
                            throw new RuntimeException(e);
                        }
                    } else if (Intrinsics.areEqual(method, "captureVideo")) {
                        try {
                            activity.startCapture(true, result);
                        } catch (IOException e) {
                            // onMethodCall declares no checked exceptions
                            throw new RuntimeException(e);
                        }
                    } else {
                        result.notImplemented();
                    }
                }
                return;
            }
            case 2: {
                // The path argument is trimmed, and a missing argument becomes an empty string, so
                // blank and absent paths both produce missing_path.
                if (Intrinsics.areEqual(call.method, "saveToGallery")) {
                    String path = call.argument("path");
                    if (path != null) {
                        path = StringsKt.trim(path).toString();
                    }
                    if (path == null) {
                        path = "";
                    }
                    // Only a real Boolean TRUE selects video; a missing or non-boolean value saves
                    // the file as a PNG image.
                    boolean isVideo = Intrinsics.areEqual(call.argument("isVideo"), Boolean.TRUE);
                    if (path.length() == 0) {
                        result.error("missing_path", "No se recibio la ruta del archivo.", null);
                    } else {
                        File file = new File(path);
                        // An empty file is rejected with the same code as a missing one, because
                        // nothing useful could be copied from it.
                        if (!file.exists() || file.length() <= 0) {
                            result.error("missing_file", "El archivo no existe o esta vacio.", null);
                        } else {
                            String extension = isVideo ? "mp4" : "png";
                            String mimeType = isVideo ? "video/mp4" : "image/png";
                            // The name is built from the current millisecond time, e.g. 12345 with
                            // a video gives the album prefix followed by "-12345.mp4", so two
                            // saves in the same millisecond produce the same name.
                            String fileName = "E-Codi-" + System.currentTimeMillis() + "." + extension;
                            try {
                                // Below Android Q (API 29) the file is copied into the
                                // app-specific external directory. From Q onward it is inserted
                                // through MediaStore.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    // getExternalFilesDir can return null when external storage is
                                    // unavailable, in which case the copy goes under the internal
                                    // files directory.
                                    File baseDir = activity.getExternalFilesDir(isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
                                    if (baseDir == null) {
                                        baseDir = activity.getFilesDir();
                                    }
                                    File albumDir = new File(baseDir, "E-Codi");
                                    if (!albumDir.exists()) {
                                        // The mkdirs result is not checked; if the directory still
                                        // does not exist, copyTo throws and the catch below
                                        // reports save_failed.
                                        albumDir.mkdirs();
                                    }
                                    File target = new File(albumDir, fileName);
                                    // With overwrite false, copyTo throws if the target already
                                    // exists. On success the reply is an absolute file path, while
                                    // the Q branch replies with a content URI string, so callers
                                    // receive different forms by OS version.
                                    FilesKt.copyTo(file, target, false, 8192);
                                    result.success(target.getAbsolutePath());
                                } else {
                                    // MediaStore entry stays pending until the copy is complete
                                    Uri contentUri = isVideo ? MediaStore.Video.Media.getContentUri("external_primary") : MediaStore.Images.Media.getContentUri("external_primary");
                                    // Gives relative paths such as "Movies/<album>" for video or
                                    // "Pictures/<album>" for images, so the media appears in its
                                    // own album folder.
                                    String relativePath = isVideo ? Environment.DIRECTORY_MOVIES + "/E-Codi" : Environment.DIRECTORY_PICTURES + "/E-Codi";
                                    ContentValues contentValues = new ContentValues();
                                    // The keys are the MediaStore column names for display name,
                                    // MIME type, relative path and the pending flag.
                                    contentValues.put("_display_name", fileName);
                                    contentValues.put("mime_type", mimeType);
                                    contentValues.put("relative_path", relativePath);
                                    contentValues.put("is_pending", 1);
                                    // insert returns null when no row could be created; the thrown
                                    // exception is caught below and reported as save_failed with
                                    // its message.
                                    Uri itemUri = activity.getContentResolver().insert(contentUri, contentValues);
                                    if (itemUri == null) {
                                        throw new IllegalStateException("No se pudo crear el archivo local.");
                                    }
                                    OutputStream output = activity.getContentResolver().openOutputStream(itemUri);
                                    if (output == null) {
                                        throw new IllegalStateException("No se pudo abrir el archivo local.");
                                    }
                                    // The nested tries close each stream through closeFinally with
                                    // the original error attached before rethrowing it. On success
                                    // the input is closed first, then the output.
                                    try {
                                        FileInputStream input = new FileInputStream(file);
                                        try {
                                            ByteStreamsKt.copyTo(input, output, 8192);
                                        } catch (Throwable error) {
                                            CloseableKt.closeFinally(input, error);
                                            throw error;
                                        }
                                        input.close();
                                    } catch (Throwable error) {
                                        CloseableKt.closeFinally(output, error);
                                        throw error;
                                    }
                                    output.close();
                                    // The values are cleared, so the update writes only is_pending
                                    // = 0, which makes the finished item visible to other apps.
                                    contentValues.clear();
                                    contentValues.put("is_pending", 0);
                                    activity.getContentResolver().update(itemUri, contentValues, null, null);
                                    result.success(itemUri.toString());
                                }
                            } catch (Throwable error) {
                                // Any Throwable from either branch, including I/O and security
                                // errors, becomes save_failed with the error message as details.
                                result.error("save_failed", "No se pudo guardar una copia local del archivo.", error.getMessage());
                            }
                        }
                    }
                } else {
                    result.notImplemented();
                }
                return;
            }
            case 3: {
                String method = call.method;
                // Input is normalised as in saveToGallery: a missing path becomes an empty string
                // and a missing MIME type becomes an empty string, replaced later by the
                // octet-stream default.
                if (Intrinsics.areEqual(method, "open")) {
                    String path = call.argument("path");
                    if (path != null) {
                        path = StringsKt.trim(path).toString();
                    }
                    if (path == null) {
                        path = "";
                    }
                    String mimeType = call.argument("mimeType");
                    if (mimeType != null) {
                        mimeType = StringsKt.trim(mimeType).toString();
                    }
                    if (mimeType == null) {
                        mimeType = "";
                    }
                    if (path.length() == 0) {
                        result.error("missing_path", "No se recibio la ruta del archivo.", null);
                    } else {
                        File file = new File(path);
                        if (!file.exists() || file.length() <= 0) {
                            result.error("missing_file", "El archivo no existe o esta vacio.", null);
                        } else {
                            File canonicalCacheDir;
                            File canonicalFile;
                            try {
                                // Canonical forms resolve ".." segments and symbolic links, so the
                                // prefix check compares where the file really is, not the spelling
                                // of the path.
                                canonicalCacheDir = activity.getCacheDir().getCanonicalFile();
                                canonicalFile = file.getCanonicalFile();
                            } catch (IOException e) {
                                // onMethodCall declares no checked exceptions
                                throw new RuntimeException(e);
                            }
                            String canonicalPath = canonicalFile.getPath();
                            String cacheDirPath = canonicalCacheDir.getPath();
                            // only files inside the app cache may be opened
                            if (!canonicalPath.startsWith(cacheDirPath)) {
                                result.error("invalid_path", "El archivo no pertenece al cache de la app.", null);
                            } else {
                                // The FileProvider authority is the package name plus
                                // ".fileprovider". The URI is built before the MIME branch but is
                                // used only by the viewer branch.
                                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", canonicalFile);
                                if (mimeType.length() == 0) {
                                    mimeType = "application/octet-stream";
                                }
                                // Audio types are played inside the app with MediaPlayer instead
                                // of being handed to another app.
                                if (mimeType.startsWith("audio/")) {
                                    try {
                                        MediaPlayer currentPlayer = activity.mediaPlayer;
                                        // Comparison uses the trimmed path as received, not the
                                        // canonical one, so two spellings of the same file start
                                        // separate playback.
                                        if (Intrinsics.areEqual(activity.currentAudioPath, path) && currentPlayer != null) {
                                            activity.toggleAudio(path, result);
                                        } else {
                                            // Any previous player is released before the new one
                                            // is created, so at most one player is kept on the
                                            // activity.
                                            activity.releaseMediaPlayer();
                                            // The path is recorded before prepare, so a failing
                                            // file is still remembered until releaseMediaPlayer
                                            // runs in the catch.
                                            activity.currentAudioPath = path;
                                            MediaPlayer player = new MediaPlayer();
                                            // Stored at once, so a failure below releases it.
                                            activity.mediaPlayer = player;
                                            player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                                            player.setDataSource(canonicalFile.getAbsolutePath());
                                            // The completion listener receives both the path and
                                            // the player it belongs to.
                                            player.setOnCompletionListener(new AudioCompletionListener(activity, path, player));
                                            player.setOnErrorListener(new PlaybackErrorListener(activity));
                                            // prepare is synchronous and blocks this thread until
                                            // the data source is ready, then playback starts right
                                            // away.
                                            player.prepare();
                                            player.start();
                                            // Runs the activity's progressRunnable once, straight
                                            // after playback starts.
                                            activity.progressRunnable.run();
                                            // TRUE tells the caller that playback started; a
                                            // failure goes to the catch, which releases the player
                                            // and answers audio_playback_failed.
                                            result.success(Boolean.TRUE);
                                        }
                                    } catch (Throwable error) {
                                        activity.releaseMediaPlayer();
                                        result.error("audio_playback_failed", "No se pudo reproducir el audio seguro.", error.getMessage());
                                    }
                                } else {
                                    // FLAG_GRANT_READ_URI_PERMISSION gives the chosen viewer read
                                    // access to the FileProvider URI.
                                    Intent intent = new Intent("android.intent.action.VIEW").setDataAndType(uri, mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // The activity list drives both the FALSE reply when it is
                                    // empty and the per-package grants below.
                                    List list = activity.getPackageManager().queryIntentActivities(intent, 0);
                                    if (list.isEmpty() && mimeType.startsWith("audio/")) {
                                        intent = new Intent("android.intent.action.VIEW").setDataAndType(uri, "audio/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        list = activity.getPackageManager().queryIntentActivities(intent, 0);
                                    }
                                    if (list.isEmpty()) {
                                        // An empty list is not an error: FALSE tells the caller
                                        // that no installed app can view this type.
                                        result.success(Boolean.FALSE);
                                    } else {
                                        Iterator it = list.iterator();
                                        // Read permission is also granted to every package
                                        // that can handle the intent, because the user may pick
                                        // any of them.
                                        while (it.hasNext()) {
                                            String packageName = ((ResolveInfo) it.next()).activityInfo.packageName;
                                            activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        }
                                        // Started from the activity itself, so no new-task flag is
                                        // needed. TRUE reports only that a viewer was launched.
                                        activity.startActivity(intent);
                                        result.success(Boolean.TRUE);
                                    }
                                }
                            }
                        }
                    }
                } else if (Intrinsics.areEqual(method, "toggleAudio")) {
                    // toggleAudio gets the trimmed path, or an empty string when it is missing,
                    // and passes it on without the cache-directory check that open performs.
                    String path = call.argument("path");
                    if (path != null) {
                        path = StringsKt.trim(path).toString();
                    }
                    if (path == null) {
                        path = "";
                    }
                    activity.toggleAudio(path, result);
                } else {
                    result.notImplemented();
                }
                return;
            }
            default: {
                String method = call.method;
                if (method != null) {
                    switch (method) {
                        case "requestPermission":
                            // Below API 33 (TIRAMISU) posting notifications needs no runtime
                            // permission, so TRUE is answered at once.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                result.success(Boolean.TRUE);
                            } else if (activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                                result.success(Boolean.TRUE);
                            } else if (activity.pendingPermissionCallback != null) {
                                result.error("permission_in_progress", "Ya hay una solicitud de permiso en curso.", null);
                            } else {
                                // answered when the permission result reaches the activity
                                activity.pendingPermissionCallback = result;
                                activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 7403);
                            }
                            return;
                        case "consumePendingTarget":
                            // Read and clear: the target is delivered once, and a second call
                            // returns null until a new target is set.
                            Object target = activity.pendingNotificationTarget;
                            activity.pendingNotificationTarget = null;
                            result.success(target);
                            return;
                        case "markSeen": {
                            Context context = activity.getApplicationContext();
                            String notificationKind = call.argument("kind");
                            if (notificationKind == null) {
                                notificationKind = "";
                            }
                            String rawNotificationId = call.argument("notificationId");
                            // Locale.US keeps lowercasing independent of the device language; e.g.
                            // " Message " becomes "message", and that value selects the preference
                            // key.
                            String normalizedKind = StringsKt.trim(notificationKind).toString().toLowerCase(Locale.US);
                            String trimmedId = rawNotificationId != null ? StringsKt.trim(rawNotificationId).toString() : null;
                            String notificationId = trimmedId != null ? trimmedId : "";
                            // A blank kind or id is ignored silently; both paths answer success
                            // with null.
                            if (normalizedKind.length() == 0 || notificationId.length() == 0) {
                                result.success(null);
                            } else {
                                // apply writes to disk asynchronously, but the in-memory
                                // preferences update at once.
                                NotificationHelper.getPrefs(context).edit().putString(NotificationHelper.lastSeenKey(normalizedKind), notificationId).apply();
                                result.success(null);
                            }
                            return;
                        }
                        case "setAppForeground": {
                            Context context = activity.getApplicationContext();
                            // Only a real Boolean TRUE counts as foreground; anything else,
                            // including a missing argument, is treated as background.
                            boolean isForeground = Intrinsics.areEqual(call.argument("isForeground"), Boolean.TRUE);
                            NotificationHelper.getPrefs(context).edit().putBoolean("app_foreground", isForeground).apply();
                            // getSystemService may return null, so each cancel is guarded.
                            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                            if (isForeground) {
                                // in the foreground the background polling jobs are not needed
                                if (jobScheduler != null) {
                                    // Only the three job ids 84034, 84035 and 84038 are cancelled
                                    // here; the periodic job 84031 scheduled by configure is left
                                    // in place.
                                    jobScheduler.cancel(84034);
                                }
                                if (jobScheduler != null) {
                                    jobScheduler.cancel(84035);
                                }
                                if (jobScheduler != null) {
                                    jobScheduler.cancel(84038);
                                }
                            } else if (NotificationHelper.hasAnyNotificationsEnabled(context) && NotificationHelper.getApiBase(context).length() > 0) {
                                NotificationHelper.scheduleMessageJob(context);
                            }
                            result.success(null);
                            return;
                        }
                        case "setRemotePushReady":
                            // The flag is true only for a real Boolean TRUE; getNotificationConfig
                            // reads it back, defaulting to false.
                            NotificationHelper.getPrefs(activity.getApplicationContext()).edit().putBoolean("remote_push_ready", Intrinsics.areEqual(call.argument("ready"), Boolean.TRUE)).apply();
                            result.success(null);
                            return;
                        case "getNotificationConfig": {
                            Context context = activity.getApplicationContext();
                            Boolean enabled = Boolean.valueOf(NotificationHelper.isEnabled(context));
                            Boolean generalEnabled = Boolean.valueOf(NotificationHelper.isGeneralEnabled(context));
                            String apiBase = NotificationHelper.getApiBase(context);
                            Boolean remotePushReady = Boolean.valueOf(NotificationHelper.getPrefs(context).getBoolean("remote_push_ready", false));
                            // Returns the current state read from preferences and the permission
                            // check, so Dart can sync its settings view.
                            result.success(MapsKt.mapOf(new Pair("enabled", enabled), new Pair("generalEnabled", generalEnabled), new Pair("apiBase", apiBase), new Pair("remotePushReady", remotePushReady), new Pair("notificationsAllowed", Boolean.valueOf(NotificationHelper.canPostNotifications(context)))));
                            return;
                        }
                        case "configure": {
                            boolean enabled = Intrinsics.areEqual(call.argument("enabled"), Boolean.TRUE);
                            // generalEnabled defaults to true unless FALSE is sent, while enabled
                            // defaults to false; with no arguments the result is enabled false and
                            // generalEnabled true.
                            boolean generalEnabled = Intrinsics.areEqual(call.argument("generalEnabled"), Boolean.FALSE) ? false : true;
                            String rawApiBase = call.argument("apiBase");
                            if (rawApiBase == null) {
                                rawApiBase = "";
                            }
                            String rawLatestSeenId = call.argument("latestSeenNotificationId");
                            Context context = activity.getApplicationContext();
                            // Trims whitespace, then trailing slashes, e.g. "  base//  " becomes
                            // "base", so paths can later be appended after one slash.
                            String apiBase = StringsKt.trimEnd(StringsKt.trim(rawApiBase).toString(), '/');
                            SharedPreferences.Editor editor = NotificationHelper.getPrefs(context).edit().putBoolean("enabled", enabled).putBoolean("general_enabled", generalEnabled);
                            // A blank base removes the stored key instead of saving an empty
                            // string, and getApiBase then reads it as empty.
                            if (apiBase.length() == 0) {
                                editor.remove("api_base");
                            } else {
                                editor.putString("api_base", apiBase);
                            }
                            String latestSeenId = "";
                            if (rawLatestSeenId != null) {
                                latestSeenId = StringsKt.trim(rawLatestSeenId).toString();
                            }
                            // A blank latest-seen id leaves any stored value unchanged rather than
                            // clearing it.
                            if (latestSeenId.length() > 0) {
                                editor.putString("last_seen_message_notification_id", latestSeenId);
                            }
                            // One apply commits every edit. The in-memory preferences change at
                            // once, so the checks below already see the new values.
                            editor.apply();
                            if (NotificationHelper.hasAnyNotificationsEnabled(context) && apiBase.length() > 0) {
                                NotificationHelper.ensureChannels(context);
                                // periodic message poll every 15 minutes while a network is available
                                JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                                if (jobScheduler != null) {
                                    // Scheduling a job with an existing id replaces it, so
                                    // repeated configure calls keep a single periodic job 84031.
                                    jobScheduler.schedule(new JobInfo.Builder(84031, new ComponentName(context, MessageNotificationJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPeriodic(900000L).build());
                                }
                                // The extra message job is scheduled only while the app is in the
                                // background, matching setAppForeground.
                                if (!NotificationHelper.isAppForeground(context)) {
                                    NotificationHelper.scheduleMessageJob(context);
                                }
                            } else {
                                // With nothing enabled or no API base, all notifications are
                                // cancelled through NotificationHelper.
                                NotificationHelper.cancelAllNotifications(context);
                            }
                            // The reply reports whether the app may post notifications, not
                            // whether configuration succeeded.
                            result.success(Boolean.valueOf(NotificationHelper.canPostNotifications(context)));
                            return;
                        }
                        case "getPushRegistration": {
                            Context context = activity.getApplicationContext();
                            // Every path below ends in one call to this callback, either from the
                            // token listener or from the fallback reply.
                            RegistrationCallback registrationCallback = new RegistrationCallback(activity, result);
                            // The installation id is created once as a random UUID and persisted,
                            // so later calls return the same id.
                            String installationId = context.getSharedPreferences("garrirex_firebase_push", Context.MODE_PRIVATE).getString("installation_id", "");
                            if (installationId != null) {
                                installationId = StringsKt.trim(installationId).toString();
                            }
                            if (installationId == null) {
                                installationId = "";
                            }
                            if (installationId.length() <= 0) {
                                installationId = UUID.randomUUID().toString();
                                context.getSharedPreferences("garrirex_firebase_push", Context.MODE_PRIVATE).edit().putString("installation_id", installationId).apply();
                            }
                            boolean notificationsAllowed = NotificationHelper.canPostNotifications(context);
                            // Firebase counts as configured when an app exists or can be initialized
                            boolean configured;
                            try {
                                ArrayList apps = new ArrayList<>(FirebaseApp.getApps(context));
                                // Firebase counts as configured when an app already exists or
                                // initializeApp returns non-null; any exception counts as not
                                // configured.
                                configured = !apps.isEmpty() || FirebaseApp.initializeApp(context) != null;
                            } catch (Exception ignored) {
                                configured = false;
                            }
                            if (configured) {
                                try {
                                    FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
                                    // fetch the push token; the listener answers through the callback
                                    String finalInstallationId = installationId;
                                    firebaseMessaging.getToken().addOnCompleteListener(task -> {
                                        // A successful non-blank token is stored as last_token.
                                        // A failed fetch or a blank token falls back to the
                                        // stored one.
                                        SharedPreferences prefs = context.getSharedPreferences("garrirex_firebase_push", Context.MODE_PRIVATE);
                                        String token = task.isSuccessful() && task.getResult() != null ? StringsKt.trim(task.getResult()).toString() : "";
                                        if (token.length() > 0) {
                                            prefs.edit().putString("last_token", token).apply();
                                        } else {
                                            token = StringsKt.trim(prefs.getString("last_token", "")).toString();
                                        }
                                        registrationCallback.invoke(MapsKt.mapOf(new Pair("configured", Boolean.TRUE), new Pair("installationId", finalInstallationId), new Pair("token", token), new Pair("notificationsAllowed", Boolean.valueOf(notificationsAllowed))));
                                    });
                                    // Returning here leaves the reply to the completion listener,
                                    // so the fallback below does not answer a second time.
                                    return;
                                } catch (Exception ignored) {
                                }
                            }
                            Boolean allowed = Boolean.valueOf(notificationsAllowed);
                            SharedPreferences pushPrefs = context.getSharedPreferences("garrirex_firebase_push", Context.MODE_PRIVATE);
                            String lastToken = pushPrefs.getString("last_token", "");
                            if (lastToken != null) {
                                lastToken = StringsKt.trim(lastToken).toString();
                            }
                            if (lastToken == null) {
                                lastToken = "";
                            }
                            // The fallback still returns the stable installation id and the last
                            // stored token, which may be empty.
                            registrationCallback.invoke(MapsKt.mapOf(new Pair("configured", Boolean.FALSE), new Pair("installationId", installationId), new Pair("token", lastToken), new Pair("notificationsAllowed", allowed)));
                            return;
                        }
                        case "showGenKInviteNotification": {
                            String notificationId = call.argument("notificationId");
                            if (notificationId != null) {
                                notificationId = StringsKt.trim(notificationId).toString();
                            }
                            if (notificationId == null) {
                                notificationId = "";
                            }
                            String title = call.argument("title");
                            if (title != null) {
                                title = StringsKt.trim(title).toString();
                            }
                            if (title == null) {
                                title = "";
                            }
                            String body = call.argument("body");
                            if (body != null) {
                                body = StringsKt.trim(body).toString();
                            }
                            if (body == null) {
                                body = "";
                            }
                            String payload = call.argument("payload");
                            if (payload != null) {
                                payload = StringsKt.trim(payload).toString();
                            }
                            if (payload == null) {
                                payload = "";
                            }
                            // Both an id and a payload are required; title and body may be empty.
                            // Missing data is ignored silently with a null success.
                            if (notificationId.length() == 0 || payload.length() == 0) {
                                result.success(null);
                                return;
                            }
                            Context context = activity.getApplicationContext();
                            NotificationHelper.INSTANCE.showInviteNotification(context, notificationId, title, body, payload, null);
                            // The shown invite is recorded as the last notified id under the
                            // "general" kind.
                            NotificationHelper.saveLastNotifiedId(context, "general", notificationId);
                            result.success(null);
                            return;
                        }
                        case "showMessageNotification": {
                            String notificationId = call.argument("notificationId");
                            if (notificationId != null) {
                                notificationId = StringsKt.trim(notificationId).toString();
                            }
                            if (notificationId == null) {
                                notificationId = "";
                            }
                            String title = call.argument("title");
                            if (title != null) {
                                title = StringsKt.trim(title).toString();
                            }
                            if (title == null) {
                                title = "";
                            }
                            String body = call.argument("body");
                            if (body != null) {
                                body = StringsKt.trim(body).toString();
                            }
                            if (body == null) {
                                body = "";
                            }
                            String trimmedThreadId = call.argument("threadId");
                            if (trimmedThreadId != null) {
                                trimmedThreadId = StringsKt.trim(trimmedThreadId).toString();
                            }
                            String threadId = trimmedThreadId != null ? trimmedThreadId : "";
                            String avatarSex = call.argument("avatarSex");
                            if (avatarSex != null) {
                                avatarSex = StringsKt.trim(avatarSex).toString();
                            }
                            // Only the notification id is required here; the thread id and avatar
                            // are optional.
                            if (notificationId.length() == 0) {
                                result.success(null);
                                return;
                            }
                            Context context = activity.getApplicationContext();
                            // A blank thread id is passed as null, so the message is shown without
                            // a thread.
                            String threadIdOrNull = threadId.length() == 0 ? null : threadId;
                            // avatarSex is passed untrimmed-null when missing; getAvatarBitmap
                            // receives null in that case.
                            NotificationHelper.INSTANCE.showMessageNotification(context, notificationId, title, body, threadIdOrNull, NotificationHelper.getAvatarBitmap(context, avatarSex));
                            // Recorded under the "message" kind, separately from the invite ids
                            // saved under "general".
                            NotificationHelper.saveLastNotifiedId(context, "message", notificationId);
                            if (threadId.length() > 0) {
                                // remember the last notified id per thread
                                // The stored map is copied into a mutable map, updated for this
                                // thread, and saved back whole, so entries for other threads are
                                // kept.
                                Map idsByThread = new LinkedHashMap<>(NotificationHelper.loadThreadIdMap(context, "last_notified_message_notification_ids_by_thread"));
                                idsByThread.put(threadId, notificationId);
                                NotificationHelper.saveThreadIds(context, "last_notified_message_notification_ids_by_thread", idsByThread);
                            }
                            result.success(null);
                            return;
                        }
                        case "clear":
                            // Clears the pending target before resetting, so a later
                            // consumePendingTarget returns null.
                            activity.pendingNotificationTarget = null;
                            NotificationHelper.resetNotifications(activity.getApplicationContext());
                            result.success(null);
                            return;
                        default:
                            // Any other method name on this kind gets notImplemented.
                            result.notImplemented();
                            return;
                    }
                }
                // Reached only when the method name is null.
                result.notImplemented();
                return;
            }
        }
    }
}
