/*
 * Formats camera2 metadata maps as readable text, and starts coroutines undispatched.
 * appendMetadata writes a title line, then one line per entry: the key's name, the value, and a
 * newline. Lines are sorted by name with KeyComparator kind 0, and array values are rendered the
 * same way as MultiCallback kind 0.
 */
package camera.pipeline;

import A.k_2;

import E3.g7;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;

public abstract class MetadataDumper {
    public static void appendMetadata(StringBuilder sb, String str, Map map) {
        String name;
        // An empty map produces a single "title: (None)" line and no body.
        if (map.isEmpty()) {
            sb.append(str.concat(": (None)\n"));
            return;
        }
        sb.append(str.concat("\n"));
        ArrayList arrayList = new ArrayList(map.size());
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            Object key = entry.getKey();
            // Camera2 key classes are printed by their getName; any other key type falls back to
            // String.valueOf.
            if (key instanceof CameraCharacteristics.Key) {
                name = ((CameraCharacteristics.Key) key).getName();
                c6.h_2.d("getName(...)", name);
            } else if (key instanceof CaptureRequest.Key) {
                name = ((CaptureRequest.Key) key).getName();
                c6.h_2.d("getName(...)", name);
            } else if (key instanceof CaptureResult.Key) {
                name = ((CaptureResult.Key) key).getName();
                c6.h_2.d("getName(...)", name);
            } else {
                name = String.valueOf(key);
            }
            Object value = entry.getValue();
            String text;
            // Arrays are expanded element by element because String.valueOf on an array prints
            // only its type and hash.
            if (value instanceof Object[]) {
                Object[] array = (Object[]) value;
                MultiCallback multiCallback = new MultiCallback(0);
                c6.h_2.e("<this>", array);
                StringBuilder sb2 = new StringBuilder();
                sb2.append("[");
                int i = 0;
                for (Object element : array) {
                    i++;
                    if (i > 1) {
                        sb2.append(", ");
                    }
                    g7.a(sb2, element, multiCallback);
                }
                sb2.append("]");
                text = sb2.toString();
            } else {
                text = String.valueOf(value);
            }
            arrayList.add(new Pair(name, text));
        }
        // Sorting happens after every pair is built, so the output order does not depend on the
        // map's iteration order. Each line is two spaces, the name passed through k6.i_2.j with
        // width 50, a space, the value and a newline.
        for (Pair pair : (List<Pair>) O5.k_2.z(arrayList, new KeyComparator(0))) {
            sb.append("  " + k6.i_2.j(50, (String) pair.getFirst()) + " " + ((String) pair.getSecond()) + "\n");
        }
    }

    public static final void launchUndispatched(L4.c_2 source, r6.d_2 scope, b6.p_2 block) {
        c6.h_2.e("<this>", source);
        c6.h_2.e("scope", scope);
        // UNDISPATCHED runs the k_2 block on the calling thread up to its first suspension before
        // the scope's dispatcher takes over.
        m6.C_2.s(scope, m6.B_2.UNDISPATCHED, new k_2(source, block, null), 1);
    }
}
