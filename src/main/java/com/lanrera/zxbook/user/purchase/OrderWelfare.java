package com.lanrera.zxbook.user.purchase;

import com.lanrera.network.ServiceBean;

import java.util.List;

/**
 * The purchase offers of the user; userPurchaseStatus 2 or 3 makes the special packages valid.
 */
@ServiceBean
public class OrderWelfare {
    public int userPurchaseStatus;
    public PurchaseUserPlan purchaseUserPlanVo;

    @ServiceBean
    public static class PurchaseUserPlan {
        public List<ExclusiveWelfare> specialPackages;
        public List<CouponsBean> coupons;
    }
}
