/*
 * Coroutine body that sets the n field of the captured c6.n to null and returns unit. g builds a
 * new instance through h and runs it at once; the value argument is ignored.
 */
package camera.pipeline;

import E3.Y4_2;

public final class ClearFieldJob extends T5.h_2 implements b6.p_2 {
   public final c6.n ref;

   public ClearFieldJob(c6.n ref, R5.d_2 completion) {
      super(2, completion);
      this.ref = ref;
   }

   @Override
   public final R5.d_2 h(R5.d_2 completion, Object value) {
      return new ClearFieldJob(this.ref, completion);
   }

   @Override
   public final Object i(Object result) {
      S5.a_2 suspended = S5.a_2.COROUTINE_SUSPENDED;
      Y4_2.b(result);
      // The field is cleared without any suspension, so the job finishes in its first step.
      this.ref.n = null;
      return N5.m_2.a;
   }

   @Override
   public final Object g(Object value, Object completion) {
      return ((ClearFieldJob) this.h((R5.d_2) completion, (N5.m_2) value)).i(N5.m_2.a);
   }
}
