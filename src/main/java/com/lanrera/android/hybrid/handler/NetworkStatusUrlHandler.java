/*
 * Answers one-off network queries from the page via NetworkInfoUtils: type, availability, Wi-Fi
 * enabled and Wi-Fi state, MAC and IP address. Unlike NetworkEvent, it sends no change
 * notifications.
 */
package com.lanrera.android.hybrid.handler;

import android.support.annotation.Keep;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.utils.NetworkInfoUtils;

/**
 * 网络状态
 */
@Keep
public class NetworkStatusUrlHandler extends BaseUrlHandler {
    @HandlerMethod
    public String getType() {
        // The type is a string here, whereas NetworkEvent.getNetworkType returns an int.
        return NetworkInfoUtils.getNetworkType(mActivity);
    }

    @HandlerMethod
    public boolean checkAvailable() {
        return NetworkInfoUtils.isNetworkAvailable(mActivity);
    }

    @HandlerMethod
    public boolean checkWlanEnable() {
        return NetworkInfoUtils.isWlanEnabled(mActivity);
    }

    @HandlerMethod
    public String getWifiState() {
        // Turns the Wi-Fi state object into its toString form for the page.
        return NetworkInfoUtils.getWifiState(mActivity).toString();
    }

    @HandlerMethod
    public String getMacAddress() {
        return NetworkInfoUtils.getMacAddress(mActivity);
    }

    @HandlerMethod
    public String getIpAddress() {
        return NetworkInfoUtils.getIpAddress(mActivity);
    }

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.NetworkStatusUrlHandler";
    }
}
