package com.elnovex.util;

/**
 * Array sizes that leave room to grow: the need rounded up so that the array fills an allocation
 * of a power of two bytes (less the 12-byte array header).
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static int idealCharArraySize(int need) {
        return idealByteArraySize(need * 2) / 2;
    }

    public static int idealIntArraySize(int need) {
        return idealByteArraySize(need * 4) / 4;
    }

    private static int idealByteArraySize(int need) {
        for (int i = 4; i < 32; i++) {
            if (need <= (1 << i) - 12) {
                return (1 << i) - 12;
            }
        }
        return need;
    }
}
