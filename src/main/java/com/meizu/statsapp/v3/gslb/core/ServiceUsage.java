/*
 * Collects the fields of one service request (original URL, converted and DNS IPs, their codes and
 * exceptions, timing) through chained setters callable in any order. onLog forwards them to IUsage
 * only when an IP or DNS exception was recorded and the same host and exception pair hasn't been
 * reported within the last minute. The throttle state sits in two static maps shared by all
 * instances, keyed by host plus exception text.
 */
package com.meizu.statsapp.v3.gslb.core;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ServiceUsage {
    /**
     * Last report time per host and IP-exception key. Entries are only added or overwritten.
     */
    private static Map<String, Long> ipExceptionTimes = new HashMap<>();
    private static Map<String, Long> dnsExceptionTimes = new HashMap<>();

    private final Application application;
    private final IUsage usage;
    private Map<String, String> params;

    public ServiceUsage(Application application, IUsage usage) {
        this.application = application;
        this.usage = usage;
        this.params = new HashMap<>();
    }

    public ServiceUsage originalUrl(String originalUrl) {
        // Stored without its query string.
        params.put("original_url", stripQuery(originalUrl));
        return this;
    }

    public ServiceUsage convertIp(String ip) {
        params.put("convert_ip", ip);
        return this;
    }

    public ServiceUsage dnsIp(String dnsIp) {
        params.put("dns_ip", dnsIp);
        return this;
    }

    public ServiceUsage ipCode(int code) {
        params.put("ip_code", String.valueOf(code));
        return this;
    }

    public ServiceUsage ipException(String exception) {
        if (!TextUtils.isEmpty(exception)) {
            params.put("ip_exception", exception);
        }
        return this;
    }

    public ServiceUsage dnsCode(int code) {
        params.put("dns_code", String.valueOf(code));
        return this;
    }

    public ServiceUsage dnsException(String exception) {
        if (!TextUtils.isEmpty(exception)) {
            params.put("dns_exception", exception);
        }
        return this;
    }

    public ServiceUsage requestTime(long time) {
        params.put("request_time", String.valueOf(time));
        return this;
    }

    private static String stripQuery(String url) {
        try {
            String query = Uri.parse(url).getEncodedQuery();
            if (!TextUtils.isEmpty(query)) {
                int start = url.indexOf('?') + 1;
                url = url.substring(0, start) + url.substring(start + query.length());
            }
        } catch (Exception ignored) {
        }
        return url;
    }

    /**
     * App version, package and the service_request tag are added only when a report is actually
     * sent.
     */
    public void onLog() {
        if (usage == null) return;
        if (shouldLog()) {
            params.put("app_v", Utility.getVersionName(application));
            params.put("package", Utility.getPackageName(application));
            params.put("gslb_event", "service_request");
            usage.onLog("gslb.component.app", params);
        }
    }

    /**
     * Without an original_url nothing is sent. The IP exception is checked first, and when it is
     * due the method returns true without touching the DNS map. For example, the same host and IP
     * exception at 0 s and 30 s report once, while at 61 s it reports again and restarts the
     * window.
     */
    private boolean shouldLog() {
        if (params.containsKey("ip_exception")) {
            String url = params.get("original_url");
            if (!TextUtils.isEmpty(url)) {
                String host = Uri.parse(url).getHost();
                String exception = params.get("ip_exception");
                // Host and full exception text are concatenated, so a different host or message
                // gets its own window. A null host becomes the text "null".
                String key = "" + host + exception;
                if (!ipExceptionTimes.containsKey(key)) {
                    ipExceptionTimes.put(key, System.currentTimeMillis());
                    return true;
                } else {
                    Long time = ipExceptionTimes.get(key);
                    // 这里大约是一分钟内只有一次异常log
                    if (System.currentTimeMillis() - time > 60 * 1000) {
                        ipExceptionTimes.put(key, System.currentTimeMillis());
                        return true;
                    }
                }
            }
        }
        if (params.containsKey("dns_exception")) {
            String url = params.get("original_url");
            if (!TextUtils.isEmpty(url)) {
                String host = Uri.parse(url).getHost();
                String exception = params.get("dns_exception");
                String key = "" + host + exception;
                if (!dnsExceptionTimes.containsKey(key)) {
                    dnsExceptionTimes.put(key, System.currentTimeMillis());
                    return true;
                } else {
                    Long time = dnsExceptionTimes.get(key);
                    // 这里大约是一分钟内只有一次异常log
                    if (System.currentTimeMillis() - time > 60 * 1000) {
                        dnsExceptionTimes.put(key, System.currentTimeMillis());
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
