/*
 * One-argument callback whose behavior depends on kind, with captured holding the one object each
 * kind needs. Kinds 0 and 1 append to a deque, kind 2 checks frame metadata, and kind 3 formats a
 * PreKeyRecord as a line. Kind 6 passes a completion cause on to a completer, and kind 8 creates a
 * uniquely named graph. Kinds 7 and 9 to 12 clear, notify, unlock or complete what they captured,
 * whatever throwable they are given.
 */
package camera.pipeline;

import A.q_2;
import A.w_2;

import E3.M4;

import K.i0_2;

import android.hardware.camera2.CaptureResult;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import m6.o0_2;

import org.signal.libsignal.protocol.state.PreKeyRecord;

import u.L1_2;
import u.f1_2;

import y.A1_2;
import y.B1_2;
import y.D1_2;
import y.z0_2;

public final class ContinuationAction implements b6.l_2 {
    public final int kind;
    public final Object captured;

    public ContinuationAction(int i, Object obj) {
        this.kind = i;
        this.captured = obj;
    }

    /**
     * The store argument is not kept; only the key is captured, for kind 3.
     */
    public ContinuationAction(B.B_2 store, String key) {
        this.kind = 3;
        this.captured = key;
    }

    /**
     * Only the mutex is captured and lockOwner is dropped, so kind 10 unlocks with a null owner.
     */
    public ContinuationAction(v6.c_2 mutex, v6.b_2 lockOwner) {
        this.kind = 10;
        this.captured = mutex;
    }

    @Override
    public final Object b(Object obj) {
        switch (this.kind) {
            case 0:
                ((O5.h_2) ((q_2) this.captured).s).addLast(obj);
                return N5.m_2.a;
            case 1:
                ((O5.h_2) ((w_2) this.captured).f).addLast(obj);
                return N5.m_2.a;
            case 2:
                y.r_2 frameMetadata = (y.r_2) obj;
                c6.h_2.e("frameMetadata", frameMetadata);
                // Every entry must pass: each key's value in the frame is tested with O5.k_2.l
                // against that key's list, and the first failure returns FALSE. An empty map
                // returns TRUE.
                Iterator it = ((Map) this.captured).entrySet().iterator();
                while (true) {
                    boolean matches = true;
                    if (!it.hasNext()) {
                        break;
                    }
                    Map.Entry entry = (Map.Entry) it.next();
                    CaptureResult.Key key = (CaptureResult.Key) entry.getKey();
                    List value = (List) entry.getValue();
                    Object actual = frameMetadata.c(key);
                    if (!O5.k_2.l((Iterable) value, actual)) {
                        matches = false;
                    }
                    if (!matches) {
                        return Boolean.FALSE;
                    }
                }
                return Boolean.TRUE;
            case 3:
                PreKeyRecord preKeyRecord = (PreKeyRecord) obj;
                c6.h_2.e("record", preKeyRecord);
                String recordKey = (String) this.captured;
                int id = preKeyRecord.c();
                byte[] serialized = preKeyRecord.b();
                c6.h_2.d("serialize(...)", serialized);
                // The line is the numeric id, a colon, then M4.b applied to the key and the
                // serialized bytes. MultiCallback kind 7 splits at the first colon to read such a
                // line back.
                return id + ":" + M4.b(recordKey, serialized);
            case 4:
                // A collection that contains itself prints a placeholder for that element, which
                // avoids endless recursion.
                return obj == ((O5.d_2) this.captured) ? "(this Collection)" : String.valueOf(obj);
            case 5:
                E.C_2 source = (E.C_2) this.captured;
                Void ignoredVoid = (Void) obj;
                return source.m;
            case 6:
                Throwable error = (Throwable) obj;
                o0.i_2 completer = (o0.i_2) this.captured;
                if (error != null) {
                    // A CancellationException goes to completer.b(), any other throwable to
                    // completer.c, and a null cause to completer.a(null), so cancellation stays
                    // distinct from failure.
                    if (error instanceof CancellationException) {
                        completer.b();
                    } else {
                        completer.c(error);
                    }
                } else {
                    completer.a(null);
                }
                return N5.m_2.a;
            case 7:
                f1_2 session = (f1_2) this.captured;
                Throwable sessionError = (Throwable) obj;
                // session.j is cleared whatever the throwable, including on normal completion.
                session.j = null;
                return N5.m_2.a;
            case 8:
                L1_2 pipe = (L1_2) this.captured;
                x.j_2 config = (x.j_2) obj;
                c6.h_2.e("config", config);
                x.x_2 graphFactory = pipe.a;
                B.c_2 graph;
                synchronized (graphFactory.c) {
                    // The d flag is checked while holding graphFactory.c, so once it is set no
                    // further graph is created and the call throws IllegalStateException.
                    if (graphFactory.d) {
                        throw new IllegalStateException("Check failed.");
                    }
                    l6.b_2 counter = x.n.b;
                    // Names come from a shared counter via incrementAndGet: a counter at 2 yields
                    // "CameraGraph-3", so concurrent factories never reuse a name.
                    String graphName = "CameraGraph-" + l6.b_2.b.incrementAndGet(counter);
                    graph = graphFactory.c(config, new x.n(graphName));
                }
                return graph;
            case 9:
                List list = (List) this.captured;
                Throwable cause = (Throwable) obj;
                Iterator it2 = list.iterator();
                // b() is called on each i0_2 in the captured list, whatever the cause.
                while (it2.hasNext()) {
                    ((i0_2) it2.next()).b();
                }
                return N5.m_2.a;
            case 10:
                v6.c_2 mutex = (v6.c_2) this.captured;
                Throwable unlockCause = (Throwable) obj;
                mutex.d(null);
                return N5.m_2.a;
            case 11:
                o0_2 deferred = (m6.s_2) this.captured;
                Throwable deferredCause = (Throwable) obj;
                N5.m_2 unit = N5.m_2.a;
                // The deferred is given the unit value whatever the cause; case 12 does the same
                // for the signal held by its D1_2 holder.
                deferred.U(unit);
                return unit;
            case 12:
                z0_2 holder = (z0_2) this.captured;
                Throwable holderCause = (Throwable) obj;
                o0_2 signal = ((D1_2) holder).b;
                N5.m_2 done = N5.m_2.a;
                signal.U(done);
                return done;
            default:
                A1_2 controller = (A1_2) this.captured;
                y.c_2 activeCamera = (y.c_2) obj;
                c6.h_2.e("activeCamera", activeCamera);
                w_2 queue = controller.e;
                B1_2 update = new B1_2(activeCamera);
                ((o6.h_2) queue.e_2).n(update);
                return N5.m_2.a;
        }
    }
}
