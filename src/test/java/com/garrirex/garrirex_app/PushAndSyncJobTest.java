/*
 * Exercises the push pipeline under Robolectric: GarrirexFirebaseMessagingService turns data
 * messages into JobScheduler jobs, and MessageNotificationJobService runs them against a local
 * AppApiServer using the refresh cookie stored in auth_cookies.json. setUp puts the shared state
 * in place before each test: a server holding one account with refresh token r1, notification
 * prefs pointing at it with the app in the background, the notification permission granted, and a
 * cookie file holding an old access token and r1. tearDown stops the server. The job tests then
 * read the server's received requests and token lists, the pending jobs, the prefs and the cookie
 * file to see what each run changed.
 */
package com.garrirex.garrirex_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PersistableBundle;

import api.server.AppApiServer;
import app.bridge.NotificationHelper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushAndSyncJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobScheduler scheduler = app.getSystemService(JobScheduler.class);
    /**
     * Created per test instance, so each test uses the scheduler and files dir of its own
     * Robolectric application.
     */
    private final File cookieFile = new File(app.getFilesDir(), "auth_cookies.json");
    private AppApiServer server;

    @Before
    public void setUp() throws Exception {
        // Removes any FirebaseApp instances left over from an earlier test before the services
        // under test are created.
        FirebaseApp.clearInstancesForTest();
        // The server's single account holds refresh token r1, the same value written into the
        // cookie file below.
        server = AppApiServer.start(0, "{\"accounts\": [{\"refreshToken\": \"r1\"}]}");
        // Configured as the router's `configure` writes it, the app in the background, allowed to notify.
        NotificationHelper.getPrefs(app).edit().putBoolean("enabled", true).putBoolean("general_enabled", true)
                .putString("api_base", server.baseUrl()).putBoolean("app_foreground", false).apply();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The refresh request later carries only the refresh_token cookie, as the received cookie
        // header refresh_token=r1 shows.
        writeCookies("[{\"name\": \"access_token\", \"value\": \"old\", \"path\": \"/\"},"
                + " {\"name\": \"refresh_token\", \"value\": \"r1\", \"path\": \"/auth/refresh\", \"domain\": \"127.0.0.1\","
                + " \"expires_at\": \"2099-01-01T00:00:00Z\", \"secure\": false, \"http_only\": true}]");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pushMessagesScheduleTheirKindsJobAndTokensAreKept() {
        GarrirexFirebaseMessagingService service = Robolectric.setupService(GarrirexFirebaseMessagingService.class);
        // Each kind is paired with the job id it must schedule; the padded and upper-case
        // spellings show that kinds are trimmed and matched regardless of case, and GENERAL and
        // gen_k_invite share one job.
        String[][] kinds = {{" Secure_Message ", "84038"}, {"message", "84035"}, {"GENERAL", "84037"},
                {"gen_k_invite", "84037"}};
        for (String[] kind : kinds) {
            // Cleared on each pass, so the single pending job can only come from this message.
            scheduler.cancelAll();
            service.onMessageReceived(new RemoteMessage.Builder("x").addData("kind", kind[0]).build());
            List<JobInfo> jobs = scheduler.getAllPendingJobs();
            assertEquals(kind[0], 1, jobs.size());
            JobInfo job = jobs.get(0);
            assertEquals(kind[0], Integer.parseInt(kind[1]), job.getId());
            assertEquals(MessageNotificationJobService.class.getName(), job.getService().getClassName());
            assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
            // The 10000 ms override deadline makes JobScheduler run the job within ten seconds
            // even if its network condition is not yet met.
            assertEquals(10000L, job.getMaxExecutionDelayMillis());
        }
        scheduler.cancelAll();
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("kind", "reaction").build());
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("other", "message").build());
        // An unknown kind, and a message with no kind key at all, schedule nothing.
        assertTrue(scheduler.getAllPendingJobs().isEmpty());

        SharedPreferences push = app.getSharedPreferences("garrirex_firebase_push", Context.MODE_PRIVATE);
        // Tokens are trimmed before they are stored, and a blank token removes the stored key
        // instead of saving an empty string.
        service.onNewToken("  tok-1 \n");
        assertEquals("tok-1", push.getString("last_token", null));
        service.onNewToken("   ");
        assertFalse(push.contains("last_token"));
    }

    @Test
    public void syncGatesStopBeforeTheServer() throws Exception {
        // create() runs the service's setup, as the system would, before the sync is called
        // directly.
        MessageNotificationJobService service = Robolectric.buildService(MessageNotificationJobService.class).create().get();
        SharedPreferences prefs = NotificationHelper.getPrefs(app);

        // Nothing enabled, the app in the foreground, or no permission: the sync leaves everything as it is.
        prefs.edit().putBoolean("enabled", false).putBoolean("general_enabled", false).apply();
        service.syncNotifications(true, true, true);
        prefs.edit().putBoolean("enabled", true).putBoolean("app_foreground", true).apply();
        service.syncNotifications(true, true, true);
        prefs.edit().putBoolean("app_foreground", false).apply();
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        scheduleTheBackgroundJobs();
        service.syncNotifications(true, true, true);
        // The two jobs scheduled just before the denied-permission sync survive it, and enabled is
        // still true, so that gate resets nothing.
        assertEquals(2, scheduler.getAllPendingJobs().size());
        assertTrue(prefs.getBoolean("enabled", false));
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        // A blank API base cancels every job but keeps the settings.
        prefs.edit().putString("api_base", "  ").apply();
        service.syncNotifications(true, true, true);
        // The jobs are gone, but enabled is untouched.
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
        assertTrue(prefs.getBoolean("enabled", false));

        // No cookie file, or no refresh_token in it: reset (jobs cancelled, settings but general_enabled cleared).
        for (String cookies : new String[]{null, "[{\"name\": \"refresh_token\", \"value\": \" \"},"
                + " {\"name\": \"access_token\", \"value\": \"a\"}]"}) {
            // Prefs and jobs are re-armed on every round, so the reset from the previous round
            // cannot let this one pass on its own.
            prefs.edit().putString("api_base", server.baseUrl()).putBoolean("enabled", true)
                    .putBoolean("general_enabled", false).apply();
            scheduleTheBackgroundJobs();
            if (cookies == null) {
                assertTrue(cookieFile.delete());
            } else {
                writeCookies(cookies);
            }
            service.syncNotifications(true, true, true);
            assertTrue(scheduler.getAllPendingJobs().isEmpty());
            assertFalse(prefs.contains("enabled"));
            assertFalse(prefs.contains("api_base"));
            // Read with a default of true, so the check only passes while a stored false survives;
            // the reset clears the other keys but keeps this one.
            assertFalse(prefs.getBoolean("general_enabled", true));
        }
        // None of these gated runs reached the network.
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void jobRefreshesAtTheServerAndReschedulesItselfWithoutAnAccessToken() throws Exception {
        // A snapshot of the cookie file, used to show that the general job leaves the file as it
        // was.
        String stored = Files.readString(cookieFile.toPath());

        // The general job: refresh accepted, but no cookie is read from Set-Cookie (blank separators),
        // so it finds no access token and reschedules 84034; the rotated refresh_token is not saved.
        MessageNotificationJobService general = runJob(84037);
        assertTrue(shadowOf(general).getIsJobFinished());
        List<AppApiServer.Received> received = server.received();
        assertEquals(1, received.size());
        assertEquals("POST", received.get(0).method);
        assertEquals("/auth/refresh", received.get(0).target);
        assertEquals("refresh_token=r1", received.get(0).cookie);
        // Only job 84034 is left pending, scheduled again by the run because no access token was
        // found.
        assertEquals(List.of(84034), pendingIds());
        JobInfo again = scheduler.getPendingJob(84034);
        // The rescheduled job waits at least 20000 ms before it may run.
        assertEquals(20000L, again.getMinLatencyMillis());
        assertEquals(1, server.accessTokens().size());
        // The server issued one access token and rotated its refresh token away from r1.
        assertNotEquals("r1", server.refreshTokens().get(0));
        assertEquals(stored, Files.readString(cookieFile.toPath()));

        // The message push job: the stored r1 is now stale at the server, 401 resets notifications.
        MessageNotificationJobService messages = runJob(84035);
        assertTrue(shadowOf(messages).getIsJobFinished());
        assertEquals(2, server.received().size());
        assertEquals("refresh_token=r1", server.received().get(1).cookie);
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
        assertFalse(NotificationHelper.getPrefs(app).contains("enabled"));
        // The reset after the 401 removes enabled but leaves general_enabled as setUp stored it,
        // true.
        assertTrue(NotificationHelper.getPrefs(app).getBoolean("general_enabled", false));

        // The secure push job with the server's current token: accepted, and not general, so no reschedule.
        NotificationHelper.getPrefs(app).edit().putBoolean("enabled", true).putString("api_base", server.baseUrl()).apply();
        // Stores the server's current refresh token, so the next refresh is accepted.
        writeCookies("[{\"name\": \"refresh_token\", \"value\": \"" + server.refreshTokens().get(0) + "\"}]");
        MessageNotificationJobService secure = runJob(84038);
        assertEquals(3, server.received().size());
        assertEquals(2, server.accessTokens().size());
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
        // A successful secure run does not ask JobScheduler for a retry.
        assertFalse(shadowOf(secure).getIsRescheduleNeeded());

        // The server can't be reached: the failed job is finished and asks JobScheduler to run it again.
        server.stop();
        MessageNotificationJobService offline = runJob(84034);
        assertTrue(shadowOf(offline).getIsJobFinished());
        // Finished with a reschedule request, so JobScheduler runs the failed job again later.
        assertTrue(shadowOf(offline).getIsRescheduleNeeded());
    }

    @Test
    public void stoppedJobIsNotFinished() throws Exception {
        MessageNotificationJobService service = Robolectric.buildService(MessageNotificationJobService.class).create().get();
        CountDownLatch gate = new CountDownLatch(1);
        // Keeps the service's executor busy with a task blocked on the latch, so the job queued by
        // onStartJob cannot start before onStopJob is called.
        service.executor.execute(() -> {
            try {
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        // True from onStartJob means the work goes on after the call returns; true from onStopJob
        // asks JobScheduler to reschedule.
        assertTrue(service.onStartJob(params(84037)));
        assertTrue(service.onStopJob(params(84037)));
        gate.countDown();
        drain(service);
        // Once released, the queued job still reaches the server once, but because it was stopped
        // it must not report itself finished.
        assertFalse(shadowOf(service).getIsJobFinished());
        assertEquals(1, server.received().size());
    }

    /** Starts the job as JobScheduler would and waits (bounded) until its executor has run it. */
    private MessageNotificationJobService runJob(int jobId) throws Exception {
        MessageNotificationJobService service = Robolectric.buildService(MessageNotificationJobService.class).create().get();
        // The return value must be true, meaning the work was handed to the executor instead of
        // being done inside the call.
        assertTrue(service.onStartJob(params(jobId)));
        drain(service);
        return service;
    }

    private static void drain(MessageNotificationJobService service) throws Exception {
        // The empty task is queued after the job's task; waiting on it bounds the wait to 20 s if
        // tasks run in order, and shutdown then stops the executor from taking new work.
        service.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        service.executor.shutdown();
    }

    private static JobParameters params(int jobId) {
        // Only the job id is read from these parameters; the remaining arguments are null, empty,
        // zero or false.
        return new JobParameters(null, null, jobId, new PersistableBundle(), null, null, 0,
                false, false, false, null, null, null);
    }

    private void scheduleTheBackgroundJobs() {
        // The message job comes from NotificationHelper and the general job 84037 is scheduled
        // here by hand, giving the two pending jobs the gate test counts.
        NotificationHelper.scheduleMessageJob(app);
        scheduler.schedule(new JobInfo.Builder(84037, new ComponentName(app,
                MessageNotificationJobService.class)).setOverrideDeadline(10000L).build());
    }

    private List<Integer> pendingIds() {
        return scheduler.getAllPendingJobs().stream().map(JobInfo::getId).toList();
    }

    private void writeCookies(String json) throws Exception {
        // Replaces the whole cookie file with the given JSON.
        Files.writeString(cookieFile.toPath(), json, StandardCharsets.UTF_8);
    }
}
