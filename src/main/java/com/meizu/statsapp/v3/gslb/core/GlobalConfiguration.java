/*
 * Process-wide settings for address selection: the accepted success codes (200 and 304 to start),
 * a minimum reload interval of five minutes, and the retry policy IpInfo consults when an
 * unavailable address is checked.
 */
package com.meizu.statsapp.v3.gslb.core;

import java.util.ArrayList;
import java.util.List;

public class GlobalConfiguration {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile GlobalConfiguration instance;

    public static GlobalConfiguration getInstance() {
        if (instance == null) {
            synchronized (GlobalConfiguration.class) {
                if (instance == null) {
                    instance = new GlobalConfiguration();
                }
            }
        }
        return instance;
    }

    private List<Integer> successCodes = new ArrayList<Integer>();
    private long minLoadIpInterval = 5 * 60 * 1000;
    private IpInfoRetryPolicy ipInfoRetryPolicy = new DefaultIpInfoRetryPolicy();
    private GlobalConfiguration() {
        successCodes.add(200);
        successCodes.add(304);
    }

    public void addSuccessCode(int[] successCodes) {
        for (int code : successCodes) {
            // Codes already present are skipped, so the list holds no duplicates.
            if (!this.successCodes.contains(code)) {
                this.successCodes.add(code);
            }
        }
    }

    List<Integer> getSuccessCodes() {
        return successCodes;
    }

    public long getMinLoadIpInterval() {
        return minLoadIpInterval;
    }

    public void setMinLoadIpInterval(long minLoadIpInterval) {
        this.minLoadIpInterval = minLoadIpInterval;
    }

    IpInfoRetryPolicy getIpInfoRetryPolicy() {
        return ipInfoRetryPolicy;
    }

    public void setIpInfoRetryPolicy(IpInfoRetryPolicy ipInfoRetryPolicy) {
        // With null, IpInfo skips the retry check and unavailable addresses stay unavailable.
        this.ipInfoRetryPolicy = ipInfoRetryPolicy;
    }
}
