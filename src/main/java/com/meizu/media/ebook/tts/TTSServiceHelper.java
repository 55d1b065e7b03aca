/*
 * Connects a text-to-speech reader to the Android media framework: a MediaSessionCompat receives
 * transport commands and hands them to a Playback wrapper around a TtsPlayer. Playback reports
 * state changes back through a callback, and updatePlaybackState then publishes the session state,
 * posts or cancels the media notification, enters or leaves the foreground and registers the
 * headphone-unplug receiver. Book details come from the BookContentSource singleton and become
 * session metadata. A delayed message on stopHandler stops the hosting service once nothing is
 * playing. The owning Service must call onCreate before any other method and onDestroy last.
 */
package com.meizu.media.ebook.tts;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.common.event.EventListener;
import com.meizu.media.ebook.data.tts.BookContentSource;
import com.meizu.media.ebook.data.tts.SpeechDataRepository;
import com.meizu.media.ebook.service.EBookService;
import com.meizu.media.ebook.util.StatsUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

public class TTSServiceHelper {

    private static final String logTag = TTSServiceHelper.class.getSimpleName();
    /**
     * Grace period before a paused reader lets the service stop: TimeUnit.SECONDS.toMillis(30)
     * gives 30000 ms.
     */
    private static final long stopDelayMillis = TimeUnit.SECONDS.toMillis(30);
    public static final String ACTION_CLOSE = "tts_action_close";
    public NotificationManagerCompat mNotificationManager;
    public static final int NOTIFICATION_ID = 412;
    public static final int FOREGROUND_SERVICE_NOTIFICATION_ID = 413;
    /**
     * The hosting service; it supplies the contexts and is started, put in the foreground and
     * stopped by this helper.
     */
    private Service service;
    private MediaSessionCompat mediaSession;
    private Playback playback;
    /**
     * Item handed to playback.play; null until prepareQueueItem runs, and onPlay does nothing
     * until then.
     */
    private MediaSessionCompat.QueueItem currentQueueItem;
    private TtsPlayer player;

    private AudioBecomingNoisyReceiver noisyReceiver;

    /**
     * True after handlePlayRequest calls startService; stopHandler clears it when it stops the
     * service, so the next play request starts the service again.
     */
    private boolean serviceStarted;

    public TTSServiceHelper(Service service) {
        this.service = service;
    }

