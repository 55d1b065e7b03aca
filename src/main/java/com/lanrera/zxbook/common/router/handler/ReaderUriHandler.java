/*
 * Handles the /reader link. A path parameter opens a file directly. Otherwise it reads book and
 * position parameters, checks login on the io scheduler with a loading dialog shown, and tries
 * auto-login when the user is signed out. The reader then starts with the same arguments whether
 * that chain succeeds or fails.
 */
package com.lanrera.zxbook.common.router.handler;

import com.lanrera.zxbook.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.common.router.RouteHandler;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.view.dialog.LoadingDialogTransformer;

import io.reactivex.functions.Consumer;

public class ReaderUriHandler implements RouteHandler {

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is not kept.
     */
    @SuppressLint("CheckResult")
    @Override
    public void handle(final Context context, Uri uri) {
        Logger.d("ReaderUriHandler", "handle uri : " + uri);
        String path = uri.getQueryParameter("path");
        // A non-empty path takes priority, and every other parameter is ignored, with source fixed
        // at 6.
        if (!TextUtils.isEmpty(path)) {
            ReaderActivity.startByPath(context, path, 6);
            return;
        }
        // bookId falls back to 0. chapterId, paraIdx, elementIndex and charIndex fall back to -1,
        // and source falls back to 6 when absent or non-numeric.
        long bookId = StringUtil.parseLong(uri.getQueryParameter("bookId"), 0);
        long chapterId = StringUtil.parseLong(uri.getQueryParameter("chapterId"), -1);
        int paraIdx = StringUtil.parseInt(uri.getQueryParameter("paraIdx"), -1);
        int elementIndex = StringUtil.parseInt(uri.getQueryParameter("elementIndex"), -1);
        int charIndex = StringUtil.parseInt(uri.getQueryParameter("charIndex"), -1);
        int source = StringUtil.parseInt(uri.getQueryParameter("source"), 6);
        String type = uri.getQueryParameter("type");

        // autoLogin is only triggered here and not awaited for a result. The map always emits
        // true, so the success consumer ignores the value.
        UserManager.getInstance().isLoggedInAsync().map(isLogin -> {
            if (!isLogin) {
                Logger.d("ReaderUriHandler", "has not login");
                UserManager.getInstance().autoLogin();
            }
            return true;
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(new LoadingDialogTransformer(new LoadingDialogTransformer.LoadingViewFactory() {
                    @Override
                    public LoadingDialogTransformer.LoadingView create() {
                        // The dialog uses the handler's context, while its text comes from the
                        // app-wide context returned by AppUtils.getContext().
                        return new LoadingDialog(context, AppUtils.getContext().getResources().getString(R.string.zx_loading_to_login));
                    }
                }))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        ReaderActivity.startFromSdk(context, bookId, chapterId, paraIdx, elementIndex, charIndex, source, type);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("ReaderUriHandler", "handle exception : " + throwable);
                        // On any error from the login chain, the error is logged and the reader
                        // still opens with the same arguments as the success path.
                        ReaderActivity.startFromSdk(context, bookId, chapterId, paraIdx, elementIndex, charIndex, source, type);
                    }
                });
    }

    @Override
    public String getPath() {
        return "/reader";
    }
}
