/*
 * Serves named calls for one `MainActivity`, with `handlerId` choosing which group of names an
 * instance answers. Group 0 handles notifications, push registration and notification preferences.
 * Group 1 copies content-scheme images. Group 2 plays synthesized or bundled sounds and sets
 * screen orientation. Group 3 saves a file to the gallery, and every other id opens cache files,
 * toggles audio and sets the secure-window flag. Each call ends by passing something to the `y5.n`
 * it received, or by handing that `y5.n` to a thread, listener or UI task. State carried between
 * calls lives in `MainActivity` fields and in the preferences reached through
 * `NotificationHelper`, and several calls read what others wrote.
 */
package app.support;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;

import androidx.core.content.FileProvider;

import com.garrirex.garrirex_app.MainActivity;
import com.garrirex.garrirex_app.MessageNotificationJobService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import kotlin.Pair;

import org.json.JSONException;

import push.PushTokenListener;
import tasks.DelayedTask;
import ui.FlagSecureTask;

/**
 * `handlerId` is final, so the group of names an instance answers is fixed when it is built; all
 * methods act only on the activity given to the constructor.
 */
public final class NotificationChannelHandler implements z5.m_2 {
   /**
    * Every call works through this activity. Its application context is used for notifications,
    * preferences and job scheduling. Its own fields (`lastNotification`, `permissionCallback`, the
    * audio players, `resumed`, `quietUntil`) hold state kept from one call to the next.
    */
   public final MainActivity activity;
   // Selects which method channel this instance serves.
   public final int handlerId;

   public NotificationChannelHandler(MainActivity activity, int handlerId) {
      this.handlerId = handlerId;
      this.activity = activity;
   }

