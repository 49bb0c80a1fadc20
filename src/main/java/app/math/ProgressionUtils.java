/*
 * Computes the last element of an arithmetic progression running from start towards end with a
 * nonzero step, in long and int versions. The sign of the step picks the direction.
 * differenceModulo, built on a non-negative remainder, finds how far end lies past the last step
 * from start, and that distance is removed from end. A zero step throws IllegalArgumentException.
 */
package app.math;

public abstract class ProgressionUtils {
    // Last value reached from start towards end with the given step
    public static final long lastInProgression(long start, long end, long step) {
        if (step > 0) {
            if (start < end) {
                // Example: start 1, end 10, step 4 gives mod(10,4)=2 and mod(1,4)=1, a difference
                // of 1, so the result is 9 (from 1, 5, 9).
                return end - differenceModulo(end, start, step);
            }
            // When the range holds at most start itself, end is returned unchanged.
            return end;
        } else if (step < 0) {
            if (start > end) {
                // Example: start 10, end 1, step -4 gives differenceModulo(10, 1, 4)=1, so the
                // result is 2 (from 10, 6, 2).
                return end + differenceModulo(start, end, -step);
            }
            return end;
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }
    }

    public static final int lastInProgression(int start, int end, int step) {
        if (step > 0) {
            if (start < end) {
                return end - differenceModulo(end, start, step);
            }
            return end;
        } else if (step < 0) {
            if (start > end) {
                return end + differenceModulo(start, end, -step);
            }
            return end;
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }
    }

    private static final long differenceModulo(long first, long second, long modulus) {
        // Reducing both operands first keeps the subtraction within (-modulus, modulus), so it
        // cannot overflow even near the type's limits.
        return mod(mod(first, modulus) - mod(second, modulus), modulus);
    }

    private static final int differenceModulo(int first, int second, int modulus) {
        return mod(mod(first, modulus) - mod(second, modulus), modulus);
    }

    // Non-negative remainder
    private static final long mod(long value, long modulus) {
        long remainder = value % modulus;
        // Java's % keeps the sign of the dividend: mod(-3, 4) turns -3 into -3 + 4 = 1.
        return remainder >= 0 ? remainder : remainder + modulus;
    }

    private static final int mod(int value, int modulus) {
        int remainder = value % modulus;
        return remainder >= 0 ? remainder : remainder + modulus;
    }
}
