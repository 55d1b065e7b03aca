package com.meizu.open.pay.platform;

/**
 * Receives one payment outcome. PayRequestInfo implements it so that the controller can report
 * back.
 */
public interface OpenPayListener {
    /**
     * @param code   支付结果码
     * @param msg    支付结果信息
     */
    void onPayResult(int code, String msg);
}
