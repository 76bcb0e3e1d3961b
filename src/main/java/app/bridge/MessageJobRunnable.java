package app.bridge;

import android.app.job.JobParameters;

import com.garrirex.garrirex_app.MessageNotificationJobService;

public final class MessageJobRunnable implements Runnable {
    public final MessageNotificationJobService service;
    public final boolean allowGeneral;
    public final boolean allowMessages;
    public final boolean allowSecure;
    public final JobParameters params;

    public MessageJobRunnable(MessageNotificationJobService service, boolean allowGeneral, boolean allowMessages, boolean allowSecure, JobParameters params) {
        this.service = service;
        this.allowGeneral = allowGeneral;
        this.allowMessages = allowMessages;
        this.allowSecure = allowSecure;
        this.params = params;
    }

    public final void run() {
        boolean failed = false;
        try {
            // Any exception still reaches the finally block, so the job is finished unless the
            // service reports it stopped.
            service.syncNotifications(allowGeneral, allowMessages, allowSecure);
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
