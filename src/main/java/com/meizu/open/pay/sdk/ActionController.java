/*
 * Opens the hybrid request screen for one ActionRequestInfo and later hands its result back once.
 * doAction must run first so that returnResult has a request to deliver to, and delivery also
 * removes this controller from ActionControllerBuilder.
 */
package com.meizu.open.pay.sdk;

import android.app.Activity;
import android.content.Intent;

import com.meizu.open.pay.hybrid.ui.RequestActionActivity;

public class ActionController {

    private ActionRequestInfo requestInfo;

    private boolean resultReturned = false;

    public void doAction(Activity activity, ActionRequestInfo requestInfo) {
        this.requestInfo = requestInfo;
        Intent mainIntent = RequestActionActivity.generateHybridIntent(activity,
                requestInfo.getInitUrl(), requestInfo.getInitDataStr(), requestInfo.getInitDisplay(), requestInfo.getPkgName());
        activity.startActivity(mainIntent);
    }

    public void returnResult(int code, String msg) {
        // Only the first call is delivered; later calls on this instance do nothing.
        if(!resultReturned) {
            resultReturned = true;
            if(requestInfo != null) {
                requestInfo.onResult(code, msg);
                ActionControllerBuilder.destroy(requestInfo.getPkgName());
            }
        }
    }

    public void destroy() {
        requestInfo = null;
    }
}
