// Missing piece of the in-tree Meizu ad SDK: an ad listener that hears the splash ad go away.
package com.meizu.advertise.api;

public interface SplashAdListener extends AdListener {
    void onAdDismissed();
}
