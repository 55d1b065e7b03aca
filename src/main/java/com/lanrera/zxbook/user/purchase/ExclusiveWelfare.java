package com.lanrera.zxbook.user.purchase;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;

/**
 * A purchase offer for one user: type "chapter" (chapters for money), "first_recharge" (a recharge
 * package) or "coupon"; shown at most showTimes a day.
 */
@ServiceBean
public class ExclusiveWelfare {
    public long id;
    public String type;
    public int money;
    public int value;
    public int showTimes;
    public CouponsBean couponsBean;
    public RechargePlanBean.PackagesBean rechargePackageVo;

    public String getWelfareType() {
        return type;
    }
}
