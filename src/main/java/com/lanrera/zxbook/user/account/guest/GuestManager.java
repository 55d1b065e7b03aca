/*
 * Singleton that signs the device in as a guest and tracks guest-account state and offers to bind
 * an account. guestLogin runs on a worker thread. It needs at least one bind type and no earlier
 * guest load. It encrypts the device ids and sends them to the auth service, then completes login
 * through UserManager and records a per-user flag and a global flag in preferences.
 * getAvailableAuthTypes decides which bind types are offered: PHONE, plus HW when isHuawei is set,
 * otherwise WX when supportWechatAuth() is true. The credit methods turn config values into the
 * award text on the bind entry.
 */
package com.lanrera.zxbook.user.account.guest;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.support.annotation.WorkerThread;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthService;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.user.account.AccountException;
import com.lanrera.zxbook.user.account.AccountItem;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.CryptoUtil;
import com.lanrera.zxbook.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class GuestManager {

    private static final String TAG = "GuestManager";

    private static final GuestManager INSTANCE = new GuestManager();
    /**
     * Base64 text, decoded on every encryptDeviceInfo call and passed to CryptoUtil.encrypt as the
     * key.
     */
    private String key = "";
    /**
     * One shared list, returned by every getAvailableAuthTypes call; callers holding it see it
     * cleared and refilled on the next call.
     */
    private ArrayList<AuthType> authTypes = new ArrayList<>();

    private GuestManager() {
    }

    public static GuestManager getInstance() {
        return INSTANCE;
    }

    /**
     * 返回可用的账号类型
     */
    public List<AuthType> getAvailableAuthTypes() {
        // Cleared first so repeated calls do not pile up entries; PHONE is always present and
        // first.
        authTypes.clear();
        authTypes.add(AuthType.PHONE);

        if (BuildFlags.isHuawei) {
            authTypes.add(AuthType.HW);
        } else if (AuthType.supportWechatAuth()) {
            authTypes.add(AuthType.WX);
        }

        return authTypes;
    }

    /**
     * Encrypts the id's bytes with the decoded key and returns Base64 without line breaks. Any
     * exception, including a null deviceId failing on getBytes, is logged and yields null.
     */
    public String encryptDeviceInfo(String deviceId) {
        try {
            return android.util.Base64.encodeToString(CryptoUtil.encrypt(deviceId.getBytes(), android.util.Base64.decode(key, android.util.Base64.NO_WRAP)), android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.d(TAG, "encryptDeviceInfo: " + e);
        }
        return null;
    }

    /**
     * 是否绑定了账号
     */
    public boolean hasBindAccount(User user) {
        Logger.d("bindAccount", "GuestManager --- hasBindAccount()");
        if (user == null || user.grantTypes == null) {
            return false;
        }

        Logger.d("bindAccount", "GuestManager---hasBindAccount() called with: user = [" + user + "]");

        // True when the grant types include PHONE, WX or HW; a user holding only other grant
        // types, such as GUEST, counts as unbound.
        return user.grantTypes.contains(AuthType.PHONE.getGrantType()) || user.grantTypes.contains(AuthType.WX.getGrantType())
                || user.grantTypes.contains(AuthType.HW.getGrantType());
    }

    /**
     * 是否是游客登录的
     */
    public boolean hasGuestAccount(long userId) {
        // Per-user flag under "guest_account_<id>", set by guestLogin and reset by
        // clearGuestAccount.
        return PreferenceUtil.getBoolean(guestAccountKey(userId), false);
    }

    /**
     * 是否可以绑定账号
     */
    public boolean canBindAccount() {
        return getAvailableAuthTypes() != null && getAvailableAuthTypes().size() > 0;
    }

    /**
     * 是否需要加载游客账号
     */
    public static boolean isGuestLoadPending() {
        // One flag for the whole install, not per user; once markGuestLoaded runs, guestLogin
        // refuses with "hasLoad".
        return !PreferenceUtil.getBoolean("has_load_guest_account", false);
    }

    /**
     * 标记加载过游客账号
     */
    public static void markGuestLoaded() {
        PreferenceUtil.putBoolean("has_load_guest_account", true);
    }

    private String guestAccountKey(long userId) {
        return "guest_account_" + userId;
    }

    /**
     * 清除游客账号的标志
     */
    public void clearGuestAccount(long userId) {
        PreferenceUtil.putBoolean(guestAccountKey(userId), false);
    }

    /**
     * 游客模式登录时获取
     */
    @WorkerThread
    public User guestLogin() throws AccountException {
        // Every failure is reported through trackGuestLoginError and then rethrown to the caller.
        // This covers no bind type, an earlier load, no device ids and a server error.
        try {
            if (!canBindAccount()) {
                throw new AccountException("unsupported");
            }
            if (!isGuestLoadPending()) {
                throw new AccountException("hasLoad");
            }
            Logger.d(TAG, "guestLogin:");
            String imei = DeviceUtils.getGuestDeviceId();
            String udid = DeviceUtils.getZxUdid(AppUtils.getContext());
            // Only both ids missing is fatal; a single null id is passed on after
            // encryptDeviceInfo also returns null for it.
            if (imei == null && udid == null) {
                throw new AccountException("imei == null");
            }

            imei = encryptDeviceInfo(imei);

            udid = encryptDeviceInfo(udid);

            HttpResultBean<AuthEntity> resultBean = ApiServiceFactory.getInstance().create(AuthService.class)
                    .validateGuestToken(Config.FUSER_HOST.getValue(), AuthType.GUEST.getGrantType(), "", "", imei, udid);

            // The server's message becomes the AccountException text.
            if (!resultBean.isSuccess()) {
                throw new AccountException(resultBean.getMessage());
            }

            // Runs before completeLogin, so it clears the flag of the account that was signed in
            // until now and only the new account carries the guest flag.
            clearGuestAccount(UserManager.getInstance().getUserId());

            User user = UserManager.getInstance().completeLogin(resultBean.getValue(), false);

            // Marked after the login succeeds, so a failed attempt leaves guest loading pending
            // for a retry.
            PreferenceUtil.putBoolean(guestAccountKey(user.id), true);
            markGuestLoaded();
            StatTracker2.trackGuestLogin();
            return user;
        } catch (Exception e) {
            StatTracker2.trackGuestLoginError(e);
            throw e;
        }

    }

    public AccountItem createBindAccountItem(@AccountItem.Type String type, boolean checked) {
        // Example: a total of 50 gives the tag "送50书币"; zero or negative leaves the tag empty.
        int credits = getTotalAwardCredits();
        String giftText = "";
        if (credits > 0) {
            giftText = "送" + credits + "书币";
        }
        return new AccountItem(R.drawable.zx_ic_user_bind_account, "绑定账号", type).setTag(giftText).setChecked(checked);
    }

    /**
     * 获取可领取的绑定账号赠送书券
     **/
    public int getAwardCredits(AuthType authType) {
        // Null and any type not in the switch, such as GUEST, give 0; HW reads the general
        // BIND_ACCOUNT_AWARD_CREDITS_GIFT value.
        if (authType == null) {
            return 0;
        }
        switch (authType) {
            case PHONE:
                return Config.BIND_ACCOUNT_AWARD_CREDITS_GIFT_PHONE.getIntValue();
            case WX:
                return Config.BIND_ACCOUNT_AWARD_CREDITS_GIFT_WX.getIntValue();
            case HW:
                return Config.BIND_ACCOUNT_AWARD_CREDITS_GIFT.getIntValue();
        }
        return 0;
    }

    /**
     * Takes the largest award among the offered types, not their sum. The PHONE step sets the
     * floor at 0. Example: phone 20, WX 50 and HW not offered gives 50.
     */
    public int getTotalAwardCredits() {
        int wxCredits = Config.BIND_ACCOUNT_AWARD_CREDITS_GIFT_WX.getIntValue();
        int phoneCredits = Config.BIND_ACCOUNT_AWARD_CREDITS_GIFT_PHONE.getIntValue();
        int hwCredits = Config.BIND_ACCOUNT_AWARD_CREDITS_GIFT.getIntValue();
        int award = 0;
        List<AuthType> authTypes = getAvailableAuthTypes();
        if (authTypes.contains(AuthType.PHONE)) {
            award = Math.max(phoneCredits, 0);
        }
        if (authTypes.contains(AuthType.WX)) {
            award = Math.max(wxCredits, award);
        }
        if (authTypes.contains(AuthType.HW)) {
            award = Math.max(hwCredits, award);
        }
        return award;
    }

    public void openBindAccount(Activity activity) {
        // The same start as BindAccountActivity.start, by class name, so that the account data
        // (User, the database) does not depend on the bind screens.
        activity.startActivity(new android.content.Intent().setClassName(activity,
                "com.lanrera.zxbook.common.account.BindAccountActivity"));
    }

}
