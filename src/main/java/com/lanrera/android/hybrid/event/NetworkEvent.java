/*
 * Lets the page query network state through the shared NetworkMonitor and subscribe to changes. On
 * listen it sends the current type, name and mode as a NetworkBean, then registers for onChange,
 * which wraps each change in a new NetworkBean for the page. Both removeListen and onDestroy
 * unregister.
 */
package com.lanrera.android.hybrid.event;

import android.support.annotation.Keep;

import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.utils.NetworkMonitor;

/**
 * 网络切换事件
 */
public class NetworkEvent extends EventBase implements NetworkMonitor.NetworkChangeListener {
    @HandlerMethod
    public int getNetworkType() {
        // Each query reads from NetworkMonitor at call time; this handler caches nothing.
        return NetworkMonitor.getInstance(mActivity).getNetworkType();
    }

    @HandlerMethod
    public String getNetworkName() {
        return NetworkMonitor.getInstance(mActivity).getNetworkName();
    }

    @HandlerMethod
    public String getNetworkMode() {
        return NetworkMonitor.getInstance(mActivity).getNetworkMode();
    }

    @HandlerMethod
    public String getShortNetworkMode() {
        return NetworkMonitor.getInstance(mActivity).getShortNetworkMode();
    }

    @HandlerMethod
    public boolean isNetworkAvailable() {
        return NetworkMonitor.getInstance(mActivity).isNetworkAvailable();
    }

    @HandlerMethod
    public boolean isMobileNetwork() {
        return NetworkMonitor.getInstance(mActivity).isMobileNetwork();
    }

    @HandlerMethod
    public boolean isWlanNetwork() {
        return NetworkMonitor.getInstance(mActivity).isWlanNetwork();
    }

    @Override
    protected void onListen() {
        NetworkMonitor networkMonitor = NetworkMonitor.getInstance(mActivity);
        // The snapshot is sent before registering, so the page has the current state even if the
        // network never changes.
        onEvent(new NetworkBean(networkMonitor.getNetworkType(), networkMonitor.getNetworkName(), networkMonitor.getNetworkMode()));
        networkMonitor.addListener(this);
    }

    @Override
    protected void onRemoveListen() {
        NetworkMonitor.getInstance(mActivity).removeListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters on teardown as well, because the page may not call removeListen.
        NetworkMonitor.getInstance(mActivity).removeListener(this);
    }

    @Override
    public void onChange(int type, String name, String mode) {
        onEvent(new NetworkBean(type, name, mode));
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.NetworkEvent";
    }

    @Keep
    static class NetworkBean {
        private int networkType;
        private String networkName;
        private String networkMode;

        /**
         * Holds the values as given; the short mode from getShortNetworkMode is not included.
         */
        public NetworkBean(int networkType, String networkName, String networkMode) {
            this.networkType = networkType;
            this.networkName = networkName;
            this.networkMode = networkMode;
        }

        public int getNetworkType() {
            return networkType;
        }

        public void setNetworkType(int networkType) {
            this.networkType = networkType;
        }

        public String getNetworkName() {
            return networkName;
        }

        public void setNetworkName(String networkName) {
            this.networkName = networkName;
        }

        public String getNetworkMode() {
            return networkMode;
        }

        public void setNetworkMode(String networkMode) {
            this.networkMode = networkMode;
        }
    }
}
