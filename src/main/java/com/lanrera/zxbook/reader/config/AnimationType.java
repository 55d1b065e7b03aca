package com.lanrera.zxbook.reader.config;

/**
 * How a page turn is animated.
 */
public enum AnimationType {
    NONE, SLIDE, SIMULATION, UPDOWN
}
