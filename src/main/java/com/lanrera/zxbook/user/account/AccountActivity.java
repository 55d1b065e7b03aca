/*
 * Shows the signed-in user's avatar and nickname and lets the user edit them, switch account or
 * sign out. initViews registers the screen as a user listener and labels the bottom button from
 * the auth-switch flag, and initData then loads the current user on an io thread and refreshes the
 * views on the main thread. The shared user field is written by loadUser, by a successful login
 * and by onUserChanged, and it is read by refreshUserView and exitLogin. On each click the same
 * flag picks the path: exitLogin and login when it is set, logout when it is not.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.user.account.edit.EditAvatarActivity;
import com.lanrera.zxbook.user.account.guest.GuestManager;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.dialog.AlertDialogs;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.HashMap;

public class AccountActivity extends SwipeBackActivity implements UserChangeListener {
    @BindView(R.id.ctv_title)
    CommonTitleView ctvTitle;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_exit_login)
    TextView tvExitLogin;


    /**
     * Created in initViews and closed only through dismissDialogs.
     */
    private LoadingDialog loadingDialog;
    /**
     * Stays null until loadUser's map step runs, and while it is null refreshUserView and
     * exitLogin do nothing.
     */
    private User user;
    /**
     * Set anew each time exitLogin finds a guest account, so that onLoginClick and dismissDialogs
     * can close the dialog last shown.
     */
    private SwitchAccountTipDialog switchTipDialog;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AccountActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_account;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Paired with removeUserListener in onDestroy.
        UserManager.getInstance().addUserListener(this);

        ctvTitle.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The label is chosen once here, and onViewClicked rereads the same flag to pick the
        // action, so they match while the flag is unchanged.
        tvExitLogin.setText(UserManager.getInstance().isAuthSwitchEnabled() ? R.string.zx_switch_account : R.string.zx_exit_login);

        loadingDialog = new LoadingDialog(this);
    }


    @Override
    public void initData() {
        loadUser();
    }

    private void loadUser() {
        // The field is assigned on the io thread inside map, and refreshUserView reads it only
        // after observeOn moves the result to the main thread.
        addDisposable(Observable.just(true).map(new Function<Boolean, User>() {
            @Override
            public User apply(Boolean aBoolean) throws Exception {
                user = UserManager.getInstance().getCurrentUser();
                return user;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<User>() {
            @Override
            public void accept(User user) throws Exception {
                refreshUserView();
            }
        }));
    }

    private void refreshUserView() {
        if (user == null) {
            return;
        }
        // The bound views are checked because this can run after unbinding has set them to null.
        if (ivAvatar != null) {
            // A guest account gets the guest avatar as the default image and any other account
            // gets the failed-avatar image; either is handed to ImageLoader together with the
            // user's icon.
            int defaultIcon = GuestManager.getInstance().hasGuestAccount(user.id) ? R.drawable.zx_icon_avatar_guest_48 : R.drawable.zx_icon_avatar_fail_48;
            ImageLoader.load(ivAvatar, user.icon, defaultIcon);
        }
        if (tvNickname != null) {
            tvNickname.setText(user.nickname);
        }
    }

    @OnClick({R.id.tv_exit_login, R.id.ll_nickname, R.id.ll_avatar})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.tv_exit_login) {
            if (UserManager.getInstance().isAuthSwitchEnabled()) {
                exitLogin();
            } else {
                logout();
            }
        } else if (view.getId() == R.id.ll_nickname) {
            EditNickNameActivity.start(this);
        } else if (view.getId() == R.id.ll_avatar) {
            showAvatarPicker();
        }
    }

    private void showAvatarPicker() {
        // Item 0 (pick a local photo) passes mode 0 and item 1 (take a photo) passes mode 1 to
        // EditAvatarActivity, each with 1000 as the third argument.
        new AlertDialogs.AlertDialogBuilder(this).setItems(new CharSequence[]{"选择本地照片", "拍照"}).setGravity(Gravity.BOTTOM).setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        EditAvatarActivity.start(AccountActivity.this, 0, 1000);
                        break;
                    case 1:
                        EditAvatarActivity.start(AccountActivity.this, 1, 1000);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Does nothing until a user is loaded. A guest account first gets the tip dialog, which offers
     * either a switch login with bind set to true or account binding; every other account,
     * including id -1, goes straight to login with bind set to false.
     */
    private void exitLogin() {
        if (user != null) {
            if (GuestManager.getInstance().hasGuestAccount(user.id)) {
                switchTipDialog = new SwitchAccountTipDialog(this);
                switchTipDialog.show();
                switchTipDialog.setListener(new SwitchAccountListener() {
                    @Override
                    public void onLoginClick() {
                        // bind is true here, so getting the same id back is reported as a
                        // successful binding.
                        login(user.id, true);
                        switchTipDialog.dismiss();
                    }

                    @Override
                    public void onBindClick() {
                        GuestManager.getInstance().openBindAccount(AccountActivity.this);
                        // Closes both the tip dialog and the loading dialog.
                        dismissDialogs();
                    }
                });
            } else if (user.id == -1L) {
                login(user.id, false);
            } else {
                login(user.id, false);
            }
        }
    }

    /**
     * Handles the switch login result by code: 1 is success, 2 is failure, 3 is cancel, and other
     * codes are ignored. On success the toast depends on the returned id, and in every success
     * case the returned user replaces the current one and the views are redrawn. For example, with
     * oldUserId 42 and bind true, a returned id of 42 shows the binding-success toast.
     */
    private void login(long oldUserId, boolean bind) {
        addDisposable(UserManager.getInstance().loginForSwitchAccount(this)
                .subscribe(new Consumer<LoginManager.LoginResult>() {
                    @Override
                    public void accept(LoginManager.LoginResult result) throws Exception {
                        switch (result.code) {
                            case 1: {
                                User loginUser = result.user;
                                // id -1 means the account does not exist, yet the user is still
                                // replaced below.
                                if (-1L == loginUser.id) {
                                    ToastUtil.showShort("账号不存在");
                                } else if (loginUser.id == oldUserId) {
                                    if (bind) {
                                        ToastUtil.showShort("绑定成功");
                                    } else {
                                        ToastUtil.showShort("授权账号为同一个账号");
                                    }
                                } else {
                                    ToastUtil.showShort("登录成功");
                                }
                                AccountActivity.this.user = loginUser;
                                AccountActivity.this.refreshUserView();
                                break;
                            }
                            case 2:
                                ToastUtil.showShort("登录失败");
                                break;
                            case 3:
                                ToastUtil.showShort("取消登录");
                                break;
                            default:
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        ToastUtil.showShort("登录异常");
                    }
                })
        );
    }

    private void logout() {
        // The event is reported before sign-out starts, so it is logged even if signOut throws.
        reportLogout();
        addDisposable(Observable.just(true).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean toast) throws Exception {
                UserManager.getInstance().signOut(true);
                return true;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean logged) throws Exception {
                // The screen closes only after signOut returns. On error it stays open and a toast
                // is shown.
                finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) throws Exception {
                ToastUtil.showShort("退出登录异常");
            }
        }));
    }

    private void dismissDialogs() {
        // Each dialog is checked for null, because the tip dialog exists only after exitLogin has
        // shown it.
        if (switchTipDialog != null) {
            switchTipDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reported on every onStart, so returning from the edit screens counts as another page
        // view.
        StatTracker2.reportPageView("account");
    }

    /**
     * Sends the "login_out" event for the "account" page with an empty parameter map.
     */
    public static void reportLogout() {
        StatTracker2.reportEvent("login_out", "account", new HashMap<>());
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy, so no more onUserChanged calls reach
        // this screen while it is being torn down.
        UserManager.getInstance().removeUserListener(this);
        super.onDestroy();
        dismissDialogs();
    }

    @Override
    public void onUserChanged(User curUser) {
        // A null user is ignored, so the screen keeps showing the last known user.
        if (curUser != null) {
            user = curUser;
            refreshUserView();
        }
    }

}
