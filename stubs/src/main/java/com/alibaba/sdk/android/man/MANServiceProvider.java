package com.alibaba.sdk.android.man;

/* Stand-in for the Aliyun mobile analytics SDK (not served): records and sends nothing. */
public final class MANServiceProvider {
    private static final MANService SERVICE = new MANService();

    private MANServiceProvider() {
    }

    public static MANService getService() {
        return SERVICE;
    }
}
