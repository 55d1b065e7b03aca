/*
 * Holds the data for one action request and acts as its own result listener, forwarding each
 * result to the wrapped listener. Subclasses supply the page URL and the display JSON.
 */
package com.meizu.open.pay.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActionRequestInfo implements IResultListener {

    private IResultListener listener;

    private String initData;

    private String accessToken;

    private String pkgName;

    public ActionRequestInfo(IResultListener listener, String initData, String accessToken, String pkgName) {
        this.listener = listener;
        this.initData = initData;
        this.accessToken = accessToken;
        this.pkgName = pkgName;
    }

    public abstract String getInitUrl();

    public String getInitDataStr() {
        JSONObject json = new JSONObject();

        try {
            // org.json drops a key whose value is null, so a null initData or token is simply
            // absent. A JSONException is printed and the JSON built so far is returned.
            json.put("data", initData);
            json.put("access_token", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public abstract JSONObject getInitDisplay();

    public String getPkgName(){
        return pkgName;
    }

    @Override
    public void onResult(int code, String msg) {
        listener.onResult(code, msg);
    }
}
