/*
 * Posts, cancels and schedules the app's Android notifications for direct messages, secure chats,
 * social activity and GEN-K game events, and keeps its switches and last-seen and last-notified
 * ids in one SharedPreferences file. Each post method checks its enable flag and
 * canPostNotifications, calls ensureChannels, builds a launch Intent with buildLaunchIntent, wraps
 * that Intent with buildNotification, and hands the result to NotificationManager under a fixed
 * numeric id, sometimes with a per-thread tag. setAppForeground and the schedule methods start or
 * cancel MessageNotificationJobService jobs, and their ids must match the ones cancelled
 * elsewhere. fetchBitmap and drawableToBitmap supply the large icons and pictures.
 */
package app.support;

import signal.store.CloseableKt;
import signal.store.ResultKt;

import checks.Preconditions;
import collections.ListBuilder;
import collections.ListUtil;
import compat.NotificationApi26;
import text.StringTrimmer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.garrirex.garrirex_app.MainActivity;
import com.garrirex.garrirex_app.MessageNotificationJobService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationHelper {
/**
 * Single shared instance, needed because the post methods are instance methods while everything
 * else is static.
 */
public static final NotificationHelper INSTANCE = new NotificationHelper();
// Channel ids deleted on every channel setup.
public static final List CHANNEL_IDS;
/**
 * Passed to createChannel in the Android vibration format: the first entry is the delay before
 * vibrating, and later entries alternate on and off durations in milliseconds. The plain and
 * secure message channels share this pattern.
 */
public static final long[] MESSAGE_VIBRATION_PATTERN;
/**
 * Used by the general activity channel and by the GEN-K coin channel.
 */
public static final long[] GENERAL_VIBRATION_PATTERN;
/**
 * Shared by the GEN-K game and bet channels; its extra entries make a longer sequence than the
 * other two patterns.
 */
public static final long[] GAME_VIBRATION_PATTERN;

/**
 * Message alerts stay off until "enabled" is stored as true. General and GEN-K alerts, by
 * contrast, default to on.
 */
public static boolean isMessagesEnabled(Context context) {
        Preconditions.checkNotNullParameter("context", context);
        return getPrefs(context).getBoolean("enabled", false);
    }

/**
 * Defaults to true, so general alerts are on for a user who never changed the setting.
 */
public static boolean isGeneralEnabled(Context context) {
        Preconditions.checkNotNullParameter("context", context);
        return getPrefs(context).getBoolean("general_enabled", true);
    }

/**
 * Checked first by postGenKNotification; defaults to true.
 */
public static boolean isGenKEnabled(Context context) {
        Preconditions.checkNotNullParameter("context", context);
        return getPrefs(context).getBoolean("gen_k_enabled", true);
    }

/**
 * True when at least one of the three kinds is enabled. With an empty preference file it is true,
 * because general and GEN-K default to on.
 */
public static boolean isAnyEnabled(Context context) {
        Preconditions.checkNotNullParameter("context", context);
        if (!isMessagesEnabled(context) && !isGeneralEnabled(context) && !isGenKEnabled(context)) {
            return false;
        }
        return true;
    }

/**
 * Reads the secure_message_details_enabled switch, which defaults to true.
 */
public static boolean isSecureDetailsEnabled(Context context) {
        Preconditions.checkNotNullParameter("context", context);
        return getPrefs(context).getBoolean("secure_message_details_enabled", true);
    }

/**
 * Reads the flag written by setAppForeground; false when it was never written.
 */
public static boolean isAppForeground(Context context) {
        Preconditions.checkNotNullParameter("context", context);
        return getPrefs(context).getBoolean("app_foreground", false);
    }

/**
 * Records the flag, then adjusts background jobs. Entering the foreground cancels jobs 84034,
 * 84035 and 84038. Leaving it schedules the soon job only when some alert kind is enabled and an
 * API base is stored, so no job is queued with every kind off or without a base. apply() updates
 * the in-memory value at once and writes to disk later.
 */
public static void setAppForeground(Context context, boolean foreground) {
        log("foreground=" + foreground);
        getPrefs(context).edit().putBoolean("app_foreground", foreground).apply();
        // getSystemService may give null, so every scheduler call below is guarded.
        Object systemService = context.getSystemService(JobScheduler.class);
        JobScheduler scheduler = systemService instanceof JobScheduler ? (JobScheduler) systemService : null;
        if (foreground) {
            if (scheduler != null) {
                scheduler.cancel(84034);
            }
            if (scheduler != null) {
                scheduler.cancel(84035);
            }
            if (scheduler != null) {
                scheduler.cancel(84038);
            }
        } else if (isAnyEnabled(context) && getApiBase(context).length() > 0) {
            // Reached only when going to the background; 84034 is the id scheduleSoonJob uses, and
            // the foreground branch cancels it.
            scheduleSoonJob(context);
        }
    }

/**
 * Returns the trimmed stored base. A missing key and a null value both come back as "", which
 * callers test with length() > 0.
 */
public static String getApiBase(Context context) {
        Preconditions.checkNotNullParameter("context", context);
        String string = getPrefs(context).getString("api_base", "");
        String value = string != null ? StringTrimmer.trim(string).toString() : null;
        if (value == null) {
            value = "";
        }
        return value;
    }

/**
 * The key comes from lastSeenPrefKey, so "general", "secure_message" and every other kind map to
 * three separate entries. Missing values come back as "".
 */
public static String getLastSeenId(MessageNotificationJobService context, String kind) {
        Preconditions.checkNotNullParameter("context", context);
        String string = getPrefs(context).getString(lastSeenPrefKey(kind), "");
        String value = string != null ? StringTrimmer.trim(string).toString() : null;
        if (value == null) {
            value = "";
        }
        return value;
    }

/**
 * Runs before every post. On API 26 and up it first deletes each retired id in CHANNEL_IDS, then
 * asks createChannel for the six current channels. createChannel skips channels that already
 * exist, so a current channel keeps the user's settings across calls. Android keeps an existing
 * channel's sound and vibration, so changes to those take effect only under a new channel id.
 */
public static void ensureChannels(Context context) {
        Preconditions.checkNotNullParameter("context", context);
        if (Build.VERSION.SDK_INT >= 26) {
            Object systemService = context.getSystemService(NotificationManager.class);
            NotificationManager manager = systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
            for (String channelId : (List<String>) CHANNEL_IDS) {
                if (manager != null) {
                    try {
                        manager.deleteNotificationChannel(channelId);
                    } catch (Throwable t) {
                        // The Throwable is wrapped and dropped, so one failing delete does not
                        // stop the loop from handling the next id.
                        ResultKt.createFailure(t);
                    }
                }
            }
        }
        // The two message channels share the default sound, the message vibration and usage value
        // 8. The other four channels get their own sounds and usage value 10.
        Uri defaultSound = defaultSoundUri(context);
        createChannel(context, "garrirex_messages_v2", "Mensajes E-Codi", "Alertas de nuevos mensajes directos.", MESSAGE_VIBRATION_PATTERN, 8, defaultSound);
        createChannel(context, "garrirex_secure_messages_v1", "Mensajes seguros", "Alertas privadas de nuevos chats seguros.", MESSAGE_VIBRATION_PATTERN, 8, defaultSoundUri(context));
        createChannel(context, "garrirex_general_v3", "Actividad E-Codi", "Publicaciones nuevas y avisos generales del telefono.", GENERAL_VIBRATION_PATTERN, 10, generalSoundUri(context));
        createChannel(context, "garrirex_gen_k_game_v1", "GEN-K Juego", "Invitaciones, revanchas y eventos competitivos de GEN-K.", GAME_VIBRATION_PATTERN, 10, gameSoundUri(context));
        createChannel(context, "garrirex_gen_k_bets_v1", "GEN-K Apuestas", "Solicitudes de apuesta E-K que deben revisarse dentro de GEN-K.", GAME_VIBRATION_PATTERN, 10, betSoundUri(context));
        createChannel(context, "garrirex_gen_k_coin_v5", "GEN-K Monedas", "Transferencias y gestion de monedas E-K dentro de GEN-K.", GENERAL_VIBRATION_PATTERN, 10, coinSoundUri(context));
    }

/**
 * Posts on the general channel under the fixed id 84033 with no tag, so each social post replaces
 * the previous one instead of stacking. isGeneralEnabled and canPostNotifications gate it. The type is trimmed and lowercased with Locale.US, so " Canvas_Invite " matches
 * "canvas_invite".
 */
public final void postSocialNotification(Context context, String notificationId, String type, String title, String body, String payload, Bitmap largeIcon, Bitmap bigPicture) {
        Preconditions.checkNotNullParameter("context", context);
        Preconditions.checkNotNullParameter("notificationId", notificationId);
        Preconditions.checkNotNullParameter("title", title);
        Preconditions.checkNotNullParameter("body", body);
        if (!isGeneralEnabled(context) || !canPostNotifications(context)) {
            return;
        }
        ensureChannels(context);
        // Mask 80 is 16 plus 64. It drops threadId (already null) and the accept action, and keeps
        // the payload.
        Intent intent = buildLaunchIntent(this, context, "general", notificationId, title, null, payload, 80);
        Locale locale = Locale.US;
        Preconditions.checkNotNullExpression("US", locale);
        String typeKey = StringTrimmer.trim(type).toString().toLowerCase(locale);
        Preconditions.checkNotNullExpression("toLowerCase(...)", typeKey);
        // Canvas notifications fall back to the canvas icon instead of the sender's picture.
        Bitmap icon = !typeKey.equals("canvas_invite") && !typeKey.equals("canvas_collaboration_request") ? largeIcon : null;
        // The type key is recomputed the same way for each decision, so all three copies hold the
        // same value.
        String typeKey2 = StringTrimmer.trim(type).toString().toLowerCase(locale);
        Preconditions.checkNotNullExpression("toLowerCase(...)", typeKey2);
        int largeIconRes;
        // Follow and friend types share one icon resource, canvas types use another, and every
        // other type, including "", gets the default. This resource is drawn only when icon is
        // null, which for non-canvas types means no largeIcon was supplied.
        switch (typeKey2) {
            case "friend_response":
                largeIconRes = 2131165310;
                break;
            case "follow_response":
                largeIconRes = 2131165310;
                break;
            case "follow":
                largeIconRes = 2131165310;
                break;
            case "friend_request":
                largeIconRes = 2131165310;
                break;
            case "canvas_invite":
                largeIconRes = 2131165302;
                break;
            case "follow_request":
                largeIconRes = 2131165310;
                break;
            case "canvas_collaboration_request":
                largeIconRes = 2131165302;
                break;
            default:
                largeIconRes = 2131492864;
                break;
        }
        String typeKey3 = StringTrimmer.trim(type).toString().toLowerCase(locale);
        Preconditions.checkNotNullExpression("toLowerCase(...)", typeKey3);
        // Canvas types get a second accent color. All other types use the same resource that
        // buildNotification substitutes for mask bit 1024.
        int colorRes = !typeKey3.equals("canvas_invite") && !typeKey3.equals("canvas_collaboration_request") ? 2131034174 : 2131034175;
        // Mask 288 is 256 plus 32. The small icon falls back to buildNotification's default, so
        // the 0 passed is ignored. The PendingIntent request code becomes the channel id's hash,
        // so the 0 request code is ignored too. Bit 128 is clear, so bigPicture is shown when
        // present.
        Notification.Builder category = buildNotification(this, context, "garrirex_general_v3", title, body, intent, 0, icon, bigPicture, 0, largeIconRes, colorRes, 288).setCategory("social");
        Preconditions.checkNotNullExpression("setCategory(...)", category);
        Object systemService = context.getSystemService(NotificationManager.class);
        NotificationManager manager = systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
        if (manager != null) {
            manager.notify(84033, category.build());
        }
    }

/**
 * The GEN-K type comes from the payload's "type" field, not from a parameter. A null or malformed
 * payload makes the type "" and isRematch false, which sends the post to the game channel, id
 * 84036 and the generic texts. Bet and transfer requests get their own channels and ids, so they
 * never replace an invite. Invites also carry an Aceptar button.
 */
public final void postGenKNotification(Context context, String notificationId, String title, String body, String payload) {
        Preconditions.checkNotNullParameter("context", context);
        Preconditions.checkNotNullParameter("notificationId", notificationId);
        Preconditions.checkNotNullParameter("title", title);
        Preconditions.checkNotNullParameter("body", body);
        // The GEN-K switch is tested before the system permission. A disabled setting is therefore
        // logged, while a denied permission returns without a log line.
        if (!isGenKEnabled(context)) {
            log("skip GEN-K notification: disabled by GEN-K settings id=" + notificationId);
            return;
        }
        if (!canPostNotifications(context)) {
            return;
        }
        ensureChannels(context);
        String typeKey;
        try {
            String string = new JSONObject(payload).optString("type");
            Preconditions.checkNotNullExpression("optString(...)", string);
            String trimmed = StringTrimmer.trim(string).toString();
            Locale locale = Locale.US;
            Preconditions.checkNotNullExpression("US", locale);
            String lowerCase = trimmed.toLowerCase(locale);
            Preconditions.checkNotNullExpression("toLowerCase(...)", lowerCase);
            typeKey = lowerCase;
        } catch (Exception e) {
            // Any parse failure, including a null payload, leaves the type empty instead of
            // aborting the post.
            typeKey = "";
        }
        boolean isInvite = typeKey.equals("gen_k_invite");
        boolean isRematch;
        // Any of four signals marks a rematch: top-level "rematch" true, metadata "rematch" true,
        // metadata "intent" equal to "rematch", or metadata "type" equal to "rematch". The last
        // two are compared after trimming and lowercasing, so a metadata intent of " Rematch "
        // sets isRematch.
        try {
            JSONObject payloadJson = new JSONObject(payload);
            JSONObject metadata = payloadJson.optJSONObject("metadata");
            if (!payloadJson.optBoolean("rematch", false) && (metadata == null || !metadata.optBoolean("rematch", false))) {
                String intentValue;
                String trimmedIntent;
                String intentKey;
                if (metadata != null && (intentValue = metadata.optString("intent")) != null
                        && (trimmedIntent = StringTrimmer.trim(intentValue).toString()) != null) {
                    Locale locale = Locale.US;
                    Preconditions.checkNotNullExpression("US", locale);
                    intentKey = trimmedIntent.toLowerCase(locale);
                    Preconditions.checkNotNullExpression("toLowerCase(...)", intentKey);
                } else {
                    intentKey = null;
                }
                if (!Preconditions.areEqual(intentKey, "rematch")) {
                    String metadataType;
                    String trimmedType;
                    String metadataTypeKey;
                    if (metadata != null && (metadataType = metadata.optString("type")) != null
                            && (trimmedType = StringTrimmer.trim(metadataType).toString()) != null) {
                        Locale locale = Locale.US;
                        Preconditions.checkNotNullExpression("US", locale);
                        metadataTypeKey = trimmedType.toLowerCase(locale);
                        Preconditions.checkNotNullExpression("toLowerCase(...)", metadataTypeKey);
                    } else {
                        metadataTypeKey = null;
                    }
                    isRematch = Preconditions.areEqual(metadataTypeKey, "rematch");
                } else {
                    isRematch = true;
                }
            } else {
                isRematch = true;
            }
        } catch (Exception e2) {
            // A JSON error here treats an invite as a first invitation, not a rematch.
            isRematch = false;
        }
        // typeKey is already trimmed and lowercased, so this normalization leaves it unchanged.
        String trimmedKey = StringTrimmer.trim(typeKey).toString();
        Locale locale = Locale.US;
        Preconditions.checkNotNullExpression("US", locale);
        String key = trimmedKey.toLowerCase(locale);
        Preconditions.checkNotNullExpression("toLowerCase(...)", key);
        String channelId;
        // Only bet and transfer requests leave the game channel. Invites, rejections and unknown
        // types all use garrirex_gen_k_game_v1.
        if (key.equals("gen_k_bet_request")) {
            channelId = "garrirex_gen_k_bets_v1";
        } else if (key.equals("gen_k_transfer_request")) {
            channelId = "garrirex_gen_k_coin_v5";
        } else {
            channelId = "garrirex_gen_k_game_v1";
        }
        // genKNotificationId follows the same split as the channel choice, so each channel's posts
        // share one id and a new post replaces the old one. For example, "gen_k_bet_request"
        // always lands on 84040.
        int androidId = genKNotificationId(typeKey);
        String defaultTitle;
        // The defaults apply only when the caller's title or body is blank. For invites the text
        // depends on isRematch.
        switch (typeKey) {
            case "gen_k_invite":
                defaultTitle = isRematch ? "Revancha GEN-K" : "Invitacion GEN-K";
                break;
            case "gen_k_bet_request":
                defaultTitle = "Apuesta E-K pendiente";
                break;
            case "gen_k_invite_rejected":
                defaultTitle = "Invitacion rechazada";
                break;
            case "gen_k_transfer_request":
                defaultTitle = "Transferencia E-K pendiente";
                break;
            default:
                defaultTitle = "Actividad GEN-K";
                break;
        }
        String defaultBody;
        switch (typeKey) {
            case "gen_k_invite":
                defaultBody = isRematch ? "Tienes una revancha pendiente en GEN-K." : "Tienes una invitacion pendiente en GEN-K.";
                break;
            case "gen_k_bet_request":
                defaultBody = "Tienes una apuesta pendiente en GEN-K.";
                break;
            case "gen_k_invite_rejected":
                defaultBody = "Una invitacion GEN-K fue rechazada.";
                break;
            case "gen_k_transfer_request":
                defaultBody = "Tienes una transferencia pendiente en GEN-K.";
                break;
            default:
                defaultBody = "Tienes una novedad pendiente en GEN-K.";
                break;
        }
        // isBlank is used rather than an empty check, so a whitespace-only title still gets the
        // default.
        String notificationTitle = StringTrimmer.isBlank(title) ? defaultTitle : title;
        String notificationBody = StringTrimmer.isBlank(body) ? defaultBody : body;
        // Mask 80 keeps the payload but omits the accept action, so tapping the body only opens
        // the app.
        Intent intent = buildLaunchIntent(this, context, "general", notificationId, notificationTitle, null, payload, 80);
        // The request code mixes the channel and the notification id, so two GEN-K posts do not
        // share one PendingIntent.
        int hashCode = channelId.concat(notificationId).hashCode();
        String category = StringTrimmer.trim(typeKey).toString().toLowerCase(locale);
        Preconditions.checkNotNullExpression("toLowerCase(...)", category);
        // Mask 128 drops any big picture. No large bitmap is passed, so buildNotification draws
        // the large icon from the resource, which differs for transfer requests.
        Notification.Builder builder = buildNotification(this, context, channelId, notificationTitle, notificationBody, intent, hashCode, null, null, 2131165306, category.equals("gen_k_transfer_request") ? 2131165304 : 2131165307, 2131034176, 128).setCategory("event")
                .setTicker(notificationTitle + " \u00b7 " + notificationBody);
        Preconditions.checkNotNullExpression("setTicker(...)", builder);
        // The type alone decides, so rematch invites also get the button because they carry type
        // "gen_k_invite".
        if (isInvite) {
            // Mask 16 drops the thread id but keeps the payload and the "accept" action extra,
            // which makes the button's launch differ from the body tap.
            Intent acceptLaunchIntent = buildLaunchIntent(this, context, "general", notificationId, notificationTitle, null, payload, 16);
            // The "_accept_" request code keeps this PendingIntent separate from the content
            // intent.
            PendingIntent acceptIntent = PendingIntent.getActivity(context, (channelId + "_accept_" + notificationId).hashCode(), acceptLaunchIntent, 201326592);
            Preconditions.checkNotNullExpression("getActivity(...)", acceptIntent);
            builder.addAction(2131165306, "Aceptar", acceptIntent);
        }
        Object systemService = context.getSystemService(NotificationManager.class);
        NotificationManager manager = systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
        if (manager != null) {
            // androidId is chosen per type bucket, not per notificationId, so repeated posts of
            // one type replace each other.
            manager.notify(androidId, builder.build());
        }
        log("posted GEN-K notification id=" + notificationId + " type=" + typeKey + " androidId=" + androidId + " channel=" + channelId);
    }

/**
 * Cancels GEN-K notifications by type bucket. Every type except bet and transfer requests maps to
 * 84036, so cancelling "gen_k_invite_rejected" also removes an invite shown under that id.
 */
public static void cancelGenKNotification(Context context, String notificationType) {
        Preconditions.checkNotNullParameter("context", context);
        Object obj = context.getSystemService(NotificationManager.class);
        NotificationManager notificationManager = obj instanceof NotificationManager ? (NotificationManager) obj : null;
        if (notificationManager == null) {
            return;
        }
        String type = StringTrimmer.trim(notificationType).toString();
        Locale locale = Locale.US;
        Preconditions.checkNotNullExpression("US", locale);
        String type2 = type.toLowerCase(locale);
        Preconditions.checkNotNullExpression("toLowerCase(...)", type2);
        // A type that is empty after trimming, such as "  ", clears all three GEN-K ids.
        if (type2.length() == 0) {
            log("cancel all GEN-K notifications");
            notificationManager.cancel(84036);
            notificationManager.cancel(84040);
            notificationManager.cancel(84041);
            return;
        }
        int androidId = genKNotificationId(type2);
        log("cancel GEN-K notification id=" + androidId + " type=" + type2);
        notificationManager.cancel(androidId);
    }

/**
 * The tag must be built by secureThreadTag with id 84039, exactly as postSecureMessageNotification
 * posted it, or the cancel misses. A blank thread id returns without cancelling anything.
 */
public static void cancelThreadNotification(MessageNotificationJobService context, String threadId) {
        Preconditions.checkNotNullParameter("context", context);
        Preconditions.checkNotNullParameter("threadId", threadId);
        String trimmed = StringTrimmer.trim(threadId).toString();
        if (trimmed.length() == 0) {
            return;
        }
        Object systemService = context.getSystemService(NotificationManager.class);
        NotificationManager manager = systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
        if (manager != null) {
            manager.cancel(secureThreadTag(trimmed), 84039);
        }
    }

/**
 * Cancels every job id this code uses, including 84031, which no other method here cancels. It
 * then cancels the untagged notification ids, and finally each per-thread tag recorded in the two
 * last-notified maps. The maps are read but not cleared.
 */
public static void cancelAllNotifications(Context context) {
        Preconditions.checkNotNullParameter("context", context);
        Object systemService = context.getSystemService(JobScheduler.class);
        JobScheduler scheduler = systemService instanceof JobScheduler ? (JobScheduler) systemService : null;
        if (scheduler != null) {
            scheduler.cancel(84031);
            scheduler.cancel(84034);
            scheduler.cancel(84035);
            scheduler.cancel(84038);
            scheduler.cancel(84037);
        }
        // The thread ids are copied out before any cancel, so the loops below work on a fixed
        // list.
        List<String> threadIds = ListUtil.toList(loadIdMap(context, "last_notified_message_notification_ids_by_thread").keySet());
        List<String> secureThreadIds = ListUtil.toList(loadIdMap(context, "last_notified_secure_message_notification_ids_by_thread").keySet());
        Object systemService2 = context.getSystemService(NotificationManager.class);
        NotificationManager manager = systemService2 instanceof NotificationManager ? (NotificationManager) systemService2 : null;
        if (manager != null) {
            manager.cancel(84032);
            manager.cancel(84039);
            manager.cancel(84033);
            manager.cancel(84036);
            manager.cancel(84040);
            manager.cancel(84041);
            for (String threadId : threadIds) {
                // Message-thread notifications use the tag "garrirex_message_thread_" plus the
                // trimmed thread id, with id 84032; cancel removes them only when both tag and id
                // match.
                manager.cancel("garrirex_message_thread_" + StringTrimmer.trim(threadId).toString(), 84032);
            }
            for (String secureThreadId : secureThreadIds) {
                manager.cancel(secureThreadTag(secureThreadId), 84039);
            }
        }
    }

/**
 * Returns false on API 33 and up when the notification permission check does not return 0, the
 * granted result. It also returns false when the user has switched off the app's notifications. A
 * missing NotificationManager counts as allowed.
 */
public static boolean canPostNotifications(Context context) {
        Preconditions.checkNotNullParameter("context", context);
        if (Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
            return false;
        }
        Object systemService = context.getSystemService(NotificationManager.class);
        NotificationManager manager = systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
        if (manager != null && !manager.areNotificationsEnabled()) {
            return false;
        }
        return true;
    }

/**
 * Resolves url against apiBase, downloads it, and returns a bitmap no more than 960 pixels on its
 * longer side. It returns null for a blank, invalid, non-HTTP, non-2xx or undecodable image.
 * Failures once the connection is open are logged and give null; earlier throwables are rethrown
 * unchecked. This is blocking network I/O, so Android requires it off the main thread.
 */
public static Bitmap fetchBitmap(String apiBase, String url) {
        try {
            String protocol = "https";
            String imageUrl = StringTrimmer.trim(url).toString();
            if (imageUrl.length() == 0) {
                imageUrl = null;
            } else if (!StringTrimmer.startsWith(imageUrl, "http://", false) && !StringTrimmer.startsWith(imageUrl, "https://", false)) {
                if (StringTrimmer.startsWith(imageUrl, "//", false)) {
                    try {
                        String baseProtocol = new URL(apiBase).getProtocol();
                        if (!StringTrimmer.isBlank(baseProtocol)) {
                            protocol = baseProtocol;
                        }
                    } catch (Exception ex) {
                    }
                    imageUrl = protocol + ":" + imageUrl;
                } else {
                    imageUrl = resolveUrl(apiBase, imageUrl);
                }
            } else {
                // Image URLs on loopback hosts or port 9000 are resolved against apiBase.
                try {
                    // If parsing fails, the absolute URL is left unchanged.
                    URL parsedUrl = new URL(imageUrl);
                    String baseHost = parsedUrl.getHost();
                    Preconditions.checkNotNullExpression("getHost(...)", baseHost);
                    String trimmedHost = StringTrimmer.trim(baseHost).toString();
                    Locale locale = Locale.US;
                    Preconditions.checkNotNullExpression("US", locale);
                    String key = trimmedHost.toLowerCase(locale);
                    Preconditions.checkNotNullExpression("toLowerCase(...)", key);
                    String path = parsedUrl.getPath();
                    Preconditions.checkNotNullExpression("getPath(...)", path);
                    String rawPath = StringTrimmer.trimStart(path, '/');
                    boolean isPublicationAsset = StringTrimmer.startsWith(rawPath, "publicaciones/items/", false);
                    // For example, a loopback URL with path "/publicaciones/items/7.png" gives
                    // rawPath "publicaciones/items/7.png", which becomes
                    // "/publication-assets/items/7.png" under apiBase. Port 9000 triggers this
                    // rewrite on any host, but only for publication items.
                    if (isPublicationAsset && (parsedUrl.getPort() == 9000 || key.equals("localhost") || key.equals("127.0.0.1") || key.equals("0.0.0.0"))) {
                        imageUrl = resolveUrl(apiBase, "/publication-assets/".concat(StringTrimmer.removePrefix(rawPath, "publicaciones/")));
                    } else if (key.equals("localhost") || key.equals("127.0.0.1") || key.equals("0.0.0.0")) {
                        // getFile keeps the query string, so other loopback URLs keep their path
                        // and query but move to apiBase's host.
                        String resourcePath = parsedUrl.getFile();
                        imageUrl = resolveUrl(apiBase, StringTrimmer.isBlank(resourcePath) ? "/" : resourcePath);
                    }
                } catch (Exception ex) {
                }
            }
            // Reached as null when url was blank.
            if (imageUrl == null || StringTrimmer.isBlank(imageUrl)) {
                return null;
            }
            URL currentUrl;
            try {
                // A malformed result, such as a relative path when apiBase is blank, is logged and
                // gives null.
                currentUrl = new URL(imageUrl);
            } catch (Exception ex) {
                Log.w("GarrirexNotifications", "notification image url invalid", ex);
                return null;
            }
            URLConnection urlConnection = currentUrl.openConnection();
            HttpURLConnection connection = urlConnection instanceof HttpURLConnection ? (HttpURLConnection) urlConnection : null;
            // Non-HTTP schemes yield another connection type and are refused.
            if (connection == null) {
                return null;
            }
            connection.setRequestMethod("GET");
            // The ten-second connect and read limits cap how long a post can wait on an image.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Accept", "image/*,*/*;q=0.8");
            connection.setRequestProperty("User-Agent", "E-Codi Mobile");
            String apiHost;
            // Lowercased apiBase host. An unparsable apiBase leaves it empty, which forces
            // sameHost to false.
            try {
                String host = new URL(apiBase).getHost();
                Preconditions.checkNotNullExpression("getHost(...)", host);
                String trimmedHost = StringTrimmer.trim(host).toString();
                Locale locale = Locale.US;
                Preconditions.checkNotNullExpression("US", locale);
                apiHost = trimmedHost.toLowerCase(locale);
                Preconditions.checkNotNullExpression("toLowerCase(...)", apiHost);
            } catch (Exception ex) {
                apiHost = "";
            }
            boolean sameHost;
            if (apiHost.length() == 0) {
                sameHost = false;
            } else {
                String host = currentUrl.getHost();
                Preconditions.checkNotNullExpression("getHost(...)", host);
                String trimmedHost = StringTrimmer.trim(host).toString();
                Locale locale = Locale.US;
                Preconditions.checkNotNullExpression("US", locale);
                String requestHost = trimmedHost.toLowerCase(locale);
                Preconditions.checkNotNullExpression("toLowerCase(...)", requestHost);
                sameHost = requestHost.equals(apiHost);
            }
            if (sameHost && !StringTrimmer.isBlank("")) {
                connection.setRequestProperty("Cookie", "access_token=".concat(""));
            }
            Bitmap decoded;
            try {
                // Any status outside 200 to 299 is logged and gives null.
                int statusCode = connection.getResponseCode();
                if (!(200 <= statusCode && statusCode < 300)) {
                    log("notification image fetch status=" + connection.getResponseCode() + " url=" + imageUrl);
                    decoded = null;
                } else {
                    InputStream inputStream = connection.getInputStream();
                    try {
                        Bitmap decodedStream = BitmapFactory.decodeStream(inputStream);
                        // decodeStream returns null for data it cannot decode, and that also gives
                        // null here.
                        decoded = decodedStream == null ? null : scaleBitmap(decodedStream, 960);
                    } catch (Throwable t) {
                        // On a decoding failure the stream is closed with the failure attached
                        // before rethrowing; on success it is closed below with no cause.
                        CloseableKt.closeFinally(inputStream, t);
                        throw t;
                    }
                    CloseableKt.closeFinally(inputStream, null);
                }
            } catch (Exception ex) {
                String message = "notification image fetch failed url=".concat(imageUrl);
                Preconditions.checkNotNullParameter("message", message);
                Log.w("GarrirexNotifications", message, ex);
                // After logging, the finally block still disconnects.
                return null;
            } finally {
                connection.disconnect();
            }
            return decoded;
        } catch (Throwable t) {
            // Throwables not handled above, such as an IOException from openConnection, reach here
            // and are rethrown unchanged through sneakyThrow, so the method declares no checked
            // exceptions.
            throw sneakyThrow(t);
        }
    }

/**
 * Cancels the polling jobs 84034, 84035, 84038 and 84037, but not 84031.
 */
public static void cancelScheduledJobs(MessageNotificationJobService context) {
        Preconditions.checkNotNullParameter("context", context);
        Object systemService = context.getSystemService(JobScheduler.class);
        JobScheduler scheduler = systemService instanceof JobScheduler ? (JobScheduler) systemService : null;
        if (scheduler != null) {
            scheduler.cancel(84034);
            scheduler.cancel(84035);
            scheduler.cancel(84038);
            scheduler.cancel(84037);
        }
    }

/**
 * Schedules job 84034 for MessageNotificationJobService with a network requirement, to run no
 * sooner than 20 s and no later than 60 s. Scheduling an id that is already pending replaces that
 * job, so repeated calls restart the window instead of queuing several jobs.
 */
public static void scheduleSoonJob(Context context) {
        Preconditions.checkNotNullParameter("context", context);
        Object systemService = context.getSystemService(JobScheduler.class);
        JobScheduler scheduler = systemService instanceof JobScheduler ? (JobScheduler) systemService : null;
        if (scheduler != null) {
            scheduler.schedule(new JobInfo.Builder(84034, new ComponentName(context, MessageNotificationJobService.class)).setRequiredNetworkType(1).setMinimumLatency(20000L).setOverrideDeadline(60000L).build());
            log("scheduled soon job=84034");
        }
    }

/**
 * Like scheduleSoonJob, but uses job 84037 with no minimum delay and a 10 s deadline, so it runs
 * as soon as its constraints allow.
 */
public static void scheduleGeneralJob(Context context) {
        Object systemService = context.getSystemService(JobScheduler.class);
        JobScheduler scheduler = systemService instanceof JobScheduler ? (JobScheduler) systemService : null;
        if (scheduler == null) {
            return;
        }
        scheduler.schedule(new JobInfo.Builder(84037, new ComponentName(context, MessageNotificationJobService.class)).setRequiredNetworkType(1).setMinimumLatency(0L).setOverrideDeadline(10000L).build());
        log("scheduled general signal job=84037");
    }

/**
 * Posts only when message alerts are enabled and posting is allowed. The text never includes
 * message content: the title falls back to "Nuevo chat seguro" and the body is a fixed sentence.
 * Each alert is tagged by its thread, or by notificationId when there is no thread, all under id
 * 84039. Each thread therefore keeps one notification that later posts replace.
 */
public final void postSecureMessageNotification(Context context, String notificationId, String threadId, String title, Bitmap largeIcon) {
        Preconditions.checkNotNullParameter("context", context);
        Preconditions.checkNotNullParameter("notificationId", notificationId);
        Preconditions.checkNotNullParameter("title", title);
        if (!isMessagesEnabled(context) || !canPostNotifications(context)) {
            return;
        }
        ensureChannels(context);
        String trimmedThreadId;
        if (threadId != null) {
            trimmedThreadId = StringTrimmer.trim(threadId).toString();
        } else {
            trimmedThreadId = null;
        }
        String thread = trimmedThreadId == null ? "" : trimmedThreadId;
        // With a thread, the untagged 84039 entry and the one tagged "secure_message_push_signal"
        // are cleared, so the thread-tagged alert replaces a generic one instead of showing beside
        // it.
        if (thread.length() > 0) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.cancel(84039);
            }
            NotificationManager signalManager = context.getSystemService(NotificationManager.class);
            if (signalManager != null) {
                signalManager.cancel(secureThreadTag("secure_message_push_signal"), 84039);
            }
        }
        String trimmedTitle = StringTrimmer.trim(title).toString();
        // A blank title becomes the default title.
        String notificationTitle = trimmedTitle.length() == 0 ? "Nuevo chat seguro" : trimmedTitle;
        String body = StringTrimmer.trim("Tienes actividad nueva en mensajes seguros.").toString();
        // Launch mask 96 drops the payload and the accept action but keeps the thread id. The
        // request code hashes the channel plus the thread (or notificationId), matching the tag,
        // so each thread's tap intent stays distinct. Mask 128 drops the big picture.
        Notification.Builder secureBuilder = buildNotification(this, context, "garrirex_secure_messages_v1", notificationTitle,
                body.length() == 0 ? "Tienes actividad nueva en mensajes seguros." : body,
                buildLaunchIntent(this, context, "secure_message", notificationId, notificationTitle, thread.length() == 0 ? null : thread, null, 96),
                ("garrirex_secure_messages_v1" + (thread.length() == 0 ? notificationId : thread)).hashCode(), largeIcon, null, 2131165308,
                2131165309, 2131034177, 128).setCategory("msg").setGroup("garrirex_secure_messages_group")
                .setTicker(notificationTitle).setVisibility(0);
        Preconditions.checkNotNullExpression("setVisibility(...)", secureBuilder);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            // cancelThreadNotification and cancelAllNotifications must rebuild this exact tag with
            // id 84039.
            manager.notify(secureThreadTag(thread.length() == 0 ? notificationId : thread), 84039, secureBuilder.build());
        }
    }

