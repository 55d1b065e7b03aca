/*
 * The static init registers a new factory with PayChannelManager, after which the manager can ask
 * it for clients under the channel name "NOWPAY"; each getInstance call builds a new
 * NowpayWxClient for the given activity, handler, charge info and listener.
 */
package com.meizu.nowpay_sdk_wrapper;

import android.app.Activity;
import android.os.Handler;

import com.meizu.pay_base_channel.PayChannelLoger;
import com.meizu.pay_base_channel.PayChannelManager;
import com.meizu.pay_base_channel.ThirdPartyBaseClient;
import com.meizu.pay_base_channel.ThirdPartyBasePayFactory;

public class NowpayFactory implements ThirdPartyBasePayFactory {

    public static void init() {
        PayChannelLoger.trace("nowpay factory init");
        PayChannelManager.addFactory(new NowpayFactory());
    }

    @Override
    public ThirdPartyBaseClient getInstance(Activity activity, Handler handler, String chargeInfo,
                                            ThirdPartyBaseClient.IPayResultListener listener) {
        return new NowpayWxClient(activity, handler, listener, chargeInfo);
    }

    @Override
    public String getChannelName() {
        return "NOWPAY";
    }
}
