/*
 * Setup contract for a speech reader: init with a context and JSON configs returning an int
 * status, then set the model, speed, configs and listener, and release.
 */
package com.meizu.media.ebook.ebooklibrary;

import android.content.Context;

import org.json.JSONObject;

public interface IReaderManager {
    public int init(Context context, JSONObject configs);
    public boolean isInited();
    public void release();
    public boolean setSpeechModel(int model, int lang);
    public boolean setSpeed(int speed);
    public void setConfigs(JSONObject configs);
    public void setReaderListener(IReadStateListener listener);
}
