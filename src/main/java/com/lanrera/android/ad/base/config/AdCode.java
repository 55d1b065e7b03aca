/*
 * Codes for ad sources; AdGroup maps each one to its own slot-id attr keys.
 */
package com.lanrera.android.ad.base.config;

import android.support.annotation.Keep;

import com.lanrera.network.ServiceBean;

/**
 * 渠道代码
 */
@Keep
@ServiceBean
public enum AdCode {
    GDT,
    CSJ,
    WY,
    MZ,
    JN,
    VIVO,
    BIRD,
    ZX,
    KS,
    FISH,
    BXM,
    XD,
    MT,
    SL
}
