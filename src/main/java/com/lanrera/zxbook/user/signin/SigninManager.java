package com.lanrera.zxbook.user.signin;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Today's sign-in state and the sign-in page. The state is fetched at most every 5 minutes, and
 * once more after the welfare page (the sign-in page) was left or asked for a reset. A sign-in or
 * sign-out drops the page's link of the user before and fetches both again.
 */
public class SigninManager implements UserChangeListener {
    private static final long EXPIRE_MILLIS = 5 * 60 * 1000L;
    private static final SigninManager INSTANCE = new SigninManager();

    private final List<SigninListener> listeners = new CopyOnWriteArrayList<>();
    private SigninInfo signinInfo;
    private long fetchTime;
    private String url;
    private boolean enableRefresh;
    private boolean pageVisible;
    private boolean stale;

    private SigninManager() {
        UserManager.getInstance().addUserListener(this);
    }

    public static SigninManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void onUserChanged(User user) {
        synchronized (this) {
            url = null;
        }
        reset();
    }

    public void addListener(SigninListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SigninListener listener) {
        listeners.remove(listener);
    }

    public synchronized SigninInfo getSigninInfo() {
        return signinInfo;
    }

    public synchronized boolean isSigninInfoExpired() {
        return signinInfo == null || stale || System.currentTimeMillis() - fetchTime > EXPIRE_MILLIS;
    }

    public boolean shouldRefresh() {
        return isSigninInfoExpired();
    }

    public synchronized void saveUrl(String url, boolean enableRefresh) {
        this.url = url;
        this.enableRefresh = enableRefresh;
    }

    public synchronized String getUrl() {
        return url;
    }

    /**
     * The sign-in page is loaded again when it asks for it and the state changed since.
     */
    public synchronized boolean needRefresh() {
        return enableRefresh && stale;
    }

    /**
     * Leaving the welfare page may have signed the user in: the state is fetched again.
     */
    public void setPageVisible(boolean visible) {
        boolean left;
        synchronized (this) {
            left = pageVisible && !visible;
            pageVisible = visible;
        }
        if (left) {
            reset();
        }
    }

    public void reset() {
        synchronized (this) {
            stale = true;
        }
        refresh();
    }

    /**
     * Fetches the state and tells the listeners on the main thread.
     */
    public void refresh() {
        Observable.fromCallable(() -> ApiServiceFactory.getInstance().create(SigninApiService.class).getSigninStatus())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onResult, e -> Logger.e("SigninManager", "refresh failed", e));
    }

    private void onResult(HttpResultBean<SigninInfo> result) {
        if (!result.isSuccess()) {
            Logger.e("SigninManager", "refresh: " + result.getMessage());
            return;
        }
        SigninInfo info = result.getValue();
        synchronized (this) {
            signinInfo = info;
            fetchTime = System.currentTimeMillis();
            stale = false;
            if (info != null && info.linkInfo != null) {
                url = info.linkInfo.url;
                enableRefresh = info.linkInfo.enableRefresh;
            }
        }
        for (SigninListener listener : listeners) {
            listener.onSigninInfoChanged(info);
        }
    }
}
