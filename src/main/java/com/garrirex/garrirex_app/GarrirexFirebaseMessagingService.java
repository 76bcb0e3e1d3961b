/*
 * Stores the latest push token and turns data pushes into background jobs. onNewToken trims the
 * token and keeps it in private preferences. If the trimmed token is empty, it removes the saved
 * one instead. onMessageReceived reads only the "kind" entry of the message data and normalises it
 * by trimming and lowercasing. It then schedules MessageNotificationJobService under a job id
 * chosen by that kind. Empty data or an unrecognised kind schedules nothing, and no data entry is
 * set on the job itself.
 */
package com.garrirex.garrirex_app;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class GarrirexFirebaseMessagingService extends FirebaseMessagingService {
    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onNewToken(String token) {
        Intrinsics.checkNotNullParameter(token, "token");
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // Surrounding whitespace is dropped, so a token made only of spaces ends up empty and
        // clears the stored value below.
        String trimmedToken = StringsKt.trim(token).toString();
        if (trimmedToken == null) {
            trimmedToken = "";
        }
        SharedPreferences.Editor editor = applicationContext.getSharedPreferences("garrirex_firebase_push", Context.MODE_PRIVATE).edit();
        if (trimmedToken.length() == 0) {
            editor.remove("last_token");
        } else {
            editor.putString("last_token", trimmedToken);
        }
        // apply commits the edit to memory at once and writes it to disk asynchronously, so this
        // callback does not block on storage.
        editor.apply();
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onMessageReceived(RemoteMessage message) {
        JobInfo jobInfo;
        Map<String, String> data = message.getData();
        Intrinsics.checkNotNullExpressionValue(data, "getData(...)");
        // A message with no data entries has no kind to route on, so it schedules nothing.
        if (data.isEmpty()) {
            return;
        }
        String normalizedKind = null;
        String kindValue = data.get("kind");
        if (kindValue != null) {
            String trimmedKind = StringsKt.trim(kindValue).toString();
            if (trimmedKind != null) {
                // Locale.US keeps the lowercasing the same whatever the device language. For
                // example, " Secure_Message " becomes "secure_message" and selects job 84038.
                normalizedKind = trimmedKind.toLowerCase(Locale.US);
                Intrinsics.checkNotNullExpressionValue(normalizedKind, "toLowerCase(...)");
            } else {
                normalizedKind = null;
            }
        }
        // A missing kind becomes the empty string and falls through to the default branch, which
        // returns without scheduling.
        if (normalizedKind == null) {
            normalizedKind = "";
        }
        switch (normalizedKind) {
            case "secure_message": {
                Context context = getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
                JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                // On a device where the JobScheduler service can't be obtained, the push is
                // dropped silently.
                if (jobScheduler == null) {
                    return;
                }
                // Each kind has a fixed job id. Scheduling again with the same id replaces the
                // pending job, so repeated pushes of one kind collapse into one job. Any network
                // will do. The 10000 ms override deadline runs the job within 10 s even if no
                // network appears.
                jobInfo = new JobInfo.Builder(84038, new ComponentName(context, MessageNotificationJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setMinimumLatency(0L).setOverrideDeadline(10000L).build();
                jobScheduler.schedule(jobInfo);
                return;
            }
            case "message": {
                Context context = getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
                JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                if (jobScheduler == null) {
                    return;
                }
                // Plain messages use job id 84035. Because it differs from the secure-message id,
                // a pending job of one kind is not replaced by a push of the other.
                jobInfo = new JobInfo.Builder(84035, new ComponentName(context, MessageNotificationJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setMinimumLatency(0L).setOverrideDeadline(10000L).build();
                jobScheduler.schedule(jobInfo);
                return;
            }
            // Both kinds share job id 84037, so a push of either replaces a pending job scheduled
            // for the other.
            case "gen_k_invite":
            case "general": {
                Context context = getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
                JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                if (jobScheduler == null) {
                    return;
                }
                jobInfo = new JobInfo.Builder(84037, new ComponentName(context, MessageNotificationJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setMinimumLatency(0L).setOverrideDeadline(10000L).build();
                jobScheduler.schedule(jobInfo);
                return;
            }
            default:
                return;
        }
    }
}
