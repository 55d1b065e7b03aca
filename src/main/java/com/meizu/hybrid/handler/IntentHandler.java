/*
 * Lets web code start activities and services and send broadcasts from intent URI strings. Each
 * method returns true only when its calls finished without an exception, and every exception is
 * swallowed and reported as false. Activity and global broadcast intents come from IntentUtils
 * helpers, while services and local broadcasts use IntentConverter.parseUri directly.
 */
package com.meizu.hybrid.handler;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.meizu.compaign.hybrid.handler.base.BaseUrlHandler;
import com.meizu.compaign.hybrid.method.HandlerMethod;
import com.meizu.compaign.hybrid.method.Parameter;
import com.meizu.sdkcommon.utils.IntentConverter;
import com.meizu.sdkcommon.utils.IntentUtils;

public class IntentHandler extends BaseUrlHandler {

    /**
     * 通过一个包含了启动信息的 Uri 来启动一个任务界面。
     * 参数中的 compaignType 和 compaignParam 会被以 Integer 和 String 的形式
     * 添加到意图的 extra 里，分别对应 COMPAIGN_TYPE_KEY 和 COMPAIGN_PARAM_KEY
     *
     * @see IntentHandler#startActivity(String)
     */
    @HandlerMethod
    public boolean startTaskActivity(@Parameter("intentUri") String intentUri,
                                     @Parameter("compaignType") int compaignType,
                                     @Parameter("compaignParam") String compaignParam) {
        boolean success = false;
        try {
            // If the helper returns null, the putExtra calls throw NullPointerException, which the
            // catch turns into false.
            Intent intent = IntentUtils.getAvailableActivityIntent(mActivity, intentUri);
            intent.putExtra("COMPAIGN_TYPE_KEY", compaignType);
            intent.putExtra("COMPAIGN_PARAM_KEY", compaignParam);
            mActivity.startActivity(intent);
            success = true;
        } catch (Exception e) {
            // ignore
        }
        return success;
    }

    /**
     * 通过 intentUri 字符串来启动一个activity
     *
     * @see IntentHandler#startTaskActivity(String, int, String)
     */
    @HandlerMethod
    public boolean startActivity(@Parameter("intentUri") String intentUri) {
        boolean success = false;
        try {
            Intent intent = IntentUtils.getAvailableActivityIntent(mActivity, intentUri);
            mActivity.startActivity(intent);
            success = true;
        } catch (Exception e) {
            // ignore
        }
        return success;
    }

    /**
     * 通过 intentUri 字符串来启动一个activity，并获取返回值
     *
     * @see IntentHandler#startTaskActivity(String, int, String)
     */
    @HandlerMethod
    public boolean startActivityForResult(@Parameter("intentUri") String intentUri, @Parameter("requestCode") int requestCode) {
        boolean success = false;
        try {
            Intent intent = IntentUtils.getAvailableActivityIntent(mActivity, intentUri);
            // The page picks the request code, and the result goes to the hosting activity's
            // onActivityResult with it; unlike ForwardUrlHandler, no callback is kept here.
            mActivity.startActivityForResult(intent, requestCode);
            success = true;
        } catch (Exception e) {
            // ignore
        }
        return success;
    }

    /**
     * 启动一个Service
     */
    @HandlerMethod
    public boolean startService(@Parameter("intentUri") String intentUri) {
        boolean success = false;
        try {
            // The parsed intent is used as-is, without going through the IntentUtils helpers used
            // for activities.
            Intent intent = IntentConverter.parseUri(intentUri);
            mActivity.startService(intent);
            success = true;
        } catch (Exception e) {
            // ignore
        }
        return success;
    }

    /**
     * 通过 intentUri 字符串来发送一个 Broadcast
     *
     * @see IntentHandler#startTaskActivity(String, int, String)
     */
    @HandlerMethod
    public boolean sendBroadcast(@Parameter("intentUri") String intentUri) {
        boolean success = false;
        try {
            Intent intent = IntentUtils.getAvailableBroadcastIntent(mActivity, intentUri);
            mActivity.sendBroadcast(intent);
            success = true;
        } catch (Exception e) {
            // ignore
        }
        return success;
    }

    /**
     * 发送一条应用内广播
     */
    @HandlerMethod
    public boolean sendLocalBroadcast(@Parameter("intentUri") String intentUri) {
        boolean success = false;
        try {
            Intent intent = IntentConverter.parseUri(intentUri);
            // Here success is LocalBroadcastManager's own result, which is false when no
            // registered receiver matched the intent.
            success = LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
        } catch (Exception e) {
            // ignore
        }
        return success;
    }

}
