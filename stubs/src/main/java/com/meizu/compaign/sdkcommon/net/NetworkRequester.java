// Stand-in for the Meizu campaign SDK's NetworkRequester (sdkcommon version): the campaign server is not
// here. The float widget request answers null (no widget) and a finished task is not reported (false);
// both are delivered through the callback's handler.
package com.meizu.compaign.sdkcommon.net;

import android.content.Context;

import com.meizu.compaign.sdkcommon.net.data.FloatWidgetBean;
import com.meizu.compaign.sdkcommon.net.data.ResponseBean;
import com.meizu.compaign.sdkcommon.utils.ResultCallback;

public class NetworkRequester {
    private static NetworkRequester sInstance;

    private NetworkRequester() {
    }

    public static synchronized NetworkRequester getInstance(Context context) {
        if (sInstance == null) sInstance = new NetworkRequester();
        return sInstance;
    }

    public void requestFloatWidget(ResultCallback<ResponseBean<FloatWidgetBean>> callback) {
        callback.postResult(null);
    }

    public void finishTask(int type, String data, ResultCallback<Boolean> callback) {
        callback.postResult(false);
    }
}
