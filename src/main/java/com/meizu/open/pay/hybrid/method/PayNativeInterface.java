/*
 * Exposes methods marked @NativeMethod that forward calls to five pluggable handlers (phone, auth,
 * pay, pay UI, pay secure), each installed through its own setter. Most of these methods post a
 * Runnable to the inherited mUiHandler and check the handler only when that Runnable runs, so a
 * missing handler turns the call into a silent no-op. Each argument carries a @Parameter name, and
 * any @CallBack name is wrapped in a JsCmd that the handler uses to report its result.
 * getMyPkgName and getAppPublicSign instead return a string straight away, getPayToken and
 * scanCard call their handler on the calling thread, and reset() clears every handler.
 */
package com.meizu.open.pay.hybrid.method;

import com.meizu.open.pay.hybrid.JsCmd;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayNativeInterface extends BaseNativeInterface {
    private static final String TAG = PayNativeInterface.class.getSimpleName();

    /**
     * Device-side queries and actions. Methods that take a JsCmd report through it rather than
     * returning a value, while getMyPackageName and getAppPublicSign return their answer directly.
     */
    public interface PhoneHandler {
        void isPackageInstalled(final String pkg, final JsCmd callback);

        void downloadApp(final String packageName);

        void getPhoneInfo(final String key, final JsCmd callback);

        String getMyPackageName();

        String getAppPublicSign(String pkg);

        void getAppVersionCode(final String pkgName, final JsCmd callback);

        void getAppVersionName(final String pkgName, final JsCmd callback);
    }

    /**
     * Null until setPhoneHandler is called and again after reset(); every phone method checks it
     * before use.
     */
    private PhoneHandler mPhoneHandler;

    public void setPhoneHandler(PhoneHandler handler) {
        mPhoneHandler = handler;
    }

    /**
     * Drops all five handlers after the base reset, so any Runnable already posted but not yet run
     * finds a null handler and does nothing.
     */
    @Override
    public void reset() {
        super.reset();
        mPayHandler = null;
        mPhoneHandler = null;
        mAuthHandler = null;
        mPayUiHandler = null;
        mPaySecureHandler = null;
    }

    @NativeMethod
    public void isPackageInstalled(@Parameter("pkg") final String pkg, @CallBack final String callback) {
        // The handler is invoked later from mUiHandler's queue, not on the thread that called this
        // method, so this method returns before the handler runs.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The check happens when the Runnable runs, not when it is posted, so a handler
                // cleared by reset() in between is never called.
                if (mPhoneHandler != null) {
                    // The callback name becomes the method of a fresh JsCmd, which the handler
                    // later uses to send the installed-check result back.
                    mPhoneHandler.isPackageInstalled(pkg, JsCmd.from("").setMethod(callback));
                }
            }
        });
    }

    @NativeMethod
    public void downloadApp(@Parameter("packageName") final String packageName) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPhoneHandler != null) {
                    mPhoneHandler.downloadApp(packageName);
                }
            }
        });
    }

    /**
     * The key string is passed through unchanged; which keys are understood is left entirely to
     * the handler.
     */
    @NativeMethod
    public void getPhoneInfo(@Parameter("key") final String key, @CallBack final String callback) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPhoneHandler != null) {
                    mPhoneHandler.getPhoneInfo(key, JsCmd.from("").setMethod(callback));
                }
            }
        });
    }

    @NativeMethod
    public String getMyPkgName() {
        // Synchronous, unlike the posted methods; with no handler, callers receive an empty string
        // rather than null.
        return (mPhoneHandler != null) ? mPhoneHandler.getMyPackageName() : "";
    }

    @NativeMethod
    public String getAppPublicSign(@Parameter("pkg") String pkg) {
        // Also answered on the calling thread; the package name goes to the handler as given, and
        // "" is returned when no handler is set.
        return (mPhoneHandler != null) ? mPhoneHandler.getAppPublicSign(pkg) : "";
    }

    /**
     * The external parameter name "package_name" differs from the Java name pkgName, and callers
     * must use the external one.
     */
    @NativeMethod
    public void getAppVersionCode(@Parameter("package_name") final String pkgName,
                                  @CallBack final String callback) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPhoneHandler != null) {
                    mPhoneHandler.getAppVersionCode(pkgName, JsCmd.from("").setMethod(callback));
                }
            }
        });
    }

    @NativeMethod
    public void getAppVersionName(@Parameter("package_name") final String pkgName,
                                  @CallBack final String callback) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPhoneHandler != null) {
                    mPhoneHandler.getAppVersionName(pkgName, JsCmd.from("").setMethod(callback));
                }
            }
        });
    }

    /**
     * Handles the NativeInterface method invoking
     */
    public interface AuthHandler {
        void loginByRememberMe(final String rememberMe, final JsCmd callback);

        void refreshToken(final String refreshToken, final JsCmd callback);

        void getPayToken(final boolean forceUpdate, final JsCmd callback);
    }

    /**
     * Set through setAuthHandler and cleared by reset(); the login and refresh calls check it only
     * when their posted Runnable executes.
     */
    private AuthHandler mAuthHandler;

    public void setAuthHandler(AuthHandler handler) {
        mAuthHandler = handler;
    }

    /**
     * Takes its value under the external name "remember_me" and hands it, with a reply JsCmd, to
     * the auth handler.
     */
    @NativeMethod
    public void loginByRememberMe(@Parameter("remember_me") final String rememberMe,
                                  @CallBack final String callback) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAuthHandler != null) {
                    mAuthHandler.loginByRememberMe(rememberMe, JsCmd.from("").setMethod(callback));
                }
            }
        });
    }

    @NativeMethod
    public void refreshToken(@Parameter("refresh_token") final String refreshToken,
                             @CallBack final String callback) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAuthHandler != null) {
                    mAuthHandler.refreshToken(refreshToken, JsCmd.from("").setMethod(callback));
                }
            }
        });
    }

    @NativeMethod
    public void getToken(@CallBack final String callback, @Parameter("isForceUpdate") final boolean forceUpdate) {
    }

    /**
     * Unlike most methods here, this one is not posted: the null check and the handler call both
     * happen immediately on the invoking thread.
     */
    @NativeMethod
    public void getPayToken(@Parameter("isForceUpdate") final boolean forceUpdate,
                            @CallBack final String callback) {
        if (mAuthHandler != null) {
            mAuthHandler.getPayToken(forceUpdate, JsCmd.from("").setMethod(callback));
        }
    }

    /**
     * onPayResult and onActionResult receive no JsCmd, so they are one-way notifications, while
     * the other methods that take a callback answer through it.
     */
    public static interface PayHandler {
        void encryptValue(final JSONArray valueArray, final JsCmd callback);

        void thirdPartyPay(final String payType, final JSONObject orderInfo, final JsCmd callback);

        void setUpayUpgradeConfig(boolean allow);

        void getUpayUpgradeConfig(final JsCmd callback);

        void onPayResult(final String result, final JSONObject orderInfo, final String extraInfo);

        void onActionResult(final String code, final String extraInfo);

        void scanCard(final JsCmd callback);
    }

    private PayHandler mPayHandler;

    public void setPayHandler(PayHandler handler) {
        mPayHandler = handler;
    }

    /**
     * The "value" parameter arrives as a whole JSONArray and is passed to the handler as one
     * array, not element by element.
     */
    @NativeMethod
    public void encryptValue(@Parameter("value") final JSONArray array, @CallBack final String callback) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPayHandler != null) {
                    mPayHandler.encryptValue(array, JsCmd.from("").setMethod(callback));
                }
            }
        });
    }

    /**
     * payType and the "order_info" object are passed through unchanged; choosing the payment
     * channel is left to the handler.
     */
    @NativeMethod
    public void thirdPartyPay(@Parameter("payType") final String payType,
                              @Parameter("order_info") final JSONObject orderInfo,
                              @CallBack final String callback) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPayHandler != null) {
                    mPayHandler.thirdPartyPay(payType, orderInfo, JsCmd.from("").setMethod(callback));
                }
            }
        });
    }

    /**
     * Only stores a flag through the handler and gives no reply; getUpayUpgradeConfig is the way
     * to read the setting back.
     */
    @NativeMethod
    public void setUpayUpgradeConfig(@Parameter("allowUpgrade") final boolean allow) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPayHandler != null) {
                    mPayHandler.setUpayUpgradeConfig(allow);
                }
            }
        });
    }

    @NativeMethod
    public void getUpayUpgradeConfig(@CallBack final String callback) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPayHandler != null) {
                    mPayHandler.getUpayUpgradeConfig(JsCmd.from("").setMethod(callback));
                }
            }
        });
    }

    /**
     * The external "message" parameter arrives in extraInfo; no reply is sent, the pay result is
     * only reported to the handler.
     */
    @NativeMethod
    public void onPayResult(@Parameter("result") final String result,
                            @Parameter("order_info") final JSONObject orderInfo,
                            @Parameter("message") final String extraInfo) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPayHandler != null) {
                    mPayHandler.onPayResult(result, orderInfo, extraInfo);
                }
            }
        });
    }

    /**
     * Exposed under the name onActioinResult but forwards to PayHandler.onActionResult, again
     * mapping "message" to extraInfo.
     */
    @NativeMethod
    public void onActioinResult(@Parameter("code") final String code,
                                @Parameter("message") final String extraInfo) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPayHandler != null) {
                    mPayHandler.onActionResult(code, extraInfo);
                }
            }
        });
    }

    @NativeMethod
    public void scanCard(@CallBack final String callback) {
        // Called directly without posting, so the scan request starts on the invoking thread and
        // its result comes back through the JsCmd.
        if (mPayHandler != null) {
            mPayHandler.scanCard(JsCmd.from("").setMethod(callback));
        }
    }

    /**
     * The added height arrives as a String in dp; any parsing is left to the implementation.
     */
    public static interface PayUiHandler {
        void updateWebViewHeight(final String addHeightInDp);
    }

    private PayUiHandler mPayUiHandler;

    public void setPayUiHandler(PayUiHandler handler) {
        mPayUiHandler = handler;
    }

    /**
     * Posted like the others, so the height change is handed to mPayUiHandler later from
     * mUiHandler's queue, and is dropped if no UI handler is set by then.
     */
    @NativeMethod
    public void updateWebViewHeight(@Parameter("add_height_in_dp") final String addHeightInDp) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPayUiHandler != null) {
                    mPayUiHandler.updateWebViewHeight(addHeightInDp);
                }
            }
        });
    }

    /**
     * Both operations take a params object plus a key and answer through the JsCmd, so the signing
     * or verification outcome is never returned directly.
     */
    public interface PaySecureHandler {
        void checkParamsSign(final JSONObject jsonObject, final String key, final JsCmd callback);

        void signParams(final JSONObject jsonObject, final String key, final JsCmd callback);
    }

    private PaySecureHandler mPaySecureHandler;

    public void setPaySecureHandler(PaySecureHandler handler) {
        mPaySecureHandler = handler;
    }

    @NativeMethod
    public void checkParamsSign(@Parameter("params") final JSONObject jsonObject,
                                @Parameter("key") final String key,
                                @CallBack final String callback) {
        // Posted so the sign check runs from mUiHandler's queue; a PaySecureHandler cleared before
        // it runs means the callback is never answered.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPaySecureHandler != null) {
                    mPaySecureHandler.checkParamsSign(jsonObject, key, JsCmd.from("").setMethod(callback));
                }
            }
        });
    }

    @NativeMethod
    public void signParams(@Parameter("params") final JSONObject jsonObject,
                           @Parameter("key") final String key,
                           @CallBack final String callback) {
        // Same posting pattern as checkParamsSign; the signed result reaches the caller only
        // through the JsCmd built from the callback name.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPaySecureHandler != null) {
                    mPaySecureHandler.signParams(jsonObject, key, JsCmd.from("").setMethod(callback));
                }
            }
        });
    }

}
