/*
 * Answers web-page queries about the signed-in account (login state, access token, guest and
 * bound-account status) and can start a login flow. Most handler methods build an RxJava chain
 * that reads UserManager or GuestManager on the io scheduler, switches to the Android main thread
 * and passes one value to the page's callback. When the chain errors, the callback gets false or
 * an empty string instead. Every subscription goes into one CompositeDisposable, which onDestroy
 * disposes, so a result still in flight at teardown is not delivered.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.guest.GuestManager;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

public class AccountUrlHandler extends BaseUrlHandler {

    /**
     * Holds every subscription this handler starts. Once onDestroy has disposed it, RxJava's
     * CompositeDisposable disposes anything later passed to add() straight away.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Single.just(true) only serves as a trigger that moves the isLoggedIn check onto the io
     * scheduler; its emitted value is ignored.
     */
    @HandlerMethod
    public void isLogin(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        disposables.add(Single.just(true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean booleen) throws Exception {
                        return UserManager.getInstance().isLoggedIn();
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        callback.onResult(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure is logged and reported to the page as not logged in.
                        Logger.e("isLogin exception : " + throwable);
                        callback.onResult(false);
                    }
                }));
    }

    /**
     * Hands an access token to the page, refreshing first only when force is true. Trace:
     * force=true and refreshToken() fails gives ""; force=true, refresh succeeds and a current
     * user exists gives that user's accessToken; force=false with a current user gives the stored
     * token with no refresh.
     */
    @HandlerMethod
    public void requestToken(@Parameter("force") final boolean force, @CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        disposables.add(Single.just(force)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean newToken) throws Exception {
                        if (newToken) {
                            if (UserManager.getInstance().refreshToken()) {
                                User currentUser = UserManager.getInstance().getCurrentUser();
                                if (currentUser != null) {
                                    return currentUser.accessToken;
                                }
                            } else {
                                return "";
                            }
                        }else {
                            User currentUser = UserManager.getInstance().getCurrentUser();
                            if (currentUser != null) {
                                return currentUser.accessToken;
                            }
                        }
                        // Reached when there is no current user, either with force false or after
                        // a successful refresh. Returning null from an RxJava 2 map raises a
                        // NullPointerException, so the page then gets "" from the error consumer.
                        // The same happens when accessToken itself is null.
                        return null;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String token) throws Exception {
                        callback.onResult(token);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Every error, including the null case above, yields the same empty string
                        // as a failed refresh.
                        callback.onResult("");
                        Logger.e("getAccessToken exception : " + throwable);
                    }
                }));
    }

    /**
     * Runs UserManager.ensureLoginForUserId with the WebView's context; the type parameter is
     * never read. No subscribeOn or observeOn is applied, so the consumers run on whatever thread
     * the returned stream emits on.
     */
    @HandlerMethod
    public void login(@Parameter("type") String type,@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        disposables.add(UserManager.getInstance().ensureLoginForUserId(getWebView().getContext())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long userId) throws Exception {
                        // Only an id of exactly -1 maps to false; any other id, including 0,
                        // counts as a successful login.
                        callback.onResult(userId != -1L);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("login error", throwable);
                        callback.onResult(false);
                    }
                }));
    }

    /**
     * Asks GuestManager whether the current user's id has a guest account.
     */
    @HandlerMethod
    public void isGuestAccount(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        disposables.add(Single.just(true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean booleen) throws Exception {
                        User currentAccount = UserManager.getInstance().getCurrentUser();
                        // Unlike requestToken there is no null check here: with no current user
                        // the NullPointerException reaches the error consumer and the page gets
                        // false.
                        return GuestManager.getInstance().hasGuestAccount(currentAccount.id);
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        callback.onResult(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("isGuestAccount exception : " + throwable);
                        callback.onResult(false);
                    }
                }));
    }

    /**
     * Same shape as isGuestAccount, but the whole User object is passed to
     * GuestManager.hasBindAccount, null included. GuestManager's answer decides the result, and
     * any exception becomes false.
     */
    @HandlerMethod
    public void hasBindAccount(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        disposables.add(Single.just(true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean booleen) throws Exception {
                        User currentAccount = UserManager.getInstance().getCurrentUser();
                        return GuestManager.getInstance().hasBindAccount(currentAccount);
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        callback.onResult(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("hasBindAccount exception : " + throwable);
                        callback.onResult(false);
                    }
                }));
    }

    /**
     * Disposes the pending chains after the base teardown, so their consumers are not invoked
     * afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    /**
     * Fixed lookup key. It names a ...common.hybrid.handler package, not this class's own package,
     * so it cannot be derived from getClass().
     */
    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.AccountUrlHandler";
    }

}
