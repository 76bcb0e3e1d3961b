/*
 * Holds what a conditional run needs: an exit condition, optional attempt and timeout limits, an
 * event queue and a pending-request handler. All three lifecycle hooks post the same SignalEvent
 * to the queue, so whoever drains it handles abort, cancel and stop alike. The Map constructor
 * wraps the map in a ContinuationAction and leaves both limits null.
 */
package camera.capture;

import java.util.Map;

import camera.pipeline.ContinuationAction;
import functions.ExitCondition;
import events.EventQueue;
import controls.PendingRequest;
import controls.SessionState;
import controls.SignalEvent;

public final class ConditionalRunner implements Cancellable {
    /**
     * The handler is not final and is not set by either constructor, so it stays null until
     * assigned from outside.
     */
    public PendingRequest handler;
    public final Integer maxAttempts;
    public final Long timeoutMillis;
    public final EventQueue dispatcher = new EventQueue();
    public final ExitCondition exitCondition;

    public volatile Long cachedDeadline;
    public volatile SessionState cachedSession;

    public ConditionalRunner(ExitCondition exitCondition, Integer maxAttempts, Long timeoutMillis) {
        this.exitCondition = exitCondition;
        this.maxAttempts = maxAttempts;
        this.timeoutMillis = timeoutMillis;
    }

    public ConditionalRunner(Map map) {
        // The map becomes the exit condition through ContinuationAction kind 2, and both
        // maxAttempts and timeoutMillis are null.
        this(new ContinuationAction(2, map), null, null);
    }

    @Override
    public final void onAbort() {
        // Abort posts SignalEvent(3, null), the same event as cancel and stop, so consumers of the
        // queue cannot tell the three apart.
        this.dispatcher.post(new SignalEvent(3, null));
    }

    @Override
    public final void onCancel() {
        this.dispatcher.post(new SignalEvent(3, null));
    }

    @Override
    public final void onStop() {
        this.dispatcher.post(new SignalEvent(3, null));
    }
}
