/*
 * Long arithmetic helpers: division rounded by a chosen RoundingMode, binary GCD of non-negative
 * values, and multiplication that clamps to Long.MAX_VALUE or Long.MIN_VALUE instead of wrapping.
 * The methods share no state, and argument checks go through MathChecks.
 */
package signal.store;

import java.math.RoundingMode;

public abstract class LongMath {
  public static long divideRounding(long dividend, long divisor, RoundingMode roundingMode) {
    // Forces a NullPointerException for a null mode before any arithmetic.
    roundingMode.getClass();
    // Java division truncates toward zero, so this is already the DOWN result and the cases below
    // only add signum; a zero divisor throws ArithmeticException.
    long quotient = dividend / divisor;
    long remainder = dividend - (divisor * quotient);
    if (remainder == 0) {
      return quotient;
    }
    boolean exact = true;
    // 1 or -1, the sign of the exact quotient
    int signum = ((int) ((dividend ^ divisor) >> 63)) | 1;
    switch (roundingMode) {
      case UNNECESSARY:
        if (remainder != 0) {
          exact = false;
        }
        MathChecks.checkRoundingUnnecessary(exact);
        return quotient;
      case DOWN:
        return quotient;
      case FLOOR:
        if (signum < 0) {
          // -7 / 2 gives quotient -3 and remainder -1 with signum -1, so FLOOR returns -4.
          return quotient + signum;
        }
        return quotient;
      case UP:
        return quotient + signum;
      case CEILING:
        if (signum > 0) {
          return quotient + signum;
        }
        return quotient;
      case HALF_DOWN:
      case HALF_UP:
      case HALF_EVEN:
        long absRemainder = Math.abs(remainder);
        // Compares the remainder with half the divisor without doubling it, so it cannot overflow.
        // For 7 / 2: 1 - (2 - 1) = 0 is a tie, so HALF_UP gives 4, HALF_EVEN gives 4 because 3 is
        // odd, and HALF_DOWN keeps 3.
        long comparedToHalf = absRemainder - (Math.abs(divisor) - absRemainder);
        if (comparedToHalf != 0) {
          if (comparedToHalf > 0) {
            quotient += signum;
          }
        } else if (roundingMode == RoundingMode.HALF_UP || (roundingMode == RoundingMode.HALF_EVEN && (1 & quotient) != 0)) {
          quotient += signum;
        }
        break;
      default:
        throw new AssertionError();
    }
    return quotient;
  }

  public static long gcd(long a, long b) {
    MathChecks.checkNonNegative("a", a);
    MathChecks.checkNonNegative("b", b);
    if (a == 0) {
      return b;
    }
    if (b == 0) {
      return a;
    }
    int aTrailingZeros = Long.numberOfTrailingZeros(a);
    long oddA = a >> aTrailingZeros;
    int bTrailingZeros = Long.numberOfTrailingZeros(b);
    long oddB = b >> bTrailingZeros;
    // binary GCD on the odd parts
    while (oddA != oddB) {
      long delta = oddA - oddB;
      // Equals delta when delta is negative and 0 otherwise.
      long minDeltaOrZero = delta & (delta >> 63);
      // oddA becomes |delta| and oddB the smaller value; the difference of two odd numbers is
      // even, so the shift below removes at least one zero bit.
      oddA = (delta - minDeltaOrZero) - minDeltaOrZero;
      oddB += minDeltaOrZero;
      oddA >>= Long.numberOfTrailingZeros(oddA);
    }
    // Restores the shared power of two: gcd(12, 18) reduces 3 and 9 to 3, then shifts left by
    // min(2, 1) to give 6.
    return oddA << Math.min(aTrailingZeros, bTrailingZeros);
  }

  public static long saturatedMultiply(long a, long b) {
    int leadingZeros = Long.numberOfLeadingZeros(a) + Long.numberOfLeadingZeros(~a) + Long.numberOfLeadingZeros(b) + Long.numberOfLeadingZeros(~b);
    // A total above 65 guarantees the product fits in 64 bits.
    if (leadingZeros > 65) {
      return a * b;
    }
    // Long.MAX_VALUE when the signs match, Long.MIN_VALUE otherwise
    long limit = ((a ^ b) >>> 63) + Long.MAX_VALUE;
    // A total below 64, or MIN_VALUE times a negative, surely overflows; other cases are checked
    // by dividing back.
    if (!(leadingZeros < 64 | (b == Long.MIN_VALUE & a < 0))) {
      long product = a * b;
      if (a == 0 || product / a == b) {
        return product;
      }
    }
    return limit;
  }
}
