/*
 * Lists the account types the current user can still bind, and runs the bind flow when a row is
 * clicked. initData loads the current user off the main thread, filters the guest-available
 * AuthTypes with canBind, and fills the recycler with BindAccountItem or ChargeBindItem rows. A
 * click leads to bindAccount. It authorizes on an IO thread, binds the guest account to the new
 * credentials and may request a credit award. On success it reloads the user through loadUser and
 * finishes the host activity. The authEntity field carries the bind result from bindAccount to
 * loadUser, so loadUser has to run after a bind has set it.
 */
package com.lanrera.zxbook.common.account;

import com.lanrera.zxbook.R;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.lanrera.android.auth.AuthorityCancelException;
import com.lanrera.android.auth.AuthorityException;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthHelper;
import com.lanrera.zxbook.common.auth.AuthService;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.common.charge.ChargeBindItem;
import com.lanrera.zxbook.common.charge.ChargeTipBindItemHolder;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.guest.GuestManager;
import com.lanrera.zxbook.user.account.phone.PhoneAuthority;
import com.lanrera.zxbook.view.dialog.LoadingDialog;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BindAccountItemsFragment extends BaseFragment implements ItemClickListener {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Set only when loadUser completes; the click handler treats null as "may bind".
     */
    private User user;
    private LoadingDialog loadingDialog;
    /**
     * Written on the IO thread by the bind pipeline and read afterwards by loadUser.
     */
    private AuthEntity authEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_recycler_view_wrapcontent;
    }

    @Override
    public void initData() {
        // If the guest account may not bind, the recycler gets no adapter, so the list shows
        // nothing.
        if (!GuestManager.getInstance().canBindAccount()) {
            return;
        }
        // getCurrentUser runs on the IO scheduler, and the list is built on the main thread.
        addDisposable(Observable.fromCallable((Callable<User>) () -> UserManager.getInstance().getCurrentUser())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<User>) user -> {
                    Bundle bundle = getArguments();
                    // Pop mode needs arguments whose "type" is "type_pop". Null arguments, or any
                    // other type, give BindAccountItem rows.
                    boolean isPop = bundle != null && "type_pop".equals(bundle.getString("type"));
                    List<AuthType> availableList = GuestManager.getInstance().getAvailableAuthTypes();
                    List<ListItem> items = new ArrayList<>(availableList.size());
                    for (AuthType item : availableList) {
                        // Only types the loaded user can still bind become rows. An empty
                        // available list gives an adapter with no items.
                        if (item.canBind(user)) {
                            items.add(isPop ? new ChargeBindItem(item) : new BindAccountActivity.BindAccountItem(item));
                        }
                    }
                    ItemAdapter adapter = new ItemAdapter();
                    adapter.setItems(items);
                    adapter.setItemClickListener(this);
                    mRecyclerView.setAdapter(adapter);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                }, (io.reactivex.functions.Consumer<Throwable>) error -> Logger.d(tag, error)));
    }


    @Override
    public void initViews(View itemView) {
        // Both item classes share the zx_item_account_bind layout but map to different holders, so
        // the item class chosen in initData decides how each row behaves.
        ViewHolderRegistry.getInstance().register(BindAccountActivity.BindAccountItem.class, R.layout.zx_item_account_bind, BindAccountActivity.BindAccountItemHolder.class);
        ViewHolderRegistry.getInstance().register(ChargeBindItem.class, R.layout.zx_item_account_bind, ChargeTipBindItemHolder.class);
    }

    @Override
    public void onItemClick(ItemEvent event, Object data, int position) {
        switch (event) {
            case COMMON_ITEM_CLICK:
                // Binding goes ahead when no user has been loaded yet, or when the loaded user's
                // id still has a guest account; otherwise the click is only logged.
                if (user == null || GuestManager.getInstance().hasGuestAccount(user.id)) {
                    // The data is cast to BindAccountItem, the item type that
                    // BindAccountItemHolder dispatches with this event.
                    BindAccountActivity.BindAccountItem item = (BindAccountActivity.BindAccountItem) data;
                    Logger.i(tag, "onClick: bind account: " + item.authType);
                    bindAccount(item.authType);

                } else {
                    Logger.i(tag, "onClick: can not bind account!");
                }
                break;
            default:
                break;
        }
    }

    private void bindAccount(final AuthType authType) {
        // A WX bind stops early with a toast when the WeChat-installed check fails, before the
        // loading dialog opens.
        if (authType.equals(AuthType.WX)
                && !AuthHelper.getInstance().isWechatInstalled(getContext())) {
            ToastUtil.showShort("没有安装微信");
            return;
        }

        // The award is read once, on the calling thread, and captured, so the pipeline and the
        // success toast use the same value.
        final int awardAmount = getAwardAmount(authType);

        if (authType == AuthType.PHONE) {
            // Marks the phone authorization as a bind before authorize runs in the pipeline.
            PhoneAuthority.getInstance().setLoginType("bind");
        }
        Logger.d(tag, "auth() called with: authType = [" + authType + "]");
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show(R.string.zx_loading_to_login);
        // The whole map runs on the IO scheduler, because authorize, the bind request and the
        // award request may block.
        addDisposable(Observable.just(true).map(new io.reactivex.functions.Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean aBoolean) throws Exception {
                // Read before any bind step, because updateBindStatus clears the guest account for
                // this user id.
                boolean isGuestAccount = GuestManager.getInstance().hasGuestAccount(UserManager.getInstance().getUserId());
                String response = AuthHelper.getInstance().authorize(authType);
                AuthService authService = ApiServiceFactory.getInstance().create(AuthService.class);
                // 绑定游客账号
                if (authType == AuthType.PHONE) {
                    // The phone path parses the authorize response directly as the AuthEntity and
                    // sends no bind request. If the response cannot be parsed, it throws
                    // AccountException with an empty message, and the error toast falls back to
                    // its default text.
                    authEntity = JsonUtil.fromJson(response, AuthEntity.class);
                    if (authEntity == null) {
                        Logger.d(tag, "mAuthEntity is null when auth from phone back");
                        throw new AccountException("");
                    }
                    updateBindStatus();
                } else {
                    // Other types send the authorize response to the server's bind endpoint. A
                    // rejection or failed call surfaces as AccountException.
                    authEntity = requestBindAccount(response, authService, authType);
                }

                if (authEntity != null) {
                    // Tracks the bind with the grant type and whether the user was a guest before
                    // binding.
                    StatTracker2.trackBindAccount(authType.getGrantType(), isGuestAccount);
                }

                // With no positive award, the pipeline ends with true and sends no award request.
                if (awardAmount <= 0) {
                    return true;
                }
                // 绑定成功后则需要通知服务器发放福利
                return requestBindAward(authService, authType);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Logger.d(tag, "auth token success: " + aBoolean);
                        // Reloads the user from the new authEntity in a separate subscription, so
                        // the activity may finish before the reload completes.
                        loadUser();
                        if (awardAmount > 0) {
                            ToastUtil.showShort("完成绑定，获得" + awardAmount + "书币");
                        } else {
                            ToastUtil.showShort("完成绑定");
                        }
                        loadingDialog.dismiss();
                        getActivity().finish();
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Every failure closes the dialog and picks a toast by exception type; the
                        // activity stays open.
                        Logger.w(tag, "bind exception : " + throwable.toString());
                        loadingDialog.dismiss();
                        if (throwable instanceof AuthorityException) {
                            // An AuthorityException caused by AuthorityCancelException means the
                            // user cancelled. Any other AuthorityException gets the
                            // account-does-not-exist message.
                            if (throwable.getCause() instanceof AuthorityCancelException) {
                                ToastUtil.showShort("取消绑定");
                            } else {
                                ToastUtil.showShort("账号不存在");
                            }
                        } else if (throwable instanceof AccountException) {
                            // The server's message is shown when it is non-empty; otherwise a
                            // default text is used.
                            ToastUtil.showShort(!TextUtils.isEmpty(throwable.getMessage()) ? throwable.getMessage() : "绑定失败");
                        } else if (throwable instanceof BindAwardException) {
                            ToastUtil.showShort(!TextUtils.isEmpty(throwable.getMessage()) ? throwable.getMessage() : "绑定成功，书币赠送失败，请联系客服");
                            // BindAwardException is thrown only after the bind step succeeded, so
                            // the user is still reloaded from the new authEntity.
                            loadUser();
                        } else {
                            ToastUtil.showShort("绑定失败");
                        }
                    }
                }));
    }

    private int getAwardAmount(AuthType authType) {
        return GuestManager.getInstance().getAwardCredits(authType);
    }

    /**
     * Clears the guest account record for the current user id once a bind has succeeded.
     */
    private void updateBindStatus() {
        GuestManager.getInstance().clearGuestAccount(UserManager.getInstance().getUserId());
    }

    /**
     * Calls the bind endpoint with the configured host, the grant type, an app id, the authorize
     * response and the current access token. On success it clears the guest record and returns the
     * server's AuthEntity.
     */
    private AuthEntity requestBindAccount(String response, AuthService authService, AuthType authType) throws AccountException {
        try {
            HttpResultBean<AuthEntity> result = authService.bindGuestAccount(Config.FUSER_HOST.getValue(), authType.getGrantType(), "YOUR_APP_ID", response, UserManager.getInstance().getAccessToken());
            if (result.isSuccess()) {
                updateBindStatus();
                return result.getValue();
            } else {
                throw new AccountException(result.getMessage());
            }
        } catch (AccountException e) {
            throw e;
        } catch (Exception e) {
            throw new AccountException("");
        }
    }

    /**
     * Asks the server to grant the award for the type's bind user type, and returns the server's
     * Boolean, which the success handler logs. As with the bind request, server messages are kept,
     * and other failures become a BindAwardException with no message.
     */
    private Boolean requestBindAward(AuthService authService, AuthType authType) throws BindAwardException {
        try {
            HttpResultBean<Boolean> result = authService.guestBindAward(authType.getBindUserType());
            if (result.isSuccess()) {
                return result.getValue();
            } else {
                throw new BindAwardException(result.getMessage());
            }
        } catch (BindAwardException e) {
            throw e;
        } catch (Exception e) {
            throw new BindAwardException();
        }
    }

    /**
     * Completes the login with the last bind's authEntity on the IO scheduler and stores the
     * resulting user on the main thread. Failures are only logged, leaving user unchanged.
     */
    private void loadUser() {
        addDisposable(Observable.just(true).map(new io.reactivex.functions.Function<Boolean, User>() {
            @Override
            public User apply(Boolean aBoolean) throws Exception {
                return UserManager.getInstance().completeLogin(authEntity, false);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<User>() {
                    @Override
                    public void accept(User loadedUser) throws Exception {
                        user = loadedUser;
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.w(tag, "load user exception", throwable);
                    }
                }));
    }
}
