// Stand-in for the text-engine core (not served): array growth helpers.
package org.geometerplus.zlibrary.core.util;

public final class ZLArrayUtils {
    private ZLArrayUtils() {
    }

    public static int[] createCopy(int[] array, int dataSize, int newLength) {
        int[] copy = new int[newLength];
        if (array != null) {
            System.arraycopy(array, 0, copy, 0, Math.min(dataSize, newLength));
        }
        return copy;
    }

    public static byte[] createCopy(byte[] array, int dataSize, int newLength) {
        byte[] copy = new byte[newLength];
        if (array != null) {
            System.arraycopy(array, 0, copy, 0, Math.min(dataSize, newLength));
        }
        return copy;
    }

    public static char[] createCopy(char[] array, int dataSize, int newLength) {
        char[] copy = new char[newLength];
        if (array != null) {
            System.arraycopy(array, 0, copy, 0, Math.min(dataSize, newLength));
        }
        return copy;
    }
}
