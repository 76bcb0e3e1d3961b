/*
 * Continuation state for the suspend function q_2.k. Resuming stores the value in result and calls
 * q_2.k again with this object, so it carries on from the state recorded in label.
 */
package camera.pipeline;

import A.q_2;

public final class ProcessingContinuation extends T5.c_2 {
    public int savedInt;
    public Object result;
    public int label;
    public final q_2 owner;

    public ProcessingContinuation(q_2 owner, T5.c_2 completion) {
       super(completion);
       this.owner = owner;
    }

    @Override
    public final Object i(Object obj) {
       this.result = obj;
       // Marks the continuation as resumed before re-entering the suspend function.
       this.label |= Integer.MIN_VALUE;
       return q_2.k(this.owner, this);
    }
 }
