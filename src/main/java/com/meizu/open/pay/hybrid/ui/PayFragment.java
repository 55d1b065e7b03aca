/*
 * Bridges calls from the hosted web page to native payment, account, package and signing services,
 * and sends each outcome back to the page through the JsCmd the page supplied. getNativeInterface
 * creates the PayNativeInterface and keeps it in a field. initNativeInterface then attaches five
 * handler groups to it, and most of those forward to the public methods below. Work that may block
 * runs on a plain Thread or an AsyncTask, and results reach the page on the UI thread through
 * mUiHandler or onPostExecute. Every reply is skipped when getWebView() returns null, so a page
 * that has gone away gets no callback.
 */
package com.meizu.open.pay.hybrid.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.meizu.open.pay.hybrid.JsCmd;
import com.meizu.open.pay.hybrid.method.BaseNativeInterface;
import com.meizu.open.pay.hybrid.method.PayNativeInterface;
import com.meizu.open.pay.sdk.ActionControllerBuilder;
import com.meizu.open.pay.sdk.PayControllerBuilder;
import com.meizu.open.pay.sdk.ThirdPartyPayController;
import com.meizu.open.pay.sdk.data.ChargeInfo;
import com.meizu.open.pay.sdk.helper.PhoneHelper;
import com.meizu.open.pay.sdk.oauth.BasicAccountAuthManager;
import com.meizu.open.pay.sdk.oauth.BasicOAuthManager;
import com.meizu.open.pay.sdk.oauth.PayUserManager;
import com.meizu.open.pay.sdk.util.AESUtil;
import com.meizu.open.pay.sdk.util.AppDownloader;
import com.meizu.open.pay.sdk.util.AutoPaySignHelper;
import com.meizu.open.pay.sdk.util.DisplayUtils;
import com.meizu.open.pay.sdk.util.PackageHelper;
import com.meizu.open.pay.sdk.util.SignUtil;
import com.meizu.pay_base_channel.ChannelPayInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayFragment extends HybridBaseFragment {

    /**
     * Created by getNativeInterface and given its handlers by initNativeInterface; the setters
     * below dereference it, so it must already be assigned when initNativeInterface runs.
     */
    private PayNativeInterface nativeInterface;

    @Override
    protected void initNativeInterface() {
        super.initNativeInterface();
        // Uses the field set only in getNativeInterface; if that has not run yet, this line throws
        // a NullPointerException.
        nativeInterface.setPhoneHandler(new PayNativeInterface.PhoneHandler() {
            @Override
            public void isPackageInstalled(String packageName, JsCmd cmd) {
                PayFragment.this.isPackageInstalled(packageName, cmd);
            }

            @Override
            public void downloadApp(String packageName) {
                AppDownloader.downloadFromMStore(mParent, packageName);
            }

            @Override
            public void getPhoneInfo(String packageName, JsCmd cmd) {
                PayFragment.this.getPhoneInfo(packageName, cmd);
            }

            @Override
            public void getAppVersionCode(String packageName, final JsCmd cmd) {
                // The version code is read on the calling thread, and only the reply is posted to
                // mUiHandler, so cmd.execute touches the WebView on the UI thread;
                // getAppVersionName below follows the same pattern.
                final int versionCode = PackageHelper.getAppVersionCode(mParent, packageName);
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getWebView() != null) {
                            cmd.setIntArg(versionCode).execute(getWebView());
                        }
                    }
                });
            }

            @Override
            public void getAppVersionName(String packageName, final JsCmd cmd) {
                final String versionName = PackageHelper.getAppVersionName(mParent, packageName);
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getWebView() != null) {
                            cmd.setStringArg(versionName).execute(getWebView());
                        }
                    }
                });
            }

            @Override
            public String getMyPackageName() {
                // Answers with the host app's own package name, or an empty string once the
                // fragment has no parent.
                return loadArguments();
            }

            @Override
            public String getAppPublicSign(String packageName) {
                return getSignPublicKey(packageName);
            }
        });

        nativeInterface.setAuthHandler(new PayNativeInterface.AuthHandler() {
            @Override
            public void loginByRememberMe(final String name, final JsCmd cmd) {
                // Account calls run on a fresh thread so the caller is not blocked;
                // PayLoginListener carries the outcome back to the page.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new BasicAccountAuthManager(mParent).loginByRememberMe(name, new PayLoginListener(cmd));
                    }
                }).start();
            }

            @Override
            public void refreshToken(final String token, final JsCmd cmd) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new BasicAccountAuthManager(mParent).refreshToken(token, new PayLoginListener(cmd));
                    }
                }).start();
            }

            @Override
            public void getPayToken(boolean isForce, final JsCmd cmd) {
                // The boolean given to execute arrives as isForce[0] in fetchPayToken; the token
                // is fetched in the background and delivered from onPostExecute, which runs on the
                // UI thread.
                new AsyncTask<Boolean, Integer, String>() {

                    @Override
                    protected String doInBackground(Boolean... params) {
                        return fetchPayToken(params);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        deliverPayToken(s);

                    }

                    protected String fetchPayToken(Boolean... isForce) {
                        String token = PayUserManager.getPayUser().getPayToken(isForce[0]);
                        return token;
                    }

                    protected void deliverPayToken(String token) {
                        if(getWebView()!=null){
                            cmd.setStringArg(token).execute(getWebView());
                        }

                    }

                }.execute(isForce);

            }
        });

        nativeInterface.setPayHandler(new PayNativeInterface.PayHandler() {
            @Override
            public void encryptValue(JSONArray array, JsCmd cmd) {
                if (getWebView() != null) {
                    // Arguments are cleared first so the reply carries only the encrypted array,
                    // even if cmd was used before.
                    cmd.resetArgs();
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < array.length(); i++) {
                        // An element that cannot be read stays an empty string, and encryptWithAes
                        // returns empty strings unchanged, so the output keeps the input's length
                        // and order: for three elements with an empty middle one, the reply holds
                        // three entries and the middle one is still empty.
                        String value = "";
                        try {
                            value = array.getString(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("PayFragment", "parse jsonArray error!!!");
                        }
                        jsonArray.put(encryptWithAes(value));
                    }
                    cmd.setArg(jsonArray.toString()).execute(getWebView());
                }
            }

            @Override
            public void thirdPartyPay(String pkgName, JSONObject params, JsCmd cmd) {
                PayFragment.this.thirdPartyPay(pkgName, params, cmd);
            }

            @Override
            public void setUpayUpgradeConfig(boolean upgradeByCash) {
            }

            @Override
            public void getUpayUpgradeConfig(JsCmd cmd) {
            }

            @Override
            public void onPayResult(String code, JSONObject orderInfo, String sign) {
                PayFragment.this.onPayResult(code, orderInfo, sign);
            }

            @Override
            public void onActionResult(String code, String orderInfo) {
                PayFragment.this.onActionResult(code, orderInfo);
            }

            @Override
            public void scanCard(JsCmd cmd) {
                // Shows a long toast and never executes cmd, so the page gets no reply for a card
                // scan.
                Toast.makeText(mContext, "不支持该功能", Toast.LENGTH_LONG).show();
            }
        });

        nativeInterface.setPayUiHandler(new PayNativeInterface.PayUiHandler() {

            @Override
            public void updateWebViewHeight(String height) {
                // Only acts inside a PayAlertActivity; height is parsed as a float in dip and
                // converted to pixels, and a non-numeric value makes Float.valueOf throw
                // NumberFormatException.
                if (mParent != null && mParent instanceof PayAlertActivity) {
                    ((PayAlertActivity)mParent).updateHeight(DisplayUtils.dipToPixel(mParent, Float.valueOf(height)));
                }
            }
        });

        nativeInterface.setPaySecureHandler(new PayNativeInterface.PaySecureHandler() {

            @Override
            public void checkParamsSign(JSONObject params, String signStr, JsCmd cmd) {
                PayFragment.this.checkParamsSign(params, signStr, cmd);
            }

            @Override
            public void signParams(JSONObject key, String signStr, JsCmd cmd) {
                PayFragment.this.signParams(key, signStr, cmd);
            }
        });
    }

    @Override
    protected BaseNativeInterface getNativeInterface() {
        // Each call creates a new interface and replaces the one held in the field.
        nativeInterface = new PayNativeInterface();
        return nativeInterface;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //////////////////////////////////////////////////////////////////////////////
    ////// JS bridge native interface implement.

    public void isPackageInstalled(String packageName, JsCmd cmd) {
        // Unlike the version lookups, this runs on whichever thread called the handler and
        // executes cmd directly; getPhoneInfo does the same.
        if (getWebView() != null) {
            boolean hasInstalled = PackageHelper.hasPackageInstalled(mContext, packageName);
            cmd.resetArgs().setBooleanArg(hasInstalled).execute(getWebView());
        }
    }

    public void getPhoneInfo(String phoneInfoMask, JsCmd cmd) {
        if (getWebView() != null) {
            // phoneInfoMask is passed straight to PhoneHelper, which decides which device details
            // go into the string.
            String phoneInfo = PhoneHelper.getPhoneInfo(mContext, phoneInfoMask);
            cmd.resetArgs().setStringArg(phoneInfo).execute(getWebView());
        }
    }

    private String loadArguments() {
        return (mParent != null ? mParent.getPackageName() : "");
    }

    private String getSignPublicKey(String pkgName) {
        // Falls back to an empty string when no parent activity is attached, as loadArguments
        // does.
        return (mParent == null ? "" : SignUtil.getAppSignPublicKey(mParent, pkgName));
    }

    private String encryptWithAes(String value) {
        try {
            // Null or empty input is returned untouched, and if encryption throws, the input is
            // returned as given instead of an encrypted value.
            if (!TextUtils.isEmpty(value))
                value = AESUtil.encrypt("AES_KEY_16_BYTES", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void thirdPartyPay(String pkgName, JSONObject order, final JsCmd cmd) {
        // With no parent the order is never started and cmd is never executed.
        if (mParent != null) {
            PayControllerBuilder.getInstance(mPkgName).thirdPartPay(mContext, pkgName, order, new ThirdPartyPayController.PayResult() {
                @Override
                public void onResult(int responseCode, ChannelPayInfo orderInfo, String msg) {
                    // Falls back to an empty JSON object when the returned order info cannot be
                    // turned into JSON, so the page still gets its three arguments: response code,
                    // order JSON and message.
                    String info = "{}";
                    try {
                        info = new ChargeInfo(orderInfo).toJsonString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("PayFragment", "Cant parse ChargeInfo to json str!!!");
                    }

                    if (getWebView() != null) {
                        cmd.resetArgs()
                                .setIntArg(responseCode)
                                .setArg(info)
                                .setStringArg(msg)
                                .execute(getWebView());
                    }
                }

            });
        }

    }


    public void onPayResult(String code, JSONObject orderInfo, String sign) {
        if (mParent != null) {
            // code must be a decimal integer string; otherwise Integer.valueOf throws before
            // finishEndAll, and the activities are not finished.
            PayControllerBuilder.getInstance(mPkgName).returnResult(Integer.valueOf(code), orderInfo, sign);
            mParent.finishEndAll();
        }
    }

    public void onActionResult(String code, String orderInfo) {
        if (mParent != null) {
            // Same parsing rule as onPayResult: a non-numeric code throws before finishEndAll is
            // reached.
            ActionControllerBuilder.getInstance(mPkgName).returnResult(Integer.valueOf(code), orderInfo);
            mParent.finishEndAll();
        }
    }

    public void checkParamsSign(JSONObject params, String signStr, final JsCmd cmd) {
        // The JSONObject handed to execute becomes params[0] in verifyParams; the check runs off
        // the UI thread and deliverResult runs on it.
        new AsyncTask<JSONObject, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(JSONObject... params) {
                return verifyParams(params);
            }

            @Override
            protected void onPostExecute(Boolean s) {
                deliverResult(s);
            }

            protected Boolean verifyParams(JSONObject... params) {
                boolean result = false;
                // Yields false when no object was given, when it has no "sign" field, or when the
                // parent is gone.
                if (params != null && params.length > 0 && params[0] != null) {
                    Iterator<String> keys = params[0].keys();
                    Map<String, String> map = new HashMap<String, String>();
                    // Copies every field as a string; a field whose getString fails is left out of
                    // the map, and so out of the base string.
                    while (keys.hasNext()) {
                        String key = keys.next();
                        try {
                            map.put(key, params[0].getString(key));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String paramStringBase = AutoPaySignHelper.makeSignBase(map);
                    if (!params[0].has("sign")) {
                        return false;
                    }
                    String sign = "";
                    try {
                        sign = params[0].getString("sign");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    boolean ret = false;
                    // signStr is passed to AutoPaySignHelper.verify together with the base string
                    // and the sign taken from the object.
                    ret = (mParent == null ? false : AutoPaySignHelper.verify(paramStringBase, sign, signStr));
                    result = ret;
                }
                return result;
            }

            protected void deliverResult(Boolean result) {
                // cmd may be null here, and then the result is dropped.
                if (getWebView() != null && cmd != null) {
                    cmd.setBooleanArg(result).execute(getWebView());
                }
            }

        }.execute(params);

    }

    public void signParams(JSONObject key, String keyStr, final JsCmd cmd) {
        new AsyncTask<JSONObject, Integer, String>() {

            @Override
            protected String doInBackground(JSONObject... params) {
                // Runs in the background; deliverSignature then executes on the UI thread from
                // onPostExecute.
                return buildSignature(params);

            }

            @Override
            protected void onPostExecute(String s) {
                deliverSignature(s);
            }

            // Builds the base string from every readable field, as verifyParams does, and signs it
            // with keyStr; the result is an empty string when no object was given or the parent is
            // gone.
            protected String buildSignature(JSONObject... key) {
                String sign = "";
                if (key != null && key.length > 0 && key[0] != null) {
                    Iterator<String> keys = key[0].keys();
                    Map<String, String> map = new HashMap<String, String>();
                    while (keys.hasNext()) {
                        String tmpKey = keys.next();
                        try {
                            map.put(tmpKey, key[0].getString(tmpKey));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String paramStringBase = AutoPaySignHelper.makeSignBase(map);
                    sign = (mParent == null ? "" : AutoPaySignHelper.sign(paramStringBase, keyStr));
                }

                return sign;
            }

            protected void deliverSignature(String signature) {
                if (getWebView() != null && cmd != null) {
                    cmd.setStringArg(signature).execute(getWebView());
                }
            }

        }.execute(key);

    }


    /**
     * Adapts BasicOAuthManager login callbacks to a JsCmd; both callbacks post to mUiHandler so
     * the WebView is touched on the UI thread, whatever thread reports the result.
     */
    class PayLoginListener implements BasicOAuthManager.LoginListener {

        private JsCmd cmd;
        private PayLoginListener(JsCmd cmd) {
            this.cmd = cmd;
        }

        @Override
        public void onResult(final String uid, final String token, final String info) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getWebView() != null) {
                        // Success sends 200 and 0 in the two integer slots that carry errorCode
                        // and resultCode in onError, followed by uid, token and info.
                        cmd.setIntArg(200).setIntArg(0).setStringArg(uid).setStringArg(token).setStringArg(info)
                                .execute(getWebView());
                    }
                }
            });

        }

        @Override
        public void onError(final int errorCode, final int resultCode, final String errorInfo) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getWebView() != null) {
                        cmd.setIntArg(errorCode).setIntArg(resultCode).setStringArg(errorInfo)
                                .execute(getWebView());
                    }

                }
            });
        }
    }
}
