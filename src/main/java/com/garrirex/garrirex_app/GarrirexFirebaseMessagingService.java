package com.garrirex.garrirex_app;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import app.bridge.NotificationHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Keeps the latest push token and turns data messages into deferred notification jobs.
 */
public final class GarrirexFirebaseMessagingService extends FirebaseMessagingService {
    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onNewToken(String token) {
        Intrinsics.checkNotNullParameter(token, "token");
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        String trimmedToken = StringsKt.trim(token).toString();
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
    public void onMessageReceived(RemoteMessage message) {
        JobInfo jobInfoBuild;
        Map<String, String> data = message.getData();
        Intrinsics.checkNotNullExpressionValue(data, "getData(...)");
        // An empty payload schedules nothing.
        if (data.isEmpty()) {
            return;
        }
        Locale locale = Locale.US;
        String normalizedKind = null;
        String kindValue = (String) data.get("kind");
        if (kindValue != null) {
            String trimmedKind = StringsKt.trim(kindValue).toString();
            if (trimmedKind != null) {
                Intrinsics.checkNotNullExpressionValue(locale, "US");
                // Locale.US keeps lowercasing independent of the device locale, so the kind still
                // matches a case label under Turkish dotless-i rules.
                normalizedKind = trimmedKind.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(normalizedKind, "toLowerCase(...)");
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
                Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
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
                Intrinsics.checkNotNullExpressionValue(context2, "getApplicationContext(...)");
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
                Intrinsics.checkNotNullExpressionValue(context3, "getApplicationContext(...)");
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
