/*
 * Holds two strings, either possibly null, and compares pairs by the values of both, so a pair can
 * serve as a map or set key.
 */
package profileinstaller;

import java.util.Objects;

public final class StringPair {
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof StringPair) {
            StringPair pair = (StringPair) other;
            // Objects.equals treats two nulls as equal, and Objects.hash in hashCode hashes the
            // same fields, so equal pairs always hash alike.
            return Objects.equals(pair.first, this.first) && Objects.equals(pair.second, this.second);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.first, this.second);
    }
}
