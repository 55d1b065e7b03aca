/*
 * Records usage events (sessions, pages, states, actions, traffic and interface calls) by turning
 * each one into a map of string properties and handing it to MzUsageStats on one shared background
 * HandlerThread. A single lazily created instance holds the application context and a package id.
 * Each event method checks its arguments, builds a fresh map and passes it to dispatchEvent, which
 * drops events whose session id is not positive and posts the insert to the worker thread.
 * Sessions come from createNewSessionId or the callback form of startSession. Calls that go
 * through checkApiOk skip their work when the MzUsageStats class cannot be loaded; the session
 * factory then returns -1.
 */
package com.meizu.stats;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.meizu.provider.MzUsageStats;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobEventAgent {
    /**
     * One worker thread shared by every instance; the static block starts it, so its looper exists
     * before workerHandler is built from it.
     */
    private static final HandlerThread workerThread = new HandlerThread("MobEventAgent");
    /**
     * Posted Runnables run one at a time, in posting order, on workerThread.
     */
    static final Handler workerHandler;

    private static final Uri packageInfoUri = Uri.parse("content://mzusagestats/packageinfo");
    private static MobEventAgent sInstance;
    /**
     * -1 marks a package id not yet obtained; both session-creation paths look it up again while
     * it still holds -1.
     */
    long packageId = -1;
    boolean debug = false;
    private final String logTag = "MobEventAgent";
    /**
     * Cached result of the class lookup; it is meaningful only once apiChecked is true.
     */
    private boolean apiAvailable = false;
    private boolean apiChecked = false;
    Context context;

    public enum FlowType{
        DOWNLOAD,
        UPLOAD
    }

    static {
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * The lookup runs only on the first call, and every later call reuses the cached flag.
     * Class.forName either returns a Class or throws, so availability means "the class loads", and
     * a failure lands in the catch. msg is used only for the debug log when the API is
     * unavailable.
     */
    private boolean checkApiOk(String msg) {
        if(!apiChecked) {
            apiChecked = true;
            try {
                apiAvailable = Class.forName("com.meizu.provider.MzUsageStats") != null;
            } catch (Exception e) {
                apiAvailable = false;
                e.printStackTrace();
            }
        }
    
        if(debug && !apiAvailable) {
            Log.d(logTag, "checkApiOK()=" + apiAvailable + "; Message:" + msg);
        }
        return apiAvailable;
    }

    /**
     * Running inline when already on the worker avoids queuing a task behind the one that is
     * posting it. Calls from any other thread are queued in order.
     */
    public static void runOnWorkerThread(Runnable r) {
        if (workerThread.getThreadId() == Process.myTid()) {
            r.run();
        } else {
            workerHandler.post(r);
        }
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static MobEventAgent getInstance(Context context){
        if(sInstance == null) {
            sInstance = new MobEventAgent(context);
        }
        return sInstance;
    }

    /**
     * Keeps the application context so the long-lived singleton does not hold a shorter-lived one.
     * Without the API, context stays null and packageId stays -1.
     */
    private MobEventAgent(Context context){
        if(checkApiOk("MobEventAgent()")) {
            this.context = context.getApplicationContext();
            packageId = MzUsageStats.getValidPackageID(this.context);
    
            if (debug) {
                Log.d(logTag, "MobEventAgent(); context="
                        + context.getPackageName()
                        + "; packageId=" + packageId);
            }
        }
    }

    private MobEventAgent(){
    }

    /**
     * The local flag is always updated, and it is forwarded to MzUsageStats only when that class
     * is available.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
        if (checkApiOk("setDebug(" + debug + ")")) {
            MzUsageStats.setDebug(debug);
        }
    }

    public interface Callbacks {
        void onResult(long sessionId);
    }

    /**
     * Runs synchronously on the caller's thread and returns the new id directly. Only the
     * session_start event is queued to the worker. Returns -1 when the API is unavailable.
     */
    public long createNewSessionId(final String sessionName) {
        final long sessionId;
        if(checkApiOk("createNewSessionId(" + sessionName + ")")) {
            if (-1 == packageId) {
                packageId = MzUsageStats.getValidPackageID(context);
            }
            sessionId = MzUsageStats.getNewSessionId(context, sessionName, packageId);

            if (debug) {
                Log.d(logTag, "createNewSessionId("
                        + sessionName + ")=" + sessionId
                        + "; packageId=" + packageId
                        + "; context=" + context.getPackageName());
            }

            // This goes through dispatchEvent, so the start event is dropped with a warning if the
            // returned id is not positive.
            onAction(1, sessionId, "session_start");
        }else {
            sessionId = -1;
        }

        return sessionId;
    }

    public long startSession(final String sessionName) {
        return createNewSessionId(sessionName);
    }

    /**
     * Recorded as a level-1 action named session_end. An id of -1 is dropped by dispatchEvent.
     */
    public void endSession(long sessionId) {
        onAction(1, sessionId, "session_end");
    }

    /**
     * Asynchronous form: the package id is resolved on the caller's thread, and the new id is
     * fetched on the worker thread. The callback also runs on the worker, before session_start is
     * recorded. A null callback throws on the worker after the id has been obtained.
     */
    public void startSession(final String sessionName, final Callbacks callbacks) {
        if(checkApiOk("startSession(" + sessionName + ")")) {
            if (-1 == packageId) {
                packageId = MzUsageStats.getValidPackageID(context);
            }
            final Runnable r = new Runnable() {
                public void run() {
                    final long sessionId;
                    sessionId = MzUsageStats.getNewSessionId(context, sessionName, packageId);
                    if (callbacks != null) {
                        callbacks.onResult(sessionId);
                        // Already on the worker, so runOnWorkerThread inside dispatchEvent runs
                        // the insert inline, right after onResult.
                        onAction(1, sessionId, "session_start");
                    } else {
                        throw new RuntimeException("callback cann't be null!");
                    }
                    if (debug) {
                        Log.d(logTag, "startSession("
                                + sessionName + ")=" + sessionId
                                + "; packageId=" + packageId
                                + "; context=" + context.getPackageName());
                    }
                }
            };
            runOnWorkerThread(r);
        }
    }

    /**
     * A null page throws before any API check. The page name doubles as the event id, and both
     * times are stored as decimal strings.
     */
    public void onPage(int level, long sessionId, String page, long timeLanch, long timeTerminate) {
        if (page == null){
            throw new NullPointerException("page is null");
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "page");
        map.put("page", page);
        map.put("launch", String.valueOf(timeLanch));
        map.put("terminate", String.valueOf(timeTerminate));
        dispatchEvent( level,  sessionId, page,  map);
    }

    /**
     * The single path to storage for every event method. A session id of 0 or below, such as the
     * -1 returned without the API, is logged and discarded. The map is read later on the worker,
     * which is why each caller builds a new one. packageId is read when the task runs, not when it
     * is posted.
     */
    private void dispatchEvent(final int level, final long sessionId, final String eventId, final Map<String, String> map) {
        String tag = "onEvent(properties)";
        if(checkApiOk(tag)) {
            if(sessionId <= 0) {
                Log.w(logTag, "onEvent,sessionId is invalid!");
            }else {
                final Runnable r = new Runnable() {
                    public void run() {
                        final long result = MzUsageStats.insertNewOperationWithProperty(context, level, sessionId, eventId, map, packageId);
                        if (debug) {
                            Log.d(logTag, "onEvent(properties)"
                                    + "; result=" + result
                                    + "; level=" + level
                                    + "; sessionId=" + sessionId
                                    + "; packageId=" + packageId
                                    + "; context=" + context.getPackageName());
                            Log.d(logTag, "onEvent(); " + "Properties=" + map.toString());
                        }
                    }
                };
                runOnWorkerThread(r);
            }
        }
    }

    /**
     * The text state goes under "value", while the numeric overload below uses "measure".
     */
    public void onState(final int level, final long sessionId, String stateName, String stateMark) {
        if (stateName == null || stateMark == null){
            throw new NullPointerException("stateName or stateMark is null");
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "state");
        map.put("name", stateName);
        map.put("value", stateMark);
        dispatchEvent( level,  sessionId, stateName,  map) ;
    }

    /**
     * The number is stored via String.valueOf, so 3.0 becomes "3.0".
     */
    public void onState(final int level, final long sessionId, String stateName, Double stateValue) {
        if (stateName == null || stateValue == null){
            throw new NullPointerException("stateName or stateValue is null");
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "state");
        map.put("name", stateName);
        map.put("measure", String.valueOf(stateValue));
        dispatchEvent( level,  sessionId, stateName,  map) ;
    }

    /**
     * "count" and "page" are added only when non-null, so for example average 2.5 with no page
     * gives {type=action, name=..., count=2.5}.
     */
    public void onActionWithPage(int level, long sessionId, String actionName, Double average, String page) {
        if (actionName == null){
            throw new NullPointerException("actionName is null");
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "action");
        map.put("name", actionName);
        if (average != null) {
            map.put("count", String.valueOf(average));
        }
        if(page != null) {
            map.put("page", page);
        }
        dispatchEvent( level,  sessionId, actionName,  map) ;
    }

    /**
     * actionAttr1 is required and goes under "value"; the optional number goes under "dura".
     */
    public void onActionWithPage(int level, long sessionId, String actionName, String actionAttr1, Double actionAttr2, String page) {
        if (actionName == null || actionAttr1 == null){
            throw new NullPointerException("actionName or actionProperty is null");
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "action");
        map.put("name", actionName);
        map.put("value", actionAttr1);
        if (actionAttr2 != null) {
            map.put("dura", String.valueOf(actionAttr2));
        }
        if(page != null) {
            map.put("page", page);
        }
        dispatchEvent( level,  sessionId, actionName,  map) ;
    }

    /**
     * actionAttr1 goes under "value" and actionAttr2 under "attr"; page is optional.
     */
    public void onActionWithPage(int level, long sessionId, String actionName, String actionAttr1, String actionAttr2, String page) {
        if (actionName == null || actionAttr1 == null || actionAttr1 == null){
            throw new NullPointerException("actionName, actionAttr1 or actionAttr2 is null");
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "action");
        map.put("name", actionName);
        map.put("value", actionAttr1);
        map.put("attr", actionAttr2);
        if(page != null) {
            map.put("page", page);
        }
        dispatchEvent( level,  sessionId, actionName,  map) ;
    }

    /**
     * The (Double) cast selects the String/Double/String overload, so the fifth argument here
     * becomes the page.
     */
    public void onActionWithPage(int level, long sessionId, String actionName, String actionAttr1, String actionAttr2) {
        onActionWithPage( level,  sessionId, actionName,  actionAttr1,  (Double)null,  actionAttr2);
    }

    /**
     * The cast selects the overload whose number goes under "count".
     */
    public void onActionWithPage(int level, long sessionId, String actionName, String page) {
        onActionWithPage( level,  sessionId, actionName, (Double)null, page);
    }

    /**
     * Shortcut with no duration and no page.
     */
    public void onAction(int level, long sessionId, String actionName, String actionAttr1) {
        onActionWithPage( level,  sessionId, actionName,  actionAttr1,  (Double)null, null);
    }

    public void onAction(int level, long sessionId, String actionName, String actionAttr1, Double actionAttr2) {
        onActionWithPage( level,  sessionId, actionName,  actionAttr1, actionAttr2, null);
    }

    /**
     * Shortcut to the two-string overload with no page.
     */
    public void onAction(int level, long sessionId, String actionName, String actionAttr1, String actionAttr2) {
        onActionWithPage( level,  sessionId, actionName,  actionAttr1, actionAttr2, null);
    }

    /**
     * Same as onActionWithPage with a null page.
     */
    public void onAction(int level, long sessionId, String actionName, Double average) {
        onActionWithPage( level,  sessionId, actionName, average, null);
    }

    public void onAction(int level, long sessionId, String actionName) {
        onActionWithPage( level,  sessionId, actionName, (Double)null, null);
    }

    /**
     * Any type other than DOWNLOAD, including null, is labelled "Up". The byte count is stored as
     * a decimal string.
     */
    public void onFlow(int level, long sessionId, FlowType type, long flow) {
        String actionName;
        if (type == FlowType.DOWNLOAD)
            actionName = "Down";
        else
            actionName = "Up";

        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "flow");
        map.put("name", actionName);
        map.put("value", String.valueOf(flow));
        dispatchEvent( level,  sessionId, actionName,  map) ;
    }

    /**
     * Unlike the other event methods, this one does not check its name for null. The outcome
     * becomes "SUCCESS" or "FAILED", and the duration goes under "cost".
     */
    public void onInterface(int level, long sessionId, String interfaceName, boolean success, long durartion) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "if");
        map.put("name", interfaceName);
        map.put("cost", String.valueOf(durartion));
        map.put("value", success?"SUCCESS":"FAILED");
        dispatchEvent( level,  sessionId, interfaceName,  map) ;
    }

    /**
     * The extra pairs are serialized into one JSON string under "value", for example {a=1} becomes
     * {"a":"1"}. A null or empty m gives "{}".
     */
    public void onActionX(int level, long sessionId, String name, String page, Map<String, String> m) {
        Map<String, String> map = new HashMap<String, String>();
        if (page != null) {
            map.put("page", page);
        }
        map.put("type", "action_x");
        map.put("name", name);
        JSONObject jObj = new JSONObject();
        if (m != null && m.size() > 0) {
            Iterator<String> it = m.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                try {
                    jObj.put(key, m.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        map.put("value", jObj.toString());
        dispatchEvent(level, sessionId, name, map);
    }
}
