package com.meizu.pay_base_channel;

/**
 * @brief 三方支付信息
 */
public class ChannelPayInfo {
    /**
     * The constructor stores all three fields as given, without null checks, and they stay public
     * and mutable.
     */
    public String chargeOrderId;
    public String query;
    public String paymentType;

    /**
     * @param chargeOrderId 订单id
     * @param query         支付请求参数
     * @param paymentType   支付类型
     */
    public ChannelPayInfo(String chargeOrderId, String query, String paymentType) {
        this.chargeOrderId = chargeOrderId;
        this.query = query;
        this.paymentType = paymentType;
    }
}
