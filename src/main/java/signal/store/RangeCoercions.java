/*
 * Clamps numbers into closed ranges, failing fast when the range is empty, and builds an
 * exclusive-end integer interval.
 */
package signal.store;

import kotlin.ranges.IntRange;

public abstract class RangeCoercions {
  /**
   * The upper bound is fixed at 1.0: value 1.5 with minimum 0.0 returns 1.0, and a minimum above
   * 1.0 throws. A NaN value fails both comparisons and is returned as NaN.
   */
  public static double coerceInDoubleRange(double value, double minimum) {
    if (minimum > 1.0d) {
      throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum 1.0 is less than minimum " + minimum + '.');
    }
    if (value < minimum) {
      return minimum;
    }
    return value > 1.0d ? 1.0d : value;
  }

  public static float coerceInFloatRange(float value, float minimum, float maximum) {
    if (minimum > maximum) {
      throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.');
    }
    // A NaN value passes both checks and comes back unchanged.
    if (value < minimum) {
      return minimum;
    }
    return value > maximum ? maximum : value;
  }

  public static int coerceInIntRange(int value, int minimum, int maximum) {
    if (minimum > maximum) {
      throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.');
    }
    if (value < minimum) {
      return minimum;
    }
    return value > maximum ? maximum : value;
  }

  public static IntRange untilRange(int start, int endExclusive) {
    // At Integer.MIN_VALUE, endExclusive - 1 would wrap around, so EMPTY is returned; otherwise
    // untilRange(0, 5) gives 0..4 with step 1.
    return endExclusive <= Integer.MIN_VALUE ? IntRange.Companion.getEMPTY() : new IntRange(start, endExclusive - 1);
  }
}
