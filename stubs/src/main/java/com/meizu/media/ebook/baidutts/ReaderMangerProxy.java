// Stand-in for the speech plugin's engine entry, which the reader loads by this name through the plugin's
// class loader (found here through its parent). It speaks nothing; ReaderPlayControlProxy reports the sentences.
package com.meizu.media.ebook.baidutts;

import android.content.Context;

import com.meizu.media.ebook.ebooklibrary.IReadStateListener;
import com.meizu.media.ebook.ebooklibrary.IReaderManager;

import org.json.JSONObject;

public class ReaderMangerProxy implements IReaderManager {
    static volatile IReadStateListener listener;
    private static volatile boolean inited;

    /** 0: ready (the plugin's codes 1, 2 and 4 are failures). */
    @Override
    public int init(Context context, JSONObject configs) {
        inited = true;
        return 0;
    }

    @Override
    public boolean isInited() {
        return inited;
    }

    @Override
    public void release() {
        inited = false;
    }

    @Override
    public boolean setSpeechModel(int model, int lang) {
        return true;
    }

    @Override
    public boolean setSpeed(int speed) {
        return true;
    }

    @Override
    public void setConfigs(JSONObject configs) {
    }

    @Override
    public void setReaderListener(IReadStateListener listener) {
        ReaderMangerProxy.listener = listener;
    }
}
