// Missing piece of the in-tree Flyme account pay SDK: pays an OutTradeOrderInfo through the
// Flyme pay service; BaseController answers unpaid when the service is not there.
package com.meizu.account.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import com.meizu.account.pay.service.IMzSystemPayResponse;
import com.meizu.account.pay.service.IMzSystemPayService;

/**
 * Pays one order through the system pay service. onStartRequest receives the service and sends the
 * request, and each outcome is reported to the listener together with the order.
 */
public class SystemPayController extends BaseController {
    private final OutTradeOrderInfo orderInfo;
    private PayListener listener;

    public SystemPayController(Activity activity, OutTradeOrderInfo orderInfo, PayListener listener) {
        super(activity);
        // Both the order and the listener are required; a null fails here rather than at pay time.
        if (orderInfo == null || listener == null) throw new IllegalArgumentException("Params cant be null!");
        this.orderInfo = orderInfo;
        this.listener = listener;
    }

    @Override
    protected void onServiceResult(Bundle data) {
        // Any result bundle counts as success; its contents are not read.
        if (listener != null) listener.onPayResult(PayResultCode.SUCCESS, orderInfo, null);
    }

    @Override
    protected void onServiceError(int code, String message) {
        // The service's error code goes through PayResultCode.fixCode before it reaches the
        // listener, along with the service's message.
        if (listener != null) listener.onPayResult(PayResultCode.fixCode(code), orderInfo, message);
    }

    @Override
    protected void onServiceException() {
        if (listener != null) listener.onPayResult(PayResultCode.SERVICE_EXCEPTION, orderInfo, "pay service exception.");
    }

    @Override
    protected void onStartRequest(IMzSystemPayService service, IMzSystemPayResponse resp) throws RemoteException {
        Bundle options = new Bundle();
        options.putString("action", "pay");
        options.putString("package", mActivity.getPackageName());
        // The request carries the action, this app's package name and the order as a parameter
        // string.
        options.putString("order_info", com.meizu.open.pay.sdk.data.OpenPayOrderInfo.toParamStr(orderInfo));
        service.pay(options, resp);
    }

    @Override
    protected void releaseInfo() {
        super.releaseInfo();
        // Dropping the listener stops any later callback from reaching it, since each callback
        // checks it for null first.
        listener = null;
    }
}
