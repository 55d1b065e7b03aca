package com.lanrera.zxbook.user.setting.account;

import com.lanrera.network.ServiceBean;

/**
 * What an account to be removed still holds: its coins and gift coins.
 */
@ServiceBean
public class DeleteAccountPrepareInfo {
    public int credits;
    public int creditsGift;

    public boolean hasProperty() {
        return credits > 0 || creditsGift > 0;
    }
}
