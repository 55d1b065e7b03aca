/*
 * Lets the hybrid page do two things: copy text to the system clipboard, and decode Base64 text
 * into a cache file whose absolute path is passed back through the web callback. Decoding and
 * writing run on an AsyncTask background thread, and the callback fires from that thread only
 * after the file is written. A file name with a parent-directory segment, or input that cannot be
 * decoded, ends the task silently with no callback.
 */
package com.lanrera.android.hybrid.handler;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.util.Base64;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.utils.FileUtil;

import java.io.File;

/**
 * 处理系统工具类
 */

@Keep
public class SystemToolUrlHandler extends BaseUrlHandler {
    @Override
    public final String getHandlerKey() {
        // Fixed key under which the registry stores this handler; dispatch matches it against the
        // host of an incoming URI, so the URI host must equal this string.
        return "com.lanrera.zxbook.common.hybrid.handler.SystemToolUrlHandler";
    }

    @HandlerMethod
    public void copyToClipboard(@Parameter("content") String content){
        // Uses the activity injected by the registry, so this works only after the handler has
        // been added there.
        ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(content);
    }

    /**
     * 将Base64数据解码写入缓存文件，并回调文件路径
     */
    @HandlerMethod
    public void base64ToFile(@Parameter("base64Str") final String base64Str,@Parameter("flag") final int flag,@Parameter("fileName") final String fileName,@CallBack final HandlerMethodInfo.InvokeWebCallback callback){
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Refuses names with a ".." segment, such as "a/../b", before any file is created;
                // the callback is never invoked in that case.
                if (hasParentReference(fileName)) {
                    return null;
                }
                byte[] decoded;
                try {
                    // flag is passed straight through as the android.util.Base64 flag bits;
                    // malformed input throws IllegalArgumentException, which ends the task without
                    // a callback.
                    decoded = Base64.decode(base64Str, flag);
                } catch (IllegalArgumentException e) {
                    return null;
                }
                File file = FileUtil.createRuntimeCacheFile(mActivity,fileName);
                String filePath = file.getAbsolutePath();
                FileUtil.bytes2File(filePath,decoded);
                // Runs on the background thread, after bytes2File has returned.
                callback.onResult(filePath);
                return null;
            }
        }.execute();
    }

    private static boolean hasParentReference(String name) {
        if (name == null) {
            return false;
        }
        // The pattern splits on both slash and backslash, so "x/../y" and "x\..\y" both yield a
        // ".." part, while "a..b" stays one part and passes; a null name counts as having no
        // parent reference.
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }
}
