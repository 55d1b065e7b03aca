/*
 * Lists the ways a user can sign in, each with the grant type string it sends. The bindable ones
 * also carry a bind user type and drawable and string resources for bind and login buttons.
 * Constants built with the six-argument constructor set mBind to true. GUEST uses the one-argument
 * form, so its resources stay 0, its bind user type stays null and isBind returns false. Whether
 * WX, phone and Flyme sign-in are offered is decided by FeatureConfig.
 */
package com.lanrera.zxbook.common.auth;

import com.lanrera.zxbook.R;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.support.annotation.StringRes;

import com.lanrera.zxbook.common.feature.FeatureConfig;
import com.lanrera.zxbook.user.account.User;

@Keep
public enum AuthType {
    WX("wx_auth_code", "wx",
            R.drawable.zx_bg_login_wx,
            R.drawable.zx_ic_wechat_white,
            R.string.zx_bind_wechat,
            R.string.zx_login_wechat),
    /**
     * MZ's bind user type is an empty string, not null.
     */
    MZ("flyme_auth_code", "",
            R.drawable.zx_bg_login_flyme,
            R.drawable.zx_ic_flyme_white,
            R.string.zx_bind_flyme,
            R.string.zx_login_flyme),
    HW("huawei_auth_code", "huawei",
            R.drawable.zx_bg_login_hw,
            R.drawable.zx_ic_huawei_white,
            R.string.zx_bind_huawei,
            R.string.zx_login_huawei),
    PHONE("phone_auth_code", "phone",
            R.drawable.zx_bg_login_phone,
            R.drawable.zx_ic_phone_white,
            R.string.zx_bind_phone,
            R.string.zx_login_phone),
    GUEST("guest");

    String mGrantType;
    String mBindUserType;
    @DrawableRes
    int mBindBg;
    @DrawableRes
    int mBindIcon;
    @StringRes
    int mBindName;
    @StringRes
    int mLoginName;

    boolean mBind;

    AuthType(String grantType) {
        mGrantType = grantType;
    }

    AuthType(String grantType, String bingUserType, int bindBg, int bindIcon, int bindName, int loginName) {
        mGrantType = grantType;
        mBindUserType = bingUserType;
        mBindBg = bindBg;
        mBindIcon = bindIcon;
        mBindName = bindName;
        mLoginName = loginName;
        mBind = true;
    }

    public int getBindBg() {
        return mBindBg;
    }

    public int getBindIcon() {
        return mBindIcon;
    }

    public int getBindName() {
        return mBindName;
    }

    public int getLoginName() {
        return mLoginName;
    }

    public boolean isBind() {
        return mBind;
    }

    public String getGrantType() {
        return mGrantType;
    }

    public String getBindUserType() {
        return mBindUserType;
    }

    /**
     * A user with no recorded grant types can bind any type; otherwise binding is allowed only for
     * a grant type the user does not yet hold. For example, grantTypes [phone_auth_code] gives
     * PHONE false and WX true.
     */
    public boolean canBind(User user) {
        if (user == null || user.grantTypes == null || user.grantTypes.isEmpty()) {
            return true;
        }
        return !user.grantTypes.contains(mGrantType);
    }

    public static boolean supportWechatAuth() {
        return FeatureConfig.isWechatAuthEnabled();
    }

    public static boolean supportPhone() {
        return FeatureConfig.isPhoneAuthEnabled();
    }

    public static boolean supportMZ() {
        return FeatureConfig.isFlymeAuthEnabled();
    }
}
