/*
 * Sends a "flyme_pay_new" request to the pay service and reports the outcome to one
 * FlymePayListener. It keeps the order string, an optional coupon and a show-coupon flag, and
 * starts the request through BaseController. onStartRequest builds the request Bundle, and each
 * result method makes exactly one onPayResult call. Once releaseInfo nulls the listener, results
 * that arrive later are only logged.
 */
package com.meizu.account.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.account.pay.service.IMzSystemPayResponse;
import com.meizu.account.pay.service.IMzSystemPayService;

public class FlymePayController extends BaseController {
    private String orderInfo;
    private String selectedCoupon;
    private boolean showCoupon;
    private FlymePayListener listener;

    /**
     * The validation runs after assignment, so an empty order string or a null listener throws
     * IllegalArgumentException; a null coupon is allowed.
     */
    public FlymePayController(Activity mActivity, String orderInfo, String selectedCoupon, boolean showCoupon, FlymePayListener listener) {
        super(mActivity);
        this.orderInfo = orderInfo;
        this.listener = listener;
        this.selectedCoupon = selectedCoupon;
        this.showCoupon = showCoupon;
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
        // The service code is converted by PayResultCode.fixCode; the message is forwarded as
        // received.
        if (this.listener != null)
            this.listener.onPayResult(PayResultCode.fixCode(code), this.orderInfo, message);
        else
            Log.e("SystemPayController", "onServiceError while no listener!");
    }

    protected void onServiceException() {
        Log.e("SystemPayController", "service exception.");
        // Any service exception becomes code 100 with a fixed message.
        if (this.listener != null)
            this.listener.onPayResult(100, this.orderInfo, "pay service exception.");
        else
            Log.e("SystemPayController", "onServiceException while no listener!");
    }

    protected void onStartRequest(IMzSystemPayService service, IMzSystemPayResponse resp) throws RemoteException {
        String packageName = this.mActivity.getPackageName();
        Bundle options = new Bundle();
        options.putString("action", "flyme_pay_new");
        options.putString("package", packageName);
        // The order string goes under "flyme_order_info", while the ext flow uses
        // "ext_order_info".
        options.putString("flyme_order_info", this.orderInfo);
        options.putString("selected_coupon", this.selectedCoupon);
        options.putBoolean("show_coupon", this.showCoupon);
        // Any RemoteException thrown here is passed on to the caller.
        service.pay(options, resp);
    }

    protected void releaseInfo() {
        super.releaseInfo();
        this.listener = null;
    }
}