/**
 * Kinds are trimmed and lowercased, so " General " maps to the general key. Blank and unknown
 * kinds share the plain message key.
 */
public static String lastSeenPrefKey(String kind) {
        String kind2 = StringTrimmer.trim(kind).toString();
        Locale locale = Locale.US;
        Preconditions.checkNotNullExpression("US", locale);
        String kind3 = kind2.toLowerCase(locale);
        Preconditions.checkNotNullExpression("toLowerCase(...)", kind3);
        if (kind3.equals("general")) {
            return "last_seen_general_notification_id";
        }
        if (kind3.equals("secure_message")) {
            return "last_seen_secure_message_notification_id";
        }
        return "last_seen_message_notification_id";
    }

/**
 * Same mapping as lastSeenPrefKey, but for the last-notified ids that saveLastNotifiedId stores.
 */
public static String lastNotifiedPrefKey(String kind) {
        String kind2 = StringTrimmer.trim(kind).toString();
        Locale locale = Locale.US;
        Preconditions.checkNotNullExpression("US", locale);
        String kind3 = kind2.toLowerCase(locale);
        Preconditions.checkNotNullExpression("toLowerCase(...)", kind3);
        if (kind3.equals("general")) {
            return "last_notified_general_notification_id";
        }
        if (kind3.equals("secure_message")) {
            return "last_notified_secure_message_notification_id";
        }
        return "last_notified_message_notification_id";
    }

