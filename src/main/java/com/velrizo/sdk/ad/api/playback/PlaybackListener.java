/*
 * Adds video playback hooks to the result callback: play, queued data, completion, pause, resume,
 * mute and unmute.
 */
package com.velrizo.sdk.ad.api.playback;

import com.velrizo.sdk.ad.api.AdCallback;

import java.util.List;

public interface PlaybackListener extends AdCallback {

    void onPlay();

    void onQueue(List<Object> data);

    void onComplete();

    void onPause();

    void onResume();

    void onMute();

    void onUnmute();
}
