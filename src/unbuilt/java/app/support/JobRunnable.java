/*
 * Runs one piece of background job work, selected by kind. Kind 0 comes from the first
 * constructor: it makes a MessageNotificationJobService process notifications with the two flags,
 * then reports the JobParameters as finished. Kinds 1 and above come from the second constructor:
 * they clear a shared AtomicBoolean, then start a sync on the SyncService held in a JobHolder.
 * Kind 1 goes through SyncService.runSync and any other kind through runAsync. target and extra
 * are typed Object and cast per kind, so each kind needs the matching constructor arguments.
 */
package app.support;

import android.app.job.JobParameters;
import android.util.Log;

import com.garrirex.garrirex_app.MessageNotificationJobService;

import common.JobHolder;
import sync.SyncService;

import java.util.concurrent.atomic.AtomicBoolean;

public final class JobRunnable implements Runnable {
    public final int kind;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final Object target;
    public final Object extra;

    public JobRunnable(MessageNotificationJobService messageNotificationJobService, boolean firstFlag, boolean secondFlag, JobParameters jobParameters) {
        this.kind = 0;
        this.target = messageNotificationJobService;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.extra = jobParameters;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        boolean firstFlag = this.firstFlag;
        Object extra = this.extra;
        Object target = this.target;
        boolean secondFlag = this.secondFlag;
        switch (kind) {
            case 0:
                MessageNotificationJobService messageNotificationJobService = (MessageNotificationJobService) target;
                JobParameters jobParameters = (JobParameters) extra;
                int defaultInt = MessageNotificationJobService.DEFAULT_INT;
                try {
                    messageNotificationJobService.processNotifications(firstFlag, secondFlag);
                } catch (Exception e) {
                    NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
                    Log.w("GarrirexNotifications", "job failed", e);
                } finally {
                    // jobFinished is skipped when the service's stopped flag is set. When it is
                    // called, false asks the scheduler not to reschedule.
                    if (!messageNotificationJobService.stopped) {
                        messageNotificationJobService.jobFinished(jobParameters, false);
                        NotificationHelper notificationHelper2 = NotificationHelper.INSTANCE;
                        NotificationHelper.log("job finished id=" + jobParameters.getJobId());
                    }
                }
                return;
            case 1:
                JobHolder jobHolder = (JobHolder) target;
                AtomicBoolean atomicBoolean = (AtomicBoolean) extra;
                // The flag is cleared before the sync runs, not after, so it is already false even
                // if the sync throws.
                atomicBoolean.set(false);
                SyncService.runSync((SyncService) jobHolder.service, firstFlag, secondFlag);
                return;
            default:
                JobHolder jobHolder2 = (JobHolder) target;
                AtomicBoolean atomicBoolean2 = (AtomicBoolean) extra;
                atomicBoolean2.set(false);
                SyncService syncService = (SyncService) jobHolder2.service;
                syncService.runAsync(firstFlag, secondFlag);
                return;
        }
    }

    public JobRunnable(Object target, AtomicBoolean atomicBoolean, boolean firstFlag, boolean secondFlag, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = atomicBoolean;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }
}
