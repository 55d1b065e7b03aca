package com.lanrera.zxbook.common.charge;

import com.lanrera.zxbook.common.account.BindAccountActivity;
import com.lanrera.zxbook.common.auth.AuthType;

/**
 * A bind-account row of the first-recharge tip (ChargeTipBindItemHolder draws it smaller).
 */
public class ChargeBindItem extends BindAccountActivity.BindAccountItem {
    public ChargeBindItem(AuthType authType) {
        super(authType);
    }
}
