/*
 * Fixed catalogue of ad failure kinds, each carrying a negative numeric code and a short message
 * in public fields.
 */
package com.lanrera.android.ad.base;

import android.support.annotation.Keep;

@Keep
public enum ZxAdError {
    AD_RULE_CONFIG_IS_NULL(-4000, "adRuleConfig == null"),
    AD_GROUP_IS_NULL(-4001, "adGroup == null"),
    AD_CODE_IS_NULL(-4002, "adCode == null"),
    AD_CODE_ID_IS_EMPTY(-4008,"adCodeId is empty"),
    AD_SLOT_IS_EMPTY(-4010, "adSlot is empty"),
    AD_SLOT_ERROR(-4011, "adSlot error"),
    AD_FREE(-4003, "adFree"),
    /**
     * This code is -4009, the same as ZX_AD_ERROR, so the number alone does not identify the
     * constant; compare the enum values instead.
     */
    ERROR_NO_NETWORK(-4009,"network not access"),
    AD_LOADER_IS_NULL(-4004, "adLoader == null"),
    NO_AD(-4005, "no ad"),
    TIMEOUT(-4006, "timeout"),
    UNKNOWN_ERROR(-4007, "unknown error"),

    /*第三方SDK错误***************************************************/
    ZX_AD_ERROR(-4009, "zx ad error"),
    ZX_LOAD_ERROR(-4101, "third load error"),

    /*未支持的错误******************************************************/
    AD_NO_SUPPORT(-4408, "ad not support"),

    /*第三方错误********************************************************/
    ERROR_VIVO(-4400, "vivo ad error"),

    /*自有广告错误 */
    ZX_AD_ERROR_IMAGE(-4401, "zx ad image error");

    /**
     * The codes do not follow declaration order, for example -4003 comes after -4011, so ordinal()
     * cannot stand in for code.
     */
    public int code;
    public String msg;

    ZxAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

}
