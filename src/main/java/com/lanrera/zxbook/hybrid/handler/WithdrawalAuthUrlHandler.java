/*
 * Runs the WeChat authorization the withdrawal page asks for and reports the result, and handles
 * the page's notice that binding succeeded. Both calls do their blocking work on the io scheduler
 * inside Rx chains collected in one CompositeDisposable. onDestroy disposes that
 * CompositeDisposable, so pending results stop reaching the page. wxAuth answers the page at most
 * once: a JSON object on success, or null when WeChat is missing or authorization throws.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthHelper;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.guest.GuestManager;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

public class WithdrawalAuthUrlHandler extends BaseUrlHandler {
    /**
     * Holds every subscription started by this handler. Once it is disposed in onDestroy, RxJava
     * disposes anything added later right away, so calls after teardown deliver nothing.
     */
    private io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();

    @HandlerMethod
    public void wxAuth(@CallBack HandlerMethodInfo.InvokeWebCallback callback) {
        //do wx auth and callback to h5
        //检查是否安装了微信客户端。
        boolean isWechatInstalled = AuthHelper.getInstance().isWechatInstalled(mActivity);
        // When WeChat is missing, the page gets a toast and null, and no chain is started.
        if (!isWechatInstalled) {
            ToastUtil.showShort("没有安装微信");
            callback.onResult(null);
            return;
        }
        // The authorize call sits inside a Callable, so it runs only when the chain is
        // subscribed.
        compositeDisposable.add(Observable.fromCallable((Callable<String>) () -> AuthHelper.getInstance().authorize(AuthType.WX)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(token -> {
            Logger.d("WithdrawalAuthUrlHandle", "token received");
            JsonObject sdkEntity = new JsonObject();
            sdkEntity.addProperty("grant_type", AuthType.WX.getGrantType());//标识获取微信token
            sdkEntity.addProperty("client_id", "YOUR_CLIENT_ID");
            // The token from authorize is sent as "code", next to the grant type and client id
            // the page needs.
            sdkEntity.addProperty("code", token);
            callback.onResult(sdkEntity);
        }, throwable -> {
            Logger.e("WithdrawalAuthUrlHandle", "accept: " + throwable);
            // An error is mapped to null so the page is not left waiting for an answer.
            callback.onResult(null);
        }));
    }

    @HandlerMethod
    public void bindWxSuccess() {
        // The whole bind completion runs on io. Its boolean result is ignored and errors are only
        // logged, so the page gets no reply.
        compositeDisposable.add(Observable.fromCallable((Callable<Boolean>) () -> {
            final User user = UserManager.getInstance().getCurrentUser();

            final AuthEntity authEntity = new AuthEntity();
            // Any exception in this block, such as one from a missing current user, ends in the
            // error consumer and is only logged.
            authEntity.accessToken = user.accessToken;
            // The guest account for this user id is cleared first. The bind award is then
            // requested only when the WeChat award is above zero; for example, an award of 0
            // credits skips the request.
            if (GuestManager.getInstance().hasGuestAccount(user.id)) {
                GuestManager.getInstance().clearGuestAccount(user.id);
                int awardCredits = GuestManager.getInstance().getAwardCredits(AuthType.WX);
                if (awardCredits > 0) {
                    UserManager.getInstance().requestGuestBindAward(AuthType.WX);
                }
            }
            // Login is completed with the current user's existing access token.
            UserManager.getInstance().completeLogin(authEntity, false);
            return true;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(b -> {
        }, throwable -> Logger.d("WithdrawalAuthUrlHandle", "accept: " + throwable)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels pending chains, so neither the success nor the error callback fires
        // once the handler is gone.
        compositeDisposable.dispose();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.handler.WithdrawalAuthUrlHandler";
    }
}
