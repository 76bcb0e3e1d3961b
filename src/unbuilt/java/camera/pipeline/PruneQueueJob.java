/*
 * Coroutine body that builds and hands off one batch for a processing queue. It adds its own item
 * to the queue's deque, then takes every element the channel returns until an o6.n result, logs
 * the batch and passes the whole deque to the callback held in queue.a. h makes a fresh copy that
 * carries the argument, and g builds that copy and runs it at once.
 */
package camera.pipeline;

import A.w_2;

import E3.Y4_2;

import android.util.Log;

public final class PruneQueueJob extends T5.h_2 implements b6.p_2 {
    public Object value;
    public final w_2 pipeline;

    public PruneQueueJob(w_2 processingQueue, R5.d_2 completion) {
        super(2, completion);
        this.pipeline = processingQueue;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        return ((PruneQueueJob) h((R5.d_2) obj2, obj)).i(N5.m_2.a);
    }

    @Override
    public final R5.d_2 h(R5.d_2 completion, Object obj) {
        PruneQueueJob pruneQueueJob = new PruneQueueJob(this.pipeline, completion);
        pruneQueueJob.value = obj;
        return pruneQueueJob;
    }

    @Override
    public final Object i(Object obj) {
        S5.a_2 suspended = S5.a_2.COROUTINE_SUSPENDED;
        Y4_2.b(obj);
        Object item = this.value;
        w_2 queue = this.pipeline;
        O5.h_2 deque = (O5.h_2) queue.f;
        deque.addLast(item);
        o6.h_2 channel = (o6.h_2) queue.e_2;
        // Drain everything already buffered in the channel into the batch.
        Object element = channel.C();
        // The loop ends at the first o6.n result. Every other result goes through o6.o_2.a before
        // it is appended.
        while (!(element instanceof o6.n)) {
            o6.o_2.a(element);
            deque.addLast(element);
            element = channel.C();
        }
        Log.d("CXCP", "PruningProcessingQueue: Pruning " + deque);
        ((b6.l_2) queue.a).b(deque);
        return N5.m_2.a;
    }
}
