/*
 * Allows retrying an unavailable address when its not-available count is a multiple of 20 below
 * 100, so at 0, 20, 40, 60 or 80.
 */
package com.meizu.statsapp.v3.gslb.core;

/**
 * Default implementation of IpInfoRetryPolicy.
 * 
 * mNotAvailableCount < 100 && mNotAvailableCount % 20 == 0
 */
public class DefaultIpInfoRetryPolicy implements IpInfoRetryPolicy {

    @Override
    public boolean retry(String domain, String ip, int notAvailableCount) {
        return notAvailableCount < 100 && notAvailableCount % 20 == 0;
    }
}
