/*
 * Fetches a partner token off the main thread behind a loading dialog and appends it to a URL
 * before handing that URL to the listener. fetch stores the URL and runs fetchToken on io. Success
 * and error both end in onTokenFetched, so each completed fetch calls the listener once, with
 * either the token URL or the plain URL. The subscription is disposed after delivery, or earlier
 * by the owner calling dispose.
 */
package com.lanrera.zxbook.hybrid.partner;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.view.dialog.LoadingDialogTransformer;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.concurrent.Callable;

/**
 * Token获取工具，用于在需要的时候获取Token给外链
 */
class PartnerTokenFetcher {
    private final TokenListener listener;
    /**
     * Holds the URL of the latest fetch; it is read back when the token arrives.
     */
    private String url;
    private Disposable disposable;

    PartnerTokenFetcher(TokenListener listener) {
        this.listener = listener;
    }

    void fetch(Context context, String url) {
        this.url = url;
        // A request error takes the same path as success with a null token, so the caller still
        // gets a URL to load.
        disposable = Observable.fromCallable((Callable<PartnerTokenInfo>) this::fetchToken)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new LoadingDialogTransformer(new LoadingDialog(context, context.getString(R.string.zx_loading_to_load))))
                .subscribe((io.reactivex.functions.Consumer<PartnerTokenInfo>) galaxyTokenInfo -> {
                    Logger.d("PartnerTokenFetcher", "get partner success.");
                    onTokenFetched(galaxyTokenInfo);
                }, (io.reactivex.functions.Consumer<Throwable>) throwable -> {
                    Logger.d("PartnerTokenFetcher", "get partner token error:" + throwable);
                    onTokenFetched(null);
                });
    }

    private void onTokenFetched(PartnerTokenInfo tokenInfo) {

        String finalUrl;
        String url = this.url;
        // The token is appended only when non-empty, joined with & or ? depending on whether the
        // URL already has a query. For example, a?x=1 becomes a?x=1&token=T, and a becomes
        // a?token=T. Uri.encode escapes reserved characters in the token.
        if (tokenInfo != null && !TextUtils.isEmpty(tokenInfo.token)) {
            finalUrl = url + (url.contains("?") ? "&" : "?") + "token=" + Uri.encode(tokenInfo.token);
        } else {
            finalUrl = url;
        }

        listener.onTokenReady(finalUrl);
        // Disposing after the listener runs stops any further events for this fetch.
        dispose();
    }

    @WorkerThread
    public PartnerTokenInfo fetchToken() {
        // This is a blocking service call; fetch runs it only on the io scheduler.
        return ApiServiceFactory.getInstance().create(PartnerTokenService.class).getToken().getValue();
    }

    void dispose() {
        // The null check makes repeat calls do nothing after the first.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    interface TokenListener {

        void onTokenReady(String url);
    }
}
