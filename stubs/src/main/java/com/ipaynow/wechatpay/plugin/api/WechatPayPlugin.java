// Stand-in for the iPayNow WeChat pay plugin: WeChat is not here, so no payment is made; every pay
// answers "01" (failed) to the receiver, posted to the main thread.
package com.ipaynow.wechatpay.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.wechatpay.plugin.view.IpaynowLoading;

public class WechatPayPlugin {
    private static final WechatPayPlugin INSTANCE = new WechatPayPlugin();

    private ReceivePayResult mReceiver;

    public static WechatPayPlugin getInstance() {
        return INSTANCE;
    }

    public WechatPayPlugin init(Context context) {
        return this;
    }

    /**
     * Ignored: no loading dialog is ever shown.
     */
    public WechatPayPlugin setCustomDialog(IpaynowLoading loading) {
        return this;
    }

    public WechatPayPlugin setCallResultReceiver(ReceivePayResult receiver) {
        mReceiver = receiver;
        return this;
    }

    /**
     * The order string is never read here, whereas the iPayNow plugin pays it through WeChat.
     */
    public void pay(String order) {
        final ReceivePayResult receiver = mReceiver;
        if (receiver == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ResponseParams result = new ResponseParams();
                result.respCode = "01";
                result.respMsg = "WeChat pay is not available";
                result.errorCode = "WECHAT_UNAVAILABLE";
                receiver.onIpaynowTransResult(result);
            }
        });
    }
}
