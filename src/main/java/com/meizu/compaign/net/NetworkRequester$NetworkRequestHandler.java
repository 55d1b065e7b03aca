/*
 * Runs campaign network requests on a background looper, one message at a time. Each message
 * carries a Bundle of arguments and, in obj, an optional IResultCallback. The handler builds an
 * ordered list of name-value pairs, appends a signature made by TokenUtil from those pairs and the
 * salt, posts the pairs through the UrlConnProxyImpl request classes, and judges the reply with
 * ConnectionResultUtils. One message kind registers or unregisters a push ID; the other marks a
 * campaign task finished for the signed-in account.
 */
package com.meizu.compaign.net;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.meizu.gslb.network.urlconn.UrlConnProxyImpl;
import com.meizu.gslb.network.urlconn.UrlConnRequestImpl;
import com.meizu.sdkcommon.utils.AppInfoUtils;
import com.meizu.sdkcommon.utils.DeviceInfoUtils;
import com.meizu.sdkcommon.utils.IResultCallback;
import com.meizu.sdkcommon.utils.SdkAccountManager;
import com.meizu.sdkcommon.utils.TokenUtil;

import java.util.ArrayList;
import java.util.List;

class NetworkRequestHandler extends Handler {
    /**
     * RegisterState appends the same value to its storage key.
     */
    private static final String SDK_VERSION_CODE = "2001";
    private static final String URL_REGIST_PUSHID = "https://compaign.example/compaign/system/push/up";
    private static final String URL_UNREGIST_PUSHID = "https://compaign.example/compaign/system/push/delete";
    private static final String URL_FINISH_TASK = "https://compaign.example/compaign/oauth/compaignTask/finish";
    /**
     * Mixed into every request signature by TokenUtil.createToken, but never added to the
     * parameters themselves.
     */
    private static final String SALT = "<SIGN_SALT>";
    private static final String PARAM_SIGN = "sign";
    private static final String PARAM_MSG_TYPE = "type";
    private static final String PARAM_DATA = "data";
    private static final String PARAM_PACKAGE_NAME = "packageName";
    private static final String PARAM_TOKEN = "access_token";

    /**
     * Owning requester, read for its application context.
     */
    final NetworkRequester requester;

    public NetworkRequestHandler(NetworkRequester requester, Looper looper) {
        super(looper);
        this.requester = requester;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case NetworkRequester.MSG_OPERATE_PUSHID:
                Bundle bundle = msg.getData();
                // The keys match those written by NetworkRequester.operatePushId; a missing
                // "register" flag reads as false and turns the message into an unregister.
                String compaignPushId = bundle.getString("pushId");
                boolean isRegist = bundle.getBoolean("register");
                IResultCallback<Boolean> callback = (IResultCallback<Boolean>) msg.obj;

                List<Pair<String, String>> parameters = new ArrayList<>();
                String url;
                // A registration reports app and device details alongside the push ID, while an
                // unregistration sends the push ID alone.
                if (isRegist) {
                    String packageName = requester.context.getPackageName();
                    // versionCode becomes a decimal string, so 12 becomes "12".
                    String appVersionCode = AppInfoUtils.getPackageInfo(requester.context, packageName).versionCode + "";
                    String deviceModel = DeviceInfoUtils.getModel();
                    String androidVersion = Build.VERSION.RELEASE;
                    String flymeVersion = DeviceInfoUtils.getSystemVersion(requester.context);
                    String imei = DeviceInfoUtils.getIMEI(requester.context);
                    String sn = DeviceInfoUtils.getSN(requester.context);

                    parameters.add(new Pair<>("pushId", compaignPushId));
                    parameters.add(new Pair<>("packageName", packageName));
                    parameters.add(new Pair<>("sdkVersion\u00a0", SDK_VERSION_CODE));
                    parameters.add(new Pair<>("appVersion", appVersionCode));
                    parameters.add(new Pair<>("deviceModel", deviceModel));
                    parameters.add(new Pair<>("androidVersion", androidVersion));
                    parameters.add(new Pair<>("flymeVersion", flymeVersion));
                    parameters.add(new Pair<>("imei", imei));
                    parameters.add(new Pair<>("sn", sn));
                    url =  URL_REGIST_PUSHID;
                } else {
                    parameters.add(new Pair<>("pushId", compaignPushId));
                    url =  URL_UNREGIST_PUSHID;
                }

                // The signature covers only the pairs added so far, so it is computed before the
                // sign pair is appended; for an unregister the list goes from [pushId] to [pushId,
                // sign].
                String sign = TokenUtil.createToken(parameters, SALT);
                parameters.add(new Pair<>(PARAM_SIGN, sign));

                boolean result = false;
                try {
                    UrlConnRequestImpl request = new UrlConnRequestImpl(url, parameters);
                    UrlConnProxyImpl proxy = new UrlConnProxyImpl();
                    // 这里暂时只做了HttpUrlConnection的解析.
                    result = ConnectionResultUtils.isSuccess(proxy.execute(request).getRealResponse());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    // The callback runs on this handler's background thread, not on the thread
                    // that queued the request.
                    callback.onResult(result);
                }
                break;
            case NetworkRequester.MSG_FINISH_TASK:
                Bundle data = msg.getData();
                // A missing type reads as 0.
                int type = data.getInt("compaignType", 0);
                String paramValue = data.getString("compaignParam");
                IResultCallback<Boolean> resultCallback = (IResultCallback<Boolean>) msg.obj;

                String packageName = requester.context.getPackageName();
                SdkAccountManager manager = SdkAccountManager.getInstance(requester.context);
                // Fetches the account token synchronously, which blocks this thread and holds back
                // any queued request until it returns.
                String accessToken = manager.requestTokenSync(null, false);
                String imei = DeviceInfoUtils.getIMEI(requester.context);
                String sn = DeviceInfoUtils.getSN(requester.context);

                List<Pair<String, String>> finishTaskParams = new ArrayList<>();
                finishTaskParams.add(new Pair<>(PARAM_MSG_TYPE, type + ""));
                // Concatenation turns a null parameter into the text "null" rather than dropping
                // the pair.
                finishTaskParams.add(new Pair<>(PARAM_DATA, paramValue + ""));
                finishTaskParams.add(new Pair<>(PARAM_PACKAGE_NAME, packageName));
                finishTaskParams.add(new Pair<>(PARAM_TOKEN, accessToken));
                finishTaskParams.add(new Pair<>("imei", imei));
                finishTaskParams.add(new Pair<>("sn", sn));

                // As with the push ID request, the sign pair is added after signing, so it is not
                // part of what it covers.
                String signToken = TokenUtil.createToken(finishTaskParams, SALT);
                finishTaskParams.add(new Pair<>(PARAM_SIGN, signToken));

                boolean finishResult = false;
                try {
                    UrlConnRequestImpl request =
                            new UrlConnRequestImpl(URL_FINISH_TASK, finishTaskParams);
                    UrlConnProxyImpl proxy = new UrlConnProxyImpl();
                    finishResult = ConnectionResultUtils.isSuccess(
                            proxy.execute(request).getRealResponse());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resultCallback != null) {
                    resultCallback.onResult(finishResult);
                }
                break;
        }
    }
}
