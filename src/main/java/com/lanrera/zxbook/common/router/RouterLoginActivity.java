/*
 * Holds a Uri until the user is logged in. ensureLoginForUserId is observed on the main thread,
 * and only a user id other than -1 sends the Intent's Uri through Router2.handleUri. A -1 id or an
 * error just finishes, and the subscription is disposed when the activity is destroyed.
 */
package com.lanrera.zxbook.common.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lanrera.zxbook.user.account.UserManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 当前用户未登录，提示用户登录
 * 已经登录，跳转
 */
public class RouterLoginActivity extends Activity {
    private Disposable disposable;

    /**
     * The Uri travels as the Intent data, which routeAndFinish reads back.
     */
    public static void start(Context context, Uri uri) {
        Intent intent = new Intent(context, RouterLoginActivity.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposable = UserManager.getInstance()
                .ensureLoginForUserId(RouterLoginActivity.this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long userId) throws Exception {
                        // An id of -1 is treated as login not obtained and ends the activity
                        // without routing.
                        if (userId != -1) {
                            routeAndFinish();
                        } else {
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposable.dispose();
    }

    private void routeAndFinish() {
        // The result is ignored, and the activity finishes whether or not the Uri was handled.
        Router2.handleUri(this, getIntent().getData());
        finish();
    }

}
