/*
 * Lets the page launch activities, services and broadcasts described by intent URI strings; each
 * call passes the host activity to IntentUtils and returns its success flag. handleIntentUriJson
 * instead takes a JSON description, parses it with Gson into an IntentUriBean, and hands it with
 * the WebView to IntentUtils.handleIntentUri.
 */
package com.lanrera.android.hybrid.handler;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.lanrera.android.hybrid.data.IntentUriBean;
import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.hybrid.utils.IntentUtils;

/**
 * 通过intentUri设置与跳转intent相关的信息
 */

@Keep
public class IntentHandler extends BaseUrlHandler {
    @HandlerMethod
    public boolean startTaskActivity(@Parameter("intentUri") String intentUri,
                                     @Parameter("compaignType") int compaignType,
                                     @Parameter("compaignParam") String compaignParam,
                                     @Parameter("actionType") int actionType) {
        // compaignType, compaignParam and actionType are passed through unchanged; IntentUtils
        // defines their meaning.
        return IntentUtils.startTaskActivity(mActivity, intentUri, compaignType, compaignParam, actionType);
    }

    @HandlerMethod
    public boolean startActivity(@Parameter("intentUri") String intentUri) {
        return IntentUtils.startActivity(mActivity, intentUri);
    }

    @HandlerMethod
    public boolean startActivityForResult(@Parameter("intentUri") String intentUri,
                                          @Parameter("requestCode") int requestCode) {
        // When the host routes results to ActivityEvent.onActivityResult, that event carries this
        // requestCode, so the page can match the reply.
        return IntentUtils.startActivityForResult(mActivity, intentUri, requestCode);
    }

    @HandlerMethod
    public boolean startService(@Parameter("intentUri") String intentUri) {
        return IntentUtils.startService(mActivity, intentUri);
    }

    @HandlerMethod
    public boolean sendBroadcast(@Parameter("intentUri") String intentUri) {
        return IntentUtils.sendBroadcast(mActivity, intentUri);
    }

    @HandlerMethod
    public boolean sendLocalBroadcast(@Parameter("intentUri") String intentUri) {
        return IntentUtils.sendLocalBroadcast(mActivity, intentUri);
    }

    @HandlerMethod
    public void handleIntentUriJson(@Parameter("intentUriJson") String intentUriJson) {
        // Starts null, so a JSON parse failure still reaches handleIntentUri with a null bean; the
        // exception is only printed.
        IntentUriBean intentUriBean = null;
        try {
            intentUriBean = new Gson().fromJson(intentUriJson, IntentUriBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IntentUtils.handleIntentUri(mActivity, mWebView, intentUriBean);
    }

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.IntentHandler";
    }
}
