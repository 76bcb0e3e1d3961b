/*
 * Wraps a resource that must be released at most once, guarded by a flag created by i7.a(false).
 * Kind 0 holds a v6.a_2 mutex and passes it to v6.d_2.a on release. Kind 1 holds an H_2 owner:
 * release decrements the owner's count p under its lock o, and when the count reaches zero while q
 * is false it launches a G_2 coroutine on r and stores it in t.
 */
package camera.pipeline;

import A.G_2;
import A.H_2;

import E3.i7;

public final class OwnedMutex {
    public final int kind;
    public final Object resource;
    public final l6.a_2 released;

    public OwnedMutex(H_2 owner) {
        this.kind = 1;
        this.resource = owner;
        this.released = i7.a(false);
    }

    /**
     * Both kinds read the same flag, so the switch has no effect here.
     */
    public final boolean isReleased() {
        switch (this.kind) {
            case 0:
                return this.released.b();
            default:
                return this.released.b();
        }
    }

    public OwnedMutex(v6.a_2 mutex) {
        this.kind = 0;
        c6.h_2.e("mutex", mutex);
        this.resource = mutex;
        this.released = i7.a(false);
    }

    // Releases the held resource once; later calls return false.
    public final boolean release() {
        switch (this.kind) {
            case 0:
                // When released.a() returns false the resource is left untouched and the call
                // reports false.
                if (!this.released.a()) {
                    return false;
                }
                v6.d_2.a((v6.a_2) this.resource);
                return true;
            default:
                if (!this.released.a()) {
                    return false;
                }
                H_2 owner = (H_2) this.resource;
                // The decrement, the zero test and the assignment of t all happen while holding
                // owner.o, so two releases cannot both observe the same count.
                synchronized (owner.o) {
                    int count = owner.p;
                    boolean idle = true;
                    // With p at 1 the decrement gives 0, and if q is false the G_2 job is
                    // launched. With p at 2 it becomes 1 and nothing is launched.
                    owner.p = count - 1;
                    if (owner.p != 0 || owner.q) {
                        idle = false;
                    }
                    if (idle) {
                        owner.t = m6.C_2.s((m6.z_2) owner.r, null, new G_2(owner, null), 3);
                    }
                }
                return true;
        }
    }
}
