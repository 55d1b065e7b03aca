/*
 * Reports network state to web code by passing each query to NetworkUtil with the hosting activity
 * as context. The Wi-Fi state is returned in its toString form.
 */
package com.meizu.hybrid.handler;

import com.meizu.compaign.hybrid.handler.base.BaseUrlHandler;
import com.meizu.compaign.hybrid.method.HandlerMethod;
import com.meizu.compaign.sdkcommon.utils.NetworkUtil;

/**
 * 提供网络连接状态方法
 */
public class NetworkStatusUrlHandler extends BaseUrlHandler {

    /**
     * 获取网络类型
     */
    @HandlerMethod
    public String getType() {
        return NetworkUtil.getNetWorkType(mActivity);
    }

    @HandlerMethod
    public boolean checkAvailable() {
        return NetworkUtil.checkNetworkAvailable(mActivity);
    }

    @HandlerMethod
    public boolean checkWlanEnable() {
        return NetworkUtil.checkWlanEnable(mActivity);
    }

    @HandlerMethod
    public String getWifiState() {
        return NetworkUtil.getWifiState(mActivity).toString();
    }
}
