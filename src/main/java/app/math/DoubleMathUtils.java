/*
 * Static helpers that test and measure doubles through their bit patterns. getSignificand rebuilds
 * the full significand, which isMathematicalInteger and isPowerOfTwo inspect. log2 combines
 * Math.getExponent with isPowerOfTwo to round its result. NaN and infinities are rejected before
 * any bit work.
 */
package app.math;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Doubles;

import java.math.RoundingMode;

/**
 * Exponent and significand checks on doubles, read from the raw bits.
 */
public abstract class DoubleMathUtils {

    public static final int ZERO;

    static {
        ZERO = 0;
        Math.log(2.0);
    }

    /**
     * A value is an integer when no significand bit sits below the binary point. For 6.0 = 1.5 ×
     * 2^2, 51 trailing zeros give 52 − 51 = 1 ≤ 2, so true. For 2.5 = 1.25 × 2^1, 50 zeros give 2
     * > 1, so false. Zero needs its own test because 0 has 64 trailing zeros.
     */
    public static boolean isMathematicalInteger(double x) {
        return Doubles.isFinite(x)
                && (x == 0.0 ||
                    52 - Long.numberOfTrailingZeros(getSignificand(x)) <= Math.getExponent(x));
    }

    public static boolean isPowerOfTwo(double x) {
        if (x > 0.0 && Doubles.isFinite(x)) {
            long significand = getSignificand(x);
            // One set bit means a power of two. For 8.0 the significand is just the implicit bit,
            // so true; 6.0 has two bits, so false. The smallest subnormal also passes.
            return (significand & (significand - 1)) == 0;
        }
        return false;
    }

    public static int log2(double x) {
        Preconditions.checkArgument(x > 0.0 && Doubles.isFinite(x),
                "x must be positive and finite");
        int exponent = Math.getExponent(x);
        // Math.getExponent returns MIN_EXPONENT − 1 for subnormals. Scaling by 2^52 is exact, and
        // subtracting 52 undoes it: 2^−1074 becomes log2(2^−1022) − 52 = −1074.
        if (Math.getExponent(x) < Double.MIN_EXPONENT) {
            // Subnormal input: scale into the normal range first
            return log2(x * 0x1.0p52) - 52;
        }
        // With the mode fixed at CEILING, the result is the smallest k with 2^k ≥ x: 5.0 (exponent
        // 2, not a power of two) gives 3, and 4.0 gives 2.
        switch (RoundingMode.CEILING) {
            case UNNECESSARY:
                if (!isPowerOfTwo(x)) throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
                return exponent;
            case FLOOR:
                return exponent;
            case CEILING:
                return isPowerOfTwo(x) ? exponent : exponent + 1;
            case DOWN:
                return ((exponent < 0) & !isPowerOfTwo(x)) ? exponent + 1 : exponent;
            case UP:
                return ((exponent >= 0) & !isPowerOfTwo(x)) ? exponent + 1 : exponent;
            case HALF_DOWN:
            case HALF_UP:
            case HALF_EVEN:
                // Significand scaled into [1, 2)
                double xScaled = Double.longBitsToDouble(Double.doubleToRawLongBits(x)
                        & 0xfffffffffffffL | 0x3ff0000000000000L);
                return (xScaled * xScaled > 2.0) ? exponent + 1 : exponent;
            default:
                throw new AssertionError();
        }
    }

    // The 52 stored fraction bits, with the implicit leading bit for normal values.
    private static long getSignificand(double d) {
        long bits = Double.doubleToRawLongBits(d) & 0xfffffffffffffL;
        // Subnormals have no implicit bit and report exponent −1023, one below normal. Shifting
        // left by one keeps value = significand × 2^(exponent − 52) true for them as well.
        return Math.getExponent(d) == Double.MIN_EXPONENT - 1 ? bits << 1 : bits | (1L << 52);
    }
}
