package com.lanrera.zxbook.reader.tts;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ThreadUtil;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.reader.config.SpeechTone;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.Chapter;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads pages aloud with the system speech engine, one page per utterance, from the page it is
 * given to its chapter's end. When a page is done the reader is moved on
 * (callback.syncFromTTSToReader) and the chapter's next page is read; at the chapter's end the
 * reader's chapter switch plays the next chapter. When speech stops before its end the listeners
 * hear onTtsInterrupt.
 */
public class TtsManager {
    /** Told when reading aloud was stopped before the page was done, and when a page is done. */
    public interface TtsListener {
        void onTtsInterrupt();

        void syncFromTTSToReader();
    }

    private static final TtsManager INSTANCE = new TtsManager();
    private final List<TtsListener> listeners = new CopyOnWriteArrayList<>();
    private TextToSpeech tts;
    private TtsListener callback;
    private boolean speaking;
    private boolean paused;
    private String text;
    private BookModel book;
    private Chapter chapter;
    private int pageIndex;
    private float pitch = 1.0f;
    private float rate = 1.0f;

    public static TtsManager getInstance() {
        return INSTANCE;
    }

    public void setCallback(TtsListener callback) {
        this.callback = callback;
    }

    public void addListener(TtsListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TtsListener listener) {
        listeners.remove(listener);
    }

    public void setTone(SpeechTone tone) {
        pitch = tone.getPitch();
        if (tts != null) {
            tts.setPitch(pitch);
        }
    }

    /** Speed as set in the reader settings: 50 is normal speech. */
    public void setSpeed(int speed) {
        rate = Math.max(10, speed) / 50f;
        if (tts != null) {
            tts.setSpeechRate(rate);
        }
    }

    public boolean isSpeaking() {
        return speaking;
    }

    /**
     * Reads the text of a chapter aloud from a page of it on.
     */
    public void play(BookModel book, Chapter chapter, int pageIndex) {
        this.book = book;
        this.chapter = chapter;
        this.pageIndex = pageIndex;
        String text = book.getPageText(chapter.getPositionAt(pageIndex));
        if (tts == null) {
            tts = new TextToSpeech(AppUtils.getContext(), status -> {
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(Locale.CHINA);
                    speak(text);
                } else {
                    Logger.e("TtsManager", "no speech engine: " + status);
                    interrupted();
                }
            });
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    // on the engine's thread; the reader turns its page on the main thread
                    ThreadUtil.runOnUi(() -> pageDone());
                }

                @Override
                public void onError(String utteranceId) {
                    ThreadUtil.runOnUi(() -> interrupted());
                }
            });
        } else {
            speak(text);
        }
    }

    private void pageDone() {
        if (!speaking) {
            return; // paused or stopped meanwhile
        }
        speaking = false;
        if (callback != null) {
            callback.syncFromTTSToReader();
        }
        if (pageIndex + 1 < chapter.getPages().size()) {
            pageIndex++;
            speak(book.getPageText(chapter.getPositionAt(pageIndex)));
        }
    }

    private void speak(String text) {
        this.text = text;
        tts.setPitch(pitch);
        tts.setSpeechRate(rate);
        speaking = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "page") == TextToSpeech.SUCCESS;
    }

    private void interrupted() {
        speaking = false;
        for (TtsListener listener : listeners) {
            listener.onTtsInterrupt();
        }
    }

    /** Stops reading aloud for a while (the reader's menu is open), without an interrupt. */
    public void pause() {
        if (tts != null && speaking) {
            paused = true;
            speaking = false;
            tts.stop();
        }
    }

    /** Reads the page that was paused again, from its start. */
    public void resume() {
        if (paused) {
            paused = false;
            speak(text);
        }
    }

    public void stop() {
        boolean wasPaused = paused;
        paused = false;
        if (tts != null && (speaking || wasPaused)) {
            tts.stop();
            interrupted();
        }
    }
}
