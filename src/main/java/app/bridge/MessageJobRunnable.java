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
        try {
            // Any exception still reaches the finally block, so the job is finished unless the
            // service reports it stopped.
            service.syncNotifications(isForeground, isRetry, isSilent);
        } catch (Exception e) {
            // Failures are ignored; the job is finished either way.
        } finally {
            if (!service.stopped) {
                // false asks JobScheduler not to reschedule, so a failed run is not retried by the
                // system.
                service.jobFinished(params, false);
            }
        }
    }
}
