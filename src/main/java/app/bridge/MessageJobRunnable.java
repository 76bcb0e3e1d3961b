package app.bridge;

import android.app.job.JobParameters;

import com.garrirex.garrirex_app.MessageNotificationJobService;

public final class MessageJobRunnable implements Runnable {
    public final MessageNotificationJobService service;
    public final boolean isForeground;
    public final boolean isRetry;
    public final boolean isSilent;
    public final JobParameters params;

    public MessageJobRunnable(MessageNotificationJobService service, boolean isForeground, boolean isRetry, boolean isSilent, JobParameters params) {
        this.service = service;
        this.isForeground = isForeground;
        this.isRetry = isRetry;
        this.isSilent = isSilent;
        this.params = params;
    }

    public final void run() {
        boolean failed = false;
        try {
            // Any exception still reaches the finally block, so the job is finished unless the
            // service reports it stopped.
            service.syncNotifications(isForeground, isRetry, isSilent);
        } catch (Exception e) {
            // A failed run, e.g. while offline, has scheduled no next job.
            failed = true;
        } finally {
            if (!service.stopped) {
                // true asks JobScheduler to reschedule a failed run with its backoff, so polling
                // goes on.
                service.jobFinished(params, failed);
            }
        }
    }
}