/**
 * Three buckets: 84040 for bet requests, 84041 for transfer requests, and 84036 for everything
 * else, including "". postGenKNotification and cancelGenKNotification both depend on this mapping.
 */
public static int genKNotificationId(String type) {
        String trimmed = StringTrimmer.trim(type).toString();
        Locale locale = Locale.US;
        Preconditions.checkNotNullExpression("US", locale);
        String typeKey = trimmed.toLowerCase(locale);
        Preconditions.checkNotNullExpression("toLowerCase(...)", typeKey);
        if (typeKey.equals("gen_k_bet_request")) {
            return 84040;
        }
        if (typeKey.equals("gen_k_transfer_request")) {
            return 84041;
        }
        return 84036;
    }

/**
 * A blank id is ignored, so a stored id is never overwritten with "".
 */
public static void saveLastNotifiedId(Context context, String kind, String notificationId) {
        Preconditions.checkNotNullParameter("context", context);
        Preconditions.checkNotNullParameter("notificationId", notificationId);
        String trimmed = StringTrimmer.trim(notificationId).toString();
        if (trimmed.length() == 0) {
            return;
        }
        getPrefs(context).edit().putString(lastNotifiedPrefKey(kind), trimmed).apply();
    }

/**
 * Joins without doubling slashes. Trailing slashes are stripped from the trimmed base, and a slash
 * is added before path when needed, so a base ending in "/" with "img/a.png" gives the base plus
 * "/img/a.png". A blank base yields the path alone with a leading slash.
 */
