/*
 * Gson-mapped push payload with an integer type code that picks one of the seven kinds below, and
 * a raw JSON value whose shape depends on that type. @Keep keeps the names stable for
 * reflection-based parsing. UriMessage is the payload shape for scheme-URI and web-log messages.
 */
package com.lanrera.zxbook.base.push;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lanrera.zxbook.base.push.notification.PushChapterUpdateBean;

import java.lang.reflect.Type;
import java.util.List;

@Keep
public class PushMessage {
    /**
     * 更新书籍消息
     */
    public static final int PUSH_CHAPTER_UPDATE = 0;
    /**
     * 文本通知
     */
    public static final int PUSH_SCHEME_URI = 1;
    /**
     * 上传日志
     */
    public static final int PUSH_WEB_LOG = 2;
    /**
     * 反馈消息
     */
    public static final int PUSH_FEEDBACK_MESSAGE = 3;
    /**
     * 反馈状态变更
     */
    public static final int PUSH_FEEDBACK_STATE_UPDATE = 4;
    /**
     * Dump内存
     */
    public static final int PUSH_DUMP_MEMORY = 5;
    /**
     * 反馈消息撤回通知
     */
    public static final int PUSH_FEEDBACK_WITHDRAW = 6;


    /**
     * Built lazily and then cached; the anonymous TypeToken subclass captures
     * List<PushChapterUpdateBean> for Gson.
     */
    private static Type updateType;

    public int type;
    private JsonElement value;

    public static Type getUpdateType() {
        if (updateType == null) {
            updateType = new TypeToken<List<PushChapterUpdateBean>>() {
            }.getType();
        }
        return updateType;
    }

    /**
     * String.valueOf turns the JsonElement back into JSON text, or into "null" when no value was
     * parsed.
     */
    public String getValue() {
        return String.valueOf(value);
    }

    @Override
    public String toString() {
        return "PushMessage{" +
                "type=" + type +
                ", value='" + value + '\'' +
                '}';
    }

    @Keep
    public static class UriMessage {
        public int id;
        public String title;
        public String content;
        public String uri;

        /**
         * True only when title, content and uri are all non-null and non-empty; id is not checked.
         */
        public boolean checkMessage() {
            return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(uri);
        }
    }

}
