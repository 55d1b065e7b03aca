/*
 * Base for a pay request: holds the order string, token, preselected coupon, package name and
 * coupon flag, and turns them into the JSON handed to the payment page. Subclasses supply the page
 * URL, the extra fields and how results reach the caller.
 */
package com.meizu.open.pay.sdk;

import android.content.Context;
import android.util.Pair;

import com.meizu.open.pay.platform.OpenPayListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PayRequestInfo implements OpenPayListener{

    protected String mOrderInfo;

    protected String mToken;

    protected String mSelectedCoupon;

    protected String mPkgName;

    protected boolean mShouldShowCoupon;

    public PayRequestInfo(String orderInfo, String token, String selectedCoupon,
            String pkgName, boolean shouldShowCoupon) {
        this.mOrderInfo = orderInfo;
        this.mToken = token;
        this.mSelectedCoupon = selectedCoupon;
        this.mPkgName = pkgName;
        this.mShouldShowCoupon = shouldShowCoupon;
    }

    public abstract String getInitUrl();

    public abstract List<Pair<String,String>> getExtInitData(Context context);

    public String getInitDataStr(Context context) {
        JSONObject json = new JSONObject();

        try {
            json.put("data", mOrderInfo);
            json.put("access_token", mToken);
            List<Pair<String,String>> extDataList = getExtInitData(context);
            if(extDataList!=null&&extDataList.size()>0){
                for(Pair<String,String> pair:extDataList){
                    // Extra fields go in after data and access_token, so an extra field with
                    // either of those keys would overwrite it.
                    json.put(pair.first, pair.second);
                }
            }

            // org.json drops a key with a null value, so no selected_coupon key is sent when no
            // coupon was preselected.
            json.put("selected_coupon", mSelectedCoupon);
            json.put("should_show_coupon", mShouldShowCoupon);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public String getPkgName() {
        return mPkgName;
    }
}
