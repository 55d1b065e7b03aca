/*
 * Entry point for campaign network requests, kept as a single instance per process. The
 * constructor starts a HandlerThread and binds a NetworkRequestHandler to that thread's looper.
 * The public methods put their arguments in a Bundle and the callback in Message.obj, then queue
 * the message. Calls therefore return at once, and requests run one after another in the order
 * they were sent.
 */
package com.meizu.compaign.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.meizu.sdkcommon.utils.IResultCallback;

/**
 * desc: 网络请求的模块, 这里包含所有网络请求.
 * <p/>备注: 单例类,并通过HandlerThread在子线程中进行网络请求和回调.
 */
public class NetworkRequester {
    /**
     * Message kinds that NetworkRequestHandler switches on.
     */
    static final int MSG_OPERATE_PUSHID = 1;
    static final int MSG_FINISH_TASK = 2;

    private static volatile NetworkRequester instance = null;

    private Handler handler;
    /**
     * Application context, read directly by NetworkRequestHandler.
     */
    Context context;

    /**
     * Only the first call's context is used; once the instance exists, later arguments are
     * ignored.
     */
    public static NetworkRequester getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkRequester.class) {
                if (instance == null) {
                    instance = new NetworkRequester(context);
                }
            }
        }

        return instance;
    }

    private NetworkRequester(Context context) {
        HandlerThread handlerThread = new HandlerThread("NetworkRequester");
        handlerThread.start();

        this.handler = new NetworkRequestHandler(this, handlerThread.getLooper());
        this.context = context.getApplicationContext();
    }

    /**
     * 操作泡点专用pushId.
     */
    public void operatePushId(String pushId, boolean isRegist, IResultCallback<Boolean> resultCallback) {
        // Message.obtain with the handler makes it the target, and the keys written here are the
        // ones the handler reads back.
        Message message = Message.obtain(handler, MSG_OPERATE_PUSHID);
        Bundle data = new Bundle();
        data.putString("pushId", pushId);
        data.putBoolean("register", isRegist);
        message.setData(data);
        message.obj = resultCallback;

        handler.sendMessage(message);
    }

    /**
     * 标志活动完成.
     */
    public void finishTask(int type, String param, IResultCallback<Boolean> resultCallback) {
        Message message = Message.obtain(handler, MSG_FINISH_TASK);
        Bundle data = new Bundle();
        data.putInt("compaignType", type);
        data.putString("compaignParam", param);
        message.setData(data);
        message.obj = resultCallback;

        handler.sendMessage(message);
    }

}
