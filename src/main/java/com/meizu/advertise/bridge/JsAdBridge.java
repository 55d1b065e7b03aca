/*
 * Serves ad requests from script code. Each request gets a token, and the ad loader's reply is
 * turned into a JSON result for the callback. Later click, exposure and close reports name that
 * token to reach the stored ad. Tokens map to AdData in a HashMap whose value stays null until a
 * load succeeds.
 */
package com.meizu.advertise.bridge;

import com.meizu.advertise.api.AdData;
import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.AdResponse;
import com.meizu.advertise.log.AdLog;
import com.meizu.advertise.proxy.JsAdBridgeProxy;

import java.util.HashMap;

import org.json.JSONObject;

public class JsAdBridge {

    public interface Callback {

        void onResult(JSONObject result);
    }

    /**
     * name() is sent as the status string, so these lowercase names are exactly what the result
     * carries.
     */
    enum Status {
        success,
        none,
        error
    }

    private HashMap<String, AdData> mAdDataMap = new HashMap<String, AdData>();

    private void putData(String token, AdData data) {
        mAdDataMap.put(token, data);
    }

    private AdData getData(String token) {
        return mAdDataMap.get(token);
    }

    public void onRequest(String mzid, Callback callback) {
        // The token is the mzid followed by the current time in milliseconds, so mzid "x" at 42 ms
        // gives "x42". Two requests for one mzid in the same millisecond share a token, and the
        // later result replaces the earlier one.
        String token = mzid + System.currentTimeMillis();
        AdLog.d("request, mzid = " + mzid + "; token = " + token);
        // Reserves the token; until onSuccess stores data, onClick, onExposure and onClose find
        // null and do nothing.
        putData(token, null);
        AdResponse response = new JsAdResponse(this, token, callback);
        AdManager.getAdDataLoader().load(mzid, response);
    }

    public void onClick(String token) {
        AdLog.d("onClick, token = " + token);
        AdData data = getData(token);
        if (data != null) {
            data.onClick();
        }
    }

    public void onExposure(String token) {
        AdLog.d("onExposure, token = " + token);
        AdData data = getData(token);
        if (data != null) {
            data.onExposure();
        }
    }

    public void onClose(String token) {
        AdLog.d("onClose, token = " + token);
        AdData data = getData(token);
        if (data != null) {
            data.onClose();
        }
    }

    static class JsAdResponse implements AdResponse {

        private JsAdBridge bridge;
        private String token;
        private Callback callback;

        JsAdResponse(JsAdBridge bridge, String token, Callback callback) {
            this.bridge = bridge;
            this.token = token;
            this.callback = callback;
        }

        @Override
        public void onSuccess(AdData data) {
            // Stored before the callback runs, so reports sent in response to the result already
            // find the data.
            bridge.putData(token, data);
            JSONObject result = JsAdBridgeProxy.build(token, data, Status.success.name(), null);
            callback.onResult(result);
        }

        @Override
        public void onNoAd(long code) {
            JSONObject result = JsAdBridgeProxy.build(token, null, Status.none.name(), String.valueOf(code));
            callback.onResult(result);
        }

        @Override
        public void onFailure(String msg) {
            // Sent with the "error" status. The message takes the place onNoAd gives to the code.
            JSONObject result = JsAdBridgeProxy.build(token, null, Status.error.name(), msg);
            callback.onResult(result);
        }
    }
}
