/*
 * Exposes the current network state from SdkNetworkManager to handler calls and pushes changes to
 * a listener. Each getter asks the manager singleton for the activity directly, so values are read
 * fresh on each call. Listening sends a NetworkBean with type, name and mode at once, then
 * registers for onChange, which wraps each change in a new bean. removeListen unregisters.
 */
package com.meizu.compaign.hybrid.event;

import android.support.annotation.Keep;

import com.meizu.compaign.hybrid.method.HandlerMethod;
import com.meizu.compaign.sdkcommon.utils.SdkNetworkManager;

public class NetworkEvent extends EventBase implements SdkNetworkManager.INetworkChangeListener {

    @HandlerMethod
    public int getNetworkType() {
        return SdkNetworkManager.getInstance(mActivity).getNetworkType();
    }

    @HandlerMethod
    public String getNetworkName() {
        return SdkNetworkManager.getInstance(mActivity).getNetworkName();
    }

    @HandlerMethod
    public String getNetworkMode() {
        return SdkNetworkManager.getInstance(mActivity).getNetworkMode();
    }

    @HandlerMethod
    public String getShortNetworkMode() {
        return SdkNetworkManager.getInstance(mActivity).getShortNetworkMode();
    }

    @HandlerMethod
    public boolean isNetworkAvailable() {
        return SdkNetworkManager.getInstance(mActivity).isNetworkAvailable();
    }

    @HandlerMethod
    public boolean isMobileNetwork() {
        return SdkNetworkManager.getInstance(mActivity).isMobileNetwork();
    }

    @HandlerMethod
    public boolean isWlanNetwork() {
        return SdkNetworkManager.getInstance(mActivity).isWlanNetwork();
    }

    @Override
    protected void onListen() {
        SdkNetworkManager networkManager = SdkNetworkManager.getInstance(mActivity);
        // The initial bean is sent before registering, so the listener has a value even if the
        // network never changes.
        onEvent(new NetworkBean(networkManager.getNetworkType(),
                networkManager.getNetworkName(), networkManager.getNetworkMode()));
        networkManager.addListener(this);
    }

    @Override
    protected void onRemoveListen() {
        SdkNetworkManager.getInstance(mActivity).removeListener(this);
    }

    @Override
    public void onChange(int type, String name, String mode) {
        // Repeated values are not filtered: each callback from the manager is forwarded.
        onEvent(new NetworkBean(type, name, mode));
    }

    @Keep
    static class NetworkBean {

        /**
         * The short mode from getShortNetworkMode is not part of the bean.
         */
        private int networkType;

        private String networkName;

        private String networkMode;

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
