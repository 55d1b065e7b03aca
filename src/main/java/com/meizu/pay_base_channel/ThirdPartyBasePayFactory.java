package com.meizu.pay_base_channel;

import android.app.Activity;
import android.os.Handler;

/**
 * getChannelName is the key PayChannelManager stores the factory under, so two factories with the
 * same name replace each other.
 */
public interface ThirdPartyBasePayFactory {

    /**
     * 获取当前 Factory 对象应用的支付通道的名字
     */
    String getChannelName();

    /**
     * 创建ThirdPartyBaseClient的实例子类
     *
     * @param activity  调用支付接口的上下文
     * @param uiHandler result handler
     * @param type      三方支付接口的代号
     * @param listener  支付结果的监听器
     * @return 用于具体支付的对象实例
     */
    public ThirdPartyBaseClient getInstance(Activity activity, Handler uiHandler, String type,
                                            ThirdPartyBaseClient.IPayResultListener listener);
}
