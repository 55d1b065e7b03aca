// Stand-in for the Meizu ad SDK's AdRequest: a running ad load that can be cancelled.
package com.meizu.advertise.api;

public interface AdRequest {
    void cancel();
}
