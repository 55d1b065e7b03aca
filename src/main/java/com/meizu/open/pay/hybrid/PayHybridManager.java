/*
 * Pay-page variant of the hybrid manager. It supplies the asset zip and config names, a debug
 * directory on external storage, release and cache directories under the app cache dir, and the
 * stamp kept in preferences. A single instance is created lazily on first request.
 */
package com.meizu.open.pay.hybrid;

import android.content.Context;
import android.os.Environment;

public class PayHybridManager extends BaseHybridManager {
    protected static final String NATIVE_DEBUG_PATH = Environment.getExternalStorageDirectory() + "/OpenPay/native/";
    public static final String DEFAULT_SOURCE_FILE = "hybrid/pay/flyme5_pay_h5.zip";
    public static final String DEFAULT_CONFIG_FILE = "hybrid/pay/config.json";

    /**
     * Initialized after BaseHybridManager's constructor has set the app context, which
     * getAppContext needs here.
     */
    public String mNativeReleasePath = getAppContext().getCacheDir().getPath() + "/payNative/";

    private static PayHybridManager instance;

    /**
     * The first context passed creates the instance, and contexts passed later are ignored.
     */
    public static PayHybridManager getInstance(Context context) {
        if (instance == null) {
            instance = new PayHybridManager(context);
        }
        return instance;
    }

    private PayHybridManager(Context context) {
        super(context);
    }

    @Override
    protected String getNativeDebugPath() {
        return NATIVE_DEBUG_PATH;
    }

    @Override
    protected String getReleaseDebugPath() {
        return mNativeReleasePath;
    }

    @Override
    protected String getDefaultSourceFile() {
        return DEFAULT_SOURCE_FILE;
    }

    @Override
    protected String getDefaultConfigFile() {
        return DEFAULT_CONFIG_FILE;
    }

    @Override
    protected String getNativeCachePath() {
        return getAppContext().getCacheDir().getPath() + "/payNativeCache/";
    }

    @Override
    protected long getLastModify(Context context) {
        return PayHybridPreferenceHelper.readH5ResourceModify(context);
    }
}
