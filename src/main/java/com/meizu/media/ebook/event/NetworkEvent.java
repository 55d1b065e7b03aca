/*
 * Reports a network type taken from NetworkManager together with a forceUpdate flag; both values
 * are fixed at construction, have no setters, and are read only through the getters.
 */
package com.meizu.media.ebook.event;

import com.meizu.media.ebook.model.NetworkManager;

public class NetworkEvent {
    private NetworkManager.NetworkType networkType;
    private boolean forceUpdate;

    public NetworkEvent(NetworkManager.NetworkType networkType, boolean forceUpdate) {
        this.networkType = networkType;
        this.forceUpdate = forceUpdate;
    }

    public NetworkManager.NetworkType getNetworkType() {
        return networkType;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
