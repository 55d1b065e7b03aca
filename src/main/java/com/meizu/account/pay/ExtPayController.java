/*
 * Sends an "ext_pay" request to the pay service and reports the outcome to one ExtPayListener. The
 * caller supplies an order string, an optional pre-selected coupon and a show-coupon flag, then
 * starts the request through the BaseController it extends. onStartRequest packs these values into
 * a Bundle, and each result method turns the service outcome into one onPayResult call. Once
 * releaseInfo clears the listener, later outcomes are only logged.
 */
package com.meizu.account.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.account.pay.service.IMzSystemPayResponse;
import com.meizu.account.pay.service.IMzSystemPayService;

public class ExtPayController extends BaseController {
    private String orderInfo;
    private String selectedCoupon;
    private boolean showCoupon;
    private ExtPayListener listener;

    /**
     * Fields are set before the check, so an empty or null orderInfo or a null listener throws
     * IllegalArgumentException; selectedCoupon may be null.
     */
    public ExtPayController(Activity mActivity, String orderInfo, String selectedCoupon, boolean showCoupon, ExtPayListener listener) {
        super(mActivity);
        this.orderInfo = orderInfo;
        this.selectedCoupon = selectedCoupon;
        this.showCoupon = showCoupon;
        this.listener = listener;
        if (TextUtils.isEmpty(this.orderInfo) || this.listener == null)
            throw new IllegalArgumentException("Params cant be null!");
    }

    protected void onServiceResult(Bundle data) {
        Log.e("SystemPayController", "service pay success !");
        if (this.listener != null)
            this.listener.onPayResult(0, this.orderInfo, null);
        else
            Log.e("SystemPayController", "onServiceResult while no listener!");
    }

    protected void onServiceError(int code, String message) {
        Log.e("SystemPayController", "service error : " + message + " , " + code);
        // The raw service code is mapped through PayResultCode.fixCode before it reaches the
        // listener; the message passes through unchanged.
        if (this.listener != null)
            this.listener.onPayResult(PayResultCode.fixCode(code), this.orderInfo, message);
        else
            Log.e("SystemPayController", "onServiceError while no listener!");
    }

    protected void onServiceException() {
        Log.e("SystemPayController", "service exception.");
        // A failed service call is reported with the fixed code 100 and a fixed message.
        if (this.listener != null)
            this.listener.onPayResult(100, this.orderInfo, "pay service exception.");
        else
            Log.e("SystemPayController", "onServiceException while no listener!");
    }

    protected void onStartRequest(IMzSystemPayService service, IMzSystemPayResponse resp) throws RemoteException {
        String packageName = this.mActivity.getPackageName();
        Bundle options = new Bundle();
        options.putString("package", packageName);
        options.putString("action", "ext_pay");
        options.putString("ext_order_info", this.orderInfo);
        // Null when no coupon was pre-selected, as in MzPayPlatform.extPay.
        options.putString("selected_coupon", this.selectedCoupon);
        options.putBoolean("show_coupon", this.showCoupon);
        // A RemoteException from this call is not caught here and reaches the caller.
        service.pay(options, resp);
    }

    protected void releaseInfo() {
        super.releaseInfo();
        this.listener = null;
    }
}
