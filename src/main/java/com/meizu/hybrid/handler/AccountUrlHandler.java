/*
 * Exposes account state to web code through the SdkAccountManager got for the hosting activity.
 * isLogin answers directly. requestToken asks for a token asynchronously, passes force through,
 * and hands the result to the web callback when the manager reports back.
 */
package com.meizu.hybrid.handler;

import com.meizu.compaign.hybrid.handler.base.BaseUrlHandler;
import com.meizu.compaign.hybrid.method.CallBack;
import com.meizu.compaign.hybrid.method.HandlerMethod;
import com.meizu.compaign.hybrid.method.HandlerMethodInfo;
import com.meizu.compaign.hybrid.method.Parameter;
import com.meizu.sdkcommon.utils.IResultCallback;
import com.meizu.sdkcommon.utils.SdkAccountManager;

public class AccountUrlHandler extends BaseUrlHandler {


    @HandlerMethod
    public boolean isLogin() {
        SdkAccountManager sdkAccountManager = SdkAccountManager.getInstance(mActivity);
        return sdkAccountManager.isLogin();
    }

    @HandlerMethod
    public void requestToken(@Parameter("force") boolean force,
                             @CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        SdkAccountManager sdkAccountManager = SdkAccountManager.getInstance(mActivity);
        sdkAccountManager.requestTokenAsync(mActivity, force, new IResultCallback() {
            @Override
            public void onResult(Object r) {
                // The manager's result must be a String, since any other type fails this cast.
                deliverResult((String) r);
            }

            public void deliverResult(String result) {
                callback.onResult(result);
            }
        });
    }

}
