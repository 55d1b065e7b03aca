package com.meizu.media.ebook.tts;

import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

/**
 * Drives a TtsPlayer through audio focus and a Wifi lock, and reports state changes to Callback.
 */
public class Playback implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = Playback.class.getSimpleName();

    // The volume we set the media player to when we lose audio focus, but are allowed to reduce
    // the volume instead of stopping playback.
    public final static float VOLUME_DUCK = 0.2f;
    // The volume we set the media player when we have audio focus.
    public final static float VOLUME_NORMAL = 1.0f;
    private final Service mService;

    // we don't have audio focus, and can't duck (play at a low volume)
    private final static int AUDIO_NO_FOCUS_NO_DUCK = 0;
    // we don't have focus, but can duck (play at a low volume)
    private final static int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    // we have full audio focus
    private final static int AUDIO_FOCUSED  = 2;

    private TtsPlayer mMediaPlayer;
    private AudioManager mAudioManager;

    // Type of audio focus we have:
    private int mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
    private final WifiManager.WifiLock mWifiLock;

    private int mState = PlaybackStateCompat.STATE_NONE;

    /**
     * Set when play is requested, or when focus is lost without ducking during playback. It is
     * cleared once configMediaPlayerState starts the player; isPlaying reports true while it is
     * set.
     */
    private boolean mPendingPlay;
    private volatile String mCurrentMediaId;
    private volatile BookPosition mPosition = BookPosition.UNINIT;

    private Callback mCallback;

    public Playback(Service service, TtsPlayer mediaPlayer) {
        Context context = service.getApplicationContext();
        this.mService = service;
        this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "sample_lock");
        mMediaPlayer = mediaPlayer;
        // createMediaPlayerIfNeeded calls reset on the player unconditionally, so mediaPlayer must
        // not be null.
        createMediaPlayerIfNeeded();
    }

    public void stop(boolean notifyListeners) {
        mPendingPlay = false;
        // The state is set before the callback, so listeners see STOPPED.
        mState = PlaybackStateCompat.STATE_STOPPED;
        if(mCallback != null && notifyListeners){
            mCallback.onPlaybackStatusChanged(mState, notifyListeners);
        }
        // The position is read before relaxResources resets and releases the player.
        mPosition = getCurrentStreamPosition();

        // let go of all resources...
        giveUpAudioFocus();
        relaxResources(true, notifyListeners);
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    public int getState() {
        return mState;
    }

    public boolean isConnected() {
        return true;
    }

    public boolean isPlaying() {
        return mPendingPlay || (mMediaPlayer != null && mMediaPlayer.isPlaying());
    }

    public boolean isPause(){
        return mMediaPlayer != null && mMediaPlayer.isPause();
    }

    public BookPosition getCurrentStreamPosition() {
        return  mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : mPosition;
    }

    public void play(MediaSessionCompat.QueueItem item) {
        mPendingPlay = true;
        tryToGetAudioFocus();
        String mediaId = item.getDescription().getMediaId();
        // TextUtils.equals treats two null ids as equal; a changed id restarts from
        // BookPosition.UNINIT.
        boolean mediaChanged = !TextUtils.equals(mediaId, mCurrentMediaId);
        if (mediaChanged) {
            mPosition = BookPosition.UNINIT;
            mCurrentMediaId = mediaId;
        }

        // Resuming the same paused media only re-applies focus; any other case resets the player
        // and prepares it again.
        if (mState == PlaybackStateCompat.STATE_PAUSED && !mediaChanged && mMediaPlayer != null) {
            updateMediaPlayerState();
        } else {
            mState = PlaybackStateCompat.STATE_STOPPED;
            relaxResources(false, false); // release everything except MediaPlayer
            try {
                createMediaPlayerIfNeeded();
                // Stays BUFFERING until onPrepared calls configMediaPlayerState(true).
                mState = PlaybackStateCompat.STATE_BUFFERING;
                // Set the source of the media player
                mMediaPlayer.setDataId(mediaId);
                // Prepare asynchronously (to avoid blocking the main thread)
                mMediaPlayer.prepareAsync();
                // If we are streaming from the internet, we want to hold a
                // Wifi lock, which prevents the Wifi radio from going to sleep while
                // the song is playing.
                mWifiLock.acquire();
                if (mCallback != null) {
                    mCallback.onPlaybackStatusChanged(mState,false);
                }
            } catch (Exception ex) {
                Log.e(TAG, "Exception playing song", ex);
                if (mCallback != null) {
                    mCallback.onError(ex.getMessage());
                }
            }
        }
    }

    public void pause() {
        mPendingPlay = false;
        // The player is touched only when PLAYING, but the state becomes PAUSED and listeners are
        // told in every case.
        if (mState == PlaybackStateCompat.STATE_PLAYING) {
            // Pause media player.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                // Read after pausing, so stop and later resumes see the paused spot.
                mPosition = mMediaPlayer.getCurrentPosition();
            }
            // while paused, retain the MediaPlayer but release the Wifi lock
            releaseResources(false);
        }
        mState = PlaybackStateCompat.STATE_PAUSED;
        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Try to get the system audio focus.
     */
    private void tryToGetAudioFocus() {
        Log.d(TAG, "tryToGetAudioFocus");
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // Only a full grant counts as focus; any other result is treated as no focus with no
        // ducking.
        mAudioFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ?
                AUDIO_FOCUSED : AUDIO_NO_FOCUS_NO_DUCK;
    }

    /**
     * Give up the audio focus.
     */
    private void giveUpAudioFocus() {
        Log.d(TAG, "giveUpAudioFocus");
        // The focus state is reset only if the system grants the abandon request.
        if (mAudioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }


    /**
     * Reconfigures MediaPlayer according to audio focus settings and
     * starts/restarts it. This method starts/restarts the MediaPlayer
     * respecting the current audio focus state. So if we have focus, it will
     * play normally; if we don't have focus, it will either leave the
     * MediaPlayer paused or set it to a low volume, depending on what is
     * allowed by the current focus settings. This method assumes mPlayer !=
     * null, so if you are calling it, you have to do so from a context where
     * you are sure this is the case.
     */
    private final void updateMediaPlayerState() {
        configMediaPlayerState(false);
    }

    /**
     * force is true only from onPrepared, and then listeners get notify = false.
     */
    private void configMediaPlayerState(boolean force) {
        Log.d(TAG, "configMediaPlayerState. mAudioFocus=" + mAudioFocus);
        // Without focus, a playing player is paused. mPendingPlay stays set, so playback resumes
        // on the next focus gain.
        if (mAudioFocus == AUDIO_NO_FOCUS_NO_DUCK) {
            // If we don't have audio focus and can't duck, we have to pause,
            if (mState == PlaybackStateCompat.STATE_PLAYING) {
                pause();
                // pause() clears the pending request; keep it so playback resumes on focus gain.
                mPendingPlay = true;
            }
        } else {  // we have audio focus:
            if (mAudioFocus == AUDIO_NO_FOCUS_CAN_DUCK) {
                mMediaPlayer.setVolume(VOLUME_DUCK); // we'll be relatively quiet
            } else {
                if (mMediaPlayer != null) {
                    mMediaPlayer.setVolume(VOLUME_NORMAL); // we can be loud again
                }
            }
            // If we were playing when we lost focus, we need to resume playing.
            if (mPendingPlay) {
                if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                    Log.d(TAG, "configMediaPlayerState startMediaPlayer. seeking to " +
                            mPosition);
                    // A paused player is resumed with play(); a freshly prepared one is started
                    // with start().
                    if (mState == PlaybackStateCompat.STATE_PAUSED) {
                        mMediaPlayer.play();
                    } else {
                        mMediaPlayer.start();
                    }
                    mState = PlaybackStateCompat.STATE_PLAYING;
                }
                mPendingPlay = false;
            }
        }
        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState,!force);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "onAudioFocusChange. focusChange=" + focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // We have gained focus:
            mAudioFocus = AUDIO_FOCUSED;

        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // We have lost focus. If we can duck (low playback volume), we can keep playing.
            // Otherwise, we need to pause the playback.
            boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            // Permanent and transient losses are handled alike. Example: a loss while PLAYING sets
            // mPendingPlay and pauses; a later GAIN finds PAUSED and calls play().
            mAudioFocus = canDuck ? AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;

            // If we are playing, we need to reset media player by calling configMediaPlayerState
            // with mAudioFocus properly set.
            if (mState == PlaybackStateCompat.STATE_PLAYING && !canDuck) {
                // If we don't have audio focus and can't duck, we save the information that
                // we were playing, so that we can resume playback once we get the focus back.
                mPendingPlay = true;
            }
        } else {
            Log.e(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: " + focusChange);
        }
        // Runs for every focus change, including ignored values, so the player always matches
        // mAudioFocus.
        updateMediaPlayerState();
    }

    /** Called when media player finished playing. */
    public void onCompletion(MediaPlayer player) {
        Log.d(TAG, "onCompletion from MediaPlayer");
        if (mCallback != null) {
            mCallback.onCompletion();
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // The media player is done preparing. That means we can start playing if we
        // have audio focus.
        Log.d(TAG, "onPrepared from MediaPlayer");
        configMediaPlayerState(true);
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.e(TAG, "Media player error: what=" + what + ", extra=" + extra);
        if (mCallback != null) {
            mCallback.onError("MediaPlayer error " + what + " (" + extra + ")");
        }
        // Returning true keeps MediaPlayer from calling onCompletion after the error.
        return true; // true indicates we handled the error
    }

    /**
     * Resets the player on every call and registers this as its prepared listener, which is needed
     * before each prepareAsync.
     */
    private void createMediaPlayerIfNeeded() {
        Log.d(TAG, "createMediaPlayerIfNeeded. needed? " + (mMediaPlayer==null));
        mMediaPlayer.reset();
        mMediaPlayer.setOnPreparedListener(this);


    }

    /**
     * Releases resources used by the service for playback. This includes the
     * "foreground service" status and notification, the wake locks and
     * possibly the MediaPlayer.
     *
     * @param releaseMediaPlayer Indicates whether the Media Player should also
     *            be released or not
     */
    private void releaseResources(boolean releaseMediaPlayer) {
        relaxResources(releaseMediaPlayer, true);
    }

    /**
     * Foreground status is dropped only when the player is released as well; the Wifi lock is
     * released on every call while held.
     */
    private void relaxResources(boolean releaseMediaPlayer, boolean releaseWifi) {
        Log.d(TAG, "relaxResources. releaseMediaPlayer=" + releaseMediaPlayer);

        // stop being a foreground service
        if (releaseMediaPlayer) {
            mService.stopForeground(true);
        }

        // stop and release the Media Player, if it's available
        if (releaseMediaPlayer && mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }

        // we can also release the Wifi lock, if we're holding it
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    /**
     * The one-argument onPlaybackStatusChanged forwards with notify = true.
     */
    public abstract static class Callback {
        /**
         * On current music completed.
         */
        public abstract void onCompletion();

        /**
         * on Playback status changed
         * Implementations can use this callback to update
         * playback state on the media sessions.
         */
        public void onPlaybackStatusChanged(int state){
            onPlaybackStatusChanged(state,true);
        }
        public abstract void onPlaybackStatusChanged(int state,boolean notify);

        /**
         * @param error the error message
         */
        public abstract void onError(String error);
    }
}
