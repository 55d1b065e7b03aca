/*
 * One shared singleton connects an IAuthority caller and the phone screen. authorize hands
 * blockHandler a starter and returns the String the handler yields. The starter opens
 * PhoneGrantFragment with a title and type picked from authAction. The fragment reports back on
 * the same handler through notifySuccess with the token or through cancel. setLoginType must run
 * before authorize to take effect, and its mode stays on the singleton for later calls.
 */
package com.lanrera.zxbook.user.account.phone;

import android.app.Activity;
import android.content.Context;

import com.lanrera.android.auth.AuthorityCancelException;
import com.lanrera.android.auth.AuthorityException;
import com.lanrera.android.auth.BlockHandler;
import com.lanrera.android.auth.IAuthority;
import com.lanrera.android.auth.TransferActivityStarter;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtils;

public class PhoneAuthority implements IAuthority {
    /**
     * Receives the fragment's outcome through onSuccess and onCancel, and authorize returns what
     * it yields.
     */
    private BlockHandler<AuthorityException, String> blockHandler = new BlockHandler<>();
    /**
     * Only "bind" and "switch_login" are told apart; this default and any other value mean plain
     * phone login.
     */
    private String authAction = "login";
    private static PhoneAuthority instance = new PhoneAuthority();

    private PhoneAuthority() {}

    public static PhoneAuthority getInstance() {
        return instance;
    }

    public void setLoginType(String authAction) {
        this.authAction = authAction;
    }

    @Override
    public String authorize(Activity activity) throws AuthorityException {
        Logger.d("PhoneAuthority", "authorize() called with: activity = [" + activity + "]");
        try {
            return blockHandler.handle(new TransferActivityStarter(activity) {

                @Override
                public void start(Context context) {
                    // For example, "bind" gives the bind title and type "phone_bind", and
                    // "switch_login" gives the login title and "phone_switch_account".
                    String title = ResourceUtils.getString("bind".equals(authAction) ? R.string.zx_phone_bind : R.string.zx_phone_login);
                    String loginType = "phone_login";
                    if ("switch_login".equals(authAction)) {
                        loginType = "phone_switch_account";
                    } else if ("bind".equals(authAction)) {
                        loginType = "phone_bind";
                    }
                    PhoneGrantFragment.start((Activity) context, title, loginType);
                }
            });
        } catch (Exception e) {
            // Every failure from the handler or the starter is wrapped, so callers see one checked
            // exception type.
            throw new AuthorityException(e);
        }
    }

    @Override
    public String getAuthType() {
        return "PhoneAuthority";
    }

    void cancel() {
        Logger.d("PhoneAuthority", "PhoneAuthority cancel");
        blockHandler.onCancel(new AuthorityCancelException("cancel"));
    }

    void notifySuccess(String token) {
        Logger.d("PhoneAuthority", "PhoneAuthority success");
        blockHandler.onSuccess(token);
    }
}
