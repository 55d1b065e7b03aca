/*
 * Activity with no layout of its own. It starts the login screen, passes that screen's result to
 * the LoginManager held by UserManager, and then finishes. The login_action extra, which start
 * fills from a LoginAction name, chooses between the switch-account flow and the plain login flow.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;

public class LoginBlankActivity extends Activity {
    public static void start(Context context, LoginAction action) {
        Intent intent = new Intent(context,LoginBlankActivity.class);
        intent.putExtra("login_action",action.name());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only SWITCH_ACCOUNT selects the switch flow; every other action falls through to plain
        // login.
        if (getIntent().getStringExtra("login_action").equals(LoginAction.SWITCH_ACCOUNT.name())) {
            LoginFragment.startSwitchAccount(this,getString(R.string.zx_account_login));
        } else {
            LoginFragment.startLogin(this,getString(R.string.zx_account_login));
        }
    }

    @Override
    protected void onDestroy() {
        Logger.d("LoginBlankActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LoginManager loginManager = UserManager.getInstance().getLoginManager();
        switch (resultCode) {
            // Result 201 carries the logged-in user as JSON under user_info, together with a
            // login_type. If 201 arrives without an intent, it is treated as a failure.
            case 201:
                if (intent != null) {
                    User user = JsonUtil.fromJson(intent.getStringExtra("user_info"), User.class);
                    loginManager.onSuccess(user, intent.getStringExtra("login_type"));
                } else {
                    loginManager.onFail();
                }
                break;
            case 202:
                loginManager.onFail();
                break;
            // Any code other than 201 or 202, including RESULT_CANCELED (0), is reported as a
            // cancel.
            default:
                loginManager.onCancel();
                break;
        }
        finish();
    }
}
