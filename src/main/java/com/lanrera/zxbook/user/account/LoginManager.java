package com.lanrera.zxbook.user.account;

import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * Runs one login screen (LoginBlankActivity) at a time and hands its outcome to the caller:
 * code 1 success with the user, 2 failure, 3 cancelled.
 */
public class LoginManager {
    public static class LoginResult {
        public final int code;
        public final User user;

        LoginResult(int code, User user) {
            this.code = code;
            this.user = user;
        }
    }

    private PublishSubject<LoginResult> pending;

    /**
     * Opens the login screen on subscription; emits one result and completes.
     */
    public Observable<LoginResult> login(Context context, LoginAction action) {
        return Observable.defer(() -> {
            PublishSubject<LoginResult> subject = PublishSubject.create();
            synchronized (this) {
                if (pending != null) {
                    pending.onNext(new LoginResult(3, null));
                    pending.onComplete();
                }
                pending = subject;
            }
            // Started by name, as LoginBlankActivity.start does, so the manager does not need the
            // login screen's classes to be built.
            Intent intent = new Intent().setClassName(context.getPackageName(), "com.lanrera.zxbook.user.account.LoginBlankActivity")
                    .putExtra("login_action", action.name());
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return subject.take(1);
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    public void onSuccess(User user, String loginType) {
        UserManager.getInstance().setCurrentUser(user, loginType);
        finish(new LoginResult(1, user));
    }

    public void onFail() {
        finish(new LoginResult(2, null));
    }

    public void onCancel() {
        finish(new LoginResult(3, null));
    }

    private void finish(LoginResult result) {
        PublishSubject<LoginResult> subject;
        synchronized (this) {
            subject = pending;
            pending = null;
        }
        if (subject != null) {
            subject.onNext(result);
            subject.onComplete();
        }
    }
}
