package util;

/** The hashing step of the notification holders' generated hashCode methods. */
public final class HashUtil {
    /** Adds the string's hash, then multiplies by the factor: combine(n, 31, s) is (n + s.hashCode()) * 31. */
    public static int combine(int acc, int multiplier, String s) {
        return (acc + s.hashCode()) * multiplier;
    }
}
