/*
 * Returns init times the sum of mul2 and the float's hash; init 3, mul2 2 and mul1 0f give 3 × (2
 * + 0) = 6.
 */
package org.normebex.messenger;

public final class HashUtils {
    public static int combineHash(float mul1, int mul2, int init) {
        return init * (mul2 + Float.hashCode(mul1));
    }
}
