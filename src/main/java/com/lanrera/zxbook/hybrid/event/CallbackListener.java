package com.lanrera.zxbook.hybrid.event;

/**
 * Told of the result of a task a web page started (ad task, reward video, website callback).
 */
public interface CallbackListener {
    void onEvent(int type, String key, Object result);
}
