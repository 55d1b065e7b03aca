/*
 * Reads a book aloud one sentence at a time. fetchNextWord asks SpeechDataRepository for the
 * sentence after currentWord on an io thread and receives it on the main thread. It posts an
 * OnSpeechEvent and hands the sentence's SpeechData to the IReaderPlayerControl. When the engine
 * reports the sentence finished, the next one is fetched if the player is playing; otherwise
 * restartPending makes the next play() fetch it. mState, speakOnPlay and restartPending tie the
 * play, pause, stop and setting paths together, and EventBus carries state changes to listeners.
 * setReaderManager and setReaderPlayer must be called before the other methods, and prepareAsync
 * initializes the engine on a private looper thread.
 */
package com.meizu.media.ebook.tts;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.data.tts.SpeechDataRepository;
import com.meizu.media.ebook.data.tts.SpeechWord;
import com.meizu.media.ebook.ebooklibrary.IReadStateListener;
import com.meizu.media.ebook.ebooklibrary.IReaderManager;
import com.meizu.media.ebook.ebooklibrary.IReaderPlayerControl;
import com.meizu.media.ebook.ebooklibrary.SpeechData;
import com.meizu.media.ebook.util.LogUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the reader manager by initEngine, so engine callbacks land in the overrides
 * below.
 */
public class TtsPlayer implements IReadStateListener {
    private static final String TAG = TtsPlayer.class.getSimpleName();

    private IReaderPlayerControl playerControl;
    private JSONObject config = null;
    private Context context;
    private int speed;
    private int speechModel;

    /**
     * Incremented per SpeechData accepted by speak and decremented in onReadFinished, so it tracks
     * sentences handed to the engine and not yet finished.
     */
    protected volatile int mSpeechDataCountInTtsEngine;
    SpeechWord currentWord;
    private SpeechDataRepository repository;
    private IReaderManager readerManager;

    private Queue<String> utteranceIds = new ConcurrentLinkedQueue<String>();
    /**
     * Entries are removed under a lock on this queue on each finish, together with the matching
     * speechDataById entry; reset clears both queues.
     */
    protected Queue<String> mSubmittedUtteranceIds = new ConcurrentLinkedQueue<String>();
    private Map<String, SpeechData> speechDataById = new HashMap<String, SpeechData>();

    // states: 1 pause, 2 play, 3 uninitialized, 4 stop
    protected volatile int mState = 3;

    /**
     * speak drops any SpeechData without a non-empty utterance id and non-empty text.
     */
    public static boolean isValid(SpeechData textStatus) {
        return textStatus != null && !TextUtils.isEmpty(textStatus.mUtteraceId)
                && !TextUtils.isEmpty(textStatus.mData);
    }

    private MediaPlayer.OnPreparedListener mOnPreparedListener;

    private Handler handler;
    private boolean preparing;
    private boolean restartPending;

    /**
     * -1 until the first sentence has been timed; getReadWordsPerMin then falls back to a table
     * keyed by speed.
     */
    private int readWordsPerMin = -1;
    /**
     * startTime is set when a sentence starts speaking, and pauseTime is set on the first pause;
     * play() uses both to leave paused time out of the measurement.
     */
    private long startTime = -1;
    private long pauseTime = -1;
    private int totalWordsRead = 0;

    /**
     * Posted on EventBus: STATE_PLAY from play(), STATE_PAUSE from pause(), STATE_EXIT when the
     * repository has no more sentences.
     */
    public static class TtsPlayerEvent {
        public static final int STATE_PLAY = 0;
        public static final int STATE_PAUSE = 1;
        public static final int STATE_STOP = 2;
        public static final int STATE_EXIT = 3;

        private int state;

