/*
 * Covers the message_notifications channel from end to end. Configure and foreground switches
 * schedule or cancel JobScheduler jobs, and seen and notified ids land in shared preferences. The
 * permission request round-trips through onRequestPermissionsResult. Posted notifications carry
 * intents whose taps reach Dart as notificationTarget events or wait as a pending target. Each
 * test starts with a fresh activity and fresh Firebase state. Every call idles the main looper so
 * posted work finishes before the assertions. Job 84031 is the periodic poll and 84034 the
 * one-shot background job; 84032 and 84036 are the message and invite notification ids.
 */
package com.garrirex.garrirex_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import app.bridge.NotificationHelper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MessageNotificationsChannelTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private JobScheduler jobs;
    private NotificationManager notifications;

    @Before
    public void start() {
        // Clears FirebaseApp instances so that one initialized by the push test does not make
        // later tests report configured as true.
        FirebaseApp.clearInstancesForTest();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        jobs = app.getSystemService(JobScheduler.class);
        notifications = app.getSystemService(NotificationManager.class);
    }

    /**
     * Pairs the varargs as key, value, key, value, and an odd count throws; e.g. ("markSeen",
     * "kind", "message", "notificationId", "9") sends {kind=message, notificationId=9}.
     */
    private Reply call(String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Reply reply = Reply.call(activity, Reply.PREFIX + "message_notifications", method, args);
        // Runs whatever the call posted to the main looper, such as a deferred reply or a job
        // change, before the test reads the reply.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    private SharedPreferences prefs() {
        // The channel's own preferences file, opened in private mode (0).
        return app.getSharedPreferences("garrirex_message_notifications", 0);
    }

    private void grantPosting() {
        // With POST_NOTIFICATIONS granted, notificationsAllowed is true and notifications get
        // posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Schedules a job for the job service directly, so tests can see which ids configure and
     * setAppForeground cancel and which they leave; network type 1 is any network, and the
     * deadline is 10000 ms.
     */
    private void scheduleAsPush(int jobId) {
        jobs.schedule(new JobInfo.Builder(jobId, new ComponentName(app, MessageNotificationJobService.class))
                .setRequiredNetworkType(1).setOverrideDeadline(10000L).build());
    }

    private static String text(Notification notification, String key) {
        // Throws if the extra is absent, so a missing title or sub text fails the test.
        return notification.extras.getCharSequence(key).toString();
    }

    @Test
    public void configureSchedulesPollingAndConfigReportsIt() {
        grantPosting();
        Reply on = call("configure", "enabled", true, "apiBase", "  https://api.example//  ",
                "latestSeenNotificationId", " 41 ");
        assertEquals(Boolean.TRUE, on.value);
        JobInfo periodic = jobs.getPendingJob(84031);
        assertTrue(periodic.isPeriodic());
        // 900000 ms is 15 minutes between polls; 84034 must run within 60000 ms, one minute, since
        // the app is not in the foreground.
        assertEquals(900000L, periodic.getIntervalMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, periodic.getNetworkType());
        assertEquals(60000L, jobs.getPendingJob(84034).getMaxExecutionDelayMillis());
        assertEquals("41", prefs().getString("last_seen_message_notification_id", null));
        for (String channel : List.of("garrirex_messages_v2", "garrirex_secure_messages_v1",
                "garrirex_general_v3", "garrirex_gen_k_invites_v1")) {
            assertNotNull(channel, notifications.getNotificationChannel(channel));
        }
        // generalEnabled was never sent and still reads true, so it defaults to on.
        call("setRemotePushReady", "ready", true);
        assertEquals(Map.of("enabled", true, "generalEnabled", true, "apiBase", "https://api.example",
                "remotePushReady", true, "notificationsAllowed", true), call("getNotificationConfig").value);

        // Switched off (general too): every job goes; an API base alone schedules nothing either.
        scheduleAsPush(84037);
        // With both switches off every pending job is cancelled, including 84037, which configure
        // did not schedule.
        call("configure", "enabled", false, "generalEnabled", false, "apiBase", "https://api.example");
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        // " / " trims to "/" and then loses its slash, leaving no API base, so nothing is
        // scheduled even with messages enabled.
        call("configure", "enabled", true, "apiBase", " / ");
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Without the permission, configure still saves the settings but answers false.
        assertEquals(Boolean.FALSE, call("configure", "enabled", true, "apiBase", "https://b").value);
        assertEquals(Map.of("enabled", true, "generalEnabled", true, "apiBase", "https://b",
                "remotePushReady", true, "notificationsAllowed", false), call("getNotificationConfig").value);
    }

    @Test
    public void appForegroundCancelsBackgroundJobsAndBackgroundSchedulesOne() {
        // Foreground is set first, so configure schedules only the periodic job.
        call("setAppForeground", "isForeground", true);
        // enabled is not sent; generalEnabled with an API base is enough for the periodic poll.
        call("configure", "generalEnabled", true, "apiBase", "https://api.example");
        assertNotNull(jobs.getPendingJob(84031));
        assertNull("no extra job while in the foreground", jobs.getPendingJob(84034));

        call("setAppForeground", "isForeground", false);
        assertNotNull(jobs.getPendingJob(84034));
        scheduleAsPush(84035);
        scheduleAsPush(84038);
        scheduleAsPush(84037);
        // Returning to the foreground cancels 84034, 84035 and 84038 but keeps 84037 and the
        // periodic 84031.
        call("setAppForeground", "isForeground", true);
        assertTrue(prefs().getBoolean("app_foreground", false));
        assertNull(jobs.getPendingJob(84034));
        assertNull(jobs.getPendingJob(84035));
        assertNull(jobs.getPendingJob(84038));
        assertNotNull(jobs.getPendingJob(84037));
        assertNotNull(jobs.getPendingJob(84031));

        // In the background without an API base nothing is scheduled.
        call("configure", "enabled", true, "apiBase", "");
        // A non-boolean isForeground counts as background; with the empty API base no job of any
        // id remains afterwards.
        call("setAppForeground", "isForeground", "yes");
        assertFalse(prefs().getBoolean("app_foreground", true));
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    @Test
    public void markSeenStoresPerLowercasedKindAndIgnoresBlanks() {
        // Kind and id are trimmed and the kind is lowercased: " General " and " 7 " store "7"
        // under last_seen_general_notification_id.
        assertTrue(call("markSeen", "kind", " General ", "notificationId", " 7 ").answered);
        call("markSeen", "kind", "SECURE_MESSAGE", "notificationId", "8");
        call("markSeen", "kind", "message", "notificationId", "9");
        // A blank kind or a blank id stores nothing but is still answered, so only three keys
        // exist at the end.
        Reply blankKind = call("markSeen", "kind", " ", "notificationId", "10");
        assertTrue(blankKind.answered);
        call("markSeen", "kind", "message", "notificationId", "  ");
        assertEquals("7", prefs().getString("last_seen_general_notification_id", null));
        assertEquals("8", prefs().getString("last_seen_secure_message_notification_id", null));
        assertEquals("9", prefs().getString("last_seen_message_notification_id", null));
        assertEquals(3, prefs().getAll().size());
    }

    @Test
    public void pushRegistrationKeepsOneInstallationIdAndTheLastToken() throws InterruptedException {
        // The stored token has surrounding spaces that the reply must trim.
        app.getSharedPreferences("garrirex_firebase_push", 0).edit().putString("last_token", " tok-1 ").apply();
        Map<?, ?> first = (Map<?, ?>) call("getPushRegistration").value;
        Map<?, ?> second = (Map<?, ?>) call("getPushRegistration").value;
        String id = (String) first.get("installationId");
        // Throws unless the installation id is a valid UUID string.
        UUID.fromString(id);
        assertEquals(Map.of("configured", false, "installationId", id, "token", "tok-1",
                "notificationsAllowed", false), first);
        // The second call reuses the persisted id instead of making a new one.
        assertEquals(first, second);
        assertEquals(id, app.getSharedPreferences("garrirex_firebase_push", 0).getString("installation_id", null));

        // Configured: the token task's listener answers. The malformed API key fails the fetch before any
        // network use (Firebase Installations checks its format), so the stored token is kept.
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:123456789:android:abcdef")
                .setApiKey("not-a-key").setProjectId("demo").setGcmSenderId("123456789").build());
        // The answer comes from a task listener, so the test polls for up to 20 seconds, idling
        // the main looper every 50 ms so a callback posted there can run.
        Reply configured = call("getPushRegistration");
        for (long end = System.currentTimeMillis() + 20000; !configured.answered && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // notificationsAllowed stays false because this test never grants posting.
        assertEquals(Map.of("configured", true, "installationId", id, "token", "tok-1",
                "notificationsAllowed", false), configured.value);
    }

    @Test
    public void permissionRequestRoundTrip() {
        // Without the permission, the call starts a request and stays unanswered until the result
        // arrives.
        Reply first = call("requestPermission");
        assertFalse(first.answered);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7403, request.requestCode);
        assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS), List.of(request.requestedPermissions));
        // A second request while one is pending is refused.
        assertEquals("permission_in_progress", call("requestPermission").code);

        String[] asked = {Manifest.permission.POST_NOTIFICATIONS};
        // A result for another request code, here 7401, leaves the pending request unanswered.
        activity.onRequestPermissionsResult(7401, asked, new int[]{0});
        assertFalse(first.answered);
        // 0 is PERMISSION_GRANTED and answers true; the -1 below is PERMISSION_DENIED and answers
        // false.
        activity.onRequestPermissionsResult(7403, asked, new int[]{0});
        assertEquals(Boolean.TRUE, first.value);

        Reply denied = call("requestPermission");
        activity.onRequestPermissionsResult(7403, asked, new int[]{-1});
        assertEquals(Boolean.FALSE, denied.value);

        grantPosting();
        // Once the permission is granted, the call answers true straight away.
        assertEquals(Boolean.TRUE, call("requestPermission").value);
    }

    @Test
    public void messageNotificationPerThreadAndItsTapReachesDart() {
        grantPosting();
        // Without a notificationId nothing is posted, though the call is answered.
        assertTrue(call("showMessageNotification", "title", "Ana", "threadId", "t1").answered);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Title and thread id are trimmed, so this call and the next one share thread t1.
        call("showMessageNotification", "notificationId", " m1 ", "title", " Ana ", "body", "Hola",
                "threadId", " t1 ", "avatarSex", "F");
        call("showMessageNotification", "notificationId", "m2", "title", "Ana", "body", "Otra", "threadId", "t1");
        call("showMessageNotification", "notificationId", "m3", "title", "Luis", "threadId", "t2", "avatarSex", "m");
        call("showMessageNotification", "notificationId", "m4", "body", "Sin hilo");
        ShadowNotificationManager shadow = shadowOf(notifications);
        // Three remain: m2 replaced m1 under the same t1 tag and id 84032, m3 has its own thread,
        // and m4 has no thread and is tagged by its notification id.
        assertEquals(3, shadow.size());
        Notification t1 = shadow.getNotification("garrirex_message_thread_t1", 84032);
        assertEquals("garrirex_messages_v2", t1.getChannelId());
        assertEquals("garrirex_messages_group", t1.getGroup());
        assertEquals("msg", t1.category);
        assertEquals("Otra", text(t1, Notification.EXTRA_TEXT));
        assertEquals("Mensajería E-Codi", text(t1, Notification.EXTRA_SUB_TEXT));
        Notification unthreaded = shadow.getNotification("garrirex_message_thread_m4", 84032);
        // With no title given, a default title is shown.
        assertEquals("Nuevo mensaje", text(unthreaded, Notification.EXTRA_TITLE));
        // The last notified id is the last one shown, m4, while the per-thread map holds only
        // threaded messages, with each thread's newest.
        assertEquals("m4", prefs().getString("last_notified_message_notification_id", null));
        assertEquals(Map.of("t1", "m2", "t2", "m3"),
                NotificationHelper.loadThreadIdMap(app, "last_notified_message_notification_ids_by_thread"));

        // Delivers the notification's saved content intent as a new intent, as tapping it would.
        controller.newIntent(shadowOf(t1.contentIntent).getSavedIntent());
        assertEquals(List.of(Map.of("kind", "message", "threadId", "t1", "notificationId", "m2", "title", "Ana")),
                Reply.sent(activity, "notificationTarget"));
        // Without a thread id a message tap makes no target.
        controller.newIntent(shadowOf(unthreaded.contentIntent).getSavedIntent());
        assertEquals(1, Reply.sent(activity, "notificationTarget").size());
        // Taps delivered while the activity runs were sent to Dart, not kept, so nothing is
        // pending.
        assertNull(call("consumePendingTarget").value);
    }

    @Test
    public void inviteNotificationWithAcceptActionAndItsTaps() {
        grantPosting();
        // An invite without a payload is neither posted nor recorded.
        call("showGenKInviteNotification", "notificationId", "g0");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertNull(prefs().getString("last_notified_general_notification_id", null));

        // The payload is trimmed, so the tap carries {"room":5}.
        call("showGenKInviteNotification", "notificationId", " g1 ", "payload", " {\"room\":5} ");
        // Looked up by id alone, which Robolectric matches against a null tag.
        Notification invite = shadowOf(notifications).getNotification(84036);
        assertEquals("garrirex_gen_k_invites_v1", invite.getChannelId());
        assertEquals("Invitacion GEN-K", text(invite, Notification.EXTRA_TITLE));
        assertEquals("GEN-K", text(invite, Notification.EXTRA_SUB_TEXT));
        assertEquals("Aceptar", invite.actions[0].title.toString());
        assertEquals("g1", prefs().getString("last_notified_general_notification_id", null));

        controller.newIntent(shadowOf(invite.contentIntent).getSavedIntent());
        controller.newIntent(shadowOf(invite.actions[0].actionIntent).getSavedIntent());
        // Both taps share kind, id, empty title and payload; the body tap has action null, while
        // the button tap has action accept. A HashMap is needed because Map.of rejects null
        // values.
        Map<String, Object> tap = new HashMap<>(Map.of("kind", "general", "notificationId", "g1", "title", "",
                "payload", "{\"room\":5}"));
        tap.put("action", null);
        Map<String, Object> accept = new HashMap<>(tap);
        accept.put("action", "accept");
        assertEquals(List.of(tap, accept), Reply.sent(activity, "notificationTarget"));
    }

    @Test
    public void launchTargetIsKeptForConsumeAndIntentRulesHold() {
        // The extras arrive with the launch rather than as a tap on a running activity: the kind
        // is trimmed and the target is kept for consumePendingTarget instead of being sent.
        Intent launch = new Intent(app, MainActivity.class)
                .putExtra("garrirex_notification_kind", " secure_message ")
                .putExtra("garrirex_notification_id", "s1");
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        assertTrue(Reply.sent(activity, "notificationTarget").isEmpty());
        Map<String, Object> secure = new HashMap<>(Map.of("kind", "secure_message", "threadId", "", "notificationId", "s1"));
        // A missing thread id becomes an empty string, but a missing title stays null.
        secure.put("title", null);
        assertEquals(secure, call("consumePendingTarget").value);
        // Consuming clears the target, so the second call answers null.
        Reply again = call("consumePendingTarget");
        assertTrue(again.answered);
        assertNull(again.value);

        // A general tap without a payload, or an unknown kind, sends nothing and drops the pending target.
        controller.newIntent(new Intent(launch).putExtra("garrirex_message_thread_id", " x "));
        controller.newIntent(new Intent().putExtra("garrirex_notification_kind", "general"));
        controller.newIntent(new Intent().putExtra("garrirex_notification_kind", "other"));
        assertEquals(1, Reply.sent(activity, "notificationTarget").size());
        assertEquals("x", ((Map<?, ?>) Reply.sent(activity, "notificationTarget").get(0)).get("threadId"));
        assertNull(call("consumePendingTarget").value);
    }

    @Test
    public void clearResetsJobsNotificationsAndPrefsButGeneralSwitch() {
        grantPosting();
        // generalEnabled false is the one setting that clear keeps.
        call("configure", "enabled", true, "generalEnabled", false, "apiBase", "https://api.example");
        call("showMessageNotification", "notificationId", "m1", "threadId", "t1");
        call("showGenKInviteNotification", "notificationId", "g1", "payload", "p");
        // Taps the invite while the activity runs, which sends its target to Dart.
        controller.newIntent(shadowOf(shadowOf(notifications).getNotification(84036).contentIntent).getSavedIntent());
        assertEquals(2, shadowOf(notifications).size());

        assertTrue(call("clear").answered);
        assertNull(call("consumePendingTarget").value);
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        // Every other key is removed.
        assertEquals(Map.of("general_enabled", false), prefs().getAll());
    }

    @Test
    public void eachChannelGetsItsOwnSubtext() {
        Intent open = new Intent(app, MainActivity.class);
        Map<String, String> expected = Map.of("garrirex_messages_v2", "Mensajería E-Codi",
                "garrirex_gen_k_invites_v1", "GEN-K", "garrirex_secure_messages_v1", "Mensajes seguros",
                "garrirex_general_v3", "Actividad E-Codi");
        for (Map.Entry<String, String> channel : expected.entrySet()) {
            // Builds a notification directly through the helper object for each channel id,
            // holding the other arguments fixed so only the channel varies.
            Notification built = NotificationHelper.buildNotificationBuilder(NotificationHelper.INSTANCE, app,
                    channel.getKey(), "t", "b", open, 1, null, null, 0).build();
            assertEquals(channel.getValue(), text(built, Notification.EXTRA_SUB_TEXT));
        }
    }
}
