/*
 * Gson model of the recharge plans response: basic and special plan lists, each plan carrying its
 * own coupons.
 */
package com.lanrera.zxbook.user.recharge;

import com.google.gson.annotations.SerializedName;
import com.lanrera.network.ServiceBean;

import java.io.Serializable;
import java.util.List;

/**
 * 充值套餐
 * basicPackages 普通套餐
 * specialPackages 特价套餐
 */
@ServiceBean
public class RechargePlanBean {
    public List<PackagesBean> basicPackages;
    public List<PackagesBean> specialPackages;

    @ServiceBean
    public static class PackagesBean implements Serializable {
        public int id;
        public int credits;//书币数量
        public int money;
        public int giftChapters;//赠送的章节数量
        /**
         * Filled from the JSON key cornerText rather than giftTip.
         */
        @SerializedName(value = "cornerText")
        public String giftTip;//赠送提示文案（即角标文案）
        public int creditsGift;//赠送的书币数量
        public String title;
        public int planId;
        /**
         * 优惠券们
         */
        public List<RechargeCouponBean> rechargeCouponVos;

        // 返回第一张可用的优惠券，没有则返回 null
        public RechargeCouponBean getCoupon() {
            // A missing coupon list counts as having no coupon.
            if (rechargeCouponVos == null) return null;
            for (RechargeCouponBean couponBean : this.rechargeCouponVos) {
                if (couponBean.canUser()) {
                    return couponBean;
                }
            }
            return null;
        }
    }

    @ServiceBean
    public static class RechargeCouponBean implements Serializable {

        public long userId;
        public int id;
        public int couponId;
        /**
         * 优惠券类型，只有 discount_coupon 可用
         */
        public String couponType;
        public long discountMoney;
        public int discountRate;
        public long money;
        /**
         * 优惠券状态，与 couponType 一起判断优惠券是否可用
         */
        private String rechargeCouponStatus;
        public String title;
        public String expireTime;//优惠券过期时间
        public String tips;

        /**
         * Usable only when status is can_use and type is discount_coupon; the constants are
         * compared first, so a null status or type gives false instead of throwing.
         */
        public boolean canUser(){
            return ("can_use".equals(rechargeCouponStatus)
                    &&"discount_coupon".equals(couponType));
        }
    }
}