public static String resolveUrl(String baseUrl, String path) {
        return StringTrimmer.trimEnd(StringTrimmer.trim(baseUrl).toString(), '/') + (!StringTrimmer.startsWithSlash(path) ? "/" + path : path);
    }

/**
 * The action encodes the kind and the thread (or the notification id). Android compares actions
 * when matching intents, so different threads or ids get distinct PendingIntents even when request
 * codes collide. For example, kind "secure_message" with thread " t1 " gives an action ending in
 * ".secure_message.t1". Extras are added only when non-blank.
 */
public static Intent buildLaunchIntent(NotificationHelper notificationHelper, Context context, String kind, String notificationId, String title, String threadId, String payload, int mask) {
        String resolvedThreadId = null;
        // Bits in mask drop threadId (16), payload (32) and the accept action (64).
        if ((mask & 16) != 0) {
            threadId = null;
        }
        if ((mask & 32) != 0) {
            payload = null;
        }
        String action;
        if ((mask & 64) != 0) {
            action = null;
        } else {
            action = "accept";
        }
        // Falls back to MainActivity when the package manager returns no launch intent.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            launchIntent = new Intent(context, MainActivity.class);
        }
        launchIntent.setFlags(872415232);
        // A blank kind is written as "activity" in the action, while the kind extra keeps the
        // value as given.
        StringBuilder planBuilder = new StringBuilder("com.garrirex.garrirex_app.notification.")
                .append(StringTrimmer.isBlank(kind) ? "activity" : kind).append('.');
        String trimmedThreadId;
        if (threadId != null) {
            trimmedThreadId = StringTrimmer.trim(threadId).toString();
        } else {
            trimmedThreadId = null;
        }
        if (trimmedThreadId != null && trimmedThreadId.length() != 0) {
            resolvedThreadId = trimmedThreadId;
        }
        launchIntent.setAction(planBuilder.append(resolvedThreadId == null ? StringTrimmer.trim(notificationId).toString() : resolvedThreadId).toString());
        launchIntent.putExtra("garrirex_notification_kind", kind);
        launchIntent.putExtra("garrirex_notification_id", notificationId);
        launchIntent.putExtra("garrirex_notification_title", title);
        // Tests the threadId left after masking, so bit 16 removes both the extra and its part of
        // the action.
        if (threadId != null && !StringTrimmer.isBlank(threadId)) {
            launchIntent.putExtra("garrirex_message_thread_id", StringTrimmer.trim(threadId).toString());
        }
        if (payload != null && !StringTrimmer.isBlank(payload)) {
            launchIntent.putExtra("garrirex_notification_payload", payload);
        }
        if (action != null && !StringTrimmer.isBlank(action)) {
            launchIntent.putExtra("garrirex_notification_action", StringTrimmer.trim(action).toString());
        }
        return launchIntent;
    }

