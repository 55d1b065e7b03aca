// Stand-in for the speech plugin's player. It speaks nothing: each sentence handed to speak() is reported
// started at once and finished after a short while (held while paused, dropped on stop), on its own thread.
// The text last handed to it is kept, as a listener would have heard it.
package com.meizu.media.ebook.baidutts;

import android.os.Handler;
import android.os.HandlerThread;

import com.meizu.media.ebook.ebooklibrary.IReadStateListener;
import com.meizu.media.ebook.ebooklibrary.IReaderPlayerControl;
import com.meizu.media.ebook.ebooklibrary.SpeechData;

public class ReaderPlayControlProxy implements IReaderPlayerControl {
    private static final long SENTENCE_MILLIS = 300;
    private final Handler handler;
    private volatile SpeechData speaking;
    private volatile boolean paused;
    public static volatile String spoken;

    public ReaderPlayControlProxy() {
        HandlerThread thread = new HandlerThread("speech");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public boolean speak(final SpeechData data) {
        spoken = data.mData;
        handler.post(() -> {
            speaking = data;
            IReadStateListener listener = ReaderMangerProxy.listener;
            if (listener != null) {
                listener.onStartReading(data.mUtteraceId);
            }
            if (!paused) {
                handler.postDelayed(this::finish, SENTENCE_MILLIS);
            }
        });
        return true;
    }

    private void finish() {
        SpeechData data = speaking;
        speaking = null;
        IReadStateListener listener = ReaderMangerProxy.listener;
        if (data != null && listener != null) {
            listener.onReadFinished(data.mUtteraceId);
        }
    }

    @Override
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        speaking = null;
        paused = false;
    }

    @Override
    public void pause() {
        paused = true;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void resume() {
        paused = false;
        if (speaking != null) {
            handler.postDelayed(this::finish, SENTENCE_MILLIS);
        }
    }

    @Override
    public float getReadProgress() {
        return 0;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isPlaying() {
        return speaking != null && !paused;
    }

    @Override
    public boolean setVolume(float volume) {
        return true;
    }
}
