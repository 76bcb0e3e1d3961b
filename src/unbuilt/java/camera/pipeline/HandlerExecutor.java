/*
 * Adapts either an Android Handler or a small thread pool to the Executor interface. The kind
 * records which constructor ran and so how delegate must be cast. Kind 0 throws when the handler
 * refuses a post, kind 1 does not check the post result, and kind 2 submits to a fixed pool of two
 * threads.
 */
package camera.pipeline;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class HandlerExecutor implements Executor {
    public static volatile HandlerExecutor instance;
    public final int kind;
    public final Object delegate;

    public HandlerExecutor(A3.g handler) {
        this.kind = 1;
        this.delegate = handler;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.kind) {
            case 0:
                c6.h_2.e("command", runnable);
                Handler handler = (Handler) this.delegate;
                // Handler.post returns false when the message cannot be queued, usually because
                // the looper is exiting. Turning that into RejectedExecutionException tells the
                // caller the task will never run.
                if (!handler.post(runnable)) {
                    throw new RejectedExecutionException(handler + " is shutting down");
                }
                return;
            case 1:
                ((Handler) this.delegate).post(runnable);
                return;
            default:
                ExecutorService executorService = (ExecutorService) this.delegate;
                executorService.execute(runnable);
                return;
        }
    }

    public HandlerExecutor(Handler handler) {
        this.kind = 0;
        c6.h_2.e("handler", handler);
        this.delegate = handler;
    }

    public HandlerExecutor() {
        this.kind = 2;
        // The pool has two worker threads, built by the E.r_2 thread factory, and is never shut
        // down by this class.
        this.delegate = Executors.newFixedThreadPool(2, new E.r_2(1));
    }
}
