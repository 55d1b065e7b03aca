/*
 * Collects the fields of one locate request through chained setters. onLog forwards them to IUsage
 * as "gslb.component.app" only when an exception was recorded, so a successful request sends
 * nothing.
 */
package com.meizu.statsapp.v3.gslb.core;

import android.app.Application;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ServerUsage {
    private final Application application;
    private final IUsage usage;
    private Map<String, String> params;

    public ServerUsage(Application application, IUsage usage) {
        this.application = application;
        this.usage = usage;
        this.params = new HashMap<>();
    }

    public ServerUsage host(String host) {
        params.put("convert_host", host);
        return this;
    }

    public ServerUsage code(int code) {
        params.put("response_code", String.valueOf(code));
        return this;
    }

    /**
     * Null or empty text is ignored, so it doesn't count as an error in hasError.
     */
    public ServerUsage exception(String exception) {
        if (!TextUtils.isEmpty(exception)) {
            params.put("error_msg", exception);
        }
        return this;
    }

    public ServerUsage requestTime(long time) {
        params.put("request_time", String.valueOf(time));
        return this;
    }

    /**
     * Does nothing without an IUsage. App version, package and the server_request tag are added
     * only when a report is sent.
     */
    public void onLog() {
        if (usage == null) return;
        if (hasError()) {
            params.put("app_v", Utility.getVersionName(application));
            params.put("package", Utility.getPackageName(application));
            params.put("gslb_event", "server_request");
            usage.onLog("gslb.component.app", params);
        }
    }

    private boolean hasError() {
        return params.containsKey("error_msg");
    }
}
