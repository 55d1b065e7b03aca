/*
 * Gives wall-clock time in milliseconds since the epoch. All four methods return
 * System.currentTimeMillis, so values jump if the device clock is changed.
 */
package com.lanrera.zxbook.utils;

/**
 * Wall-clock time in milliseconds.
 */
public class TimeUtils {
    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return now();
    }

    public static long getCurrentTime() {
        return now();
    }

    public static long currentTime() {
        return now();
    }
}
