package com.garrirex.garrirex_app;

import Y3.r_2;

import Z.e_2;
import Z.h_2;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.BaseBundle;

import app.bridge.NotificationHelper;

import com.google.firebase.messaging.FirebaseMessagingService;

import j5.g_2;

import java.util.Iterator;
import java.util.Locale;

import q5.l_2;

/**
 * Keeps the latest push token and turns data messages into deferred notification jobs.
 */
public final class GarrirexFirebaseMessagingService extends FirebaseMessagingService {
    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onNewToken(String token) {
        g_2.e(token, "token");
        Context applicationContext = getApplicationContext();
        g_2.d(applicationContext, "getApplicationContext(...)");
        String trimmedToken = l_2.v0(token).toString();
        if (trimmedToken == null) {
            trimmedToken = "";
        }
        SharedPreferences.Editor editor = applicationContext.getSharedPreferences("garrirex_firebase_push", 0).edit();
        // An empty token removes the stored key rather than keeping a blank value.
        if (trimmedToken.length() == 0) {
            editor.remove("last_token");
        } else {
            editor.putString("last_token", trimmedToken);
        }
        // apply() writes in the background, so this callback does not block on disk.
        editor.apply();
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onMessageReceived(r_2 message) {
        JobInfo jobInfoBuild;
        h_2 data = message.o;
        // The map is built once and stored back on the message, so later reads reuse it.
        if (data == null) {
            // Builds the data map from the bundle, skipping the transport's own keys
            BaseBundle extras = message.n;
            e_2 dataMap = new e_2(0);
            Iterator<String> it = extras.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Object value = extras.get(key);
                if (value instanceof String) {
                    String str = (String) value;
                    // Only String values are kept. Transport keys are dropped so they cannot be
                    // read as app data.
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                        dataMap.put(key, str);
                    }
                }
            }
            data = dataMap;
            message.o = dataMap;
        }
        g_2.d(data, "getData(...)");
        // An empty payload schedules nothing.
        if (data.isEmpty()) {
            return;
        }
        Locale locale = Locale.US;
        String normalizedKind = null;
        String kindValue = (String) data.get("kind");
        if (kindValue != null) {
            String trimmedKind = l_2.v0(kindValue).toString();
            if (trimmedKind != null) {
                g_2.d(locale, "US");
                // Locale.US keeps lowercasing independent of the device locale, so the kind still
                // matches a case label under Turkish dotless-i rules.
                normalizedKind = trimmedKind.toLowerCase(locale);
                g_2.d(normalizedKind, "toLowerCase(...)");
            } else {
                normalizedKind = null;
            }
        }
        if (normalizedKind == null) {
            normalizedKind = "";
        }
        // A missing or unknown kind becomes "" or falls to default, and nothing is scheduled.
        switch (normalizedKind) {
            case "secure_message":
                NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
                Context context = getApplicationContext();
                g_2.d(context, "getApplicationContext(...)");
                JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                // Without a scheduler service the push is dropped silently.
                if (jobScheduler == null) {
                    return;
                }
                // Each kind has a fixed job id. Scheduling again with the same id replaces the
                // pending job, so repeated pushes of one kind collapse into one job. Network type
                // 1 means any connection. The 10000 ms override deadline runs the job within 10 s
                // even if no network appears.
                jobInfoBuild = new JobInfo.Builder(84038, new ComponentName(context, MessageNotificationJobService.class)).setRequiredNetworkType(1).setMinimumLatency(0L).setOverrideDeadline(10000L).build();
                jobScheduler.schedule(jobInfoBuild);
                return;
            case "message":
                NotificationHelper notificationHelper2 = NotificationHelper.INSTANCE;
                Context context2 = getApplicationContext();
                g_2.d(context2, "getApplicationContext(...)");
                JobScheduler jobScheduler2 = context2.getSystemService(JobScheduler.class);
                if (jobScheduler2 == null) {
                    return;
                }
                jobInfoBuild = new JobInfo.Builder(84035, new ComponentName(context2, MessageNotificationJobService.class)).setRequiredNetworkType(1).setMinimumLatency(0L).setOverrideDeadline(10000L).build();
                jobScheduler2.schedule(jobInfoBuild);
                return;
            // Both kinds share id 84037, so they replace each other's pending job.
            case "gen_k_invite":
            case "general":
                NotificationHelper notificationHelper3 = NotificationHelper.INSTANCE;
                Context context3 = getApplicationContext();
                g_2.d(context3, "getApplicationContext(...)");
                JobScheduler jobScheduler3 = context3.getSystemService(JobScheduler.class);
                if (jobScheduler3 == null) {
                    return;
                }
                jobInfoBuild = new JobInfo.Builder(84037, new ComponentName(context3, MessageNotificationJobService.class)).setRequiredNetworkType(1).setMinimumLatency(0L).setOverrideDeadline(10000L).build();
                jobScheduler3.schedule(jobInfoBuild);
                return;
            default:
                return;
        }
    }
}
