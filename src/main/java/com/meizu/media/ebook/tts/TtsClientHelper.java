/*
 * Connects to EBookService and drives its media session from the client side. bindEBookService
 * starts the connection, and the binder arrives later in onServiceConnected. Until then isBound is
 * false, setters only store the speech model and speed locally, and a stop request is remembered
 * and run once connected. After binding, playback calls go through TransportControls from a
 * MediaControllerCompat that is built from the service's session token and then cached. Settings
 * queries go straight to the binder. initTts sends the stored settings as JSON and starts playback
 * if the service accepts them.
 */
package com.meizu.media.ebook.tts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.meizu.media.ebook.data.tts.SpeechDataRepository;
import com.meizu.media.ebook.service.EBookService;
import com.meizu.media.ebook.util.StatsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TtsClientHelper {
    private static final String TAG = TtsClientHelper.class.getSimpleName();

    private Context context;
    private boolean bound;
    EBookService.EBookServiceBinder binder;
    private MediaControllerCompat controller;
    private boolean stopPending;
    /**
     * -1 means "not set": initTts only puts a value into the config when it is greater than -1,
     * and the getters return it only while unbound.
     */
    private int speechModel = -1;
    private int speechSpeed = -1;

    public TtsClientHelper(Context context) {
        this.context = context;
    }


    /**
     * BIND_AUTO_CREATE creates the service if needed; binding is asynchronous, so isBound stays
     * false until onServiceConnected delivers the binder.
     */
    public void bindEBookService() {
        Intent intent = new Intent(context, EBookService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * binder is kept, but isBound checks both fields, so clearing bound alone makes every
     * bound-only path inert.
     */
    public void unbindEBookService() {
        context.unbindService(connection);
        bound = false;
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name, IBinder service) {
                binder = (EBookService.EBookServiceBinder) service;
                bound = true;

                // a stop requested before the service was bound is carried out now
                if (stopPending) {
                    stop();
                    stopPending = false;
                }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            bound = false;
        }
    };

    /**
     * Returns null while unbound or while the service has no session token yet. The first
     * controller built is cached, so later calls reuse it even if the service's token changes. A
     * RemoteException from getSessionToken is printed and null returned.
     */
    public MediaControllerCompat.TransportControls getController () {
        if (binder == null || bound == false)
            return null;

        try {
            if (controller != null)
                return controller.getTransportControls();

            MediaSessionCompat.Token token = binder.getSessionToken();
            if (token != null) {
                controller = new MediaControllerCompat(context, token);
                return controller.getTransportControls();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }



    public boolean isBound() {
        if (bound == false || binder == null)
            return false;

        return true;
    }

    /**
     * While bound, the service's value wins; otherwise this is the last value passed to
     * setSpeechModel, or -1.
     */
    public int getSpeechModel() throws RemoteException {
        if (isBound())
            return binder.getSpeechModel();

        return speechModel;
    }

    /**
     * The stats report uses the new model with the service's current speed. The local copy is
     * written after the binder call, so initTts can resend it on a later connection.
     */
    public void setSpeechModel(int model) throws RemoteException {
        if (isBound()) {
            StatsUtils.onTtsSettingChanged(model, getSpeechSpeed());
            binder.setSpeechModel(model);
        }
        speechModel = model;
    }

    public int getSpeechSpeed() throws RemoteException {
        if (isBound())
            return binder.getSpeechSpeed();

        return speechSpeed;
    }

    /**
     * The stats report only fires when the speed differs from the locally stored one: with 5
     * stored, setting 5 again skips the report but is still sent to the service.
     */
    public void setSpeechSpeed(int speed) throws RemoteException {
        if (isBound()) {
            if (speed != speechSpeed)
                StatsUtils.onTtsSettingChanged(getSpeechModel(), speed);
            binder.setSpeechSpeed(speed);
        }

        speechSpeed = speed;
    }

    public void start() {
        // getController is called twice; with the controller cached after the first call, both
        // return controls from the same instance.
        if (isBound() && getController() != null) {
            getController().playFromMediaId("1", null);
        }
    }

    public void play() {
        if (isBound()) {
            MediaControllerCompat.TransportControls controls = getController();
            if (controls != null)
                controls.play();
        }
    }

    public void pause() {
        if (isBound() && getController() != null) {
            getController().pause();
        }
    }

    /**
     * When unbound, the request is deferred via stopPending. When bound but no controller can be
     * made, nothing happens and no flag is set. SpeechDataRepository is released only after the
     * session was told to stop.
     */
    public void stop() {
        if (isBound()) {
            if (getController() != null) {
                getController().stop();
                SpeechDataRepository.getInstance().release();
            }
        } else
            stopPending = true;
    }

    /**
     * Returns -1 if the remote call fails.
     */
    public int getReadWordsPerMin() {
        int readWordsPerMin = -1;
        try {
            readWordsPerMin = binder.getReadWordsPerMin();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return readWordsPerMin;
    }

    /**
     * A failed remote call is reported as not playing.
     */
    public boolean isPlaying() {
        boolean bISPlaying = false;
        try {
            bISPlaying = binder.isPlaying();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return bISPlaying;
    }

    /**
     * Only set values go into the config: model 2 with speed -1 yields {"speech_model":2}, and
     * with neither set it is {}. Playback starts only when the service's initTts returns true.
     */
    public void initTts() {
        JSONObject objConfig = null;

        try {
            objConfig = new JSONObject();
            if (speechModel > -1)
                objConfig.put("speech_model", speechModel);

            if (speechSpeed > -1)
                objConfig.put("speech_speed", speechSpeed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (binder.initTts(objConfig.toString()))
                start();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
