// Missing piece of the in-tree Meizu ad SDK: an ad listener that also hears the ad being closed.
package com.meizu.advertise.api;

public interface ClosableAdListener extends AdListener {
    void onClose();
}