   /**
    * Dispatches on the string in `call.o`. Group 0 and the default group switch on that string's
    * `hashCode` and then confirm with `equals`, because distinct strings can share a hash. A null
    * name, an unknown name or a failed `equals` all end in `result.a()`. Each handled branch
    * returns right after calling `result` or after handing it to other code, so `result` is passed
    * on or called once per call in the code here.
    */
   @Override
   public final void o(u.j_2 call, y5.n result) throws IOException, JSONException {
      MainActivity mainActivity = this.activity;
      switch (this.handlerId) {
         case 0: {
            String method = (String) call.o;
            // `genKNotification` lets `showGenKInviteNotification` and `showGenKNotification`
            // leave the switch and share the block after it; every other handled name returns
            // inside the switch.
            boolean genKNotification = false;
            if (method != null) {
               switch (method.hashCode()) {
                  case -2077773748:
                     genKNotification = method.equals("showGenKInviteNotification");
                     break;
                  case -1966227965:
                     if (method.equals("getNotificationConfig")) {
                        // Collects seven settings from `NotificationHelper`. `remotePushReady` is
                        // read straight from the `remote_push_ready` preference with false as
                        // default, the same key `setRemotePushReady` writes. The pairs go through
                        // `O5.v_2.e` and that outcome is passed to `result.c`.
                        NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
                        Pair[] pairs = new Pair[7];
                        pairs[0] = new Pair<>("enabled", Boolean.valueOf(NotificationHelper.isEnabled(mainActivity.getApplicationContext())));
                        pairs[1] = new Pair<>("generalEnabled", Boolean.valueOf(NotificationHelper.isGeneralEnabled(mainActivity.getApplicationContext())));
                        pairs[2] = new Pair<>("genKNotificationsEnabled", Boolean.valueOf(NotificationHelper.isGenKEnabled(mainActivity.getApplicationContext())));
                        pairs[3] = new Pair<>("secureMessageDetailsEnabled", Boolean.valueOf(NotificationHelper.isSecureDetailsEnabled(mainActivity.getApplicationContext())));
                        pairs[4] = new Pair<>("apiBase", NotificationHelper.apiBase(mainActivity.getApplicationContext()));
                        pairs[5] = new Pair<>("remotePushReady", Boolean.valueOf(NotificationHelper.prefs(mainActivity.getApplicationContext()).getBoolean("remote_push_ready", false)));
                        pairs[6] = new Pair<>("notificationsAllowed", Boolean.valueOf(NotificationHelper.canPostNotifications(mainActivity.getApplicationContext())));
                        result.c(O5.v_2.e(pairs));
                        return;
                     }
                     break;
                  case -1043508298:
                     if (method.equals("showGeneralNotification")) {
                        // Each argument from `call.c` goes through `k6.i_2.s` when present and
                        // becomes an empty string when null, so nothing after this sees null.
                        // `itemType` is also lowercased with `Locale.US`, which keeps the outcome
                        // the same on devices whose locale maps letters such as `I` differently.
                        String notificationId = (String) call.c("notificationId");
                        if (notificationId != null) {
                           notificationId = k6.i_2.s(notificationId).toString();
                        }
                        if (notificationId == null) {
                           notificationId = "";
                        }
                        String type = (String) call.c("type");
                        if (type != null) {
                           type = k6.i_2.s(type).toString();
                        }
                        if (type == null) {
                           type = "";
                        }
                        String itemTypeArgument = (String) call.c("itemType");
                        String itemType = null;
                        if (itemTypeArgument != null) {
                           String trimmedItemType = k6.i_2.s(itemTypeArgument).toString();
                           if (trimmedItemType != null) {
                              itemType = trimmedItemType.toLowerCase(Locale.US);
                           }
                        }
                        if (itemType == null) {
                           itemType = "";
                        }
                        String previewUrl = (String) call.c("publicationPreviewUrl");
                        if (previewUrl != null) {
                           previewUrl = k6.i_2.s(previewUrl).toString();
                        }
                        if (previewUrl == null) {
                           previewUrl = "";
                        }
                        String title = (String) call.c("title");
                        if (title != null) {
                           title = k6.i_2.s(title).toString();
                        }
                        if (title == null) {
                           title = "";
                        }
                        String body = (String) call.c("body");
                        if (body != null) {
                           body = k6.i_2.s(body).toString();
                        }
                        if (body == null) {
                           body = "";
                        }
                        String payload = (String) call.c("payload");
                        if (payload != null) {
                           payload = k6.i_2.s(payload).toString();
                        }
                        if (payload == null) {
                           payload = "";
                        }
                        // `notificationId` and `payload` are required: if either is empty the call
                        // ends with `result.c(null)` and nothing is started. Empty `title`,
                        // `body`, `type`, `itemType` or preview URL values still go through.
                        if (notificationId.length() == 0 || payload.length() == 0) {
                           result.c(null);
                           return;
                        }
                        Context applicationContext = mainActivity.getApplicationContext();
                        // A missing or empty `apiBase` argument is replaced by what
                        // `NotificationHelper.apiBase` returns for this context, so callers may
                        // leave it out.
                        String apiBase = (String) call.c("apiBase");
                        if (apiBase != null) {
                           apiBase = k6.i_2.s(apiBase).toString();
                        }
                        if (apiBase == null) {
                           apiBase = "";
                        }
                        if (apiBase.length() == 0) {
                           NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
                           apiBase = NotificationHelper.apiBase(applicationContext);
                        }
                        // The work runs on a new plain thread, and `result` is given to
                        // `ForegroundNotificationTask`. This branch therefore returns without
                        // calling `result`, and the call is finished by that task.
                        new Thread(new ForegroundNotificationTask(type, itemType, apiBase, previewUrl, applicationContext, notificationId, title, body, payload, mainActivity, result)).start();
                        return;
                     }
                     break;
                  case -804429082:
                     if (method.equals("configure")) {
                        // `enabled` is taken from `c6.h_2.a` against TRUE. `generalEnabled` and
                        // `detailsEnabled` are instead the negation of `c6.h_2.a` against FALSE.
                        // The three flags are not read the same way, so check each one separately
                        // when changing how arguments are read.
                        boolean enabled = c6.h_2.a(call.c("enabled"), Boolean.TRUE);
                        Object generalArgument = call.c("generalEnabled");
                        Boolean disabledValue = Boolean.FALSE;
                        boolean generalEnabled = !c6.h_2.a(generalArgument, disabledValue);
                        boolean detailsDisabled = c6.h_2.a(call.c("secureMessageDetailsEnabled"), disabledValue);
                        boolean detailsEnabled = !detailsDisabled;
                        String apiBaseArgument = (String) call.c("apiBase");
                        if (apiBaseArgument == null) {
                           apiBaseArgument = "";
                        }
                        String latestSeenId = (String) call.c("latestSeenNotificationId");
                        NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
                        Context applicationContext = mainActivity.getApplicationContext();
                        // True when message details were on and are being switched off now.
                        boolean detailsTurnedOff = detailsDisabled && NotificationHelper.isSecureDetailsEnabled(applicationContext);
                        // `detailsTurnedOff` above has to be computed before the writes that start
                        // here, because it needs the stored details flag this call is about to
                        // overwrite. `apiBase` is the argument passed through `k6.i_2.s` and then
                        // `k6.i_2.t` with `'/'`.
                        String apiBase = k6.i_2.t(k6.i_2.s(apiBaseArgument).toString(), '/');
                        SharedPreferences.Editor editor = NotificationHelper.prefs(applicationContext).edit()
                              .putBoolean("enabled", enabled).putBoolean("general_enabled", generalEnabled)
                              .putBoolean("secure_message_details_enabled", detailsEnabled);
                        // An empty `apiBase` removes `api_base` instead of storing an empty
                        // string, so the key is absent rather than blank for anything that reads
                        // it later.
                        if (apiBase.length() == 0) {
                           editor.remove("api_base");
                        } else {
                           editor.putString("api_base", apiBase);
                        }
                        // `latestSeenNotificationId` overwrites
                        // `last_seen_message_notification_id` only when it is non-empty after
                        // `k6.i_2.s`; a missing or empty value leaves the stored id as it was.
                        String latestSeen = latestSeenId != null ? k6.i_2.s(latestSeenId).toString() : null;
                        if (latestSeen == null) {
                           latestSeen = "";
                        }
                        if (latestSeen.length() > 0) {
                           editor.putString("last_seen_message_notification_id", latestSeen);
                        }
                        // `apply()` updates the in-memory preferences at once and writes to disk
                        // later. Reads that follow through the same preferences, such as
                        // `shouldPoll` and the closing `canPostNotifications`, therefore see the
                        // flags written just now.
                        editor.apply();
                        // On every configure, whatever the flags, the notification with id 84039
                        // is cancelled twice: once without a tag and once with the tag
                        // `secureThreadTag` gives for `secure_message_push_signal`.
                        NotificationManager notificationManager = applicationContext.getSystemService(NotificationManager.class);
                        if (notificationManager != null) {
                           notificationManager.cancel(84039);
                           notificationManager.cancel(NotificationHelper.secureThreadTag("secure_message_push_signal"), 84039);
                        }
                        // When notifications are switched off or message details were just turned
                        // off, every active notification with id 84039 is cancelled whatever its
                        // tag. Matches are gathered first and cancelled in a second loop, so the
                        // array from `getActiveNotifications` is only read while looping over it.
                        if (!enabled || detailsTurnedOff) {
                           NotificationManager activeManager = applicationContext.getSystemService(NotificationManager.class);
                           if (activeManager != null) {
                              StatusBarNotification[] activeNotifications = activeManager.getActiveNotifications();
                              if (activeNotifications != null) {
                                 ArrayList<StatusBarNotification> matching = new ArrayList<>();
                                 for (StatusBarNotification notification : activeNotifications) {
                                    if (notification.getId() == 84039) {
                                       matching.add(notification);
                                    }
                                 }
                                 for (StatusBarNotification notification : matching) {
                                    activeManager.cancel(notification.getTag(), notification.getId());
                                 }
                              }
                           }
                        }
                        // Polling is set up only when `shouldPoll` agrees and an API base is
                        // stored; otherwise `cancelAllNotifications` runs. For example, `enabled`
                        // true with an empty `apiBase` takes the cancel path and logs
                        // `apiBaseConfigured=false`.
                        if (NotificationHelper.shouldPoll(applicationContext) && apiBase.length() > 0) {
                           NotificationHelper.log("configure enabled=" + enabled + " general=" + generalEnabled
                                 + " apiBaseConfigured=true foreground=" + NotificationHelper.isAppForeground(applicationContext));
                           NotificationHelper.ensureChannels(applicationContext);
                           JobScheduler jobScheduler = applicationContext.getSystemService(JobScheduler.class);
                           if (jobScheduler != null) {
                              // Job 84031 runs `MessageNotificationJobService` every 900000 ms,
                              // which is 15 minutes, with required network type 1. `JobScheduler`
                              // replaces a pending job that has the same id, so repeated configure
                              // calls keep a single periodic job rather than stacking them.
                              jobScheduler.schedule(new JobInfo.Builder(84031, new ComponentName(applicationContext, MessageNotificationJobService.class)).setRequiredNetworkType(1).setPeriodic(900000L).build());
                              NotificationHelper.log("scheduled periodic job=84031");
                           }
                           // `scheduleSoonJob` is called on top of the periodic job, and only
                           // while `isAppForeground` reports false.
                           if (!NotificationHelper.isAppForeground(applicationContext)) {
                              NotificationHelper.scheduleSoonJob(applicationContext);
                           }
                        } else {
                           NotificationHelper.log("configure cancel enabled=" + enabled + " general=" + generalEnabled
                                 + " apiBaseConfigured=" + (apiBase.length() > 0));
                           NotificationHelper.cancelAllNotifications(applicationContext);
                        }
                        NotificationHelper notificationHelper2 = NotificationHelper.INSTANCE;
                        Context resultContext = mainActivity.getApplicationContext();
                        // What `result.c` receives is whether notifications can currently be
                        // posted, not whether the settings were saved. A caller can therefore
                        // learn, right after configure, that posting is not permitted.
                        result.c(Boolean.valueOf(NotificationHelper.canPostNotifications(resultContext)));
                        return;
                     }
                     break;
                  case 94746189:
                     if (method.equals("clear")) {
                        // The pending tap target is dropped and posted notifications are
                        // cancelled. Then the preferences are wiped, and the three flags read just
                        // before `clear()` are written back, so the general, GenK and details
                        // choices survive. Other keys, including `enabled`, `api_base`,
                        // `remote_push_ready` and the seen ids, do not survive. The reads must
                        // stay before `clear()`, or they would return defaults.
                        mainActivity.lastNotification = null;
                        NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
                        Context applicationContext = mainActivity.getApplicationContext();
                        boolean generalEnabled = NotificationHelper.isGeneralEnabled(applicationContext);
                        boolean genKEnabled = NotificationHelper.isGenKEnabled(applicationContext);
                        boolean secureDetailsEnabled = NotificationHelper.isSecureDetailsEnabled(applicationContext);
                        NotificationHelper.cancelAllNotifications(applicationContext);
                        NotificationHelper.prefs(applicationContext).edit().clear().putBoolean("general_enabled", generalEnabled).putBoolean("gen_k_enabled", genKEnabled).putBoolean("secure_message_details_enabled", secureDetailsEnabled).apply();
                        result.c(null);
                        return;
                     }
                     break;
                  case 246422248:
                     if (method.equals("markSeen")) {
                        NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
                        Context applicationContext = mainActivity.getApplicationContext();
                        String kind = (String) call.c("kind");
                        if (kind == null) {
                           kind = "";
                        }
                        String notificationIdArgument = (String) call.c("notificationId");
                        // `kind` goes through `k6.i_2.s` and is lowercased with `Locale.US` before
                        // `lastSeenPrefKey` builds the key, so `Message` and `message` end up
                        // under one key. Nothing is stored when `kind` or `notificationId` is
                        // empty, yet the call still ends with `result.c(null)`.
                        String kindKey = k6.i_2.s(kind).toString().toLowerCase(Locale.US);
                        String notificationId = notificationIdArgument != null ? k6.i_2.s(notificationIdArgument).toString() : null;
                        if (notificationId == null) {
                           notificationId = "";
                        }
                        if (kindKey.length() != 0 && notificationId.length() != 0) {
                           NotificationHelper.prefs(applicationContext).edit().putString(NotificationHelper.lastSeenPrefKey(kindKey), notificationId).apply();
                        }
                        result.c(null);
                        return;
                     }
                     break;
                  case 515665154:
                     if (method.equals("setAppForeground")) {
                        NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
                        Context applicationContext = mainActivity.getApplicationContext();
                        // The foreground flag stored here is what `configure` later reads through
                        // `isAppForeground` when deciding whether to call `scheduleSoonJob`, and
                        // it also appears in its log line.
                        NotificationHelper.setAppForeground(applicationContext, c6.h_2.a(call.c("isForeground"), Boolean.TRUE));
                        result.c(null);
                        return;
                     }
                     break;
                  case 746581438:
                     if (method.equals("requestPermission")) {
                        // Below API level 33, posting notifications needs no runtime permission,
                        // so TRUE is passed at once. From 33 on, an already granted permission
                        // (`checkSelfPermission` returning 0, `PERMISSION_GRANTED`) also gets TRUE
                        // without asking.
                        if (Build.VERSION.SDK_INT < 33) {
                           result.c(Boolean.TRUE);
                           return;
                        }
                        if (mainActivity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0) {
                           result.c(Boolean.TRUE);
                           return;
                        }
                        // Only one request may be outstanding. `permissionCallback` holds the
                        // `result` of the request in flight, and a second call meanwhile gets
                        // `result.b` with `permission_in_progress` instead of replacing it.
                        if (mainActivity.permissionCallback != null) {
                           result.b("permission_in_progress", "Ya hay una solicitud de permiso en curso.", null);
                           return;
                        }
                        // `result` is stored before `requestPermissions` runs with request code
                        // 7403, and nothing is passed to it here. Finishing the call is left to
                        // whatever later reads `permissionCallback`, which must also set it back
                        // to null before another request is accepted.
                        mainActivity.permissionCallback = result;
                        mainActivity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 7403);
                        return;
                     }
                     break;
                  case 861972332:
                     if (method.equals("consumePendingTarget")) {
                        // Reading and clearing together make the pending target one-shot. The
                        // first call after `lastNotification` is set receives it, and later calls
                        // receive null until it is set again.
                        Object pendingTarget = mainActivity.lastNotification;
                        mainActivity.lastNotification = null;
                        result.c(pendingTarget);
                        return;
                     }
                     break;
                  case 1086135361:
                     if (method.equals("setRemotePushReady")) {
                        NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
                        Context applicationContext = mainActivity.getApplicationContext();
                        // `ready` comes from `c6.h_2.a` against TRUE and is stored under
                        // `remote_push_ready`, the key `getNotificationConfig` reports back.
                        boolean ready = c6.h_2.a(call.c("ready"), Boolean.TRUE);
                        NotificationHelper.log("remotePushReady=" + ready);
                        NotificationHelper.prefs(applicationContext).edit().putBoolean("remote_push_ready", ready).apply();
                        result.c(null);
                        return;
                     }
                     break;
                  case 1087002454:
                     if (method.equals("setGenKNotificationsEnabled")) {
                        NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
                        Context applicationContext = mainActivity.getApplicationContext();
                        // The stored flag is the negation of `c6.h_2.a` against FALSE. When that
                        // check holds, GenK notifications are marked off and
                        // `cancelGenKNotification` runs with an empty string right after the
                        // write.
                        boolean disabled = c6.h_2.a(call.c("enabled"), Boolean.FALSE);
                        boolean genKEnabled = !disabled;
                        NotificationHelper.log("genKNotificationsEnabled=" + genKEnabled);
                        NotificationHelper.prefs(applicationContext).edit().putBoolean("gen_k_enabled", genKEnabled).apply();
                        if (disabled) {
                           NotificationHelper.cancelGenKNotification(applicationContext, "");
                        }
                        result.c(null);
                        return;
                     }
                     break;
                  case 1260557397:
                     if (method.equals("showMessageNotification")) {
                        // As in the other show calls, each argument becomes a non-null string.
                        // `avatarSex` is the exception: it may stay null and is passed that way to
                        // `avatarForGender`. Only `notificationId` is required here.
                        String notificationId = (String) call.c("notificationId");
                        if (notificationId != null) {
                           notificationId = k6.i_2.s(notificationId).toString();
                        }
                        if (notificationId == null) {
                           notificationId = "";
                        }
                        String title = (String) call.c("title");
                        if (title != null) {
                           title = k6.i_2.s(title).toString();
                        }
                        if (title == null) {
                           title = "";
                        }
                        String body = (String) call.c("body");
                        if (body != null) {
                           body = k6.i_2.s(body).toString();
                        }
                        if (body == null) {
                           body = "";
                        }
                        String threadId = (String) call.c("threadId");
                        if (threadId != null) {
                           threadId = k6.i_2.s(threadId).toString();
                        }
                        if (threadId == null) {
                           threadId = "";
                        }
                        String avatarSex = (String) call.c("avatarSex");
                        if (avatarSex != null) {
                           avatarSex = k6.i_2.s(avatarSex).toString();
                        }
                        if (notificationId.length() == 0) {
                           result.c(null);
                           return;
                        }
                        NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
                        Context applicationContext = mainActivity.getApplicationContext();
                        // An empty `threadId` becomes null in `thread`, and `threadKey` turns that
                        // back into an empty string. From then on, `threadKey` chooses between
                        // grouping by thread and grouping by notification id.
                        String thread = threadId.length() == 0 ? null : threadId;
                        Context avatarContext = mainActivity.getApplicationContext();
                        Bitmap avatar = NotificationHelper.avatarForGender(avatarContext, avatarSex);
                        // When posting is not permitted the notification is skipped. The
                        // bookkeeping after this block still runs, so the id counts as notified
                        // either way.
                        if (NotificationHelper.canPostNotifications(applicationContext)) {
                           NotificationHelper.ensureChannels(applicationContext);
                           String threadKey = thread != null ? k6.i_2.s(thread).toString() : null;
                           if (threadKey == null) {
                              threadKey = "";
                           }
                           String trimmedTitle = k6.i_2.s(title).toString();
                           // A title or body left empty after `k6.i_2.s` falls back to a fixed
                           // text. The same display texts feed the launch intent, the ticker and
                           // the messaging style.
                           String displayTitle = trimmedTitle.length() == 0 ? "Nuevo mensaje" : trimmedTitle;
                           String trimmedBody = k6.i_2.s(body).toString();
                           String displayBody = trimmedBody.length() == 0 ? "Tienes un mensaje nuevo." : trimmedBody;
                           // The integer after the launch intent is the `hashCode` of `threadKey`,
                           // or of `notificationId` when there is no thread, so all messages of
                           // one thread share it. The builder targets channel `garrirex_messages_v2`,
                           // group `garrirex_messages_group` and category `msg`.
                           Notification.Builder builder = NotificationHelper.buildNotification(notificationHelper, applicationContext,
                                 "garrirex_messages_v2", displayTitle, displayBody,
                                 NotificationHelper.buildLaunchIntent(notificationHelper, applicationContext, "message", notificationId, displayTitle,
                                       threadKey.length() == 0 ? null : threadKey, null, 96),
                                 (threadKey.length() == 0 ? notificationId : threadKey).hashCode(), avatar, null, 0, 0, 0,
                                 1920).setCategory("msg").setGroup("garrirex_messages_group")
                                 .setTicker(displayTitle + " \u00b7 " + displayBody);
                           int sdkVersion = Build.VERSION.SDK_INT;
                           // The style holds a single message stamped with the current time, with
                           // the display title as sender. On API 28 and later it also passes
                           // through `A2.o_2.p` before being set on the builder.
                           Notification.MessagingStyle style = new Notification.MessagingStyle("T\u00fa")
                                 .addMessage(displayBody, System.currentTimeMillis(), displayTitle);
                           if (sdkVersion >= 28) {
                              A2.o_2.p(style);
                           }
                           builder.setStyle(style);
                           NotificationManager notificationManager = applicationContext.getSystemService(NotificationManager.class);
                           // Posted with id 84032 and a tag built by `d1.d_2.h` from
                           // `garrirex_message_thread_` and the thread key or notification id. A new
                           // message in the same thread replaces that thread's notification, while
                           // other threads keep their own.
                           if (notificationManager != null) {
                              notificationManager.notify(d1.d_2.h("garrirex_message_thread_",
                                    k6.i_2.s(threadKey.length() == 0 ? notificationId : threadKey).toString()), 84032,
                                    builder.build());
                           }
                        }
                        Context seenContext = mainActivity.getApplicationContext();
                        // The id is saved as the last notified id of kind `message`. For a thread,
                        // the stored id map is loaded, passed through `O5.v_2.k`, given the entry
                        // `threadId` to `notificationId`, and saved whole again. The map therefore
                        // gains one entry per new thread and overwrites the entry of a known one.
                        NotificationHelper.saveLastNotifiedId(seenContext, "message", notificationId);
                        if (threadId.length() > 0) {
                           Context loadContext = mainActivity.getApplicationContext();
                           Map idsByThread = O5.v_2.k(NotificationHelper.loadIdMap(loadContext, "last_notified_message_notification_ids_by_thread"));
                           idsByThread.put(threadId, notificationId);
                           Context saveContext = mainActivity.getApplicationContext();
                           NotificationHelper.saveIdMap(saveContext, "last_notified_message_notification_ids_by_thread", idsByThread);
                        }
                        result.c(null);
                        return;
                     }
                     break;
                  case 1931287715:
                     genKNotification = method.equals("showGenKNotification");
                     break;
                  case 2115796073:
                     if (method.equals("getPushRegistration")) {
                        Context applicationContext = mainActivity.getApplicationContext();
                        Channel channel = new Channel(mainActivity, 0, result);
                        // `installation_id` in the `garrirex_firebase_push` preferences is created
                        // once from a random UUID when missing or empty, then reused, so every
                        // later call reports the same id.
                        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("garrirex_firebase_push", 0);
                        String installationId = "";
                        String storedId = sharedPreferences.getString("installation_id", "");
                        String trimmedId = storedId != null ? k6.i_2.s(storedId).toString() : null;
                        if (trimmedId != null) {
                           installationId = trimmedId;
                        }
                        if (installationId.length() <= 0) {
                           installationId = UUID.randomUUID().toString();
                           applicationContext.getSharedPreferences("garrirex_firebase_push", 0).edit().putString("installation_id", installationId).apply();
                        }
                        NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
                        boolean notificationsAllowed = NotificationHelper.canPostNotifications(applicationContext);
                        // Firebase counts as configured when an app exists or can be initialized.
                        boolean firebaseReady;
                        try {
                           ArrayList apps;
                           // `o4.f_2.j` is held while the values of `o4.f_2.k` are copied. Any
                           // exception during this check makes `firebaseReady` false instead of
                           // ending the call.
                           synchronized (o4.f_2.j) {
                              apps = new ArrayList<>(o4.f_2.k.values());
                           }
                           firebaseReady = !apps.isEmpty() || o4.f_2.e(applicationContext) != null;
                        } catch (Exception unused) {
                           firebaseReady = false;
                        }
                        // With Firebase ready, `messaging.f` runs `D1.e` with the messaging
                        // instance, 19 and `tokenSource`. `PushTokenListener` is attached to
                        // `tokenSource.a` with the channel, installation id and notification flag,
                        // so this branch returns without calling the channel. An exception
                        // anywhere here falls through to the reply below.
                        if (firebaseReady) {
                           try {
                              FirebaseMessaging messaging;
                              synchronized (FirebaseMessaging.class) {
                                 messaging = FirebaseMessaging.getInstance(o4.f_2.b());
                              }
                              M3.l_2 tokenSource = new M3.l_2();
                              messaging.f.execute(new D1.e(messaging, 19, tokenSource));
                              tokenSource.a.b(new PushTokenListener(applicationContext, channel, installationId, notificationsAllowed));
                              return;
                           } catch (Exception unused) {
                           }
                        }
                        // Reply used when Firebase is not ready or throws. `configured` is false
                        // and the token is whatever `last_token` holds, or an empty string, so the
                        // caller still receives its installation id.
                        Pair[] pairs = new Pair[4];
                        pairs[0] = new Pair<>("configured", Boolean.FALSE);
                        pairs[1] = new Pair<>("installationId", installationId);
                        SharedPreferences tokenPreferences = applicationContext.getSharedPreferences("garrirex_firebase_push", 0);
                        String lastToken = tokenPreferences.getString("last_token", "");
                        if (lastToken != null) {
                           lastToken = k6.i_2.s(lastToken).toString();
                        }
                        pairs[2] = new Pair<>("token", lastToken != null ? lastToken : "");
                        pairs[3] = new Pair<>("notificationsAllowed", Boolean.valueOf(notificationsAllowed));
                        channel.respond(O5.v_2.e(pairs));
                        return;
                     }
                     break;
                  default:
                     break;
               }
            }
            // Shared by `showGenKInviteNotification` and `showGenKNotification`. `notificationId`
            // and `payload` must both be non-empty, as for general notifications. The id is then
            // saved as the last notified id of kind `general`, not a separate GenK kind.
            if (genKNotification) {
               String notificationId = (String) call.c("notificationId");
               if (notificationId != null) {
                  notificationId = k6.i_2.s(notificationId).toString();
               }
               if (notificationId == null) {
                  notificationId = "";
               }
               String title = (String) call.c("title");
               if (title != null) {
                  title = k6.i_2.s(title).toString();
               }
               if (title == null) {
                  title = "";
               }
               String body = (String) call.c("body");
               if (body != null) {
                  body = k6.i_2.s(body).toString();
               }
               if (body == null) {
                  body = "";
               }
               String payload = (String) call.c("payload");
               if (payload != null) {
                  payload = k6.i_2.s(payload).toString();
               }
               if (payload == null) {
                  payload = "";
               }
               if (notificationId.length() == 0 || payload.length() == 0) {
                  result.c(null);
                  return;
               }
               NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
               Context applicationContext = mainActivity.getApplicationContext();
               notificationHelper.postGenKNotification(applicationContext, notificationId, title, body, payload);
               Context seenContext = mainActivity.getApplicationContext();
               NotificationHelper.saveLastNotifiedId(seenContext, "general", notificationId);
               result.c(null);
               return;
            }
            // Reached for a null name, an unknown name, or a hash match whose `equals` check
            // failed.
            result.a();
            return;
         }
         case 1: {
            String extension = "";
            // Group 1 answers only `copyContent`; any other name gets `result.a()`.
            if (!c6.h_2.a((String) call.o, "copyContent")) {
               result.a();
            } else {
               String uriArgument = (String) call.c("uri");
               Uri uri = Uri.parse(uriArgument == null ? "" : uriArgument);
               String extensionArgument = (String) call.c("extension");
               if (extensionArgument != null) {
                  extension = extensionArgument;
               }
               // The default limit is 2097152 bytes (2 MiB) when the extension equals `gif`
               // exactly, and 6291456 bytes (6 MiB) otherwise. A `maxBytes` argument replaces it
               // and is then held within 1 to 31457280 bytes (30 MiB). For example, 0 becomes 1
               // and 50000000 becomes 31457280.
               long maxBytes = extension.equals("gif") ? 2097152L : 6291456L;
               Number number = (Number) call.c("maxBytes");
               if (number != null) {
                  maxBytes = number.longValue();
               }
               if (maxBytes < 1L) {
                  maxBytes = 1L;
               } else if (maxBytes > 31457280L) {
                  maxBytes = 31457280L;
               }
               // The copy starts only for a URI with the `content` scheme and an extension found
               // among png, jpg, webp and gif. It runs on a new thread, and `FileCopyTask`
               // receives `result`, so this branch ends without calling it. Anything else gets
               // `invalid_content`.
               if (c6.h_2.a(uri.getScheme(), "content")
                     && O5.i_2.l(new String[]{"png", "jpg", "webp", "gif"}).contains(extension)) {
                  new Thread(new FileCopyTask(extension, mainActivity, uri, maxBytes, result)).start();
               } else {
                  result.b("invalid_content", "Contenido no compatible", null);
               }
            }
            return;
         }
         case 2:
            // Groups 2 and 3 are handed whole to the private methods below, which do their own
            // name checks.
            this.handleSoundCall(call, result);
            return;
         case 3:
            this.handleSaveToGallery(call, result);
            return;
         default: {
            String method = (String) call.o;
            if (method != null) {
               switch (method.hashCode()) {
                  case -673192734:
                     if (method.equals("toggleAudio")) {
                        // The path goes through `k6.i_2.s`, defaults to an empty string, and
                        // `toggleAudio` receives `result` to finish the call itself.
                        String path = (String) call.c("path");
                        if (path != null) {
                           path = k6.i_2.s(path).toString();
                        }
                        mainActivity.toggleAudio(path != null ? path : "", result);
                        return;
                     }
                     break;
                  case 3417674:
                     if (method.equals("open")) {
                        String path = (String) call.c("path");
                        if (path != null) {
                           path = k6.i_2.s(path).toString();
                        }
                        if (path == null) {
                           path = "";
                        }
                        String mimeTypeArgument = (String) call.c("mimeType");
                        String trimmedMimeType = mimeTypeArgument != null ? k6.i_2.s(mimeTypeArgument).toString() : null;
                        String mimeType = trimmedMimeType != null ? trimmedMimeType : "";
                        // An empty path is refused before the file system is touched. A path that
                        // does not exist or has zero length gets `missing_file` at the end of this
                        // branch.
                        if (path.length() == 0) {
                           result.b("missing_path", "No se recibio la ruta del archivo.", null);
                           return;
                        }
                        File file = new File(path);
                        if (file.exists() && file.length() > 0L) {
                           // Both the cache directory and the file are made canonical before the
                           // `k6.i_2.n` comparison, so symbolic links and `..` segments in the
                           // given path are resolved first. When that comparison fails the call
                           // ends with `invalid_path`.
                           File cacheDir = mainActivity.getCacheDir().getCanonicalFile();
                           File canonicalFile = file.getCanonicalFile();
                           String filePath = canonicalFile.getPath();
                           String cachePath = cacheDir.getPath();
                           if (!k6.i_2.n(filePath, cachePath, false)) {
                              result.b("invalid_path", "El archivo no pertenece al cache de la app.", null);
                              return;
                           }
                           // The content URI is built from the `FileProvider` path strategy for
                           // the authority made of the package name plus `.fileprovider`. A
                           // failing `getCanonicalPath` becomes `IllegalArgumentException`, which
                           // leaves `o` uncaught.
                           s0.d_2 pathStrategy = FileProvider.c(mainActivity, mainActivity.getPackageName() + ".fileprovider");
                           String canonicalPath;
                           try {
                              canonicalPath = canonicalFile.getCanonicalPath();
                           } catch (IOException unused) {
                              throw new IllegalArgumentException("Failed to resolve canonical path for " + canonicalFile);
                           }
                           // Pick the longest configured root that contains the file.
                           Map.Entry root = null;
                           for (Object item : pathStrategy.b.entrySet()) {
                              Map.Entry candidate = (Map.Entry) item;
                              String candidatePath = ((File) candidate.getValue()).getPath();
                              if (FileProvider.a(canonicalPath).startsWith(FileProvider.a(candidatePath) + "/")
                                    && (root == null || candidatePath.length() > ((File) root.getValue()).getPath().length())) {
                                 root = candidate;
                              }
                           }
                           // No configured root containing the file also leaves `o` as
                           // `IllegalArgumentException`, not as a call to `result`.
                           if (root == null) {
                              throw new IllegalArgumentException(d1.d_2.h("Failed to find configured root that contains ", canonicalPath));
                           }
                           // The relative path is the canonical path after the root and its
                           // separator. For root `/x/cache/shared` and file
                           // `/x/cache/shared/a/b.mp3` it is `a/b.mp3`. The URI path becomes the
                           // encoded root name, a slash, and `a/b.mp3` encoded with its slashes
                           // kept.
                           String rootPath = ((File) root.getValue()).getPath();
                           String relativePath = rootPath.endsWith("/") ? canonicalPath.substring(rootPath.length())
                                 : canonicalPath.substring(rootPath.length() + 1);
                           String encodedPath = Uri.encode((String) root.getKey()) + "/" + Uri.encode(relativePath, "/");
                           Uri uri = new Uri.Builder().scheme("content").authority(pathStrategy.a).encodedPath(encodedPath).build();
                           if (mimeType.length() == 0) {
                              mimeType = "application/octet-stream";
                           }
                           // When `k6.i_2.n` matches the MIME type against `audio/`, the file is
                           // played in-app with `MediaPlayer` instead of through another app. If
                           // this path is already loaded and `loopPlayer` exists, the call becomes
                           // a toggle. Otherwise previous audio is released and audio focus is
                           // required. Any throwable releases audio again and passes
                           // `audio_playback_failed` with its message.
                           if (k6.i_2.n(mimeType, "audio/", false)) {
                              try {
                                 MediaPlayer currentPlayer = mainActivity.loopPlayer;
                                 if (c6.h_2.a(mainActivity.currentPath, path) && currentPlayer != null) {
                                    mainActivity.toggleAudio(path, result);
                                    return;
                                 }
                                 mainActivity.releaseAudio();
                                 if (!mainActivity.requestAudioFocus()) {
                                    result.b("audio_focus_failed", "No se pudo obtener foco de audio.", null);
                                    return;
                                 }
                                 // `currentPath` keeps the path as passed in, not the canonical
                                 // one, because the toggle check above compares against the raw
                                 // argument.
                                 mainActivity.currentPath = path;
                                 MediaPlayer player = new MediaPlayer();
                                 // Stored at once, so a failure below releases it.
                                 mainActivity.loopPlayer = player;
                                 player.setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(1).build());
                                 player.setDataSource(canonicalFile.getAbsolutePath());
                                 player.setOnCompletionListener(new AudioCompletionListener(mainActivity, path, player));
                                 player.setOnErrorListener(new AudioErrorListener(mainActivity, path));
                                 // `prepare()` runs synchronously on the calling thread before
                                 // `start()`, and `resumeTask` runs after that.
                                 player.prepare();
                                 player.setVolume(1.0F, 1.0F);
                                 player.start();
                                 mainActivity.resumeTask.run();
                                 result.c(Boolean.TRUE);
                                 return;
                              } catch (Throwable th) {
                                 mainActivity.releaseAudio();
                                 result.b("audio_playback_failed", "No se pudo reproducir el audio seguro.", th.getMessage());
                                 return;
                              }
                           }
                           // Other types open through `ACTION_VIEW` with flag 1,
                           // `FLAG_GRANT_READ_URI_PERMISSION`. Each package that resolves the
                           // intent is also granted read access to the URI before the activity
                           // starts. FALSE is passed when nothing can handle the intent.
                           Intent intent = new Intent("android.intent.action.VIEW");
                           intent.setDataAndType(uri, mimeType);
                           intent.addFlags(1);
                           List<ResolveInfo> handlers = mainActivity.getPackageManager().queryIntentActivities(intent, 0);
                           if (handlers.isEmpty() && k6.i_2.n(mimeType, "audio/", false)) {
                              intent = new Intent("android.intent.action.VIEW");
                              intent.setDataAndType(uri, "audio/*");
                              intent.addFlags(1);
                              handlers = mainActivity.getPackageManager().queryIntentActivities(intent, 0);
                           }
                           if (handlers.isEmpty()) {
                              result.c(Boolean.FALSE);
                              return;
                           }
                           for (ResolveInfo handler : handlers) {
                              mainActivity.grantUriPermission(handler.activityInfo.packageName, uri, 1);
                           }
                           mainActivity.startActivity(intent);
                           result.c(Boolean.TRUE);
                           return;
                        }
                        result.b("missing_file", "El archivo no existe o esta vacio.", null);
                        return;
                     }
                     break;
                  case 920325125:
                     if (method.equals("setFlagSecure")) {
                        // The window-flag change is posted to the UI thread, where window changes
                        // must be made, and `FlagSecureTask` receives `result` to finish the call.
                        boolean enabled = c6.h_2.a(call.c("enabled"), Boolean.TRUE);
                        mainActivity.runOnUiThread(new FlagSecureTask(enabled, mainActivity, result, 2));
                        return;
                     }
                     break;
                  default:
                     break;
               }
            }
            // Unknown or null names in the default group get `result.a()`.
            result.a();
            return;
         }
      }
   }

   /**
    * Copies an existing, non-empty file into shared media on API 29 and later, and into an
    * app-specific folder below that. On success `result.c` gets a content URI string in the first
    * case and an absolute file path in the second. The type comes only from `isVideo`: mp4 and
    * `video/mp4`, or png and `image/png`. The name is `E-Codi-` followed by the current time in
    * milliseconds and that extension.
    */
   private final void handleSaveToGallery(u.j_2 call, y5.n result) {
      MainActivity mainActivity = this.activity;
      if (!c6.h_2.a((String) call.o, "saveToGallery")) {
         result.a();
         return;
      }
      String path = (String) call.c("path");
      if (path != null) {
         path = k6.i_2.s(path).toString();
      }
      if (path == null) {
         path = "";
      }
      boolean isVideo = c6.h_2.a(call.c("isVideo"), Boolean.TRUE);
      if (path.length() == 0) {
         result.b("missing_path", "No se recibio la ruta del archivo.", null);
         return;
      }
      File file = new File(path);
      if (file.exists() && file.length() > 0L) {
         String extension = isVideo ? "mp4" : "png";
         String mimeType = isVideo ? "video/mp4" : "image/png";
         String displayName = "E-Codi-" + System.currentTimeMillis() + "." + extension;
         if (Build.VERSION.SDK_INT >= 29) {
            try {
               // The `MediaStore` row is inserted with `is_pending` 1, which keeps other apps from
               // seeing a partly written file. The bytes are then streamed in, and `is_pending` is
               // set to 0 afterwards. `relative_path` places the copy under `Movies/E-Codi` or
               // `Pictures/E-Codi` on primary external storage.
               Uri collection = isVideo ? MediaStore.Video.Media.getContentUri("external_primary") : MediaStore.Images.Media.getContentUri("external_primary");
               String relativePath = isVideo ? Environment.DIRECTORY_MOVIES + "/E-Codi" : Environment.DIRECTORY_PICTURES + "/E-Codi";
               ContentValues contentValues = new ContentValues();
               contentValues.put("_display_name", displayName);
               contentValues.put("mime_type", mimeType);
               contentValues.put("relative_path", relativePath);
               contentValues.put("is_pending", Integer.valueOf(1));
               Uri uri = mainActivity.getContentResolver().insert(collection, contentValues);
               // A null URI or a null stream becomes `IllegalStateException`, so the catch below
               // reports it as `save_failed` with that message.
               if (uri == null) {
                  throw new IllegalStateException("No se pudo crear el archivo local.");
               }
               OutputStream output = mainActivity.getContentResolver().openOutputStream(uri);
               if (output == null) {
                  throw new IllegalStateException("No se pudo abrir el archivo local.");
               }
               // On a throwable, `E3.e6.a` receives the stream and the throwable before it is
               // rethrown, input first and then output. On success the input and then the output
               // are closed explicitly, before `is_pending` is cleared.
               try {
                  FileInputStream input = new FileInputStream(file);
                  try {
                     E3.d6_2.a(input, output);
                  } catch (Throwable th) {
                     E3.e6.a(input, th);
                     throw th;
                  }
                  input.close();
               } catch (Throwable th) {
                  E3.e6.a(output, th);
                  throw th;
               }
               output.close();
               // The values are cleared first so the update changes only `is_pending`, leaving the
               // name, MIME type and path as inserted.
               contentValues.clear();
               contentValues.put("is_pending", Integer.valueOf(0));
               mainActivity.getContentResolver().update(uri, contentValues, null, null);
               result.c(uri.toString());
               return;
            } catch (Throwable th) {
               result.b("save_failed", "No se pudo guardar una copia local del archivo.", th.getMessage());
               return;
            }
         } else {
            try {
               // Below API 29 the copy goes into an `E-Codi` folder inside the app's external
               // files directory for movies or pictures. When `getExternalFilesDir` returns null
               // it goes into the internal files directory instead. Any throwable from `Y5.b_2.a`
               // becomes `save_failed` with its message.
               File externalFilesDir = mainActivity.getExternalFilesDir(isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
               if (externalFilesDir == null) {
                  externalFilesDir = mainActivity.getFilesDir();
               }
               File directory = new File(externalFilesDir, "E-Codi");
               if (!directory.exists()) {
                  directory.mkdirs();
               }
               File target = new File(directory, displayName);
               Y5.b_2.a(file, target);
               result.c(target.getAbsolutePath());
               return;
            } catch (Throwable th) {
               result.b("save_failed", "No se pudo guardar una copia local del archivo.", th.getMessage());
               return;
            }
         }
      }
      // Reached on both API paths when the path does not exist or the file is empty.
      result.b("missing_file", "El archivo no existe o esta vacio.", null);
   }

   /**
    * Plays game sounds and sets orientation. Synthesized effects play only while
    * `mainActivity.resumed` is true and swallow any throwable, yet still end with
    * `result.c(null)`, so a skipped sound and a played one look the same to the caller.
    * `secureMessageNotificationSound` differs and passes `audio_unavailable` when it cannot play.
    * `call.p` is handed unchanged to `parseGain`, `startDrone` and `updateTracks`.
    */
   private final void handleSoundCall(u.j_2 call, y5.n result) {
      MainActivity mainActivity = this.activity;
      Object arguments = call.p;
      String method = (String) call.o;
      if (method != null) {
         switch (method.hashCode()) {
            case -2094018134:
               // Drone, chain, code digit, pickup and jackhammer calls, and the effects sent
               // through `maybePlayEffect`, are not gated on `resumed` here. Any such check would
               // have to be inside `MainActivity`.
               if (method.equals("genKDroneMotorStart")) {
                  mainActivity.startDrone(arguments);
                  result.c(null);
                  return;
               }
               break;
            case -1676803525:
               if (method.equals("genKGrenadeBounce")) {
                  mainActivity.maybePlayEffect(1.0F, 2131558413);
                  result.c(null);
                  return;
               }
               break;
            case -1544854060:
               if (method.equals("secureSpecialTone")) {
                  // The tone name goes through `k6.i_2.s` and defaults to empty, so an unknown or
                  // missing name plays the default branch. Each tone starts with `playTone` and
                  // then posts `UiStyleTask` on the decor view after a fixed delay: 155 ms; 92 and
                  // 188 ms; or 142 ms. `birthday` only calls `playOneShot`.
                  String tone = (String) call.c("tone");
                  if (tone != null) {
                     tone = k6.i_2.s(tone).toString();
                  }
                  if (tone == null) {
                     tone = "";
                  }
                  if (mainActivity.resumed) {
                     try {
                        switch (tone) {
                           case "bell":
                              mainActivity.playTone(8, 100, 170);
                              mainActivity.getWindow().getDecorView().postDelayed(new UiStyleTask(mainActivity, 0), 155L);
                              break;
                           case "birthday":
                              mainActivity.playOneShot();
                              break;
                           case "shine":
                              mainActivity.playTone(6, 100, 90);
                              mainActivity.getWindow().getDecorView().postDelayed(new UiStyleTask(mainActivity, 1), 92L);
                              mainActivity.getWindow().getDecorView().postDelayed(new UiStyleTask(mainActivity, 2), 188L);
                              break;
                           default:
                              mainActivity.playTone(24, 100, 115);
                              mainActivity.getWindow().getDecorView().postDelayed(new UiStyleTask(mainActivity, 3), 142L);
                              break;
                        }
                     } catch (Throwable unused) {
                     }
                  }
                  result.c(null);
                  return;
               }
               break;
            case -1384782796:
               if (method.equals("secureMessageNotificationSound")) {
                  if (mainActivity.resumed) {
                     try {
                        // A previous `backgroundPlayer` is released before a new one is created
                        // and stored, so at most one such player is held. The raw resource is
                        // opened as a file descriptor whose start offset and length bound the
                        // data. The descriptor is closed after `setDataSource` and before
                        // `prepare`.
                        MediaPlayer previousPlayer = mainActivity.backgroundPlayer;
                        if (previousPlayer != null) {
                           previousPlayer.release();
                        }
                        MediaPlayer player = new MediaPlayer();
                        mainActivity.backgroundPlayer = player;
                        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(8).setContentType(4).build());
                        AssetFileDescriptor descriptor = mainActivity.getResources().openRawResourceFd(2131558401);
                        try {
                           player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                        } catch (Throwable th) {
                           E3.e6.a(descriptor, th);
                           throw th;
                        }
                        descriptor.close();
                        player.setOnCompletionListener(new PlaybackCompletionListener(mainActivity, 0));
                        player.setOnErrorListener(new PlaybackErrorListener(mainActivity, 0));
                        player.prepare();
                        player.start();
                        result.c(null);
                        return;
                     } catch (Throwable th) {
                        MediaPlayer failedPlayer = mainActivity.backgroundPlayer;
                        if (failedPlayer != null) {
                           failedPlayer.release();
                        }
                        mainActivity.backgroundPlayer = null;
                     }
                  }
                  result.b("audio_unavailable", "No se pudo reproducir el aviso seguro.", null);
                  return;
               }
               break;
            case -1349630588:
               if (method.equals("genKDuelEntryTap")) {
                  // `accent` selects 0.24 and 1.0, otherwise 0.21 and 1.1892, as the third and
                  // fourth values given to `playEffect`.
                  boolean accent = c6.h_2.a(call.c("accent"), Boolean.TRUE);
                  MainActivity.playEffect(mainActivity, 2131558411, accent ? 0.24F : 0.21F, accent ? 1.0F : 1.1892F, 8);
                  result.c(null);
                  return;
               }
               break;
            case -1313007424:
               if (method.equals("genKJackhammer")) {
                  mainActivity.playChime();
                  result.c(null);
                  return;
               }
               break;
            case -1272501012:
               if (method.equals("genKChainTension")) {
                  MainActivity.playEffect(mainActivity, 2131558408, 0.34F, 0.0F, 12);
                  result.c(null);
                  return;
               }
               break;
            case -1101367675:
               if (method.equals("genKCodeDigit")) {
                  mainActivity.playTone(24, 82, 64);
                  result.c(null);
                  return;
               }
               break;
            case -560767378:
               if (method.equals("genKImpactWood")) {
                  mainActivity.maybePlayEffect(MainActivity.parseGain(arguments), 2131558415);
                  result.c(null);
                  return;
               }
               break;
            case -518693406:
               if (method.equals("genKGasBurst")) {
                  if (mainActivity.resumed) {
                     try {
                        // Builds 7276 samples, 7276 / 44100 ≈ 0.165 s, matching the 165 given to
                        // `playPcm`. Each sample mixes filtered noise under a fast decay, a sine
                        // under a slower decay and a faint noise tail, all scaled by 0.72.
                        short[] samples = new short[7276];
                        // Linear congruential noise, high-pass filtered against the previous sample.
                        int seed = 5370791;
                        double previousNoise = 0.0;
                        for (int index = 0; index < 7276; index++) {
                           double position = index;
                           double t = position / 44100;
                           seed = seed * 1664525 + 1013904223;
                           // The top 23 bits of the state, 0 to 8388607, divided by 4194303 and
                           // minus 1 give noise from -1 to about 1. Subtracting 0.62 times the
                           // previous raw noise then favours fast changes over slow ones.
                           double noise = (double) (seed >>> 9 & 0x7fffff) / 4194303 - 1.0;
                           double filtered = noise - previousNoise * 0.62;
                           double burstEnvelope = Math.exp(t * -34.0);
                           double toneEnvelope = Math.exp(-15.0 * t);
                           double tailEnvelope = Math.exp(t * -8.5);
                           double value = (burstEnvelope * filtered * 0.88 + Math.sin(t * 741.4158662471912) * toneEnvelope * 0.44
                                 + filtered * tailEnvelope * 0.22) * 0.72;
                           // The first and last 220 samples, about 5 ms, are ramped linearly to
                           // avoid clicks. Sample 110 is halved, and from 7056 the factor falls
                           // from 219/220 to 0 at the last sample, 7275.
                           if (index < 220) {
                              value *= position / 220;
                           } else if (index >= 7056) {
                              value *= (double) (7275 - index) / 220;
                           }
                           // `E3.O6.a` is applied with -1.0 before scaling by 32767. The double is
                           // narrowed through `int` to `short`, and that narrowing wraps rather
                           // than saturates, so the value handed to it has to stay within ±1 for
                           // the sample to keep its sign.
                           samples[index] = (short) (int) (E3.O6.a(value, -1.0) * 32767);
                           previousNoise = noise;
                        }
                        MainActivity.playPcm(mainActivity, samples, 165, 0.0F, 24);
                     } catch (Throwable unused) {
                     }
                  }
                  result.c(null);
                  return;
               }
               break;
            case -515268233:
               if (method.equals("genKDroneShot")) {
                  float gain = MainActivity.parseGain(arguments);
                  if (mainActivity.resumed) {
                     try {
                        // 6615 samples are exactly 0.15 s at 44100 Hz, matching the 150 given to
                        // `playPcm`. This effect alone passes the parsed gain to `playPcm` instead
                        // of 0. The gain is parsed even when the activity is not resumed.
                        short[] samples = new short[6615];
                        int seed = 114428433;
                        for (int index = 0; index < 6615; index++) {
                           double position = index;
                           double t = position / 44100;
                           double envelope = Math.exp(t * -34.0);
                           // Pitch sweeps down over the first 150 ms.
                           double frequency = 980.0 - E3.O6.a(t / (150 / 1000.0), 0.0) * 420.0;
                           // Xorshift noise generator.
                           int mixed = seed << 13 ^ seed;
                           int shifted = mixed ^ mixed >>> 17;
                           seed = shifted ^ shifted << 5;
                           double tone = Math.sin(frequency * 6.283185307179586 * t) * envelope * 0.56;
                           // The noise uses the low 16 bits of the xorshift state: 0 to 65535 over
                           // 32768, minus 1, gives -1 up to just under 1.
                           double value = (((seed & 0xffff) / 32768.0 - 1.0) * envelope * 0.12
                                 + (Math.sin(t * 11561.06096521044) * envelope * 0.18 + tone)) * 0.76;
                           if (index < 220) {
                              value *= position / 220;
                           } else if (index >= 6395) {
                              value *= (double) (6614 - index) / 220;
                           }
                           // Dividing by 1 + 0.28·|value| softens peaks: 1.0 becomes 1 / 1.28 ≈
                           // 0.78, while 0.1 stays near 0.097. This happens before `E3.O6.a` and
                           // scaling.
                           samples[index] = (short) (int) (E3.O6.a(value / (Math.abs(value) * 0.28 + 1.0), -1.0) * 32767);
                        }
                        MainActivity.playPcm(mainActivity, samples, 150, gain, 8);
                     } catch (Throwable unused) {
                     }
                  }
                  result.c(null);
                  return;
               }
               break;
            case -213447834:
               if (method.equals("genKImpactMetal")) {
                  mainActivity.maybePlayEffect(MainActivity.parseGain(arguments), 2131558413);
                  result.c(null);
                  return;
               }
               break;
            case -207616246:
               if (method.equals("genKImpactSolid")) {
                  mainActivity.maybePlayEffect(MainActivity.parseGain(arguments), 2131558414);
                  result.c(null);
                  return;
               }
               break;
            case 242043205:
               if (method.equals("genKCodeTick")) {
                  if (mainActivity.resumed) {
                     try {
                        // 1984 samples, about 45 ms, go into an `AudioTrack` built here instead of
                        // through `playPcm`. It uses 16-bit PCM at 44100 Hz, mono output and
                        // static mode, with a buffer of 3968 bytes, two bytes per sample. The
                        // whole buffer is written before `play()`, as static mode requires.
                        short[] samples = new short[1984];
                        for (int index = 0; index < 1984; index++) {
                           double position = index;
                           double wave = Math.sin(position / 44100 * 13823.00767579509);
                           // Mixing 22% of the sine's sign with 78% of the sine gives a wave
                           // between a sine and a square at the same pitch.
                           double value = ((wave >= 0.0 ? 1.0 : -1.0) * 0.22 + wave * 0.78) * 0.62;
                           if (index < 220) {
                              value *= position / 220;
                           } else if (index >= 1764) {
                              value *= (double) (1983 - index) / 220;
                           }
                           samples[index] = (short) (int) (E3.O6.a(value, -1.0) * 32767);
                        }
                        AudioTrack track = new AudioTrack.Builder()
                              .setAudioAttributes(new AudioAttributes.Builder().setUsage(14).setContentType(4).build())
                              .setAudioFormat(new AudioFormat.Builder().setEncoding(2).setSampleRate(44100).setChannelMask(4).build())
                              .setTransferMode(0).setBufferSizeInBytes(3968).build();
                        track.write(samples, 0, 1984);
                        track.play();
                        // The track is handed to `DelayedTask` with 12 after 125 ms, later than
                        // the 45 ms the samples last.
                        mainActivity.getWindow().getDecorView().postDelayed(new DelayedTask(12, track), 125);
                     } catch (Throwable unused) {
                     }
                  }
                  result.c(null);
                  return;
               }
               break;
            case 315939549:
               if (method.equals("genKElectricPanelZap")) {
                  // Skipped while uptime is still before `quietUntil`, which `genKBombExplode`
                  // sets 720 ms ahead, so a zap requested soon after an explosion is dropped. When
                  // it plays, `stopAllSounds` runs first.
                  if (mainActivity.resumed && SystemClock.uptimeMillis() >= mainActivity.quietUntil) {
                     try {
                        mainActivity.stopAllSounds();
                        // 29988 samples are 0.68 s, matching the 680 given to `playPcm`. Three
                        // one-pole filters smooth the same noise at different rates: crackle keeps
                        // 52% of its previous value, rumble 90% and hiss 28%, so rumble changes
                        // slowest.
                        short[] samples = new short[29988];
                        int seed = 58367505;
                        double crackle = 0.0;
                        double rumble = 0.0;
                        double hiss = 0.0;
                        for (int index = 0; index < 29988; index++) {
                           double position = index;
                           double t = position / 44100;
                           int mixed = seed ^ seed << 13;
                           int shifted = mixed ^ mixed >>> 17;
                           seed = shifted ^ shifted << 5;
                           double progress = position / 29988;
                           double noise = (seed & 0xffff) / 32768.0 - 1.0;
                           crackle = noise * 0.48 + crackle * 0.52;
                           rumble = noise * 0.1 + rumble * 0.9;
                           hiss = noise * 0.72 + hiss * 0.28;
                           // Pseudo-random flicker per segment decides whether the arc is at full level.
                           double hash = Math.sin((int) (progress * 26.0) * 12.9898 + 78.233) * 43758.5453;
                           double arcLevel;
                           // The arc drops to 0.2 only when the segment's hash fraction is at most
                           // 0.42 and progress lies outside the stretches below 0.1, 0.33–0.45 and
                           // 0.61–0.72. Those stretches always play at 1.0. With 26 segments over
                           // 0.68 s, each segment lasts about 26 ms.
                           if (!(hash - Math.floor(hash) > 0.42) && !(progress < 0.1) && (!(progress > 0.33) || !(progress < 0.45))
                                 && (!(progress > 0.61) || !(progress < 0.72))) {
                              arcLevel = 0.2;
                           } else {
                              arcLevel = 1.0;
                           }
                           double impactEnvelope = Math.exp(-44.0 * t);
                           double bodyEnvelope = Math.exp(-1.72 * t);
                           double hum = Math.sin(194.77874452256717 * t);
                           // Negative hum is cut to zero, so the arc envelope moves between 0.54
                           // and 1.0 times the body decay times `arcLevel`.
                           if (hum < 0.0) {
                              hum = 0.0;
                           }
                           double arcEnvelope = (hum * 0.46 + 0.54) * bodyEnvelope * arcLevel;
                           double lowBand = Math.sin(3.4 * rumble + 2261.946710584651 * t) * 0.24;
                           lowBand = Math.sin(2.5 * crackle + t * 4523.893421169302) * 0.33 + lowBand;
                           lowBand = Math.sin(1.7 * noise + 7414.158662471912 * t) * 0.22 + lowBand;
                           lowBand = Math.sin(1.2 * crackle + 10178.760197630929 * t) * 0.14 + lowBand;
                           double highBand = Math.sin(2.1 * crackle + 15393.804002589986 * t) * 0.22;
                           highBand = Math.sin(1.5 * noise + 25761.059759436303 * t) * 0.16 + highBand;
                           highBand = Math.sin(47752.20833456486 * t) * 0.1 + highBand;
                           double thump = Math.sin(578.0530482605219 * t) * impactEnvelope * 0.28;
                           double value = impactEnvelope * hiss * 0.32 + ((lowBand + highBand
                                 + (arcLevel * 0.46 + 0.72) * (0.26 * hiss + (crackle * 0.24 + noise * 0.24))) * arcEnvelope * 1.3
                                 + (Math.sin(1156.1060965210438 * t) * Math.exp(t * -18.0) * 0.16 + thump));
                           // The ramps here are 176 samples, about 4 ms.
                           if (index < 176) {
                              value *= position / 176;
                           } else if (index >= 29812) {
                              value *= (double) (29987 - index) / 176;
                           }
                           // The soft limit uses 0.3 here: a raw value of 1.0 becomes 1 / 1.3 ≈
                           // 0.77 before `E3.O6.a` and scaling.
                           samples[index] = (short) (int) (E3.O6.a(value / (Math.abs(value) * 0.3 + 1.0), -1.0) * 32767);
                        }
                        MainActivity.playPcm(mainActivity, samples, 680, 0.0F, 16);
                     } catch (Throwable unused) {
                     }
                  }
                  result.c(null);
                  return;
               }
               break;
            case 355670912:
               if (method.equals("genKPerimeterDing")) {
                  if (mainActivity.resumed) {
                     try {
                        // 3969 samples, 0.09 s, match the 90 given to `playPcm`. The ramps are 308
                        // samples, about 7 ms, longer than in the other effects.
                        short[] samples = new short[3969];
                        for (int index = 0; index < 3969; index++) {
                           double position = index;
                           double t = position / 44100;
                           double envelope = Math.exp(t * -18.0);
                           double fundamental = Math.sin(11058.406140636072 * t) * 0.76;
                           double value = envelope * 0.28 * (Math.sin(t * 16587.609210954106) * 0.24 + fundamental);
                           if (index < 308) {
                              value *= position / 308;
                           } else if (index >= 3661) {
                              value *= (double) (3968 - index) / 308;
                           }
                           samples[index] = (short) (int) (E3.O6.a(value, -1.0) * 32767);
                        }
                        MainActivity.playPcm(mainActivity, samples, 90, 0.0F, 24);
                     } catch (Throwable unused) {
                     }
                  }
                  result.c(null);
                  return;
               }
               break;
            case 356147231:
               if (method.equals("genKPerimeterTick")) {
                  if (mainActivity.resumed) {
                     try {
                        // 2557 samples, about 58 ms, match the 58 given to `playPcm`. The wave is
                        // mostly square-like (66% sign, 34% sine) under an exp(−36t) decay, with
                        // 176-sample ramps.
                        short[] samples = new short[2557];
                        for (int index = 0; index < 2557; index++) {
                           double position = index;
                           double t = position / 44100;
                           double envelope = Math.exp(-36.0 * t);
                           double wave = Math.sin(t * 17592.91886010284);
                           double value = ((wave >= 0.0 ? 1.0 : -1.0) * 0.66 + wave * 0.34) * envelope * 0.52;
                           if (index < 176) {
                              value *= position / 176;
                           } else if (index >= 2381) {
                              value *= (double) (2556 - index) / 176;
                           }
                           samples[index] = (short) (int) (E3.O6.a(value, -1.0) * 32767);
                        }
                        MainActivity.playPcm(mainActivity, samples, 58, 0.0F, 24);
                     } catch (Throwable unused) {
                     }
                  }
                  result.c(null);
                  return;
               }
               break;
            case 431441313:
               if (method.equals("genKTrapInsert")) {
                  if (mainActivity.resumed) {
                     try {
                        // 5071 samples, about 0.115 s, match the 115 given to `playPcm`. The first
                        // click decays from the start. The latch envelope stays 0 until t reaches
                        // 0.044 s, first met at sample 1941, and then decays from 1.
                        short[] samples = new short[5071];
                        int seed = 38177486;
                        for (int index = 0; index < 5071; index++) {
                           double position = index;
                           double t = position / 44100;
                           double clickEnvelope = Math.exp(-92.0 * t);
                           // Second click starts 44 ms in.
                           double delayed = t - 0.044;
                           if (delayed < 0.0) {
                              delayed = 0.0;
                           }
                           double latchEnvelope;
                           if (t >= 0.044) {
                              latchEnvelope = Math.exp(delayed * -78.0);
                           } else {
                              latchEnvelope = 0.0;
                           }
                           int mixed = seed ^ seed << 13;
                           int shifted = mixed ^ mixed >>> 17;
                           seed = shifted ^ shifted << 5;
                           double noise = (seed & 0xffff) / 32768.0 - 1.0;
                           double click = Math.sin(2701.769682087222 * t) * clickEnvelope * 0.58;
                           double value = ((latchEnvelope * 0.3 + clickEnvelope * 0.42) * noise
                                 + (Math.sin(t * 1476.5485471872028) * latchEnvelope * 0.48 + click)) * 0.82;
                           if (index < 132) {
                              value *= position / 132;
                           } else if (index >= 4939) {
                              value *= (double) (5070 - index) / 132;
                           }
                           samples[index] = (short) (int) (E3.O6.a(value, -1.0) * 32767);
                        }
                        MainActivity.playPcm(mainActivity, samples, 115, 0.0F, 24);
                     } catch (Throwable unused) {
                     }
                  }
                  result.c(null);
                  return;
               }
               break;
            case 729267099:
               if (method.equals("portrait")) {
                  // Orientation calls apply at once and end with `result.c(null)`: 1 requests
                  // portrait and 0 landscape.
                  mainActivity.setRequestedOrientation(1);
                  result.c(null);
                  return;
               }
               break;
            case 935821813:
               if (method.equals("genKRemoteDroneMotors")) {
                  mainActivity.updateTracks(arguments);
                  result.c(null);
                  return;
               }
               break;
            case 1111901145:
               if (method.equals("genKChainLaunch")) {
                  MainActivity.playEffect(mainActivity, 2131558405, 0.34F, 0.0F, 12);
                  result.c(null);
                  return;
               }
               break;
            case 1249226212:
               if (method.equals("genKBombExplode")) {
                  if (mainActivity.resumed) {
                     try {
                        // `quietUntil` is set 720 ms ahead before anything can throw, so zaps are
                        // held off even if synthesis fails. `stopAllSounds` then runs before the
                        // buffer is built.
                        mainActivity.quietUntil = SystemClock.uptimeMillis() + 720L;
                        mainActivity.stopAllSounds();
                        // 27342 samples are exactly 0.62 s, matching both `duration` and the 620
                        // given to `playPcm`.
                        short[] samples = new short[27342];
                        double duration = 620 / 1000.0;
                        int seed = 324508639;
                        double rumble = 0.0;
                        for (int index = 0; index < 27342; index++) {
                           double t = (double) index / 44100;
                           double progress = E3.O6.a(t / duration, 0.0);
                           double attack = E3.O6.a(t / 0.006, 0.0) * Math.exp(-5.2 * t);
                           int mixed = seed ^ seed << 13;
                           int shifted = mixed ^ mixed >>> 17;
                           seed = shifted << 5 ^ shifted;
                           rumble = rumble * 0.84 + ((seed & 0xffff) / 32768.0 - 1.0) * 0.16;
                           // The main tone is a falling chirp with phase 2π(112t − 34t²/duration).
                           // Its frequency falls linearly from 112 Hz at the start to 44 Hz at
                           // 0.62 s. The other partials and the filtered rumble decay at their own
                           // rates. Everything is then scaled by `attack`, which is `E3.O6.a` of t
                           // over 6 ms times exp(−5.2t).
                           double value = (Math.sin((112.0 * t - 68.0 / duration * 0.5 * t * t) * 6.283185307179586)
                                 * 0.92 + Math.sin(427.2566008882119 * t) * Math.exp(-3.7 * t) * 0.34
                                 + Math.sin(980.1769079200154 * t) * Math.exp(t * -8.5) * 0.3
                                 + Math.sin(t * 1507.9644737231006) * Math.exp(t * -18.0) * 0.24
                                 + Math.exp(-30.0 * t) * rumble * 0.34 + Math.exp(-12.0 * t) * rumble * 0.24
                                 + Math.sin(Math.sin(50.26548245743669 * t) * 0.8 + 9299.114254625787 * t)
                                 * Math.exp(t * -7.2) * 0.028) * attack * 1.08;
                           // Fade out over the last 8 % of the duration.
                           if (progress > 0.92) {
                              // The fade covers the last 8% of the duration: at progress 0.96, (1
                              // − progress) / 0.08 gives 0.5 before `E3.O6.a`.
                              value *= E3.O6.a((1.0 - progress) / 0.08, 0.0);
                           }
                           samples[index] = (short) (int) (E3.O6.a(value / (Math.abs(value) * 0.34 + 1.0), -1.0) * 32767);
                        }
                        MainActivity.playPcm(mainActivity, samples, 620, 0.0F, 24);
                     } catch (Throwable unused) {
                     }
                  }
                  result.c(null);
                  return;
               }
               break;
            case 1252962203:
               if (method.equals("genKChainRetract")) {
                  // `rate` defaults to 1.0 when absent and accepts any `Number`, including
                  // integers, through `floatValue`.
                  Number rate = (Number) call.c("rate");
                  MainActivity.playEffect(mainActivity, 2131558407, 0.32F, rate != null ? rate.floatValue() : 1.0F, 8);
                  result.c(null);
                  return;
               }
               break;
            case 1368935360:
               if (method.equals("genKChainReel")) {
                  Number rate = (Number) call.c("rate");
                  // The reel's third value is the parsed gain times 0.29, so a parsed gain of 1.0
                  // gives 0.29. `rate` defaults to 1.0.
                  float rateValue = rate != null ? rate.floatValue() : 1.0F;
                  MainActivity.playEffect(mainActivity, 2131558406, MainActivity.parseGain(arguments) * 0.29F, rateValue, 8);
                  result.c(null);
                  return;
               }
               break;
            case 1430647483:
               if (method.equals("landscape")) {
                  mainActivity.setRequestedOrientation(0);
                  result.c(null);
                  return;
               }
               break;
            case 1609299829:
               if (method.equals("genKGrenadeClick")) {
                  if (mainActivity.resumed) {
                     try {
                        // 3439 samples, about 78 ms, match the 78 given to `playPcm`. The ramps
                        // are 88 samples, about 2 ms, and `grit` keeps 70% of its previous value
                        // each sample.
                        short[] samples = new short[3439];
                        int seed = 61728540;
                        double grit = 0.0;
                        for (int index = 0; index < 3439; index++) {
                           double position = index;
                           double t = position / 44100;
                           double clickEnvelope = Math.exp(-112.0 * t);
                           double bodyEnvelope = Math.exp(-54.0 * t);
                           int mixed = seed ^ seed << 13;
                           int shifted = mixed ^ mixed >>> 17;
                           seed = shifted ^ shifted << 5;
                           grit = ((seed & 0xffff) / 32768.0 - 1.0) * 0.3 + grit * 0.7;
                           double value = Math.sin(t * 4523.893421169302) * clickEnvelope * 0.28;
                           value = clickEnvelope * grit * 0.18 + (Math.sin(8293.804605477053 * t) * clickEnvelope * 0.12 + value);
                           value = (Math.sin(t * 1507.9644737231006) * bodyEnvelope * 0.1 + value) * 0.95;
                           if (index < 88) {
                              value *= position / 88;
                           } else if (index >= 3351) {
                              value *= (double) (3438 - index) / 88;
                           }
                           samples[index] = (short) (int) (E3.O6.a(value / (Math.abs(value) * 0.34 + 1.0), -1.0) * 32767);
                        }
                        MainActivity.playPcm(mainActivity, samples, 78, 0.0F, 24);
                     } catch (Throwable unused) {
                     }
                  }
                  result.c(null);
                  return;
               }
               break;
            case 1785443477:
               if (method.equals("genKShot")) {
                  // A missing asset falls back to the `ak_shot` path. `k6.i_2.d` is tried with
                  // `ray` first and `heavy` second, and the third resource is used otherwise, so
                  // the order decides when an asset matches both. The gain is parsed before the
                  // `resumed` check.
                  String asset = (String) call.c("asset");
                  if (asset == null) {
                     asset = "assets/audio/gen_k/ak_shot.wav";
                  }
                  float gain = MainActivity.parseGain(arguments);
                  if (mainActivity.resumed) {
                     try {
                        MainActivity.playEffect(mainActivity,
                              k6.i_2.d(asset, "ray", true) ? 2131558416
                                    : k6.i_2.d(asset, "heavy", true) ? 2131558412 : 2131558403, gain, 1.0F, 8);
                     } catch (Throwable unused) {
                     }
                  }
                  result.c(null);
                  return;
               }
               break;
            case 1872114106:
               if (method.equals("genKDroneMotorStop")) {
                  mainActivity.stopDrone();
                  result.c(null);
                  return;
               }
               break;
            case 2033903959:
               if (method.equals("genKPickup")) {
                  mainActivity.playTone(25, 72, 110);
                  result.c(null);
                  return;
               }
               break;
            default:
               break;
         }
      }
      // Names this group does not know, and a null name, get `result.a()`.
      result.a();
   }
}
