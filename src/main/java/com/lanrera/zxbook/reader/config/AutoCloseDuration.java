package com.lanrera.zxbook.reader.config;

/**
 * How long the screen stays on while reading (ReadingConfig.getAutoCloseMillis).
 */
public enum AutoCloseDuration {
    FIVE, TEN, FIFTEEN, THIRTY, HOUR, ALWAYS
}
