/*
 * Function-reference object that lets lockWithoutOwner be passed around as a two-argument suspend
 * function. Its g locks the given mutex with the given continuation and maps any result that is
 * not a suspension to the unit value N5.m_2.a.
 */
package camera.pipeline;

public final class LockWithoutOwnerRef extends c6.g implements b6.p_2 {
    // Function reference to lockWithoutOwner(Mutex, Continuation).
    public static final LockWithoutOwnerRef LOCK_WITHOUT_OWNER = new LockWithoutOwnerRef(2, MetadataDumper.class, "lockWithoutOwner", "lockWithoutOwner(Lkotlinx/coroutines/sync/Mutex;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 1);

    public LockWithoutOwnerRef(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        obj = ((v6.c_2) ((v6.a_2) obj)).c((R5.d_2) obj2);
        // Returning COROUTINE_SUSPENDED unchanged tells the caller the lock is still pending and
        // the continuation will be resumed later.
        if (obj == S5.a_2.COROUTINE_SUSPENDED) {
            return obj;
        }
        return N5.m_2.a;
    }

}
