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

import io.reactivex.d.e;
import io.reactivex.d.f;
import io.reactivex.m;

public class AccountUrlHandler extends BaseUrlHandler {

    private io.reactivex.b.a_2 disposables = new io.reactivex.b.a_2();

    @HandlerMethod
    public void isLogin(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        disposables.a(m.a(true)
                .b(io.reactivex.g.a_2.b())
                .a(new f<Boolean, Boolean>() {
                    @Override
                    public Boolean a(Boolean booleen) throws Exception {
                        return UserManager.getInstance().isLoggedIn();
                    }
                })
                .a(io.reactivex.a.b.a_2.a())
                .a(new e<Boolean>() {
                    @Override
                    public void a(Boolean result) throws Exception {
                        callback.onResult(result);
                    }
                }, new e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        Logger.e("isLogin exception : " + throwable);
                        callback.onResult(false);
                    }
                }));
    }

    @HandlerMethod
    public void requestToken(@Parameter("force") final boolean force, @CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        disposables.a(m.a(force)
                .b(io.reactivex.g.a_2.b())
                .a(new f<Boolean, String>() {
                    @Override
                    public String a(Boolean newToken) throws Exception {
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
                        return null;
                    }
                })
                .a(io.reactivex.a.b.a_2.a())
                .a(new e<String>() {
                    @Override
                    public void a(String token) throws Exception {
                        callback.onResult(token);
                    }
                }, new e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        callback.onResult("");
                        Logger.e("getAccessToken exception : " + throwable);
                    }
                }));
    }

    @HandlerMethod
    public void login(@Parameter("type") String type,@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        disposables.a(UserManager.getInstance().ensureLoginForUserId(getWebView().getContext())
                .a(new e<Long>() {
                    @Override
                    public void a(Long userId) throws Exception {
                        callback.onResult(userId != -1L);
                    }
                }, new e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        Logger.e("login error", throwable);
                        callback.onResult(false);
                    }
                }));
    }

    @HandlerMethod
    public void isGuestAccount(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        disposables.a(m.a(true)
                .b(io.reactivex.g.a_2.b())
                .a(new f<Boolean, Boolean>() {
                    @Override
                    public Boolean a(Boolean booleen) throws Exception {
                        User currentAccount = UserManager.getInstance().getCurrentUser();
                        return GuestManager.getInstance().hasGuestAccount(currentAccount.id);
                    }
                })
                .a(io.reactivex.a.b.a_2.a())
                .a(new e<Boolean>() {
                    @Override
                    public void a(Boolean result) throws Exception {
                        callback.onResult(result);
                    }
                }, new e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        Logger.e("isGuestAccount exception : " + throwable);
                        callback.onResult(false);
                    }
                }));
    }

    @HandlerMethod
    public void hasBindAccount(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        disposables.a(m.a(true)
                .b(io.reactivex.g.a_2.b())
                .a(new f<Boolean, Boolean>() {
                    @Override
                    public Boolean a(Boolean booleen) throws Exception {
                        User currentAccount = UserManager.getInstance().getCurrentUser();
                        return GuestManager.getInstance().hasBindAccount2(currentAccount);
                    }
                })
                .a(io.reactivex.a.b.a_2.a())
                .a(new e<Boolean>() {
                    @Override
                    public void a(Boolean result) throws Exception {
                        callback.onResult(result);
                    }
                }, new e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        Logger.e("hasBindAccount exception : " + throwable);
                        callback.onResult(false);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.a();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.AccountUrlHandler";
    }

}
