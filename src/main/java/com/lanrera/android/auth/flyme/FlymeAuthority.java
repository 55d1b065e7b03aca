package com.lanrera.android.auth.flyme;

import android.app.Activity;

import com.lanrera.android.auth.AuthorityException;
import com.lanrera.android.auth.IAuthority;
import com.lanrera.android.utils.device.DeviceUtils;

/**
 * Flyme account sign-in. The Flyme account service is not available: when the user signs in, the
 * SDK's code callback receives this device's local account code.
 */
public class FlymeAuthority implements IAuthority {
    private static final FlymeAuthority INSTANCE = new FlymeAuthority();

    public static FlymeAuthority getInstance() {
        return INSTANCE;
    }

    @Override
    public String authorize(Activity activity) throws AuthorityException {
        FlymeCodeCallbackFuture future = new FlymeCodeCallbackFuture();
        new FlymeCodeCallback(future).onGetCode("mz-" + DeviceUtils.getZxUdid(activity));
        try {
            return future.get();
        } catch (AuthorityException e) {
            throw e;
        } catch (Exception e) {
            throw new AuthorityException(e);
        }
    }

    @Override
    public String getAuthType() {
        return "FlymeAuthority";
    }
}
