/*
 * Wraps an object of any class and calls its methods by name through ReflectHelper, so events,
 * logs, page timings and settings can be sent to it. Each method passes a fixed method name, an
 * explicit parameter-type array and boxed arguments. A getter whose call throws or returns null
 * answers null for strings and false or 0 for booleans and longs. The wrapper holds no state
 * besides the target and enforces no call order.
 */
package com.meizu.statsapp.v3;

import com.meizu.statsapp.v3.utils.reflect.ReflectHelper;

import java.util.Map;

// Forwards calls to an SDK instance through reflection; failures are only printed.
class SDKInstanceReflector {
    private static final String TAG;
    /**
     * The object every reflective call is made on, fixed at construction.
     */
    private Object target;

    public SDKInstanceReflector(Object target) {
        this.target = target;
    }

    public void sendEvent(String category, String event, Map attr) {
        try {
            // The Class array names the signature to call, here (String, String, Map), and the
            // Object array must supply the values in that same order.
            ReflectHelper.invoke(this.target, "onEvent", new Class[]{String.class, String.class, Map.class}, new Object[]{category, event, attr});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Differs from sendEvent only in the target method name, onEventRealtime.
     */
    public void sendEventRealtime(String category, String event, Map attr) {
        try {
            ReflectHelper.invoke(this.target, "onEventRealtime", new Class[]{String.class, String.class, Map.class}, new Object[]{category, event, attr});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as sendEvent but with the SDK version string as a fourth argument, passed to
     * onEventLib.
     */
    public void sendEventLib(String category, String event, Map attr, String sdkVersion) {
        try {
            ReflectHelper.invoke(this.target, "onEventLib", new Class[]{String.class, String.class, Map.class, String.class}, new Object[]{category, event, attr, sdkVersion});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sendEventRealtimeLib(String category, String event, Map attr, String sdkVersion) {
        try {
            ReflectHelper.invoke(this.target, "onEventRealtimeLib", new Class[]{String.class, String.class, Map.class, String.class}, new Object[]{category, event, attr, sdkVersion});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a log record for a domain; sendLogRealtime below differs only in calling
     * onLogRealtime.
     */
    public void sendLog(String domain, Map attr) {
        try {
            ReflectHelper.invoke(this.target, "onLog", new Class[]{String.class, Map.class}, new Object[]{domain, attr});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sendLogRealtime(String domain, Map attr) {
        try {
            ReflectHelper.invoke(this.target, "onLogRealtime", new Class[]{String.class, Map.class}, new Object[]{domain, attr});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void reportBackgroundUse(long begin, long end, long duration) {
        try {
            // Long.TYPE is the primitive long class, so the signature stays (long, long, long)
            // while the three values are autoboxed into Long objects for the Object array.
            ReflectHelper.invoke(this.target, "onBackgroundUse", new Class[]{Long.TYPE, Long.TYPE, Long.TYPE}, new Object[]{begin, end, duration});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void startPage(String page) {
        try {
            ReflectHelper.invoke(this.target, "onPageStart", new Class[]{String.class}, new Object[]{page});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void stopPage(String page) {
        try {
            ReflectHelper.invoke(this.target, "onPageStop", new Class[]{String.class}, new Object[]{page});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setSource(String source) {
        try {
            ReflectHelper.invoke(this.target, "setSource", new Class[]{String.class}, new Object[]{source});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getSource() {
        // Starting at null means that both an exception and a null answer end in a null return.
        Object result = null;

        try {
            result = ReflectHelper.invoke(this.target, "getSource", new Class[0], new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses toString rather than a cast, so a non-String result is converted instead of raising
        // ClassCastException.
        return result != null ? result.toString() : null;
    }

    public void setActive(boolean active) {
        try {
            // Boolean.TYPE selects a primitive boolean parameter, and the argument is boxed to
            // Boolean.
            ReflectHelper.invoke(this.target, "setActive", new Class[]{Boolean.TYPE}, new Object[]{active});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setDebug(boolean debug) {
        try {
            ReflectHelper.invoke(this.target, "setDebug", new Class[]{Boolean.TYPE}, new Object[]{debug});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isActive() {
        Object result = null;

        try {
            result = ReflectHelper.invoke(this.target, "isActive", new Class[0], new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A call that threw or returned null gives false.
        return result != null ? (Boolean)result : false;
    }

    public boolean isDebug() {
        Object result = null;

        try {
            result = ReflectHelper.invoke(this.target, "isDebug", new Class[0], new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result != null ? (Boolean)result : false;
    }

    public void addSubjectProperties(Map extra) {
        try {
            // The key "event_attrib" is always passed as the first argument, so every extra map
            // goes under that one name.
            ReflectHelper.invoke(this.target, "addSubjectPropertyMap", new Class[]{String.class, Map.class}, new Object[]{"event_attrib", extra});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setBulkLimit(int limit) {
        try {
            ReflectHelper.invoke(this.target, "setBulkLimit", new Class[]{Integer.TYPE}, new Object[]{limit});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the same pattern as getSource: null on failure, otherwise the text of the result.
     */
    public String getSessionId() {
        Object result = null;

        try {
            result = ReflectHelper.invoke(this.target, "getSessionId", new Class[0], new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result != null ? result.toString() : null;
    }

    public String getUMID() {
        Object result = null;

        try {
            result = ReflectHelper.invoke(this.target, "getUMID", new Class[0], new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result != null ? result.toString() : null;
    }

    public String getFlymeUID() {
        Object result = null;

        try {
            result = ReflectHelper.invoke(this.target, "getFlymeUID", new Class[0], new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result != null ? result.toString() : null;
    }

    public long getPageDuration(String page) {
        Object result = null;

        try {
            result = ReflectHelper.invoke(this.target, "getPageDuration", new Class[]{String.class}, new Object[]{page});
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parses the text of the result, so a Long, an Integer or a numeric String all work; for
        // example, a result of 1500 gives 1500L, while "abc" or a null result gives 0.
        try {
            if (result != null) {
                return Long.parseLong(result.toString());
            }
        } catch (Exception e) {
            // not a number: fall back to 0
        }

        return 0L;
    }

    /**
     * Package-private, unlike the senders above, so only classes in this package can forward
     * foreground and background transitions.
     */
    void onForeground() {
        try {
            ReflectHelper.invoke(this.target, "onForeground", new Class[0], new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void onBackground() {
        try {
            ReflectHelper.invoke(this.target, "onBackground", new Class[0], new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    static {
        // Set once when the class loads, to the simple class name.
        TAG = SDKInstanceReflector.class.getSimpleName();
    }
}
