/*
 * Binds to a system UI service by explicit component and calls its forceHideSmartTouch, but only
 * while the system switch for it reads as on. The wanted hide state is kept locally. It is pushed
 * when the switch is re-read as on, when the caller changes it, and when the connection comes up,
 * so a request made before binding still takes effect. Callers bind, call resetSmartTouchEnable to
 * read the switch, then call setHideSmartTouch, and call release when done.
 */
package com.lanrera.zxbook.smarttouch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import com.flyme.systemui.smarttouch.ISmartTouchService;
import com.lanrera.android.logger.Logger;

/**
 * 绑定系统 SmartTouch 服务，在开关打开时按需隐藏 SmartTouch
 */
public class SmartTouchService implements ServiceConnection {
    private boolean hideSmartTouch = false;
    private boolean smartTouchEnabled;
    /**
     * Set before the bind attempt and cleared before unbinding, so repeated bind or unbind calls
     * return early.
     */
    private boolean bound = false;
    private Context context;
    private ISmartTouchService remoteService;

    public SmartTouchService(Context context) {
        this.context = context;
    }

    public void release(){
        unbind();
        // The context is dropped only after unbinding, because unbindService needs it.
        context = null;
    }

    public void bind() {
        if (bound) {
            return;
        }
        bound = true;
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.systemui",
                    "com.flyme.systemui.smarttouch.SmartTouchService"));
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            Logger.d("MzSmartTouchService", "bind success");
        } catch (Exception e) {
            Logger.e("MzSmartTouchService", "bind error", e);
        }
    }

    public void unbind() {
        if (!bound) {
            return;
        }
        bound = false;
        try {
            context.unbindService(this);
            remoteService = null;
            Logger.d("MzSmartTouchService", "unbind success");
        } catch (Exception e) {
            Logger.e("MzSmartTouchService", "unbind error", e);
        }
    }

    public void resetSmartTouchEnable() {
        int enable;
        try {
            // Only a stored value of 1 counts as enabled; a missing setting or a failed read is
            // treated as 0, meaning off.
            enable = Settings.System.getInt(context.getContentResolver(), "mz_smart_touch_switch");
        } catch (Exception e) {
            enable = 0;
            Logger.e("MzSmartTouchService", "resetSmartTouchEnable error!");
        }
        smartTouchEnabled = enable == 1;
        if (smartTouchEnabled) {
            applyHideSmartTouch(hideSmartTouch);
        }
        Logger.d("MzSmartTouchService", "resetSmartTouchEnable: mSmartTouchEnable = " + smartTouchEnabled);
    }

    public void setHideSmartTouch(boolean hide) {
        hideSmartTouch = hide;
        Logger.d("MzSmartTouchService", "setHideSmartTouch: mHideSmartTouch = " + hideSmartTouch
                + ", mSmartTouchEnable = " + smartTouchEnabled);
        if (smartTouchEnabled) {
            applyHideSmartTouch(hide);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The remembered state is applied here because a hide requested earlier could not reach
        // the service while remoteService was null.
        remoteService = ISmartTouchService.Stub.asInterface(service);
        if (smartTouchEnabled) {
            applyHideSmartTouch(hideSmartTouch);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    private void applyHideSmartTouch(boolean hide) {
        // Without a connection the request is dropped; onServiceConnected resends the remembered
        // state later.
        if (remoteService != null) {
            try {
                remoteService.forceHideSmartTouch(hide);
            } catch (RemoteException e) {
                Logger.e("MzSmartTouchService", "hideSmartTouch: " + hide, e);
            }
        }
    }
}
