/*
 * Holds one recharge plan as shown in the plan list, with its price, credits, gift and coupons,
 * plus a mutable selected flag that the presenter sets.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.ListItem;

import java.util.Comparator;
import java.util.List;

public class RechargePlanItem implements ListItem {
    /**
     * Special plans sort before basic ones; within a group lower money comes first, e.g. basic 6
     * before basic 30 because 6 - 30 = -24.
     */
    public static final Comparator<RechargePlanItem> PLAN_COMPARATOR = (po1, po2) -> {
        if (po1.special != po2.special) {
            return po1.special ? -1 : 1;
        }
        return po1.money - po2.money;
    };
    int id;
    int planId;
    int money;
    int credits;
    int creditsGift;
    String giftTip;
    boolean special;
    boolean selected;
    String title;//标题
    List<RechargePlanBean.RechargeCouponBean> coupons;

    public RechargePlanItem(int id, int planId, int money, int credits, int creditsGift, String giftTip, boolean special, String title, List<RechargePlanBean.RechargeCouponBean> coupons) {
        this.id = id;
        this.planId = planId;
        this.money = money;
        this.credits = credits;
        this.creditsGift = creditsGift;
        this.giftTip = giftTip;
        this.special = special;
        this.title = title;
        this.coupons = coupons;
    }

    /**
     * Credits the user ends up with, e.g. 600 credits plus a 100 gift gives 700.
     */
    int getTotalCredits() {
        return credits + creditsGift;
    }

    /**
     * Returns the first coupon whose canUser() is true, or null when the list is null or no coupon
     * qualifies.
     */
    public RechargePlanBean.RechargeCouponBean getUsableCoupon() {
        if (coupons == null) {
            return null;
        }
        for (RechargePlanBean.RechargeCouponBean coupon : coupons) {
            if (coupon.canUser()) {
                return coupon;
            }
        }
        return null;
    }
}