/**
 * Builds the notification but does not post it. Mask bit 32 uses channelId's hash as the request
 * code, 128 drops bigPicture, 256 uses the default small icon, 512 the default fallback large
 * icon, and 1024 the default accent color. Blank title or body get generic texts. With a picture,
 * BigPictureStyle shows it and reuses the large icon; without one, BigTextStyle shows the full
 * body.
 */
public static Notification.Builder buildNotification(NotificationHelper notificationHelper, Context context, String channelId, String title, String body, Intent intent, int requestCode, Bitmap largeIcon, Bitmap bigPicture, int smallIconRes, int largeIconRes, int colorRes, int mask) {
        // Bits in mask select defaults for omitted arguments.
        int pendingRequestCode = (mask & 32) != 0 ? channelId.hashCode() : requestCode;
        Bitmap picture;
        if ((mask & 128) != 0) {
            picture = null;
        } else {
            picture = bigPicture;
        }
        int smallIcon = (mask & 256) != 0 ? 2131165305 : smallIconRes;
        int fallbackIconRes = (mask & 512) != 0 ? 2131492864 : largeIconRes;
        int accentColorRes = (mask & 1024) != 0 ? 2131034174 : colorRes;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, pendingRequestCode, intent, 201326592);
        Preconditions.checkNotNullExpression("getActivity(...)", pendingIntent);
        String titleText = StringTrimmer.trim(title).toString();
        if (titleText.length() == 0) {
            titleText = "Nueva actividad en E-Codi";
        }
        String bodyText = StringTrimmer.trim(body).toString();
        if (bodyText.length() == 0) {
            bodyText = "Hay actividad nueva en tu cuenta.";
        }
        int currentSdkInt = Build.VERSION.SDK_INT;
        Notification.Builder builder;
        if (currentSdkInt >= 26) {
            builder = NotificationApi26.newBuilder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        String subText;
        // The general channel and any unknown channel id both show "Actividad E-Codi".
        switch (channelId) {
            case "garrirex_messages_v2":
                subText = "Mensajer\u00eda E-Codi";
                break;
            case "garrirex_gen_k_bets_v1":
                subText = "GEN-K Apuestas";
                break;
            case "garrirex_gen_k_game_v1":
                subText = "GEN-K Juego";
                break;
            case "garrirex_gen_k_coin_v5":
                subText = "GEN-K Monedas";
                break;
            case "garrirex_secure_messages_v1":
                subText = "Mensajes seguros";
                break;
            default:
                subText = "Actividad E-Codi";
                break;
        }
        Bitmap icon;
        // Without a supplied bitmap, the large icon is drawn from fallbackIconRes; it stays null,
        // and setLargeIcon is skipped, when that drawable cannot be loaded.
        if (largeIcon == null) {
            icon = drawableToBitmap(context, fallbackIconRes);
        } else {
            icon = largeIcon;
        }
        Notification.Style style;
        if (picture != null) {
            Notification.BigPictureStyle pictureStyle = new Notification.BigPictureStyle().bigPicture(picture)
                    .setSummaryText(bodyText);
            style = pictureStyle;
            Preconditions.checkNotNullExpression("setSummaryText(...)", style);
            if (icon != null) {
                pictureStyle.bigLargeIcon(icon);
            }
            // Applied only on API 31 and up.
            if (currentSdkInt >= 31) {
                PlaybackMetricsHelper.showBigPictureWhenCollapsed(pictureStyle);
            }
        } else {
            style = new Notification.BigTextStyle().bigText(bodyText);
        }
        builder.setSmallIcon(smallIcon).setContentTitle(titleText).setContentText(bodyText).setStyle(style).setSubText(subText)
                .setContentIntent(pendingIntent).setAutoCancel(true).setShowWhen(true).setWhen(System.currentTimeMillis())
                .setVisibility(0).setColor(context.getColor(accentColorRes));
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        // Below API 26 there are no channels, so priority and sound are set on the builder
        // instead. The sound chosen here mirrors what ensureChannels attaches to each channel, and
        // both message channels fall to the default sound.
        if (currentSdkInt < 26) {
            builder.setPriority(1);
            Uri sound;
            switch (channelId) {
                case "garrirex_gen_k_bets_v1":
                    sound = betSoundUri(context);
                    break;
                case "garrirex_gen_k_game_v1":
                    sound = gameSoundUri(context);
                    break;
                case "garrirex_gen_k_coin_v5":
                    sound = coinSoundUri(context);
                    break;
                case "garrirex_general_v3":
                    sound = generalSoundUri(context);
                    break;
                default:
                    sound = defaultSoundUri(context);
                    break;
            }
            builder.setSound(sound);
        }
        return builder;
    }

