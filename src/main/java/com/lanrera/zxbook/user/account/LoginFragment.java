/*
 * Opens the sign-in screen inside TitleActivity with request code 201, as a plain login or an
 * account switch, and waits for a tap on the phone button. The tap runs the authorization and JSON
 * parsing on an io thread, then handles the outcome on the main thread. Success goes through
 * finishWith, which builds a User from the answer and ends the activity. A cancelled authorization
 * leaves the screen open without a toast or a result.
 */
package com.lanrera.zxbook.user.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanrera.android.auth.AuthorityCancelException;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthHelper;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.user.account.phone.PhoneAuthority;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The sign-in screen (in TitleActivity, type "login" or "switch_account"): signs in with the phone
 * and an SMS code, whose server answer carries the user, and hands the user back to the caller
 * (result 201 with "user_info" and "login_type"; 202 when it failed).
 */
public class LoginFragment extends BaseFragment {
    public static void startLogin(Activity activity, String title) {
        start(activity, title, "login");
    }

    public static void startSwitchAccount(Activity activity, String title) {
        start(activity, title, "switch_account");
    }

    private static void start(Activity activity, String title, String type) {
        Intent intent = new Intent(activity, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, 201);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_frag_login;
    }

    @Override
    public void initViews(View view) {
        TextView phone = view.findViewById(R.id.btn_phone_login);
        phone.setText(AuthType.PHONE.getLoginName());
        phone.setOnClickListener(v -> login(AuthType.PHONE));
    }

    private void login(AuthType type) {
        // The type comes from the fragment arguments; missing arguments or any other type count as
        // a plain login.
        boolean switchAccount = getArguments() != null && "switch_account".equals(getArguments().getString("type"));
        // Set on the shared PhoneAuthority before authorization starts: "switch_login" for an
        // account switch, otherwise "login".
        PhoneAuthority.getInstance().setLoginType(switchAccount ? "switch_login" : "login");
        // authorize blocks, so it runs on an io thread; the subscription is registered through
        // addDisposable.
        addDisposable(Observable.fromCallable(() -> JsonUtil.fromJson(AuthHelper.getInstance().authorize(type), AuthEntity.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> finishWith(entity, type), error -> {
                    Logger.w(tag, "login failed", error);
                    // Only the error's cause is checked for a cancel; on a cancel nothing else
                    // happens, so the user can tap again.
                    if (!(error.getCause() instanceof AuthorityCancelException)) {
                        ToastUtil.showShort(R.string.zx_toast_login_fail);
                        mActivity.setResult(202);
                        mActivity.finish();
                    }
                }));
    }

    private void finishWith(AuthEntity entity, AuthType type) {
        AuthEntity.Profile p = entity.user;
        // Grant types are joined with commas, e.g. ["phone", "wechat"] becomes "phone,wechat"; a
        // null list stays null.
        String types = p.grantTypes == null ? null : android.text.TextUtils.join(",", p.grantTypes);
        // Built the same way as UserManager.completeLogin; fields the profile lacks are null or 0.
        User user = new User(p.id, null, p.phone, 0, 0, null, p.nickname, p.icon, null, p.createFrom, null, null,
                entity.accessToken, entity.refreshToken, 0, p.createTime, types);
        // The constructor receives only the joined string, so the list is set here as well.
        user.grantTypes = p.grantTypes;
        // login_type holds the auth type's grant type, not the screen type.
        mActivity.setResult(201, new Intent().putExtra("user_info", JsonUtil.toJson(user))
                .putExtra("login_type", type.getGrantType()));
        mActivity.finish();
    }
}