        public TtsPlayerEvent(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    public static final void logInDebug(String msg) {
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * The listener is read again inside the lock on the instance seen first, and is called with
     * null because no MediaPlayer exists; from MessageHandler this runs on the looper thread.
     */
    public void dispatchOnPrepared() {
        if (mOnPreparedListener != null) {
            MediaPlayer.OnPreparedListener listener = mOnPreparedListener;
            synchronized (listener) {
                listener = mOnPreparedListener;
                if (listener != null) {
                    listener.onPrepared(null);
                }
            }
        }
    }

    /**
     * STATE_START is posted when a sentence is handed to the engine, STATE_FINISH when the engine
     * finishes it, and STATE_TURN_PAGE at the end of the repository's text or on the engine's
     * onTurnPage.
     */
    public static class OnSpeechEvent {
        public static final int STATE_START = 0;
        public static final int STATE_FINISH = 1;
        public static final int STATE_TURN_PAGE = 2;

        public SpeechWord speechData;
        public int state = -1;

        public OnSpeechEvent(SpeechWord speechData, int state) {
            this.speechData = speechData;
            this.state = state;
        }

        public boolean isStartState() {
            return state == STATE_START;
        }

        public boolean isFinishState() {
            return state == STATE_FINISH;
        }

        public boolean isTurnPage(){
            return state == STATE_TURN_PAGE;
        }
    }

    public static class SpeakEvent {
        public SpeechData data;

        public SpeakEvent(SpeechData data) {
            this.data = data;
        }
    }


    /**
     * Missing config keys leave speed and speechModel at 0. The HandlerThread started here runs
     * MessageHandler until quit() ends its looper.
     */
    public TtsPlayer(Context context, JSONObject config, SpeechDataRepository repository) {
        this.context = context;
        this.config = config;
        try {
            speed = config.getInt("speech_speed");
        } catch (JSONException e) {

        }

        try {
            speechModel = config.getInt("speech_model");
        } catch (JSONException e) {

        }
        this.repository = repository;
        HandlerThread thread = new HandlerThread("AbstractTtsManagerMessageLooper");
        thread.start();
        handler = new MessageHandler(thread.getLooper());
    }

    /**
     * Both keys are read in one try, so a missing speech_speed also leaves model at -1, while a
     * missing speech_model keeps the speed already read. Values of -1 are not pushed to the reader
     * manager. The cached speed and speechModel fields are not changed.
     */
    public void setConfig(JSONObject config){
        int speed = -1;
        int model = -1;
        int lastModel = this.speechModel;
        int lastSpeed = this.speed;
        if(config != null){
            try {
                speed = config.getInt("speech_speed");
                model = config.getInt("speech_model");

            } catch (JSONException e) {

            }
        }
        if(model != -1){
            readerManager.setSpeechModel(lastModel,model);
        }
        if(speed != -1){
            readerManager.setSpeed(speed);
        }
        this.config = config;
    }

    public void setReaderManager(IReaderManager readerManager) {
        this.readerManager = readerManager;
    }

    public void setReaderPlayer(IReaderPlayerControl c) {
        playerControl = c;
    }

    public void setDataId(String dataId) {
    }

    /**
     * Re-speaks the current sentence from its start, so a new speed or voice is heard immediately.
     */
    protected void onEngineResume() {
        if (currentWord != null) {
            EventBus.getDefault().post(new OnSpeechEvent(currentWord, OnSpeechEvent.STATE_START));
            speak(currentWord.genSpeechData());
            mState = 2;
        }
    }

    /**
     * Active between start() and release(). Each SpeakEvent initializes the reader manager if
     * needed and installs a listener whose finish callback releases the manager. It then speaks
     * the event's data.
     */
    private MainThreadEventListener<SpeakEvent> speakListener = new MainThreadEventListener<SpeakEvent>() {
        @Override
        public void onEventMainThread(SpeakEvent event) {
            if (!readerManager.isInited()) {
                readerManager.init(context, config);
            }

            readerManager.setReaderListener(new IReadStateListener() {
                @Override
                public void onStartReading(String utteranceId) {
                    Log.d("wtf", "start reading !!!");
                }

                @Override
                public void onReadFinished(String utteranceId) {
                    Log.d("wtf", " finish !!!");
                    readerManager.release();
                }

                @Override
                public void onReadError(String utteranceId, int errorCode) {
                    Log.d("wtf", " reading error !!! " + errorCode);
                }

                @Override
                public void onTurnPage() {

                }
            });

            speak(event.data);
        }
    };

    /**
     * play() runs right after the fetch is requested, without waiting for the sentence, so the
     * player is marked playing when the sentence is delivered.
     */
    public void start() {
        speakListener.startListening();
        fetchNextWord();
        play();
    }


    boolean fetching = false;

    /**
     * Fetches the sentence after currentWord. EOF posts a turn-page event without speaking. An
     * error pauses and sets restartPending, so the next play() fetches again from the same
     * currentWord. Completion clears currentWord, stops and posts STATE_EXIT.
     */
    private void fetchNextWord() {
        fetching = true;
        repository.getNextSpeechWord(currentWord).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SpeechWord>() {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {

            }

            @Override
            public void onNext(@NonNull SpeechWord speechWord) {
                handleSpeechWord(speechWord);
            }

            public void handleSpeechWord(@NonNull SpeechWord speechWord) {
                if (speechWord == SpeechWord.EOF) {
                    Log.d("wtf", "EOF hit need to get nxt chapter or some exception");
                    currentWord = SpeechWord.EOF;
                    EventBus.getDefault().post(new OnSpeechEvent(currentWord, OnSpeechEvent.STATE_TURN_PAGE));
                } else {
                    LogUtils.d("获取到断句:" + speechWord.getData());
                    currentWord = speechWord;
                    EventBus.getDefault().post(new OnSpeechEvent(currentWord, OnSpeechEvent.STATE_START));
                    // startTime marks when this sentence was handed over; updateReadingSpeed
                    // measures from it at finish.
                    startTime = System.currentTimeMillis();
                    speak(speechWord.genSpeechData());
                }
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                LogUtils.w("null error" +
                        throwable);
                // Nothing to speak: pause, and let play() fetch the sentence again.
                if (isPlaying()) {
                    pause();
                }
                restartPending = true;
            }

            @Override
            public void onComplete() {
                LogUtils.w("获取不到下一句");
                currentWord = null;
                stop();
                EventBus.getDefault().post(new TtsPlayerEvent(TtsPlayerEvent.STATE_EXIT));
            }
        });
    }


    public BookPosition getCurrentPosition() {
        return BookPosition.UNINIT;
    }

    /**
     * Clears currentWord, so the next fetch passes null to the repository, and stops the
     * SpeakEvent listener.
     */
    public void release() {
        currentWord = null;
        readerManager.release();
        speakListener.stopListening();
    }

    /**
     * Ends the looper thread. release() runs on every stop and the player is played again after
     * it, so this is called only when the service is destroyed.
     */
    public void quit() {
        handler.getLooper().quit();
    }

    /**
     * Unlike stop(), this also empties both utterance queues before stopping the player control.
     */
    public void reset() {
        utteranceIds.clear();
        mSubmittedUtteranceIds.clear();
        mState = 4;
        resetOnReadFinishFlag();
        playerControl.stop();
    }

    public int getSpeed() {
        return speed;
    }

    public int getSpeechModel() {
        return speechModel;
    }

    /**
     * Measurements taken at the old speed are discarded. config is updated so a later initEngine
     * pushes the new speed. A playing sentence is restarted now; otherwise speakOnPlay makes the
     * next play() re-speak it.
     */
    public void setSpeed(int speed) {
        readWordsPerMin = -1;
        startTime = -1;
        totalWordsRead = 0;
        this.speed = speed;
        try {
            config.put("speech_speed", speed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        readerManager.setSpeed(speed);
        if (isPlaying()) {
            onEngineResume();
        } else {
            speakOnPlay = true;
        }
    }

    /**
     * getSpeechModel still returns the old model here because the field is assigned last, so the
     * reader manager receives both old and new values.
     */
    public void setSpeechModel(int speechModel) {
        readerManager.setSpeechModel(getSpeechModel(), speechModel);
        try {
            config.put("speech_model", speechModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isPlaying()) {
            onEngineResume();
        } else {
            speakOnPlay = true;
        }
        this.speechModel = speechModel;
    }

    /**
     * Set when a setting changed while not playing; play() then re-speaks currentWord once and
     * clears it.
     */
    boolean speakOnPlay;

    /**
     * Runs on the HandlerThread from the constructor. MSG_INIT_ENGINE initializes the engine and,
     * if prepareAsync asked for it, queues MSG_DISPATCH_ON_PREPARED, which calls the listener and
     * clears preparing.
     */
    final class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_ENGINE:
                    initEngine();
                    if (preparing)
                        sendEmptyMessage(MSG_DISPATCH_ON_PREPARED);
                    break;
                case MSG_DISPATCH_ON_PREPARED:
                    dispatchOnPrepared();
                    preparing = false;
                    break;
            }
        }
    }

    public final void play() {
        if (speakOnPlay && currentWord != null) {
            speak(currentWord.genSpeechData());
        }
        speakOnPlay = false;
        // Time spent paused is not reading time.
        if (pauseTime != -1 && startTime != -1) {
            startTime += System.currentTimeMillis() - Math.max(pauseTime, startTime);
        }
        pauseTime = -1;
        playerControl.resume();
        mState = 2;
        EventBus.getDefault().post(new TtsPlayerEvent(TtsPlayerEvent.STATE_PLAY));
        // a sentence finished while not playing: continue with the next one
        if (restartPending) {
            restartPending = false;

            fetchNextWord();
        }
    }

    public final void pause() {
        playerControl.pause();
        // Only the first of repeated pauses is recorded, so the paused span runs from the earliest
        // one.
        if (pauseTime == -1) {
            pauseTime = System.currentTimeMillis();
        }
        mState = 1;
        EventBus.getDefault().post(new TtsPlayerEvent(TtsPlayerEvent.STATE_PAUSE));
    }

    /**
     * Clearing restartPending keeps a later play() from fetching a sentence left over from before
     * the stop.
     */
    public final void stop() {
        playerControl.stop();
        mState = 4;
        resetOnReadFinishFlag();
    }

    public final void resetOnReadFinishFlag() {
        restartPending = false;
    }

    /**
     * Returns false without touching the engine count for invalid data; otherwise the result is
     * the player control's.
     */
    public final boolean speak(SpeechData speechData) {
        if (isValid(speechData)) {
            mSpeechDataCountInTtsEngine++;
            return playerControl.speak(speechData);
        }
        return false;
    }

    private void decrementSpeechCount(String utteranceId) {
        mSpeechDataCountInTtsEngine--;
        if (mSpeechDataCountInTtsEngine <= 0) {
        }
    }

    public boolean isPlaying() {
        return mState == 2;
    }

    public boolean isPause() {
        return mState == 1;
    }

    public void setVolume(float volume) {
        if (playerControl != null) {
            playerControl.setVolume(volume);
            Log.d("wtf", "volume was set " + volume);
        }
    }

    @Override
    public void onStartReading(String utteranceId) {
    }

    /**
     * Clears the bookkeeping for the utterance, posts FINISH for currentWord and folds the
     * sentence into the reading speed. It then either fetches the next sentence or, when not
     * playing and the id is non-null, leaves restartPending for play().
     */
    @Override
    public void onReadFinished(String utteranceId) {
        TtsPlayer.logInDebug("dispatchOnSpeechFinish " + utteranceId);
        synchronized (mSubmittedUtteranceIds) {
            mSubmittedUtteranceIds.remove(utteranceId);
            speechDataById.remove(utteranceId);
        }

        EventBus.getDefault().post(new OnSpeechEvent(currentWord, OnSpeechEvent.STATE_FINISH));
        updateReadingSpeed();
        final boolean isPlaying = isPlaying();
        if (isPlaying) {
            fetchNextWord();
        } else {
            if (utteranceId != null) {
                restartPending = true;
            }

            TtsPlayer.logInDebug("Not Playing mState:" + mState);
        }
        decrementSpeechCount(utteranceId);
    }

    /**
     * Message codes handled by MessageHandler.
     */
    private static final int MSG_INIT_ENGINE = 3;

    private static final int MSG_DISPATCH_ON_PREPARED = 4;

    /**
     * Counts characters of the sentence as words. The first sample gives 20 characters in 4000 ms
     * as 60000*20/4000 = 300. Later samples are averaged with weight by length: with 300 over 20
     * read, 10 characters in 3000 ms gives (200*10 + 300*20)/30 = 266.
     */
    private void updateReadingSpeed() {
        if(currentWord != null) {
            if (startTime != -1) {
                long timeUsed = System.currentTimeMillis() - startTime;

                if (readWordsPerMin == -1) {
                    readWordsPerMin = (int) (60 * 1000 * currentWord.getData().length() / timeUsed);
                } else {
                    int wordCount = currentWord.getData().length();

                    readWordsPerMin = (int) ((wordCount * 60 * 1000 / timeUsed * wordCount + readWordsPerMin * totalWordsRead) / (wordCount + totalWordsRead));
                }

                totalWordsRead += currentWord.getData().length();
            }
            LogUtils.d("重设阅读速度为:" + readWordsPerMin + "/min");
        }
    }

    @Override
    public void onTurnPage() {
        EventBus.getDefault().post(new OnSpeechEvent(currentWord, OnSpeechEvent.STATE_TURN_PAGE));
    }

    /**
     * An error is handled like a finish, so playback moves on to the next sentence.
     */
    @Override
    public void onReadError(String utteranceId, int errorCode) {
        onReadFinished(utteranceId);
    }

    /**
     * The first call initializes the manager with config and registers this player as its
     * listener; later calls only push the current config.
     */
    private void initEngine() {
        if (!readerManager.isInited()) {
            readerManager.init(context, config);
            readerManager.setReaderListener(this);
        } else {
            readerManager.setConfigs(config);
        }
    }

    /**
     * Measured speed wins; otherwise the estimate comes from the speed setting.
     */
    public int getReadWordsPerMin()
    {
        return readWordsPerMin == -1 ? defaultReadWordsPerMin() : readWordsPerMin;
    }

    /**
     * Speeds pair up into five steps, for example speed 3 gives 185. Any speed outside 0 to 9
     * falls back to 250.
     */
    private int defaultReadWordsPerMin(){
        int readWordsPerMin = 250;
        switch (speed)
        {
            case 0:
            case 1:
                readWordsPerMin = 135;;
                break;
            case 2:
            case 3:
                readWordsPerMin = 185;
                break;
            case 4:
            case 5:
                readWordsPerMin = 250;
                break;
            case 6:
            case 7:
                readWordsPerMin = 300;
                break;
            case 8:
            case 9:
                readWordsPerMin = 350;
                break;
        }
        return  readWordsPerMin;
    }

    /**
     * preparing is set before the message is sent, so MessageHandler calls the OnPreparedListener
     * on the looper thread after the engine is initialized.
     */
    public void prepareAsync() {
        preparing = true;
        handler.sendEmptyMessage(MSG_INIT_ENGINE);
    }
}
