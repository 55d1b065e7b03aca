// Missing piece of the in-tree Meizu ad SDK (stand-in for the Meizu ad SDK's SplashAdListener: an ad listener that hears the splash ad go away.)
package com.meizu.advertise.api;

public interface SplashAdListener extends AdListener {
    void onAdDismissed();
}
