/*
 * Acts as a one-argument callback whose behavior is chosen by the integer given to the
 * constructor, so one class serves many unrelated call sites. The kind is fixed at construction
 * and b dispatches on it. Kind 0 renders values, and arrays recursively, as text. Kinds 2 to 6
 * report a flagged failure under a fixed label. Kind 7 reads a PreKeyRecord from the text after a
 * colon. The remaining kinds return constants, a field or a filtered value. No state is kept
 * between calls, so one instance can be reused.
 */
package camera.pipeline;

import E.W0_2;

import E3.J_2;
import E3.g7;

import E5.I0_2;
import E5.z0_2;

import android.util.Log;

import java.util.List;
import java.util.Objects;

import org.signal.libsignal.protocol.state.PreKeyRecord;

import x.I_2;
import x.m0_2;

public final class MultiCallback implements b6.l_2 {
    // Selects which callback body this instance runs.
    public final int kind;

    public MultiCallback(int i) {
        this.kind = i;
    }

    /**
     * The second argument is not stored, so this overload builds the same instance as
     * MultiCallback(int).
     */
    public MultiCallback(int i, Object ignored) {
        this.kind = i;
    }

    /**
     * Any kind above 17 reaches the default branch, which accepts only an N5.m_2 argument and
     * returns TRUE.
     */
    @Override
    public final Object b(Object obj) {
        switch (this.kind) {
            case 0:
                if (obj instanceof Object[]) {
                    Object[] array = (Object[]) obj;
                    // A fresh kind-0 instance is passed as the element renderer, so nested arrays
                    // come back through this same branch: {1, {2, 3}} renders as "[1, [2, 3]]".
                    MultiCallback multiCallback = new MultiCallback(0);
                    c6.h_2.e("<this>", array);
                    StringBuilder sb = new StringBuilder();
                    sb.append("[");
                    int i = 0;
                    for (Object obj2 : array) {
                        i++;
                        // The counter puts ", " before every element except the first; an empty
                        // array gives "[]".
                        if (i > 1) {
                            sb.append(", ");
                        }
                        g7.a(sb, obj2, multiCallback);
                    }
                    sb.append("]");
                    return sb.toString();
                }
                return String.valueOf(obj);
            case 1:
                c6.h_2.e("it", (List) obj);
                return N5.m_2.a;
            case 2:
                I0_2 analyzeResult = (I0_2) obj;
                // The error is reported only when the d flag is set. requireNonNull makes a
                // flagged result that has no throwable fail at once instead of reporting null.
                if (analyzeResult.d) {
                    Throwable analyzeError = analyzeResult.c;
                    Objects.requireNonNull(analyzeError);
                    // The string is the label under which the failure is reported; cases 3 to 6
                    // repeat this pattern with their own labels.
                    z0_2.a("Analyzer.analyze", analyzeError);
                }
                return null;
            case 3:
                I0_2 orientationResult = (I0_2) obj;
                if (orientationResult.d) {
                    Throwable orientationError = orientationResult.c;
                    Objects.requireNonNull(orientationError);
                    z0_2.a("DeviceOrientationManager.onDeviceOrientationChanged", orientationError);
                }
                return null;
            case 4:
                I0_2 observerResult = (I0_2) obj;
                if (observerResult.d) {
                    Throwable observerError = observerResult.c;
                    Objects.requireNonNull(observerError);
                    z0_2.a("Observer.onChanged", observerError);
                }
                return null;
            case 5:
                I0_2 cameraErrorResult = (I0_2) obj;
                if (cameraErrorResult.d) {
                    Throwable cameraError = cameraErrorResult.c;
                    Objects.requireNonNull(cameraError);
                    z0_2.a("SystemServicesManager.onCameraError", cameraError);
                }
                return null;
            case 6:
                I0_2 recordEventResult = (I0_2) obj;
                if (recordEventResult.d) {
                    Throwable recordEventError = recordEventResult.c;
                    Objects.requireNonNull(recordEventError);
                    z0_2.a("VideoRecordEventListener.onEvent", recordEventError);
                }
                return null;
            case 7:
                String str = (String) obj;
                c6.h_2.e("line", str);
                PreKeyRecord record = null;
                // The line is split at its first colon. For "12:abc" the separator is 2 and the
                // record is read from "abc". A line with no colon (-1) or a leading colon (0)
                // yields null. The upper check against k6.i_2.f(str) must also pass.
                int separator = str.indexOf(':', 0);
                if (separator > 0 && separator < k6.i_2.f(str)) {
                    String substring = str.substring(separator + 1);
                    c6.h_2.d("substring(...)", substring);
                    // Only the text after the colon is decoded and the part before it is dropped,
                    // which fits the id + ":" + ... lines built by ContinuationAction kind 3.
                    record = (PreKeyRecord) B.B_2.O(substring, L2.l_2.v);
                }
                return record;
            case 8:
                W0_2 item = (W0_2) obj;
                c6.h_2.e("it", item);
                return item.i;
            case 9:
                Void ignoredVoid = (Void) obj;
                return a0.h_2.b;
            case 10:
                c6.h_2.e("it", obj);
                // The argument is only checked and is otherwise unused; the result is the value
                // from f6.d_2.n.c() plus 65536.
                return f6.d_2.n.c() + 65536;
            case 11:
                // Returns a boxed Boolean that is true only for null input.
                return obj == null;
            case 12:
                R5.g element = (R5.g) obj;
                // Works as a type filter: any element that is not an m6.w_2 maps to null.
                if (element instanceof m6.w_2) {
                    return (m6.w_2) element;
                }
                return null;
            case 13:
                m0_2 ignoredState = (m0_2) obj;
                return null;
            case 14:
                c6.h_2.e("<unused var>", (I_2) obj);
                return Boolean.TRUE;
            case 15:
                Throwable torchError = (Throwable) obj;
                // The throwable is ignored. This branch only logs, and only when J_2.e("CXCP")
                // returns true; case 16 follows the same pattern.
                if (J_2.e("CXCP")) {
                    Log.d("CXCP", "setTorchIfRequired: torch control completed");
                }
                return N5.m_2.a;
            case 16:
                Throwable flashError = (Throwable) obj;
                if (J_2.e("CXCP")) {
                    Log.d("CXCP", "setExternalFlashAeModeAsync: state3AControl.updateSignal completed");
                }
                return N5.m_2.a;
            case 17:
                c6.h_2.e("it", (m0_2) obj);
                return N5.m_2.a;
            default:
                c6.h_2.e("<unused var>", (N5.m_2) obj);
                return Boolean.TRUE;
        }
    }
}
