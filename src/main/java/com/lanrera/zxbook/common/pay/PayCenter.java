/*
 * Routes a payment request to a registered provider. The eager singleton registers the WeChat and
 * Alipay handlers with PayManager on creation and records each handler's own channel name against
 * its PayType. pay2 turns the server's payment data into provider-specific parameters and starts
 * payment from the top activity through PayManager.
 */
package com.lanrera.zxbook.common.pay;

import android.app.Activity;

import com.google.gson.Gson;
import com.lanrera.android.pay.PayException;
import com.lanrera.android.pay.PayHandler;
import com.lanrera.android.pay.PayManager;
import com.lanrera.android.pay.PayParams;
import com.lanrera.android.pay.ali.AliPayHandler;
import com.lanrera.android.pay.ali.AliPayParams;
import com.lanrera.android.pay.wx.WxPayHandler;
import com.lanrera.android.pay.wx.WxPayParams;
import com.lanrera.zxbook.user.recharge.OrderBean;
import com.lanrera.zxbook.utils.ActivityStack;

import java.util.HashMap;
import java.util.Map;

public class PayCenter {

    private static final PayCenter instance = new PayCenter();

    /**
     * Maps each PayType to the name the handler itself reports through getPayType, which is what
     * PayManager.pay is called with.
     */
    private Map<PayType, String> payChannels = new HashMap<>();

    private Gson gson;

    public static PayCenter getInstance() {
        return instance;
    }

    private PayCenter() {
        gson = new Gson();

        registerHandler(PayType.WX, WxPayHandler.getInstance());
        registerHandler(PayType.ALI, new AliPayHandler());
    }

    /**
     * Calling this again for the same PayType overwrites its map entry but still adds another
     * handler to PayManager.
     */
    public void registerHandler(PayType payType, PayHandler handler) {
        payChannels.put(payType, handler.getPayType());
        PayManager.getInstance().addHandler(handler);
    }

    /**
     * Only WX and ALI are built here; HW and VIVO reach the default branch and throw PayException
     * before any lookup result is used.
     */
    public boolean pay2(PayType payType, String payData) throws PayException {
        String channelName = payChannels.get(payType);
        PayParams params;
        switch (payType) {
            case WX:
                // For WeChat, payData is parsed as JSON into an OrderBean.WXQueryBean, and its
                // fields are passed in order with an empty string as the final argument.
                OrderBean.WXQueryBean queryBean = gson.fromJson(payData, OrderBean.WXQueryBean.class);
                params = new WxPayParams(queryBean.appid, queryBean.partnerid, queryBean.prepayid, queryBean.noncestr, queryBean.timestamp, queryBean.packageX, queryBean.sign, "");
                break;
            case ALI:
                // For Alipay, the raw payData string is passed through unchanged.
                params = new AliPayParams(payData);
                break;
            default:
                throw new PayException("不支持该支付类型");
        }
        // Payment is started from whichever activity ActivityStack reports as topmost when the
        // call is made.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        return PayManager.getInstance().pay(activity, channelName, params);
    }

}
