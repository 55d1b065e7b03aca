/*
 * Forwards analytics calls from the hybrid page to a Stats implementation supplied at
 * construction, and gives the page a session identifier. Each event method turns the page's JSON
 * props object into a flat string map before delegating; page start and stop pass only the page
 * name. The session id lives in a static field, so all instances in the process share it.
 */
package com.lanrera.android.hybrid.handler;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@Keep
public class UsageStatsUrlHandler extends BaseUrlHandler {
    /**
     * Receives every forwarded call; the constructor requires it to be non-null and nothing here
     * checks it again.
     */
    private Stats mStats;

    @Keep
    public interface Stats {
        void onEvent(String event, String page, Map<String, String> eventParams);

        void onEventRealtime(String event, String page, Map<String, String> eventParams);

        void onEventValue(String event, String page, Map<String, String> eventParams, int index);

        void onPageStart(String page);

        void onPageStop(String page);
    }

    public UsageStatsUrlHandler(@NonNull Stats stats) {
        mStats = stats;
    }

    /**
     * Public and static: null until the first getSessionId call, and any code may reassign it,
     * after which the new value is what gets returned.
     */
    public static String mCachedSessionId = null;

    @HandlerMethod
    public final String getSessionId(){
        // Creates a random UUID string on first use; later calls return the same value.
        if(mCachedSessionId == null){
            mCachedSessionId = UUID.randomUUID().toString();
        }

        return mCachedSessionId;
    }

    @Nullable
    private HashMap<String, String> json2Map(JsonObject props) {
        HashMap<String, String> propMap;
        if (props != null) {
            propMap = new HashMap();
            for (Map.Entry<String, JsonElement> entry : props.entrySet()) {
                propMap.put(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : String.valueOf(entry.getValue()));
            }
        } else {
            propMap = null;
        }
        return propMap;
    }

    @HandlerMethod
    public final void onEvent(@Parameter("event") String event, @Parameter("page") String page, @Parameter("props") JsonObject props) {
        mStats.onEvent(event, page, json2Map(props));
    }

    @HandlerMethod
    public final void onEventRealtime(@Parameter("event") String event, @Parameter("page") String page, @Parameter("props") JsonObject props) {
        mStats.onEventRealtime(event, page, json2Map(props));
    }

    @HandlerMethod
    public final void onEventValue(@Parameter("event") String event, @Parameter("page") String page, @Parameter("props") JsonObject props, @Parameter("value") int value) {
        // The page's value is handed to the Stats parameter named index.
        mStats.onEventValue(event, page, json2Map(props), value);
    }

    @HandlerMethod
    public final void onPageStart(@Parameter("page") String page) {
        mStats.onPageStart(page);
    }

    @HandlerMethod
    public final void onPageStop(@Parameter("page") String page) {
        mStats.onPageStop(page);
    }

    @Override
    public final String getHandlerKey() {
        // Registry key; it must match the host of URIs meant for this handler.
        return "com.lanrera.zxbook.common.hybrid.handler.UsageStatsUrlHandler";
    }
}
