/*
 * Holds one shared set of sign-in authorities. Construction registers each authority with
 * AuthorityManager and records, per AuthType, the key that authority reports. authorize later
 * looks up that key and runs the authority from the current top Activity. refreshAuthToken sends
 * the clientId given through setClientId, so that call must come first, or the field is still
 * null.
 */
package com.lanrera.zxbook.common.auth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.WorkerThread;

import com.lanrera.android.auth.AuthorityException;
import com.lanrera.android.auth.AuthorityManager;
import com.lanrera.android.auth.IAuthority;
import com.lanrera.android.auth.flyme.FlymeAuthority;
import com.lanrera.android.auth.wx.WxAuthority;
import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.user.account.phone.PhoneAuthority;
import com.lanrera.zxbook.utils.ActivityStack;

import java.util.HashMap;
import java.util.Map;

public class AuthHelper {
    private static final AuthHelper INSTANCE = new AuthHelper();
    private Map<AuthType, String> authTypeKeys = new HashMap<>();
    private String clientId;

    public static AuthHelper getInstance() {
        return INSTANCE;
    }

    private AuthHelper() {
        // WX is registered only when the feature is enabled. Otherwise authTypeKeys has no WX
        // entry and authorize(WX) passes a null key.
        if (AuthType.supportWechatAuth()) {
            registerAuthority(AuthType.WX, WxAuthority.getInstance());
        }
        registerAuthority(AuthType.MZ, FlymeAuthority.getInstance());
        registerAuthority(AuthType.PHONE, PhoneAuthority.getInstance());
    }

    public void registerAuthority(AuthType type, IAuthority authority) {
        // Registering a type again overwrites its stored key in the map.
        authTypeKeys.put(type, authority.getAuthType());
        AuthorityManager.getInstance().addAuthority(authority);
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @WorkerThread
    public String authorize(AuthType authType) throws AuthorityException {
        Logger.d("AuthHelper", "authorize: authType = " + authType);
        // Authorization is run against the top Activity; with none, it fails at once with
        // AuthorityException.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity == null) {
            throw new AuthorityException("currentActivity == null");
        }
        // HW and GUEST are never registered in this class, so looking them up yields null.
        String iAuthType = authTypeKeys.get(authType);
        return AuthorityManager.getInstance().authorize(activity, iAuthType);
    }

    public AuthEntity refreshAuthToken(String refreshToken) {
        // Sends the refresh_token grant with the stored clientId to the FUSER_HOST endpoint and
        // returns the value of the response.
        return ApiServiceFactory.getInstance().create(AuthService.class)
                .refreshToken(Config.FUSER_HOST.getValue(), "refresh_token", clientId, refreshToken).getValue();
    }

    public boolean isWechatInstalled(Context context) {
        // Reports the app as installed exactly when the package manager finds the com.tencent.mm
        // package; NameNotFoundException means it is absent.
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
