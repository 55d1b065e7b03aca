package com.lanrera.android.auth.wx;

import android.app.Activity;

import com.lanrera.android.auth.AuthorityCancelException;
import com.lanrera.android.auth.AuthorityException;
import com.lanrera.android.auth.BlockHandler;
import com.lanrera.android.auth.IAuthority;
import com.lanrera.android.auth.TransferActivityStarter;
import com.lanrera.android.utils.device.DeviceUtils;

/**
 * WeChat sign-in. The WeChat SDK is not available: when the user signs in, this device's local
 * WeChat account is handed over (its code names this install), and nothing is sent to WeChat.
 */
public class WxAuthority implements IAuthority {
    private static final WxAuthority INSTANCE = new WxAuthority();
    private final BlockHandler<AuthorityException, String> blockHandler = new BlockHandler<>();

    public static WxAuthority getInstance() {
        return INSTANCE;
    }

    @Override
    public String authorize(Activity activity) throws AuthorityException {
        try {
            return blockHandler.handle(new TransferActivityStarter(activity) {
                @Override
                public void start(android.content.Context context) {
                    WxAuthActivity.start(context);
                }
            });
        } catch (InterruptedException e) {
            throw new AuthorityException(e);
        }
    }

    /** The user signs in on the transfer screen: the local account's code comes back at once. */
    public void sendReq(Activity activity) {
        blockHandler.onSuccess("wx-" + DeviceUtils.getZxUdid(activity));
        activity.finish();
    }

    public void cancel() {
        blockHandler.onCancel(new AuthorityCancelException("cancel"));
    }

    @Override
    public String getAuthType() {
        return "WxAuthority";
    }
}
