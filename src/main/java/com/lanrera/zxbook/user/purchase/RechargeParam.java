/*
 * Serializable value object for one recharge choice: pay type, payment type string, plan and
 * package ids, amount, credits and gift credits, plus an optional window id and recharge coupon
 * id. Three chained constructors fill these fields, and getters read them back.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.common.pay.PayType;

import java.io.Serializable;

/**
 * 充值参数
 */
@ServiceBean
public class RechargeParam implements Serializable {
    /**
     * As a non-transient field of a Serializable class, a non-null PayType must itself be
     * serializable, or serializing this object fails.
     */
    public PayType mPayType; // 支付类型
    String paymentType;
    long rechargePlanId;
    long packageId;  // 选中套餐id
    int payAmount; // 支付金额
    int credits; // 支付积分
    int creditsGift; // 赠送积分
    int windowId;   //充值窗口id
    int userRechargeCouponId; //充值优惠券Id

    /**
     * windowId and userRechargeCouponId stay 0 when this constructor is used.
     */
    public RechargeParam(PayType mPayType, String paymentType, long rechargePlanId,
                         long packageId, int payAmount, int credits, int creditsGift) {
        this.mPayType = mPayType;
        this.paymentType = paymentType;
        this.rechargePlanId = rechargePlanId;
        this.packageId = packageId;
        this.payAmount = payAmount;
        this.credits = credits;
        this.creditsGift = creditsGift;
    }

    public RechargeParam(PayType mPayType, String paymentType, long rechargePlanId,
                         long packageId, int payAmount, int credits, int creditsGift, int windowId) {
        // Delegates the seven shared fields, then sets windowId; the nine-argument form adds
        // userRechargeCouponId the same way, so it leaves no field at its default.
        this(mPayType, paymentType, rechargePlanId, packageId, payAmount, credits, creditsGift);
        this.windowId = windowId;
    }

    public RechargeParam(PayType mPayType, String paymentType, long rechargePlanId,
                         long packageId, int payAmount, int credits, int creditsGift, int windowId,int userRechargeCouponId) {
        this(mPayType, paymentType, rechargePlanId, packageId, payAmount, credits, creditsGift);
        this.windowId = windowId;
        this.userRechargeCouponId = userRechargeCouponId;
    }

    public PayType getPayType() {
        return mPayType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public long getRechargePlanId() {
        return rechargePlanId;
    }

    public long getPackageId() {
        return packageId;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public int getCredits() {
        return credits;
    }

    public int getCreditsGift() {
        return creditsGift;
    }

    public int getWindowId() {
        return windowId;
    }
}
