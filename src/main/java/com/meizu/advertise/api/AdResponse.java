// Missing piece of the in-tree Meizu ad SDK: the answer to an ad load.
package com.meizu.advertise.api;

public interface AdResponse {
    void onSuccess(AdData adData);

    void onNoAd(long waitTime);

    void onFailure(String message);
}
