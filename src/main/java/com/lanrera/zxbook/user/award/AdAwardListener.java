/*
 * Single-method callback that receives an ad award state as an AdAwardBean.
 */
package com.lanrera.zxbook.user.award;

public interface AdAwardListener {
    void onAwardChanged(AdAwardBean bean);
}
