package com.lanrera.zxbook.reader.config;

/**
 * The voice of reading aloud, as a pitch for the speech engine.
 */
public enum SpeechTone {
    NORMAL_FEMALE(1.0f), SOFT_FEMALE(1.2f), NORMAL_MALE(0.8f), DEEP_MALE(0.6f);

    private final float pitch;

    SpeechTone(float pitch) {
        this.pitch = pitch;
    }

    public float getPitch() {
        return pitch;
    }
}
