package com.lanrera.zxbook.reader.purchase;

import com.lanrera.zxbook.base.config.AppConfig;

/** The video award that frees an ad-free online book is offered only while ads are on. */
public final class AwardConfig {
    private AwardConfig() {
    }

    public static boolean isEnabled() {
        return AppConfig.isAdEnabled();
    }
}
