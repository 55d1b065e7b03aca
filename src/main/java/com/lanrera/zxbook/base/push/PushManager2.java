/*
 * Singleton that keeps push registrars and stored push IDs, and turns incoming push messages into
 * typed callbacks. init must run first: it stores the context and opens the "push_info"
 * preferences that every ID getter and setter uses. start then saves the callback and asks each
 * added registrar, in insertion order, to register with that context. handleMessage parses the
 * message's JSON value into the bean for its type and hands it to the saved callback, so it relies
 * on start having run.
 */
package com.lanrera.zxbook.base.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.base.push.notification.PushChapterUpdateBean;
import com.lanrera.zxbook.user.feedback.FeedbackDetail;
import com.lanrera.zxbook.user.feedback.FeedbackListBean;
import com.lanrera.zxbook.user.feedback.FeedbackWithdrawBean;
import com.lanrera.zxbook.user.feedback.MemoryDumpBean;

import java.util.ArrayList;
import java.util.List;

public class PushManager2 {
    /**
     * Add registrars before start, because start walks this list only once.
     */
    private List<PushRegistrar> registrars = new ArrayList<>();
    private SharedPreferences preferences;
    private Context context;
    private PushCallback handler;
    private static final PushManager2 INSTANCE = new PushManager2();

    private PushManager2() {
    }

    public static PushManager2 getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("push_info", Context.MODE_PRIVATE);
    }

    public void addRegistrar(PushRegistrar pushRegistrar) {
        this.registrars.add(pushRegistrar);
    }

    public void start(PushCallback handler) {
        this.handler = handler;
        for (PushRegistrar registrar : registrars) {
            registrar.register(context);
        }
    }

    /**
     * Each getter returns null until the matching setter has stored an ID.
     */
    public String getGtPushId() {
        return preferences.getString("gt_push_id", null);
    }

    public String getMzPushId() {
        return preferences.getString("mz_push_id", null);
    }

    public String getJgPushId() {
        return preferences.getString("jg_push_id", null);
    }

    /**
     * apply writes to disk asynchronously, but getters see the new value at once.
     */
    public void setGtPushId(String id) {
        preferences.edit().putString("gt_push_id", id).apply();
    }

    public void setMzPushId(String id) {
        preferences.edit().putString("mz_push_id", id).apply();
    }

    public void setJgPushId(String id) {
        preferences.edit().putString("jg_push_id", id).apply();
    }

    public void handleMessage(PushMessage pushMessage) {
        if (pushMessage == null) {
            Logger.e("PushManager", "handleMessage() called with null message!!!");
            return;
        } else {
            Logger.d("PushManager", "handleMessage() called with: pushMessage = [" + pushMessage + "]");
        }

        try {
            // getValue turns the value back into JSON text, which is parsed again into the class
            // for this case. Unknown types reach default and are ignored.
            switch (pushMessage.type) {
                case PushMessage.PUSH_CHAPTER_UPDATE: {
                    // Chapter updates arrive as a JSON array, so the generic List Type from
                    // getUpdateType is used instead of a class.
                    List<PushChapterUpdateBean> updateBeans = JsonUtil.fromJson(pushMessage.getValue(), PushMessage.getUpdateType());
                    handler.onChapterUpdates(updateBeans);
                }
                break;
                case PushMessage.PUSH_SCHEME_URI: {
                    PushMessage.UriMessage uriMessage = JsonUtil.fromJson(pushMessage.getValue(), PushMessage.UriMessage.class);
                    handler.onUriMessage(uriMessage);
                }
                break;
                // Web-log messages share the UriMessage shape with scheme-URI messages but go to a
                // different callback.
                case PushMessage.PUSH_WEB_LOG: {
                    PushMessage.UriMessage uriMessage = JsonUtil.fromJson(pushMessage.getValue(), PushMessage.UriMessage.class);
                    handler.onWebLogMessage(uriMessage);
                }
                break;
                case PushMessage.PUSH_FEEDBACK_MESSAGE: {
                    //消息正文
                    FeedbackDetail.Msg msg = JsonUtil.fromJson(pushMessage.getValue(), FeedbackDetail.Msg.class);
                    handler.onFeedbackMsg(msg);
                }
                break;
                case PushMessage.PUSH_DUMP_MEMORY: {
                    MemoryDumpBean bean = JsonUtil.fromJson(pushMessage.getValue(), MemoryDumpBean.class);
                    handler.onMemoryDump(bean);
                }
                break;
                case PushMessage.PUSH_FEEDBACK_STATE_UPDATE: {
                    FeedbackListBean bean = JsonUtil.fromJson(pushMessage.getValue(), FeedbackListBean.class);
                    handler.onFeedbackList(bean);
                }
                break;
                case PushMessage.PUSH_FEEDBACK_WITHDRAW: {
                    FeedbackWithdrawBean withdrawBean = JsonUtil.fromJson(pushMessage.getValue(), FeedbackWithdrawBean.class);
                    handler.onFeedbackWithdraw(withdrawBean);
                }
                break;

                default:
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }
}