/**
 * Does nothing below API 26 or when the channel already exists, so name, description, sound and
 * vibration take effect only on first creation. usage goes into the AudioAttributes attached to
 * the sound.
 */
public static void createChannel(Context context, String channelId, String name, String description, long[] vibrationPattern, int usage, Uri sound) {
        if (Build.VERSION.SDK_INT >= 26) {
            Object value = context.getSystemService(NotificationManager.class);
            NotificationManager manager = value instanceof NotificationManager ? (NotificationManager) value : null;
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                NotificationApi26.prepareChannel();
                NotificationChannel notificationChannel = NotificationApi26.newChannel(channelId, name);
                notificationChannel.setDescription(description);
                NotificationApi26.enableVibration(notificationChannel);
                notificationChannel.setVibrationPattern(vibrationPattern);
                notificationChannel.setSound(sound, new AudioAttributes.Builder().setUsage(usage).setContentType(4).build());
                NotificationApi26.applyDefaults(notificationChannel);
                manager.createNotificationChannel(notificationChannel);
            }
        }
    }

/**
 * Draws a drawable resource into an ARGB_8888 bitmap at its intrinsic size. A side with no
 * intrinsic size gets density times 64, never less than 64: density 2.0 gives 128, and density
 * 0.75 gives 48, raised to 64. Returns null when the resource yields no drawable.
 */
