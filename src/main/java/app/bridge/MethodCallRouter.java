package app.bridge;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.media.AudioAttributes;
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
 * One handler class serves several Flutter channels. kind picks the method set: 0 is orientation
 * and game sounds, 1 is capture, 2 is saving to the gallery, 3 is opening files and audio, and any
 * other value is notifications. A method name outside the chosen set is answered with
 * notImplemented.
 */
public final class MethodCallRouter implements MethodChannel.MethodCallHandler {

    public final MainActivity activity;
    public final int kind; // selects which set of methods this handler serves

    public MethodCallRouter(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (kind) {
            case 0:
                MainActivity activity = this.activity;
                Lazy soundPool = activity.soundPool;
                int defaultValue = MainActivity.DEFAULT_STATE;
                String method = (String) call.method;
                if (method != null) {
                    switch (method) {
                        case "portrait":
                            // 1 is SCREEN_ORIENTATION_PORTRAIT and 0 is
                            // SCREEN_ORIENTATION_LANDSCAPE.
                            activity.setRequestedOrientation(1);
                            result.success(null);
                            return;
                        case "landscape":
                            activity.setRequestedOrientation(0);
                            result.success(null);
                            return;
                        case "genKShot":
                            String str2 = (String) call.argument("asset");
                            if (str2 == null) {
                                str2 = "assets/audio/gen_k/ak_shot.wav";
                            }
                            String str = str2;
                            LinkedHashMap linkedHashMap = activity.soundCache;
                            try {
                                // raw sound resource picked from the asset name
                                int i3 = StringsKt.contains(str, "ray", true) ? 2131427333 : StringsKt.contains(str, "heavy", true) ? 2131427332 : 2131427331;
                                Integer num = (Integer) linkedHashMap.get(i3);
                                // soundCache maps a raw resource id to its SoundPool sound id. A
                                // load that returns 0 is not cached, so the next call tries to
                                // load it again. A cached id is played only once it is in
                                // soundIds. The call is answered with success in every case, even
                                // when playback fails.
                                if (num == null) {
                                    // first use only loads the sound; it plays once loading has finished
                                    Object value = soundPool.getValue();
                                    int iLoad = ((SoundPool) value).load(activity.getApplicationContext(), i3, 1);
                                    if (iLoad != 0) {
                                        linkedHashMap.put(i3, iLoad);
                                    }
                                } else if (activity.soundIds.contains(num)) {
                                    Object value2 = soundPool.getValue();
                                    ((SoundPool) value2).play(num, 1.0f, 1.0f, 1, 0, 1.0f);
                                }
                            } catch (Throwable unused) {
                            }
                            result.success(null);
                            return;
                        case "genKPickup":
                            try {
                                // The tone lasts 110 ms. The generator is handed to a runnable
                                // posted 190 ms later, after the tone has ended. Any failure is
                                // swallowed and the call still succeeds.
                                ToneGenerator toneGenerator = new ToneGenerator(3, RangesKt.coerceAtMost(72, 100));
                                toneGenerator.startTone(25, 110);
                                activity.getWindow().getDecorView().postDelayed(toneGenerator::release, 190);
                            } catch (Throwable unused2) {
                            }
                            result.success(null);
                            return;
                    }
                }
                result.notImplemented();
                return;
            case 1:
                MainActivity activity2 = this.activity;
                int defaultValue2 = MainActivity.DEFAULT_STATE;
                // Only one capture may be pending at a time. startCapture keeps the result and
                // answers it when the capture finishes.
                if (activity2.pendingCaptureCallback != null) {
                    result.error("capture_in_progress", "Ya hay una captura en curso.", null);
                } else {
                    String str3 = (String) call.method;
                    if (Intrinsics.areEqual(str3, "capturePhoto")) {
                        try {
                            activity2.startCapture(false, result);
                        } catch (IOException e) {
                            // onMethodCall declares no checked exceptions
                            throw new RuntimeException(e);
                        }
                    } else if (Intrinsics.areEqual(str3, "captureVideo")) {
                        try {
                            activity2.startCapture(true, result);
                        } catch (IOException e) {
                            // onMethodCall declares no checked exceptions
                            throw new RuntimeException(e);
                        }
                    } else {
                        result.notImplemented();
                    }
                }
                return;
            case 2:
                Context context = this.activity;
                int defaultValue3 = MainActivity.DEFAULT_STATE;
                if (Intrinsics.areEqual((String) call.method, "saveToGallery")) {
                    String str4 = (String) call.argument("path");
                    if (str4 == null) {
                        str4 = null;
                    } else {
                        str4 = StringsKt.trim(str4).toString();
                    }
                    if (str4 == null) {
                        str4 = "";
                    }
                    // isVideo counts only when it is exactly Boolean.TRUE. A missing or
                    // non-boolean value saves the file as a PNG image.
                    boolean zAreEqual = Intrinsics.areEqual(call.argument("isVideo"), Boolean.TRUE);
                    if (str4.length() == 0) {
                        result.error("missing_path", "No se recibio la ruta del archivo.", null);
                    } else {
                        File file = new File(str4);
                        if (!file.exists() || file.length() <= 0) {
                            result.error("missing_file", "El archivo no existe o esta vacio.", null);
                        } else {
                            // The extension and MIME type follow isVideo: "mp4" with "video/mp4",
                            // or "png" with "image/png".
                            String str5 = zAreEqual ? "mp4" : "png";
                            String str6 = zAreEqual ? "video/mp4" : "image/png";
                            // The file name carries the current time in milliseconds, for example
                            // "E-Codi-123456.mp4" for a video saved at 123456 ms.
                            String str7 = "E-Codi-" + System.currentTimeMillis() + "." + str5;
                            try {
                                // Below API 29 the file is copied into the app-specific external
                                // directory, falling back to the internal files directory, and the
                                // absolute path is returned. From API 29 it goes through
                                // MediaStore and the content URI string is returned.
                                if (Build.VERSION.SDK_INT < 29) {
                                    File externalFilesDir = context.getExternalFilesDir(zAreEqual ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
                                    if (externalFilesDir == null) {
                                        externalFilesDir = context.getFilesDir();
                                    }
                                    File file2 = new File(externalFilesDir, "E-Codi");
                                    if (!file2.exists()) {
                                        file2.mkdirs();
                                    }
                                    File file3 = new File(file2, str7);
                                    FilesKt.copyTo(file, file3, false, 8192);
                                    result.success(file3.getAbsolutePath());
                                } else {
                                    // MediaStore entry stays pending until the copy is complete
                                    Uri contentUri = zAreEqual ? MediaStore.Video.Media.getContentUri("external_primary") : MediaStore.Images.Media.getContentUri("external_primary");
                                    String str8 = zAreEqual ? Environment.DIRECTORY_MOVIES + "/E-Codi" : Environment.DIRECTORY_PICTURES + "/E-Codi";
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("_display_name", str7);
                                    contentValues.put("mime_type", str6);
                                    contentValues.put("relative_path", str8);
                                    contentValues.put("is_pending", 1);
                                    Uri uriInsert = context.getContentResolver().insert(contentUri, contentValues);
                                    if (uriInsert == null) {
                                        throw new IllegalStateException("No se pudo crear el archivo local.");
                                    }
                                    // The input stream is closed before the output stream. Either
                                    // failure is rethrown and ends up as save_failed.
                                    OutputStream outputStreamOpenOutputStream = context.getContentResolver().openOutputStream(uriInsert);
                                    if (outputStreamOpenOutputStream == null) {
                                        throw new IllegalStateException("No se pudo abrir el archivo local.");
                                    }
                                    try {
                                        FileInputStream fileInputStream = new FileInputStream(file);
                                        try {
                                            ByteStreamsKt.copyTo(fileInputStream, outputStreamOpenOutputStream, 8192);
                                        } catch (Throwable th) {
                                            CloseableKt.closeFinally(fileInputStream, th);
                                            throw th;
                                        }
                                        fileInputStream.close();
                                    } catch (Throwable th3) {
                                        CloseableKt.closeFinally(outputStreamOpenOutputStream, th3);
                                        throw th3;
                                    }
                                    outputStreamOpenOutputStream.close();
                                    // Clearing the values makes the update change only is_pending,
                                    // which publishes the finished file.
                                    contentValues.clear();
                                    contentValues.put("is_pending", 0);
                                    context.getContentResolver().update(uriInsert, contentValues, null, null);
                                    result.success(uriInsert.toString());
                                }
                            } catch (Throwable th4) {
                                result.error("save_failed", "No se pudo guardar una copia local del archivo.", th4.getMessage());
                            }
                        }
                    }
                } else {
                    result.notImplemented();
                }
                return;
            case 3:
                MainActivity activity3 = this.activity;
                int defaultValue4 = MainActivity.DEFAULT_STATE;
                String str9 = (String) call.method;
                if (Intrinsics.areEqual(str9, "open")) {
                    String str10 = (String) call.argument("path");
                    if (str10 == null) {
                        str10 = null;
                    } else {
                        str10 = StringsKt.trim(str10).toString();
                    }
                    if (str10 == null) {
                        str10 = "";
                    }
                    String str11 = (String) call.argument("mimeType");
                    if (str11 == null) {
                        str11 = null;
                    } else {
                        str11 = StringsKt.trim(str11).toString();
                    }
                    if (str11 == null) {
                        str11 = "";
                    }
                    // A missing or blank path becomes "" and is rejected here, before any file
                    // access.
                    if (str10.length() == 0) {
                        result.error("missing_path", "No se recibio la ruta del archivo.", null);
                    } else {
                        File file4 = new File(str10);
                        if (!file4.exists() || file4.length() <= 0) {
                            result.error("missing_file", "El archivo no existe o esta vacio.", null);
                        } else {
                            File canonicalFile;
                            File canonicalFile2;
                            try {
                                canonicalFile = activity3.getCacheDir().getCanonicalFile();
                                canonicalFile2 = file4.getCanonicalFile();
                            } catch (IOException e) {
                                // onMethodCall declares no checked exceptions
                                throw new RuntimeException(e);
                            }
                            String path = canonicalFile2.getPath();
                            String path2 = canonicalFile.getPath();
                            // only files inside the app cache may be opened
                            if (!path.startsWith(path2)) {
                                result.error("invalid_path", "El archivo no pertenece al cache de la app.", null);
                            } else {
                                // Canonical paths resolve symlinks and ".." segments before the
                                // prefix test, so a path that only looks like it lies under the
                                // cache directory is compared by where it really points.
                                Uri uriForFile = FileProvider.getUriForFile(activity3, activity3.getPackageName() + ".fileprovider", canonicalFile2);
                                if (str11.length() == 0) {
                                    str11 = "application/octet-stream";
                                }
                                // Audio MIME types are played inside the app instead of being
                                // handed to another app.
                                if (str11.startsWith("audio/")) {
                                    try {
                                        MediaPlayer mediaPlayer = activity3.mediaPlayer;
                                        // Calling open again on the path that is already loaded
                                        // toggles play and pause instead of restarting it.
                                        if (Intrinsics.areEqual(activity3.currentAudioPath, str10) && mediaPlayer != null) {
                                            activity3.toggleAudio(str10, result);
                                        } else {
                                            // The previous player is released before the new path
                                            // is recorded, so only one player exists at a time.
                                            activity3.releaseMediaPlayer();
                                            activity3.currentAudioPath = str10;
                                            MediaPlayer mediaPlayer2 = new MediaPlayer();
                                            // Stored at once, so a failure below releases it.
                                            activity3.mediaPlayer = mediaPlayer2;
                                            mediaPlayer2.setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(2).build());
                                            mediaPlayer2.setDataSource(canonicalFile2.getAbsolutePath());
                                            mediaPlayer2.setOnCompletionListener(new AudioCompletionListener(activity3, str10, mediaPlayer2));
                                            mediaPlayer2.setOnErrorListener(new PlaybackErrorListener(activity3));
                                            mediaPlayer2.prepare();
                                            mediaPlayer2.start();
                                            activity3.progressRunnable.run();
                                            result.success(Boolean.TRUE);
                                        }
                                    } catch (Throwable th5) {
                                        // On any failure the half-built player is released, so no
                                        // stale mediaPlayer remains.
                                        activity3.releaseMediaPlayer();
                                        result.error("audio_playback_failed", "No se pudo reproducir el audio seguro.", th5.getMessage());
                                    }
                                } else {
                                    // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, giving the chosen
                                    // viewer read access to the FileProvider URI.
                                    Intent action = new Intent("android.intent.action.VIEW").setDataAndType(uriForFile, str11).addFlags(1);
                                    List list = activity3.getPackageManager().queryIntentActivities(action, 0);
                                    Intent intent = action;
                                    List list2 = list;
                                    if (list.isEmpty() && str11.startsWith("audio/")) {
                                        Intent intentAddFlags = new Intent("android.intent.action.VIEW").setDataAndType(uriForFile, "audio/*").addFlags(1);
                                        List listQueryIntentActivities = activity3.getPackageManager().queryIntentActivities(intentAddFlags, 0);
                                        intent = intentAddFlags;
                                        list2 = listQueryIntentActivities;
                                    }
                                    // The call answers false when no installed activity can view
                                    // the file, and true once the viewer has been started.
                                    if (list2.isEmpty()) {
                                        result.success(Boolean.FALSE);
                                    } else {
                                        Iterator it = list2.iterator();
                                        // Read permission (1) is also granted to every package
                                        // that can handle the intent, because the user may pick
                                        // any of them.
                                        while (it.hasNext()) {
                                            String str12 = ((ResolveInfo) it.next()).activityInfo.packageName;
                                            activity3.grantUriPermission(str12, uriForFile, 1);
                                        }
                                        activity3.startActivity(intent);
                                        result.success(Boolean.TRUE);
                                    }
                                }
                            }
                        }
                    }
                } else if (Intrinsics.areEqual(str9, "toggleAudio")) {
                    // A missing path becomes "" before toggleAudio is called.
                    String str13 = (String) call.argument("path");
                    if (str13 != null) {
                        str13 = StringsKt.trim(str13).toString();
                    }
                    if (str13 == null) {
                        str13 = "";
                    }
                    activity3.toggleAudio(str13, result);
                } else {
                    result.notImplemented();
                }
                return;
            default:
                MainActivity activity4 = this.activity;
                int defaultValue5 = MainActivity.DEFAULT_STATE;
                String str14 = (String) call.method;
                if (str14 != null) {
                    switch (str14) {
                        case "requestPermission":
                            // POST_NOTIFICATIONS is a runtime permission only from API 33, so
                            // earlier versions report it as granted.
                            if (Build.VERSION.SDK_INT < 33) {
                                result.success(Boolean.TRUE);
                            } else if (activity4.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0) {
                                result.success(Boolean.TRUE);
                            } else if (activity4.pendingPermissionCallback != null) {
                                result.error("permission_in_progress", "Ya hay una solicitud de permiso en curso.", null);
                            } else {
                                // answered when the permission result reaches the activity
                                activity4.pendingPermissionCallback = result;
                                activity4.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 7403);
                            }
                            return;
                        case "consumePendingTarget":
                            // The target is cleared as it is read, so each pending target is
                            // delivered once.
                            Object obj = activity4.pendingNotificationTarget;
                            activity4.pendingNotificationTarget = null;
                            result.success(obj);
                            return;
                        case "markSeen":
                            NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
                            Context applicationContext = activity4.getApplicationContext();
                            String str15 = (String) call.argument("kind");
                            if (str15 == null) {
                                str15 = "";
                            }
                            String str16 = (String) call.argument("notificationId");
                            // Locale.US keeps lowercasing the same on every device locale, so the
                            // stored key does not change with the user's language.
                            String lowerCase = StringsKt.trim(str15).toString().toLowerCase(Locale.US);
                            String strTrim = str16 != null ? StringsKt.trim(str16).toString() : null;
                            String str17 = strTrim != null ? strTrim : "";
                            // An empty kind or id is a silent no-op that still answers success.
                            if (lowerCase.length() == 0 || str17.length() == 0) {
                                result.success(null);
                            } else {
                                NotificationHelper.getPrefs(applicationContext).edit().putString(NotificationHelper.lastSeenKey(lowerCase), str17).apply();
                                result.success(null);
                            }
                            return;
                        case "setAppForeground":
                            NotificationHelper notificationHelper2 = NotificationHelper.INSTANCE;
                            Context applicationContext2 = activity4.getApplicationContext();
                            // Only an exact Boolean.TRUE marks the app as foreground. Any other
                            // value counts as background.
                            boolean zAreEqual2 = Intrinsics.areEqual(call.argument("isForeground"), Boolean.TRUE);
                            NotificationHelper.getPrefs(applicationContext2).edit().putBoolean("app_foreground", zAreEqual2).apply();
                            JobScheduler jobScheduler = applicationContext2.getSystemService(JobScheduler.class);
                            if (zAreEqual2) {
                                // in the foreground the background polling jobs are not needed
                                if (jobScheduler != null) {
                                    jobScheduler.cancel(84034);
                                }
                                if (jobScheduler != null) {
                                    jobScheduler.cancel(84035);
                                }
                                if (jobScheduler != null) {
                                    jobScheduler.cancel(84038);
                                }
                            } else if (NotificationHelper.hasAnyNotificationsEnabled(applicationContext2) && NotificationHelper.getApiBase(applicationContext2).length() > 0) {
                                NotificationHelper.scheduleMessageJob(applicationContext2);
                            }
                            result.success(null);
                            return;
                        case "setRemotePushReady":
                            NotificationHelper notificationHelper3 = NotificationHelper.INSTANCE;
                            Context applicationContext3 = activity4.getApplicationContext();
                            NotificationHelper.getPrefs(applicationContext3).edit().putBoolean("remote_push_ready", Intrinsics.areEqual(call.argument("ready"), Boolean.TRUE)).apply();
                            result.success(null);
                            return;
                        case "getNotificationConfig":
                            NotificationHelper notificationHelper4 = NotificationHelper.INSTANCE;
                            Context applicationContext4 = activity4.getApplicationContext();
                            Boolean boolValueOf2 = Boolean.valueOf(NotificationHelper.isEnabled(applicationContext4));
                            Context applicationContext5 = activity4.getApplicationContext();
                            Boolean boolValueOf3 = Boolean.valueOf(NotificationHelper.isGeneralEnabled(applicationContext5));
                            Context applicationContext6 = activity4.getApplicationContext();
                            String apiBase = NotificationHelper.getApiBase(applicationContext6);
                            Context applicationContext7 = activity4.getApplicationContext();
                            Boolean boolValueOf4 = Boolean.valueOf(NotificationHelper.getPrefs(applicationContext7).getBoolean("remote_push_ready", false));
                            Context applicationContext8 = activity4.getApplicationContext();
                            result.success(MapsKt.mapOf(new Pair("enabled", boolValueOf2), new Pair("generalEnabled", boolValueOf3), new Pair("apiBase", apiBase), new Pair("remotePushReady", boolValueOf4), new Pair("notificationsAllowed", Boolean.valueOf(NotificationHelper.canPostNotifications(applicationContext8)))));
                            return;
                        case "configure":
                            // enabled defaults to false unless it is exactly true. generalEnabled
                            // defaults to true unless it is exactly false.
                            boolean zAreEqual3 = Intrinsics.areEqual(call.argument("enabled"), Boolean.TRUE);
                            boolean zAreEqual4 = Intrinsics.areEqual(call.argument("generalEnabled"), Boolean.FALSE) ? false : true;
                            String str18 = (String) call.argument("apiBase");
                            if (str18 == null) {
                                str18 = "";
                            }
                            String str19 = (String) call.argument("latestSeenNotificationId");
                            NotificationHelper notificationHelper5 = NotificationHelper.INSTANCE;
                            Context applicationContext9 = activity4.getApplicationContext();
                            // Whitespace and trailing slashes are removed, so "base//" is stored
                            // as "base". An empty result removes the stored key instead of saving
                            // "".
                            String strTrimEnd = StringsKt.trimEnd(StringsKt.trim(str18).toString(), '/');
                            SharedPreferences.Editor editorPutBoolean = NotificationHelper.getPrefs(applicationContext9).edit().putBoolean("enabled", zAreEqual3).putBoolean("general_enabled", zAreEqual4);
                            if (strTrimEnd.length() == 0) {
                                editorPutBoolean.remove("api_base");
                            } else {
                                editorPutBoolean.putString("api_base", strTrimEnd);
                            }
                            String str20 = "";
                            if (str19 != null) {
                                str20 = StringsKt.trim(str19).toString();
                            }
                            // An empty or missing id leaves the previously stored last-seen id
                            // unchanged.
                            if (str20.length() > 0) {
                                editorPutBoolean.putString("last_seen_message_notification_id", str20);
                            }
                            // apply() updates the in-memory preferences at once, so the preference
                            // reads below already see the values written here.
                            editorPutBoolean.apply();
                            // Polling is set up only when some notification kind is on and a
                            // non-empty API base was given. Otherwise every pending notification
                            // is cancelled.
                            if (NotificationHelper.hasAnyNotificationsEnabled(applicationContext9) && strTrimEnd.length() > 0) {
                                NotificationHelper.ensureChannels(applicationContext9);
                                // periodic message poll every 15 minutes while a network is available
                                JobScheduler jobScheduler2 = applicationContext9.getSystemService(JobScheduler.class);
                                if (jobScheduler2 != null) {
                                    // 900000 ms is 15 minutes, the shortest period JobScheduler
                                    // allows for a periodic job. A job scheduled again with the
                                    // same id replaces the earlier one.
                                    jobScheduler2.schedule(new JobInfo.Builder(84031, new ComponentName(applicationContext9, MessageNotificationJobService.class)).setRequiredNetworkType(1).setPeriodic(900000L).build());
                                }
                                // The extra message job is scheduled only while the app is in the
                                // background, matching setAppForeground, which cancels the
                                // background jobs when the app comes to the front.
                                if (!NotificationHelper.isAppForeground(applicationContext9)) {
                                    NotificationHelper.scheduleMessageJob(applicationContext9);
                                }
                            } else {
                                NotificationHelper.cancelAllNotifications(applicationContext9);
                            }
                            Context applicationContext10 = activity4.getApplicationContext();
                            // The reply tells Flutter whether notifications can actually be
                            // posted, which may differ from the enabled flag.
                            result.success(Boolean.valueOf(NotificationHelper.canPostNotifications(applicationContext10)));
                            return;
                        case "getPushRegistration":
                            Context applicationContext11 = activity4.getApplicationContext();
                            RegistrationCallback registrationCallback = new RegistrationCallback(activity4, result);
                            // The installation id is created once and kept. A stored value that is
                            // blank after trimming counts as missing and is replaced by a new
                            // random UUID.
                            String installationId = applicationContext11.getSharedPreferences("garrirex_firebase_push", 0).getString("installation_id", "");
                            if (installationId != null) {
                                installationId = StringsKt.trim(installationId).toString();
                            }
                            if (installationId == null) {
                                installationId = "";
                            }
                            if (installationId.length() <= 0) {
                                installationId = UUID.randomUUID().toString();
                                applicationContext11.getSharedPreferences("garrirex_firebase_push", 0).edit().putString("installation_id", installationId).apply();
                            }
                            NotificationHelper notificationHelper6 = NotificationHelper.INSTANCE;
                            // This is read before the token request so both the async reply and
                            // the fallback reply report the same value.
                            boolean zCanPostNotifications = NotificationHelper.canPostNotifications(applicationContext11);
                            // Firebase counts as configured when an app exists or can be initialized
                            boolean configured;
                            try {
                                ArrayList apps;
                                apps = new ArrayList<>(FirebaseApp.getApps(applicationContext11));
                                configured = !apps.isEmpty() || FirebaseApp.initializeApp(applicationContext11) != null;
                            } catch (Exception unused3) {
                                configured = false;
                            }
                            // When the token fetch is set up, this branch returns without
                            // answering; the result is answered later through
                            // registrationCallback. If setting it up throws, control falls through
                            // to the fallback reply below.
                            if (configured) {
                                try {
                                    FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
                                    // fetch the push token; the listener answers through the callback
                                    String installationId2 = installationId;
                                    firebaseMessaging.getToken().addOnCompleteListener(task -> {
                                        // A successful non-blank token is stored as last_token.
                                        // A failed fetch or a blank token falls back to the
                                        // stored one.
                                        SharedPreferences prefs = applicationContext11.getSharedPreferences("garrirex_firebase_push", 0);
                                        String token = task.isSuccessful() && task.getResult() != null ? StringsKt.trim(task.getResult()).toString() : "";
                                        if (token.length() > 0) {
                                            prefs.edit().putString("last_token", token).apply();
                                        } else {
                                            token = StringsKt.trim(prefs.getString("last_token", "")).toString();
                                        }
                                        registrationCallback.invoke(MapsKt.mapOf(new Pair("configured", Boolean.TRUE), new Pair("installationId", installationId2), new Pair("token", token), new Pair("notificationsAllowed", Boolean.valueOf(zCanPostNotifications))));
                                    });
                                    return;
                                } catch (Exception unused4) {
                                }
                            }
                            // Fallback reply: configured is reported as false and the token is the
                            // last one stored, or "" if none was ever saved.
                            Boolean boolValueOf5 = Boolean.valueOf(zCanPostNotifications);
                            SharedPreferences applicationContext12 = applicationContext11.getSharedPreferences("garrirex_firebase_push", 0);
                            String string = applicationContext12.getString("last_token", "");
                            if (string != null) {
                                string = StringsKt.trim(string).toString();
                            }
                            if (string == null) {
                                string = "";
                            }
                            registrationCallback.invoke(MapsKt.mapOf(new Pair("configured", Boolean.FALSE), new Pair("installationId", installationId), new Pair("token", string), new Pair("notificationsAllowed", boolValueOf5)));
                            return;
                        case "showGenKInviteNotification":
                            String strTrim2 = (String) call.argument("notificationId");
                            if (strTrim2 != null) {
                                strTrim2 = StringsKt.trim(strTrim2).toString();
                            }
                            if (strTrim2 == null) {
                                strTrim2 = "";
                            }
                            String strTrim3 = (String) call.argument("title");
                            if (strTrim3 != null) {
                                strTrim3 = StringsKt.trim(strTrim3).toString();
                            }
                            if (strTrim3 == null) {
                                strTrim3 = "";
                            }
                            String strTrim4 = (String) call.argument("body");
                            if (strTrim4 != null) {
                                strTrim4 = StringsKt.trim(strTrim4).toString();
                            }
                            if (strTrim4 == null) {
                                strTrim4 = "";
                            }
                            String strTrim5 = (String) call.argument("payload");
                            if (strTrim5 != null) {
                                strTrim5 = StringsKt.trim(strTrim5).toString();
                            }
                            if (strTrim5 == null) {
                                strTrim5 = "";
                            }
                            // An invite needs a non-empty id and payload. The title and body may
                            // be empty.
                            if (strTrim2.length() == 0 || strTrim5.length() == 0) {
                                result.success(null);
                                return;
                            }
                            NotificationHelper notificationHelper7 = NotificationHelper.INSTANCE;
                            Context applicationContext13 = activity4.getApplicationContext();
                            notificationHelper7.showInviteNotification(applicationContext13, strTrim2, strTrim3, strTrim4, strTrim5, null);
                            Context applicationContext14 = activity4.getApplicationContext();
                            // The id is recorded as the last one notified under "general" only
                            // after the notification has been shown.
                            NotificationHelper.saveLastNotifiedId(applicationContext14, "general", strTrim2);
                            result.success(null);
                            return;
                        case "showMessageNotification":
                            String strTrim6 = (String) call.argument("notificationId");
                            if (strTrim6 != null) {
                                strTrim6 = StringsKt.trim(strTrim6).toString();
                            }
                            if (strTrim6 == null) {
                                strTrim6 = "";
                            }
                            String strTrim7 = (String) call.argument("title");
                            if (strTrim7 != null) {
                                strTrim7 = StringsKt.trim(strTrim7).toString();
                            }
                            if (strTrim7 == null) {
                                strTrim7 = "";
                            }
                            String strTrim8 = (String) call.argument("body");
                            if (strTrim8 != null) {
                                strTrim8 = StringsKt.trim(strTrim8).toString();
                            }
                            if (strTrim8 == null) {
                                strTrim8 = "";
                            }
                            String strTrim9 = (String) call.argument("threadId");
                            if (strTrim9 != null) {
                                strTrim9 = StringsKt.trim(strTrim9).toString();
                            }
                            String str22 = strTrim9 != null ? strTrim9 : "";
                            String strTrim10 = (String) call.argument("avatarSex");
                            if (strTrim10 != null) {
                                strTrim10 = StringsKt.trim(strTrim10).toString();
                            }
                            // Only the id is required. An empty thread id is passed on as null,
                            // and avatarSex may stay null.
                            if (strTrim6.length() == 0) {
                                result.success(null);
                                return;
                            }
                            NotificationHelper notificationHelper8 = NotificationHelper.INSTANCE;
                            Context applicationContext15 = activity4.getApplicationContext();
                            String str23 = str22.length() == 0 ? null : str22;
                            Context applicationContext16 = activity4.getApplicationContext();
                            notificationHelper8.showMessageNotification(applicationContext15, strTrim6, strTrim7, strTrim8, str23, NotificationHelper.getAvatarBitmap(applicationContext16, strTrim10));
                            Context applicationContext17 = activity4.getApplicationContext();
                            NotificationHelper.saveLastNotifiedId(applicationContext17, "message", strTrim6);
                            if (str22.length() > 0) {
                                // remember the last notified id per thread
                                Context applicationContext18 = activity4.getApplicationContext();
                                // The stored map is copied into a mutable map, updated for this
                                // thread, and saved back whole, so entries for other threads are
                                // kept.
                                Map mutableMap = new LinkedHashMap<>(NotificationHelper.loadThreadIdMap(applicationContext18, "last_notified_message_notification_ids_by_thread"));
                                mutableMap.put(str22, strTrim6);
                                Context applicationContext19 = activity4.getApplicationContext();
                                NotificationHelper.saveThreadIds(applicationContext19, "last_notified_message_notification_ids_by_thread", mutableMap);
                            }
                            result.success(null);
                            return;
                        case "clear":
                            // Clearing also drops any pending notification target, so
                            // consumePendingTarget answers null afterwards.
                            activity4.pendingNotificationTarget = null;
                            NotificationHelper notificationHelper9 = NotificationHelper.INSTANCE;
                            Context applicationContext20 = activity4.getApplicationContext();
                            NotificationHelper.resetNotifications(applicationContext20);
                            result.success(null);
                            return;
                        default:
                            result.notImplemented();
                            return;
                    }
                }
                result.notImplemented();
                return;
        }
    }
}
