/*
 * Tracks the health of one address of a domain: running streaks and lifetime totals per response
 * class, plus an available flag. handleResponseResult updates them from each analysed response and
 * disables the address after too many non-success results in a row. isAvailable counts each check
 * of a disabled address and lets the global retry policy re-enable it. fromJson and toJson carry
 * every field through storage under snake_case keys.
 */
package com.meizu.statsapp.v3.gslb.core;

import com.meizu.statsapp.v3.gslb.logger.Logger;

import org.json.JSONObject;

class IpInfo {
    private boolean available = true;
    private String domain;
    private String ip;
    private int currentSuccessWeakCount;
    private int currentErrorCount;
    private int currentErrorWeakCount;
    private int historySuccessCount;
    private int historyErrorCount;
    private int historySuccessWeakCount;
    private int historyErrorWeakCount;
    /**
     * Number of isAvailable calls made while unavailable; only SUCCESS resets it.
     */
    private int notAvailableCount;

    private IpInfo() {
    }

    IpInfo(String domain, String ip) {
        this.domain = domain;
        // Surrounding whitespace is dropped; a null address stays null.
        this.ip = ip == null? null : ip.trim();
    }

    String getIp() {
        return ip;
    }

    boolean isAvailable() {
        if (!available) {
            notAvailableCount++;
            Logger.w("ip not available:"+ notAvailableCount + "," + ip);
            // Retry runs before the return, so the call that reaches an allowed count already
            // returns true: with the default policy the twentieth check of a disabled address
            // re-enables it.
            retryIfAllowed();
        }
        return available;
    }

    private void retryIfAllowed() {
        // The guard excludes 0, which the default policy would otherwise accept.
        if (notAvailableCount > 0) {
            IpInfoRetryPolicy ipInfoRetryPolicy = GlobalConfiguration.getInstance().getIpInfoRetryPolicy();
            if (ipInfoRetryPolicy != null) {
                if (ipInfoRetryPolicy.retry(domain, ip, notAvailableCount)) {
                    Logger.w("allow retry while not available count:"+ notAvailableCount + "," + ip);
                    available = true;
                }
            }
        }
    }

    synchronized void handleResponseResult(ResponseAnalyzer.AnalyzeResult responseResult) {
        Logger.d("before handleResponseResult: " + toString());
        // Only SUCCESS clears the streaks; other results never clear each other's, so an ERROR,
        // for example, leaves a weak-success streak in place.
        switch (responseResult) {
        case SUCCESS:
            historySuccessCount++;
            currentErrorCount = 0;
            currentErrorWeakCount = 0;
            currentSuccessWeakCount = 0;
            notAvailableCount = 0;
            available = true;
            break;
        case SUCCESS_WEAK:
            currentSuccessWeakCount++;
            historySuccessWeakCount++;
            // Thresholds on consecutive counts: 6 weak successes, 2 errors or 4 weak errors
            // disable the address; the available guard only prevents repeated flips, and streaks
            // keep growing while disabled.
            if (available && currentSuccessWeakCount >= 6) {
                available = false;
            }
            break;
        case ERROR:
            currentErrorCount++;
            historyErrorCount++;
            // A retry does not reset streaks, so an address re-enabled with an error streak of 2
            // is disabled again by its next ERROR.
            if (available && currentErrorCount >= 2) {
                available = false;
            }
            break;
        case ERROR_WEAK:
            currentErrorWeakCount++;
            historyErrorWeakCount++;
            if (available && currentErrorWeakCount >= 4) {
                available = false;
            }
            break;
        }
        Logger.d("after handleResponseResult: " + toString());
    }

    public String toString() {
        return "IpInfo{" +
                "mDomain='" + domain + '\'' +
                ", mIp='" + ip + '\'' +
                ", mCurrentSuccessWeakCount=" + currentSuccessWeakCount +
                ", mCurrentErrorCount=" + currentErrorCount +
                ", mCurrentErrorWeakCount=" + currentErrorWeakCount +
                ", mHistorySuccessCount=" + historySuccessCount +
                ", mHistoryErrorCount=" + historyErrorCount +
                ", mHistorySuccessWeakCount=" + historySuccessWeakCount +
                ", mHistoryErrorWeakCount=" + historyErrorWeakCount +
                ", mNotAvailableCount=" + notAvailableCount +
                ", mAvailable=" + available +
                '}';
    }

    static IpInfo fromJson(JSONObject jsonObject) {
        IpInfo ipInfo = null;
        if (jsonObject != null) {
            try {
                // A missing "domain" or "ip" throws before ipInfo is assigned, so the result is
                // null.
                ipInfo = new IpInfo(jsonObject.getString("domain"), jsonObject.getString("ip"));
                // optBoolean defaults to false, so data stored without this key loads as
                // unavailable.
                ipInfo.available = jsonObject.optBoolean("available");
                ipInfo.currentSuccessWeakCount = jsonObject.optInt("current_success_weak_count");
                ipInfo.currentErrorCount = jsonObject.optInt("current_error_count");
                ipInfo.currentErrorWeakCount = jsonObject.optInt("current_error_weak_count");
                ipInfo.historySuccessCount = jsonObject.optInt("history_success_count");
                ipInfo.historyErrorCount = jsonObject.optInt("history_error_count");
                ipInfo.historySuccessWeakCount = jsonObject.optInt("history_success_weak_count");
                ipInfo.historyErrorWeakCount = jsonObject.optInt("history_error_weak_count");
                ipInfo.notAvailableCount = jsonObject.optInt("not_available_count");
            } catch (Exception e) {

            }
        }
        return ipInfo;
    }

    JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("domain", domain);
            json.put("ip", ip);

            json.put("available", available);
            json.put("current_success_weak_count", currentSuccessWeakCount);
            json.put("current_error_count", currentErrorCount);
            json.put("current_error_weak_count", currentErrorWeakCount);
            json.put("history_success_count", historySuccessCount);
            json.put("history_error_count", historyErrorCount);
            json.put("history_success_weak_count", historySuccessWeakCount);
            json.put("history_error_weak_count", historyErrorWeakCount);
            json.put("not_available_count", notAvailableCount);
        } catch (Exception e) {
            json = null;
        }
        return json;
    }
}