public static Bitmap drawableToBitmap(Context context, int drawableRes) {
        Drawable drawable = context.getDrawable(drawableRes);
        if (drawable == null) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        int minSize = 64;
        int scaledSize = (int) (density * 64);
        if (scaledSize >= 64) {
            minSize = scaledSize;
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int width = intrinsicWidth > 0 ? intrinsicWidth : minSize;
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int height = intrinsicHeight > 0 ? intrinsicHeight : minSize;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Preconditions.checkNotNullExpression("createBitmap(...)", bitmap);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before drawing, because a new drawable's bounds are empty and it
        // would paint nothing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

/**
 * Matches Spanish and English gender words and single letters after trimming and lowercasing.
 * female, f, femenino and mujer share one drawable; male, m, masculino and hombre share another;
 * null, blank and anything else get a third. For example, " Mujer " matches "mujer".
 */
public static Bitmap avatarForGender(Context context, String genero) {
        String trimmed;
        String key;
        if (genero != null && (trimmed = StringTrimmer.trim(genero).toString()) != null) {
            Locale locale = Locale.US;
            Preconditions.checkNotNullExpression("US", locale);
            key = trimmed.toLowerCase(locale);
            Preconditions.checkNotNullExpression("toLowerCase(...)", key);
        } else {
            key = null;
        }
        if (key == null) {
            key = "";
        }
        int drawableRes;
        switch (key) {
            case "female":
                drawableRes = 2131165263;
                break;
            case "hombre":
                drawableRes = 2131165264;
                break;
            case "masculino":
                drawableRes = 2131165264;
                break;
            case "f":
                drawableRes = 2131165263;
                break;
            case "m":
                drawableRes = 2131165264;
                break;
            case "male":
                drawableRes = 2131165264;
                break;
            case "femenino":
                drawableRes = 2131165263;
                break;
            case "mujer":
                drawableRes = 2131165263;
                break;
            default:
                drawableRes = 2131165265;
                break;
        }
        return drawableToBitmap(context, drawableRes);
    }

/**
 * All switches, last-seen and last-notified ids, and id maps live in this one preference file.
 */
public static SharedPreferences getPrefs(Context context) {
        Preconditions.checkNotNullParameter("context", context);
        return context.getSharedPreferences("garrirex_message_notifications", 0);
    }

/**
 * Each sound is a raw resource addressed by numeric id under the app's package. These URIs serve
 * both the channels and the pre-26 builder sounds. This one is for the two message channels and
 * the fallback case.
 */
public static Uri defaultSoundUri(Context context) {
        Uri parse = Uri.parse("android.resource://" + context.getPackageName() + "/2131558401");
        Preconditions.checkNotNullExpression("parse(...)", parse);
        return parse;
    }

/**
 * Sound for the general channel.
 */
public static Uri generalSoundUri(Context context) {
        Uri parse = Uri.parse("android.resource://" + context.getPackageName() + "/2131558400");
        Preconditions.checkNotNullExpression("parse(...)", parse);
        return parse;
    }

/**
 * Sound for the GEN-K game channel.
 */
public static Uri gameSoundUri(Context context) {
        Uri parse = Uri.parse("android.resource://" + context.getPackageName() + "/2131558404");
        Preconditions.checkNotNullExpression("parse(...)", parse);
        return parse;
    }

/**
 * Sound for the GEN-K bet channel.
 */
public static Uri betSoundUri(Context context) {
        Uri parse = Uri.parse("android.resource://" + context.getPackageName() + "/2131558409");
        Preconditions.checkNotNullExpression("parse(...)", parse);
        return parse;
    }

/**
 * Sound for the GEN-K coin channel.
 */
public static Uri coinSoundUri(Context context) {
        Uri parse = Uri.parse("android.resource://" + context.getPackageName() + "/2131558410");
        Preconditions.checkNotNullExpression("parse(...)", parse);
        return parse;
    }

/**
 * The thread id is trimmed, so " t1 " and "t1" give the same tag.
 */
public static String secureThreadTag(String threadId) {
        return "garrirex_secure_message_thread_" + StringTrimmer.trim(threadId).toString();
    }

/**
 * Reads a JSON object of string pairs stored under prefKey into an insertion-ordered map. Missing,
 * blank or unparsable data gives an empty map instead of an error. Entries whose trimmed key or
 * trimmed value is empty are skipped.
 */
public static LinkedHashMap loadIdMap(Context context, String prefKey) {
        String raw = getPrefs(context).getString(prefKey, "");
        String mapRaw = null;
        if (raw != null) {
            mapRaw = StringTrimmer.trim(raw).toString();
        }
        if (mapRaw == null) {
            mapRaw = "";
        }
        if (mapRaw.length() == 0) {
            return new LinkedHashMap();
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(mapRaw);
        } catch (Exception e) {
            return new LinkedHashMap();
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String keyCleanup = null;
            if (key != null) {
                keyCleanup = StringTrimmer.trim(key).toString();
            }
            if (keyCleanup == null) {
                keyCleanup = "";
            }
            if (keyCleanup.length() == 0) {
                continue;
            }
            String valuePool = jsonObject.optString(keyCleanup);
            Preconditions.checkNotNullExpression("optString(...)", valuePool);
            valuePool = StringTrimmer.trim(valuePool).toString();
            if (valuePool.length() > 0) {
                linkedHashMap.put(keyCleanup, valuePool);
            }
        }
        return linkedHashMap;
    }

/**
 * True only for the four GEN-K types, compared after trimming and lowercasing; "" and unknown
 * types are false.
 */
public static boolean isGenKType(String type) {
        String trimmed = StringTrimmer.trim(type).toString();
        Locale locale = Locale.US;
        Preconditions.checkNotNullExpression("US", locale);
        String typeKey = trimmed.toLowerCase(locale);
        Preconditions.checkNotNullExpression("toLowerCase(...)", typeKey);
        switch (typeKey) {
            case "gen_k_invite":
                return true;
            case "gen_k_bet_request":
                return true;
            case "gen_k_invite_rejected":
                return true;
            case "gen_k_transfer_request":
                return true;
            default:
                break;
        }
        return false;
    }

/**
 * Debug log under "GarrirexNotifications", the same tag that fetchBitmap warns under.
 */
public static void log(String message) {
        Preconditions.checkNotNullParameter("message", message);
        Log.d("GarrirexNotifications", message);
    }

/**
 * An empty map removes the key instead of writing "{}", and loadIdMap returns an empty map either
 * way. Entries are copied into a TreeMap so they are written in key order; each is trimmed and
 * dropped when blank. A null key or value fails the checkNotNull calls. If every entry is blank,
 * "{}" is still written.
 */
public static void saveIdMap(Context context, String prefKey, Map map) throws JSONException {
        if (map.isEmpty()) {
            getPrefs(context).edit().remove(prefKey).apply();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        for (Iterator iterator = new TreeMap<>(map).entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            Preconditions.checkNotNull(key);
            String trimmedKey = StringTrimmer.trim(key).toString();
            Preconditions.checkNotNull(value);
            String trimmedValue = StringTrimmer.trim(value).toString();
            if (trimmedKey.length() == 0 || trimmedValue.length() == 0) {
                continue;
            }
            jsonObject.put(trimmedKey, trimmedValue);
        }
        getPrefs(context).edit().putString(prefKey, jsonObject.toString()).apply();
    }

/**
 * Shrinks the image so its longer side equals maxSize, keeping the aspect ratio; smaller images
 * come back as the same object. For example, 1920x1080 with 960 gives scale 0.5 and 960x540, while
 * 4000x2 gives 960x0, which is clamped to 960x1.
 */
public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        if (max > 0 && max > maxSize) {
            float scale = (float) maxSize / max;
            int scaledWidth = (int) (width * scale);
            int scaledHeight = (int) (height * scale);
            bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth < 1 ? 1 : scaledWidth, scaledHeight < 1 ? 1 : scaledHeight, true);
            Preconditions.checkNotNullExpression("createScaledBitmap(...)", bitmap);
        }
        return bitmap;
    }

// Rethrows checked exceptions without declaring them.
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred unchecked at the call site, so the cast never fails. The RuntimeException
        // return type lets callers write "throw sneakyThrow(t)", so the compiler sees the branch
        // end.
        throw (T) thrown;
    }

static {
        // An id still created in ensureChannels must not be listed here, or that channel would be
        // deleted and created again on every call, losing the user's settings.
        CHANNEL_IDS = ListBuilder.listOf(new String[]{"garrirex_messages_v1", "garrirex_general_v1", "garrirex_general_v2",
                "garrirex_gen_k_invites_v1", "garrirex_gen_k_v1", "garrirex_gen_k_v2", "garrirex_gen_k_v3", "garrirex_gen_k_coin_v1",
                "garrirex_gen_k_coin_v2", "garrirex_gen_k_coin_v3", "garrirex_gen_k_coin_v4"});
        MESSAGE_VIBRATION_PATTERN = new long[]{0L, 28L, 34L, 54L};
        GENERAL_VIBRATION_PATTERN = new long[]{0L, 18L, 42L, 18L};
        GAME_VIBRATION_PATTERN = new long[]{0L, 28L, 34L, 28L, 34L, 28L, 34L, 28L, 260L, 520L, 150L, 240L, 180L, 130L};
    }
}
