/*
 * Orders pairs or map entries by key. Kind 0 compares the String first components of kotlin Pairs
 * with compareValues, and any other kind compares Map.Entry keys by their natural order. MetadataDumper
 * uses kind 0 to sort its lines by name.
 */
package camera.pipeline;

import java.util.Comparator;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

public final class KeyComparator implements Comparator {
    public final int kind;

    public KeyComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 0:
                return ComparisonsKt.compareValues((String) ((Pair) first).getFirst(), (String) ((Pair) second).getFirst());
            default:
                Comparable key = (Comparable) ((Map.Entry) first).getKey();
                Comparable otherKey = (Comparable) ((Map.Entry) second).getKey();
                // A null key throws NullPointerException here instead of being sorted first or
                // last.
                Objects.requireNonNull(key);
                Objects.requireNonNull(otherKey);
                return key.compareTo(otherKey);
        }
    }
}