    /**
     * 初始化，MediaSessionCompat
     */
    public void onCreate(TtsPlayer player) {
        Log.d(logTag, "onCreate");
        // Handling media buttons and transport controls routes both to MediaSessionCallback.
        mediaSession = new MediaSessionCompat(service, logTag);
        mediaSession.setCallback(new MediaSessionCallback());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        this.player =player;
        playback = new Playback(service, player);
        playback.setCallback(new Playback.Callback() {
            @Override
            public void onPlaybackStatusChanged(int state, boolean noticeNotification) {
                // The state argument is ignored; updatePlaybackState reads the current state from
                // playback itself.
                updatePlaybackState(null, noticeNotification);
            }

            @Override
            public void onCompletion() {
                // Reading finished, so we go ahead and stop.
                handleStopRequest(true);
            }

            @Override
            public void onError(String error) {
                // Playback entered the error state.
                reportError(error);
            }
        });

        Context context = service.getApplicationContext();
        Intent intent = new Intent(context, ReadingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The session activity reopens ReadingActivity, with FLAG_UPDATE_CURRENT refreshing any
        // existing PendingIntent that has the same request code.
        PendingIntent pi = PendingIntent.getActivity(context, 99 /*request code*/, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mediaSession.setSessionActivity(pi);

        mNotificationManager = NotificationManagerCompat.from(service);
        // Register a receiver for "Audio becoming noisy" intents -- intents
        // triggered when some action caused sound to be output externally (e.g.,
        // the user unplugged the headphones.)
        noisyReceiver = new AudioBecomingNoisyReceiver(service);
        // Publishes a first playback state with no error message; any state other than playing or
        // paused also cancels a leftover notification, because noticeNotification is true here.
        reportError(null);
    }

    public TtsPlayer getPlayer() {
        return player;
    }

    public void onStartCommand(Intent intent, int flags, int startId) {
        // Precondition: intent must not be null, since getAction is called on it directly. Intents
        // without the close action are treated as media button intents and passed to the session.
        if (ACTION_CLOSE.equals(intent.getAction())) {
            handleStopRequest(true);
            EventBus.getDefault().post(new TtsPlayer.TtsPlayerEvent(TtsPlayer.TtsPlayerEvent.STATE_STOP));
        } else {
            MediaButtonReceiver.handleIntent(mediaSession, intent);
        }
    }

    private Notification foregroundNotification;

    /**
     * Lazily builds one empty notification and reuses it for startForeground under
     * FOREGROUND_SERVICE_NOTIFICATION_ID, so it is separate from the media notification under
     * NOTIFICATION_ID.
     */
    public final Notification getForegroundNotification() {
        if (foregroundNotification == null) {
            foregroundNotification = new Notification.Builder(service).build();
            foregroundNotification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        }
        return foregroundNotification;
    }

    /**
     * 销毁资源，MediaSessionCompat
     */
    public void onDestroy() {
        Log.d(logTag, "onDestroy");
        // Listening stops first so that metadata events arriving during teardown cannot touch the
        // session after release.
        metadataListener.stopListening();
        handleStopRequest(true);
        player.quit();
        // Drops the stop message that handleStopRequest just queued, so stopSelf is not called on
        // a service that is already being destroyed.
        stopHandler.removeCallbacksAndMessages(null);
        mediaSession.release();
    }

    /**
     * Handle a request to play the given media id
     */
    private void prepareQueueItem(String mediaId) {
        // 更新数据
        MediaMetadataCompat track = buildMetadata();

        if (track != null) {
            // The queue id is the metadata's hashCode; updatePlaybackState reports it as the
            // active queue item id. mediaId itself is only logged.
            currentQueueItem = new MediaSessionCompat.QueueItem(track.getDescription(), track.hashCode());
            handlePlayRequest();
        } else {
            Log.d(logTag, "onPlayFromMediaId get null mediaId: " + mediaId);
        }
    }

    /**
     * Handle a request to play music
     */
    private void handlePlayRequest() {
        Log.d(logTag, "handlePlayRequest: mState=" + playback.getState());

        if (currentQueueItem != null) {
            // The service needs to continue running even after the bound client (usually a
            // MediaController) disconnects, otherwise the music playback will stop.
            // Calling startService(Intent) will keep the service running until it is explicitly killed.
            stopHandler.removeCallbacksAndMessages(null);
            if (!serviceStarted) {
                Log.v(logTag, "Starting service");

                service.startService(new Intent(service.getApplicationContext(), EBookService.class));
                serviceStarted = true;
            }

            if (!mediaSession.isActive()) {
                mediaSession.setActive(true);
            }

            // Metadata is refreshed after play starts, and updateMetadata also reposts the
            // notification.
            playback.play(currentQueueItem);
            updateMetadata();
        }
    }

    public MediaSessionCompat.Token getSessionToken() {
        return mediaSession.getSessionToken();
    }

    /**
     * Handle a request to pause music
     */
    private void handlePauseRequest() {
        Log.d(logTag, "handlePauseRequest: mState=" + playback.getState());

        playback.pause();

        stopHandler.removeCallbacksAndMessages(null);
        // Schedules the stop check for 30000 ms later; the handler stops the service only if
        // playback is not playing by then, and handlePlayRequest removes the message when reading
        // resumes.
        stopHandler.sendEmptyMessageDelayed(31816, stopDelayMillis);
    }

    /**
     * Handle a request to stop music
     */
    private void handleStopRequest(boolean withError) {
        Log.d(logTag, "handleStopRequest: mState=" + playback.getState());
        playback.stop(withError);
        stopHandler.removeCallbacksAndMessages(null);
        // The stop check is queued at once rather than run inline; it still waits its turn on the
        // handler's looper.
        stopHandler.sendEmptyMessage(31816);
        // Stops that pass false (chapter skips) do not publish a state or cancel the notification
        // here. Stops that pass true publish the state with noticeNotification true, which removes
        // the notification unless the state is playing or paused.
        if (withError) {
            updatePlaybackState(null, withError);
        }
    }

    private MediaMetadataCompat buildMetadata() {
        BookContentSource bookContentSource = BookContentSource.getInstance();
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, bookContentSource.getMediaId())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, bookContentSource.getChapterName())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, bookContentSource.getBookName())
                .putString(MediaMetadataCompat.METADATA_KEY_AUTHOR, bookContentSource.getAuthor());
        // metadataUpdater is handed over with the cover request; running it rebuilds metadata and
        // reposts the notification.
        Bitmap cover = bookContentSource.getCover(metadataUpdater);
        if (cover != null) {
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, cover);
        }
        return builder.build();
    }

    private void updateMetadata() {
        mediaSession.setMetadata(buildMetadata());
        postNotification();
    }

    private void reportError(String error) {
        updatePlaybackState(error, true);
    }

    /**
     * Shared Runnable that re-runs updateMetadata; given to getCover and to
     * MediaNotificationHelper.createNotification.
     */
    private Runnable metadataUpdater = new Runnable() {
        @Override
        public void run() {
            updateMetadata();
        }
    };

    public static class UpdateMetadataEvent {
    }

    private EventListener<UpdateMetadataEvent> metadataListener = new EventListener<UpdateMetadataEvent>() {

        // Volatile so that onEvent, which may run on another thread, sees stopListening at once
        // and skips updates after it.
        private volatile boolean stopped;

        @Override
        public void startListening() {
            stopped = false;
            super.startListening();
        }

        @Override
        public void stopListening() {
            stopped = true;
            super.stopListening();
        }

        @Override
        public void onEvent(UpdateMetadataEvent event) {
            if (!stopped) {
                updateMetadata();
            }
        }
    };
    private void updatePlaybackState(String error, boolean noticeNotification) {
        Log.d(logTag, "updatePlaybackState, playback state=" + playback.getState());
        // Progress stays at UNINIT unless playback is connected, so an unconnected player reports
        // the UNINIT progress.
        BookPosition position = BookPosition.UNINIT;
        if (playback != null && playback.isConnected()) {
            position = playback.getCurrentStreamPosition();
        }
        // Example: playing while a next chapter exists but no previous one gives
        // PLAY_FROM_MEDIA_ID | PLAY | STOP | PAUSE | SKIP_TO_NEXT.
        long actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_STOP;
        if (playback.isPlaying() ) {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        }

        BookContentSource bookContentSource = BookContentSource.getInstance();
        if (bookContentSource.hasNxtChapter()) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        if (bookContentSource.hasPreChapter()) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder().setActions(actions);
        int state = playback.getState();

        // If there is an error message, send it to the playback state:
        if (error != null) {
            // Error states are really only supposed to be used for errors that cause playback to
            // stop unexpectedly and persist until the user takes action to fix it.
            stateBuilder.setErrorMessage(error);
            // A non-null error replaces the player's state, so the branch below treats it like a
            // stop: foreground ends and the noisy receiver is unregistered.
            state = PlaybackStateCompat.STATE_ERROR;
        }
        // Playback speed is reported as 1, and the position is stamped with elapsedRealtime so
        // controllers can extrapolate from it.
        stateBuilder.setState(state, position.getProgress(), 1, SystemClock.elapsedRealtime());

        // Set the activeQueueItemId if there is a current item.
        if (currentQueueItem != null) {
            stateBuilder.setActiveQueueItemId(currentQueueItem.getQueueId());
        }

        mediaSession.setPlaybackState(stateBuilder.build());

        // Only the playing state holds foreground status and listens for headphone unplugging.
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            postNotification();
            service.startForeground(FOREGROUND_SERVICE_NOTIFICATION_ID, getForegroundNotification());
            noisyReceiver.register();
        } else {
            if (state == PlaybackStateCompat.STATE_PAUSED) {
                postNotification();
            } else {
                if (noticeNotification) {
                    mNotificationManager.cancel(NOTIFICATION_ID);
                }
            }
            // Paused keeps the foreground status and notification so the user can resume; every
            // other state calls stopForeground(true), which also removes that notification.
            if (state != PlaybackStateCompat.STATE_PAUSED) {
                service.stopForeground(true);
            }
            noisyReceiver.unregister();
        }
    }

    private Notification postNotification() {
        Log.d(logTag, "postNotification()");
        Notification notification = MediaNotificationHelper.createNotification(service, mediaSession, metadataUpdater);
        if (notification != null) {
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            notification = null;
        }
        return notification;
    }

    public int getSpeeckModel() {
        return player.getSpeechModel();
    }
    /**
     *  修改发音人配置，暂停状态下重新开始读。
     * @param speakerType 发音人参数
     */
    public void setSpeechModel(int speakerType) {
        // The pause state is read before the model changes, so a paused reader restarts through
        // handlePlayRequest and a playing one is left to the player.
        boolean isPaused = player.isPause();
        player.setSpeechModel(speakerType);
        if (isPaused) {
            handlePlayRequest();
        }
    }

    public int getSpeechSpeed() {
        return player.getSpeed();
    }
    public void setSpeechSpeed(int speed) {
        // Same pattern as setSpeechModel: a paused reader restarts at the new speed.
        boolean isPaused = player.isPause();
        player.setSpeed(speed);
        if (isPaused) {
            handlePlayRequest();
        }
    }


    public int getReadWordsPerMin(){
        return player.getReadWordsPerMin();
    }
    public boolean isPlaying() {
        return player.isPlaying();
    }

    final class MediaSessionCallback extends MediaSessionCompat.Callback {
        private MediaSessionCallback() {
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            Log.d(logTag, "playFromMediaId mediaId:" + mediaId + "  extras=" + extras);

            prepareQueueItem(mediaId);
            // Listening starts after the item is prepared, so later UpdateMetadataEvent posts
            // refresh the session metadata.
            metadataListener.startListening();
        }

        @Override
        public void onPlay() {
            Log.d(logTag, "play");

            // Without a prepared item there is nothing to play; only the listener is restarted and
            // no stats are recorded.
            if (currentQueueItem != null) {
                StatsUtils.onTtsPlay(getSpeeckModel(),getSpeechSpeed());
                handlePlayRequest();
            }
            metadataListener.startListening();
        }

        @Override
        public void onSeekTo(long position) {
            // Seeking is only logged; the playback position is not changed.
            Log.d(logTag, "onSeekTo:" + position);
        }

        @Override
        public void onPause() {
            Log.d(logTag, "pause. current state=" + playback.getState());
            StatsUtils.onTtsPause();
            handlePauseRequest();
        }

        @Override
        public void onStop() {
            Log.d(logTag, "stop. current state=" + playback.getState());
            metadataListener.stopListening();
            handleStopRequest(true);
            if (player != null) {
                // Clears the player's read-finish flag so that later reading begins from a fresh
                // state.
                player.resetOnReadFinishFlag();
            }
        }

        @Override
        public void onSkipToNext() {
            // Releases the speech data and asks BookContentSource to load the adjacent chapter,
            // then stops playback without publishing an error-path state.
            SpeechDataRepository.getInstance().release();
            BookContentSource.getInstance().triggerLoadNxtChapter();
            handleStopRequest(false);
        }

        @Override
        public void onSkipToPrevious() {
            SpeechDataRepository.getInstance().release();
            BookContentSource.getInstance().triggerLoadPreChapter();
            handleStopRequest(false);
        }

    }


    /**
     * Helper class to listen for when the output of audio is going to switch away from
     * device speakers to some other audio output, such as wired headset or headphones,
     * in order to automatically pause the playback.
     */
    class AudioBecomingNoisyReceiver extends BroadcastReceiver {
        /**
         * The application context is used for registration so the receiver is not bound to the
         * service's own context.
         */
        private final Context appContext;
        /**
         * Makes register and unregister idempotent. The flag is cleared even when unregistering
         * throws.
         */
        private volatile boolean registered = false;

        protected AudioBecomingNoisyReceiver(Context context) {
            appContext = context.getApplicationContext();
        }

        public void register() {
            if (!registered) {
                appContext.registerReceiver(this, noisyIntentFilter);
                registered = true;
            }
        }

        public void unregister() {
            if (registered) {
                try {
                    appContext.unregisterReceiver(this);
                } catch (Exception e) {
                    Log.e(logTag, "Caught Exception In unregister()", e);
                }
                // Cleared even after a failed unregister, so the next register call registers
                // again.
                registered = false;
            }
        }

        /**
         * Initialized with the other field initializers before the constructor body runs, so it is
         * ready before register can be called.
         */
        private IntentFilter noisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Pauses just as a user pause would, which also starts the 30000 ms stop
                // countdown.
                handlePauseRequest();
            }
        }
    }
    /**
     * Created without an explicit Looper, so it binds to the Looper of the thread that constructs
     * this helper; that thread must have one.
     */
    private Handler stopHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null && msg.what == 31816) {
                // Checks playback at delivery time, so a reader that resumed before the message
                // arrived keeps the service running.
                if (!playback.isPlaying()) {
                    Log.d(logTag, "Stopping service");
                    service.stopSelf();
                    serviceStarted = false;
                }
            }
            // Returning false lets the Handler run its own handleMessage as well.
            return false;
        }
    });
}
