/*
 * Runs the phone-number sign-in screen. The user enters an 11-character number, requests a
 * verification code, then submits number and code for a guest bind, an account switch or a plain
 * login, as the "type" argument picks. Each network call runs in map on the io scheduler, and its
 * result is handled on the main thread. A successful submit sends the auth entity as JSON to
 * PhoneAuthority and finishes the activity, and onDestroy cancels the PhoneAuthority request
 * otherwise. The button's selected state, loginPending, codeSent and a 30-second Handler countdown
 * guard against repeat taps.
 */
package com.lanrera.zxbook.user.account.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.network.NetworkManager;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.common.account.AccountException;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthService;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.guest.GuestManager;
import com.lanrera.zxbook.utils.ResourceUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PhoneGrantFragment extends BaseFragment {
    @BindView(R.id.btn_phone_login)
    TextView btnPhoneLogin;
    @BindView(R.id.et_input_phone_num)
    EditText etInputPhoneNum;
    @BindView(R.id.et_input_verify_code)
    EditText etInputVerifyCode;
    @BindView(R.id.btn_get_verity_code)
    TextView btnGetVerityCode;
    @BindView(R.id.tip_enter_right_num)
    TextView tipEnterRightNum;
    /**
     * Read from the "type" argument. "phone_bind" and "phone_switch_account" pick those flows, and
     * anything else, null included, is plain login.
     */
    private String loginType;

    /**
     * Uses the main looper, so every countdown tick updates views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable countdownTask = new CountdownTask();
    /**
     * Seconds left to show. Each start resets it to 30, and each tick lowers it by one.
     */
    private int countdownSeconds;

    private AuthService authService;
    /**
     * Set only after a successful submit, so onDestroy does not cancel a PhoneAuthority request
     * that already succeeded.
     */
    private boolean loginSucceeded;
    /**
     * True from a successful code request until the countdown ends. While it is set, doFinally
     * leaves the code button unclickable.
     */
    private boolean codeSent;
    /**
     * True while a submit is in flight, so text edits cannot reselect the login button.
     */
    private boolean loginPending;

    /**
     * Title and type go in as intent extras, with request code 200.
     */
    public static void start(Activity context, String title, String type) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        context.startActivityForResult(intent, 200);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_frag_phone_login;
    }

    @Override
    public void initViews(View view) {
        Bundle arguments = getArguments();
        // With no arguments, loginType stays null, the button keeps its layout text and the page
        // event is tracked with a null type.
        if (arguments != null) {
            loginType = arguments.getString("type");
            btnPhoneLogin.setText(ResourceUtils.getString("phone_bind".equals(loginType) ? R.string.zx_bind : R.string.zx_login));
        }
        bindListeners();
        trackPageView();
    }

    private void trackPageView() {
        Map<String, String> params = new HashMap<>();
        params.put("type", loginType);
        StatTracker2.trackEvent("page_phone_grant", params);
    }

    private void bindListeners() {
        etInputPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the number hides the wrong-number tip until the next validation.
                tipEnterRightNum.setVisibility(View.INVISIBLE);
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etInputVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnGetVerityCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validatePhoneNumber()) {
                    requestVerifyCode();
                }
            }
        });

        btnPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected state serves as the enabled flag, because updateLoginButton sets it
                // only when both fields are filled and no submit is pending. It is cleared and
                // loginPending is set before the call, so a second tap or a text edit cannot start
                // another submit.
                if (btnPhoneLogin.isSelected() && validatePhoneNumber()) {
                    btnPhoneLogin.setSelected(false);
                    loginPending = true;
                    submitPhoneLogin();
                }
            }
        });

    }

    private void submitPhoneLogin() {

        // The map body runs on the io scheduler, which keeps the blocking authService call off the
        // main thread. The subscription is registered through addDisposable.
        addDisposable(Observable.just(true).map(new Function<Boolean, HttpResultBean<AuthEntity>>() {
            @Override
            public HttpResultBean<AuthEntity> apply(Boolean aBoolean) throws Exception {
                HttpResultBean<AuthEntity> authEntityHttpResultBean;
                // Every branch sends the trimmed code and number. Bind adds the current access
                // token, and switch also adds whether the current user id has a guest account.
                if ("phone_bind".equals(loginType)) {
                    Logger.d(tag, "go bind method");
                    authEntityHttpResultBean = authService.bindGuestAccount(Config.FUSER_HOST.getValue(), AuthType.PHONE.getGrantType(), "YOUR_CLIENT_ID", etInputVerifyCode.getText().toString().trim(), etInputPhoneNum.getText().toString().trim(), UserManager.getInstance().getAccessToken());
                } else if ("phone_switch_account".equals(loginType)) {
                    long userId = UserManager.getInstance().getUserId();
                    boolean isGuest = GuestManager.getInstance().hasGuestAccount(userId);
                    authEntityHttpResultBean = authService.switchLogin(Config.FUSER_HOST.getValue(), AuthType.PHONE.getGrantType(), "YOUR_CLIENT_ID", etInputVerifyCode.getText().toString().trim(), etInputPhoneNum.getText().toString().trim(), isGuest, UserManager.getInstance().getAccessToken());
                } else {
                    authEntityHttpResultBean = authService.validatePhoneToken(Config.FUSER_HOST.getValue(), AuthType.PHONE.getGrantType(), "YOUR_CLIENT_ID", etInputVerifyCode.getText().toString().trim(), etInputPhoneNum.getText().toString().trim());
                }

                return authEntityHttpResultBean;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<HttpResultBean<AuthEntity>>() {
            @Override
            public void accept(HttpResultBean<AuthEntity> authEntityHttpResultBean) throws Exception {
                Logger.d(tag, "authEntityHttpResultBean");
                AuthEntity authEntity = authEntityHttpResultBean.getValue();
                // Throwing inside this consumer ends the stream and routes to the error consumer
                // below, which shows the server message as a toast.
                if (authEntity == null) {
                    throw new AccountException(authEntityHttpResultBean.getMessage());
                } else {
                    // The success JSON goes to the waiting PhoneAuthority before the screen
                    // closes. loginSucceeded, set first, stops finish and onDestroy from also
                    // sending a cancel.
                    loginSucceeded = true;
                    PhoneAuthority.getInstance().notifySuccess(JsonUtil.toJson(authEntity));
                    getActivity().finish();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e(tag, throwable);
                // Undoes the click-time lockout so the user can retry. The button is reselected
                // even if a field is now empty.
                loginPending = false;
                btnPhoneLogin.setSelected(true);
                // With no network, the network message is shown. Otherwise a non-empty message is
                // shown as it is, unless the error is a NullPointerException. For example, an
                // AccountException with a null server message falls to the generic failure tip.
                if (!NetworkManager.getInstance().isNetWorkConnected()) {
                    ToastUtil.showShort(R.string.zx_network_exception);
                } else if (!TextUtils.isEmpty(throwable.getMessage()) && !(throwable instanceof NullPointerException)) {
                    ToastUtil.showShort(throwable.getMessage());
                } else {
                    ToastUtil.showShort(ResourceUtils.getString(R.string.zx_bind_fail_tip));
                }

            }
        }));
    }

    private void updateLoginButton() {
        String phone = etInputPhoneNum.getText().toString();
        String code = etInputVerifyCode.getText().toString();
        // Fields are checked untrimmed here, so spaces alone count as filled.
        btnPhoneLogin.setSelected(!loginPending && !(TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)));
    }

    private void startCountdown() {
        postCountdownTick();
    }

    private void postCountdownTick() {
        // Every start restarts from 30 and posts the first tick at once.
        countdownSeconds = 30;
        handler.post(countdownTask);
    }

    private void stopCountdown() {
        if (handler != null) {
            // Drops any pending tick so the task no longer updates views after destruction.
            handler.removeCallbacks(countdownTask);
        }
        if (countdownTask != null) {
            countdownTask = null;
        }
    }

    private class CountdownTask implements Runnable {

        @Override
        public void run() {
            // Starting from 30, ticks show "30s" down to "1s" one second apart. The tick that
            // finds 0 restores the label and color, clears codeSent and makes the button clickable
            // again.
            if (countdownSeconds > 0) {
                btnGetVerityCode.setText(String.format(Locale.SIMPLIFIED_CHINESE, "%ds", countdownSeconds));
                btnGetVerityCode.setTextColor(ResourceUtils.getColor(R.color.zx_color_black_20));

                countdownSeconds--;
                handler.postDelayed(countdownTask, 1000);
            } else {
                btnGetVerityCode.setText(ResourceUtils.getString(R.string.zx_get_verify_code));
                btnGetVerityCode.setTextColor(ResourceUtils.getColor(R.color.zx_main_theme_color));
                codeSent = false;
                btnGetVerityCode.setClickable(true);
            }
        }
    }

    private boolean validatePhoneNumber() {
        String phone = etInputPhoneNum.getText().toString().trim();
        // Only the trimmed length is checked, so any 11 characters pass, while blank input fails
        // and shows the tip.
        boolean validated = !TextUtils.isEmpty(phone) && phone.length() == 11;
        tipEnterRightNum.setVisibility(validated ? View.INVISIBLE : View.VISIBLE);
        return validated;
    }

    private void requestVerifyCode() {
        // Disabled before the request so a second tap cannot ask for another code. doFinally or
        // the countdown turns it back on.
        btnGetVerityCode.setClickable(false);
        addDisposable(Observable.just(true).map(new Function<Boolean, HttpResultBean<Boolean>>() {
            @Override
            public HttpResultBean<Boolean> apply(Boolean aBoolean) throws Exception {
                String did = DeviceUtils.getGuestDeviceId();

                if (TextUtils.isEmpty(did)) {
                    // A fixed placeholder is used so encryptDeviceInfo never gets an empty id.
                    did = "can_not_get_did";
                }
                String deviceInfo = GuestManager.getInstance().encryptDeviceInfo(did);
                final HttpResultBean<Boolean> validateResponse = authService.getValidateCode(Config.FUSER_HOST.getValue(), AuthType.PHONE.getGrantType(), "YOUR_CLIENT_ID", etInputPhoneNum.getText().toString().trim(), deviceInfo);
                // a successful response without a true value means no code was sent
                if (!validateResponse.isSuccess() || (validateResponse.getValue() != null && validateResponse.getValue())) {
                    return validateResponse;
                } else {
                    throw new VerifyCodeFailedException();
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                // Runs after success or error alike. When a code was sent, the button stays
                // disabled and the countdown re-enables it at zero.
                if (!codeSent) {
                    btnGetVerityCode.setClickable(true);
                }
            }
        }).subscribe(new Consumer<HttpResultBean<Boolean>>() {
            @Override
            public void accept(HttpResultBean<Boolean> validateResponse) throws Exception {
                if (validateResponse.isSuccess()) {
                    codeSent = true;
                    ToastUtil.showShort(ResourceUtils.getString(R.string.zx_get_validate_code_success));
                    startCountdown();
                } else {
                    ToastUtil.showShort(validateResponse.getMessage());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e(tag, throwable);
                ToastUtil.showShort(ResourceUtils.getString(R.string.zx_get_validate_code_failed));
            }
        }));
    }

    @Override
    public void initData() {
        // Both button handlers call authService, so this must run before either button is used.
        authService = ApiServiceFactory.getInstance().create(AuthService.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exit without a successful submit, such as back navigation, reports a cancellation to
        // PhoneAuthority.
        cancelAuthIfNotLoggedIn();
        stopCountdown();
    }

    public void cancelAuthIfNotLoggedIn() {
        if (!loginSucceeded) {
            PhoneAuthority.getInstance().cancel();
        }
    }
}
