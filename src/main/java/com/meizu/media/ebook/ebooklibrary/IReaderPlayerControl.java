/*
 * Playback contract: speak one SpeechData, stop, pause or resume it, query progress and state, and
 * set the volume.
 */
package com.meizu.media.ebook.ebooklibrary;

public interface IReaderPlayerControl {
    public boolean speak(SpeechData data);
    public void stop();
    public void pause();
    public void resume();
    public float getReadProgress();
    public boolean isPaused();
    public boolean isPlaying();
    public boolean setVolume(float volume);
}
