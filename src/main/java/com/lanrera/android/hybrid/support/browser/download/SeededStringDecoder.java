package com.lanrera.android.hybrid.support.browser.download;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * Decodes a string from a sequence of numbers.
 * The first number seeds the random number generator.
 * Each following number is XORed with the next random
 * number and written as 8 little-endian bytes. The bytes
 * are decoded as UTF-8; the first zero character
 * terminates the string.
 */
public final class SeededStringDecoder {
    private static final String charsetName = charsetName();
    private static final String charsetName() {
        return (new String(new char[]{
            (char)'U', (char)'T', (char)'F', (char)'8'
        }));
    }

    private final String value;

    private static final void writeLongBytes(long value, byte[] data, int offset) {
        final int limit = Math.min(data.length, offset + 8);
        for (int i = offset; i < limit; ++i) {
            data[i] = (byte)value;
            value = value >> 8;
        }
    }

    /**
     * Decodes a string from a given sequence of numbers.
     *
     * @param seeds The "random" numbers used to generate the string
     */
    public SeededStringDecoder(final long[] seeds) {
        final int length = (seeds.length - 1) * 8;
        final byte[] data = new byte[length];

        final long initSeed = seeds[0];
        final Random rnd = new Random(initSeed);

        for (int i = 1; i < seeds.length; ++i) {
            final long seed = seeds[i] ^ rnd.nextLong();
            writeLongBytes(seed, data, (i - 1) * 8);
        }

        String value;
        try {
            value = new String(data, charsetName);
        }
        catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }

        final int zeroIndex = value.indexOf(0);
        if (zeroIndex != -1) value = value.substring(0, zeroIndex);
        this.value = value;
    }

    /**
     * Returns the decoded string.
     *
     * @return The output string
     */
    @Override
    public String toString() {
        return value;
    }
}
