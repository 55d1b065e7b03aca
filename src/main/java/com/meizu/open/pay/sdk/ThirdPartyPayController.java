// Missing piece of the in-tree Meizu open pay SDK: pays a charge through the third-party
// channel registered under its type (PayChannelManager) and reports 0 paid, 1 cancelled, 2 failed.
package com.meizu.open.pay.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.meizu.pay_base_channel.ChannelPayInfo;
import com.meizu.pay_base_channel.PayChannelManager;
import com.meizu.pay_base_channel.ThirdPartyBaseClient;
import com.meizu.pay_base_channel.ThirdPartyBasePayFactory;

/**
 * Runs one third-party payment at a time. payByThirdParty looks up the factory registered for the
 * type, releases any client still held, and creates a new client. That client's listener turns
 * success, error and cancel into the codes below for the caller's PayResult. destroy releases the
 * held client, and payByThirdParty also calls it before creating each new client.
 */
public class ThirdPartyPayController {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCELED = 1;
    public static final int RESULT_FAILED = 2;

    public interface PayResult {
        void onResult(int responseCode, ChannelPayInfo orderInfo, String msg);
    }

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ThirdPartyBaseClient mClient;

    public ThirdPartyPayController(Activity activity) {
        mActivity = activity;
    }

    public void payByThirdParty(String type, final ChannelPayInfo info, final PayResult result) {
        ThirdPartyBasePayFactory factory = PayChannelManager.getFactory(type);
        if (factory == null) {
            // The unknown-type failure is posted, not called directly. The result therefore
            // arrives on the main thread after payByThirdParty has returned. In this case no
            // client is created and any held client is left alone.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    result.onResult(RESULT_FAILED, info, "unsupported pay type");
                }
            });
            return;
        }
        // The previous client is released before a new one replaces it, so at most one client is
        // held.
        destroy();
        // The client gets the main-thread handler and the type. Which thread the listener
        // callbacks run on is up to the client.
        mClient = factory.getInstance(mActivity, mHandler, type, new ThirdPartyBaseClient.IPayResultListener() {
            @Override
            public void onSuccess(String t, ChannelPayInfo chargeInfo) {
                // On success and on cancel the message is null. Only an error carries text, the
                // channel's errorInfo.
                result.onResult(RESULT_SUCCESS, chargeInfo, null);
            }

            @Override
            public void onError(String t, ChannelPayInfo chargeInfo, String errorInfo) {
                result.onResult(RESULT_FAILED, chargeInfo, errorInfo);
            }

            @Override
            public void onCanceled(String t, ChannelPayInfo chargeInfo) {
                result.onResult(RESULT_CANCELED, chargeInfo, null);
            }
        });
        mClient.pay(info);
    }

    public void destroy() {
        if (mClient != null) {
            mClient.release();
            mClient = null;
        }
    }
}
