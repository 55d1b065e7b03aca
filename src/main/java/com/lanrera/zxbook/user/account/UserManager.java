package com.lanrera.zxbook.user.account;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.WorkerThread;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiService;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthHelper;
import com.lanrera.zxbook.common.auth.AuthService;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.user.account.guest.GuestManager;
import com.lanrera.zxbook.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.GET;

/**
 * The signed-in user. It is kept in table user (UserStore) and in memory; -1 is the id when nobody
 * is signed in. Listeners hear of every change on the main thread. Calls that need a user open the
 * login screen through LoginManager and emit the user id, or -1 when the login did not succeed.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private static final String KEY_LOGIN_TYPE = "login_type";

    /** The cash a user may withdraw, in cents. */
    public static class WithdrawalInfo {
        public int amount;
        public int withdrawal_amount;
    }

    @ApiService
    interface WithdrawalService {
        @GET("/user/withdrawal/info")
        HttpResultBean<WithdrawalInfo> getWithdrawalInfo();
    }

    private final List<UserChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Long, UserInfo> userInfos = new HashMap<>();
    private final LoginManager loginManager = new LoginManager();
    private volatile User currentUser;
    /** The nickname and avatar the listeners were last told of. */
    private String toldProfile;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the stored user on a worker thread: Room refuses queries on the main thread.
     */
    private UserManager() {
        ExecutorService loader = Executors.newSingleThreadExecutor();
        try {
            // Not a lambda: its body would belong to this class, which is still being initialised
            // here, and the worker would wait for that forever.
            currentUser = loader.submit(new Callable<User>() {
                @Override
                public User call() {
                    return AppDatabase.getInstance().getUserDao().getUser();
                }
            }).get();
        } catch (Exception e) {
            Logger.e("UserManager", "load user failed", e);
        } finally {
            loader.shutdown();
        }
        toldProfile = profile(currentUser);
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public User getUser() {
        return currentUser;
    }

    public long getUserId() {
        User user = currentUser;
        return user == null ? User.UID_NONE : user.id;
    }

    public long getUid() {
        return getUserId();
    }

    public boolean isLoggedIn() {
        return currentUser != null;
    }

    public String getAccessToken() {
        User user = currentUser;
        return user == null ? null : user.accessToken;
    }

    public String getLoginType() {
        return PreferenceUtil.getString(KEY_LOGIN_TYPE);
    }

    public boolean isAuthSwitchEnabled() {
        return true;
    }

    public void addUserListener(UserChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeUserListener(UserChangeListener listener) {
        listeners.remove(listener);
    }

    public void addUserChangeListener(UserChangeListener listener) {
        addUserListener(listener);
    }

    public void removeUserChangeListener(UserChangeListener listener) {
        removeUserListener(listener);
    }

    public void setCurrentUser(User user) {
        setCurrentUser(user, null);
    }

    /**
     * Stores the user (null signs out) and tells the listeners when the user id changed or the
     * profile they show (nickname, avatar) differs from the one they were last told of: an edit
     * changes the current user's record in place. The same user stored again (a sign-in's end, a
     * new token) is not told.
     */
    public void setCurrentUser(User user, String loginType) {
        User old = currentUser;
        currentUser = user;
        if (loginType != null) {
            PreferenceUtil.putString(KEY_LOGIN_TYPE, loginType);
        }
        Observable.fromCallable(() -> {
            if (user == null) {
                AppDatabase.getInstance().getUserDao().clear();
            } else {
                AppDatabase.getInstance().getUserDao().insert(user);
            }
            return true;
        }).subscribeOn(Schedulers.io()).blockingFirst();
        long oldId = old == null ? User.UID_NONE : old.id;
        long newId = user == null ? User.UID_NONE : user.id;
        boolean edited;
        synchronized (this) {
            edited = !java.util.Objects.equals(profile(user), toldProfile);
            toldProfile = profile(user);
        }
        if (oldId != newId || edited) {
            Observable.just(true).observeOn(AndroidSchedulers.mainThread()).subscribe(ignored -> {
                for (UserChangeListener listener : listeners) {
                    listener.onUserChanged(user);
                }
            });
        }
    }

    private static String profile(User user) {
        return user == null ? null : user.nickname + "\n" + user.icon;
    }

    public void updateUser(User user) {
        setCurrentUser(user);
    }

    /**
     * Makes the user of the tokens the current user. With refreshInfo the user's flags are fetched
     * as well.
     */
    @WorkerThread
    public User completeLogin(AuthEntity entity, boolean refreshInfo) {
        AuthEntity.Profile p = entity.user;
        String types = p.grantTypes == null ? null : android.text.TextUtils.join(",", p.grantTypes);
        User user = new User(p.id, null, p.phone, 0, 0, null, p.nickname, p.icon, null, p.createFrom, null, null,
                entity.accessToken, entity.refreshToken, 0, p.createTime, types);
        user.grantTypes = p.grantTypes;
        setCurrentUser(user);
        if (refreshInfo) {
            refreshUserInfo(user.id);
        }
        return user;
    }

    public void signOut(boolean keepGuest) {
        Logger.d("UserManager", "signOut keepGuest = " + keepGuest);
        setCurrentUser(null);
    }

    /**
     * Fills grantTypes from the stored grantTypesStr.
     */
    public User refreshGrantTypes(User user) {
        String types = user.getGrantTypesStr();
        user.grantTypes = types == null || types.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(types.split(",")));
        return user;
    }

    /**
     * Gets new tokens with the refresh token; false when that fails.
     */
    @WorkerThread
    public boolean refreshToken() {
        User user = currentUser;
        if (user == null || user.refreshToken == null) {
            return false;
        }
        try {
            AuthEntity entity = AuthHelper.getInstance().refreshAuthToken(user.refreshToken);
            if (entity == null) {
                return false;
            }
            completeLogin(entity, false);
            return true;
        } catch (Exception e) {
            Logger.e("UserManager", "refreshToken failed", e);
            return false;
        }
    }

    public synchronized UserInfo getUserInfo(long userId) {
        UserInfo info = userInfos.get(userId);
        if (info == null) {
            info = new UserInfo();
            userInfos.put(userId, info);
        }
        return info;
    }

    public UserInfo getUser(long userId) {
        return getUserInfo(userId);
    }

    /**
     * Fetches the user's flags (label, vip, new user, subsidy) when they are out of date.
     */
    public void refreshUserInfo(long userId) {
        UserInfo cached = getUserInfo(userId);
        if (userId == User.UID_NONE || !cached.needUpdate()) {
            return;
        }
        Observable.fromCallable(() -> ApiServiceFactory.getInstance().create(UserService.class).getUserInfo())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    UserInfo info = result.isSuccess() && result.getValue() != null ? result.getValue() : cached;
                    info.error = !result.isSuccess();
                    info.updateTime = System.currentTimeMillis();
                    synchronized (this) {
                        userInfos.put(userId, info);
                    }
                }, e -> {
                    cached.error = true;
                    cached.updateTime = System.currentTimeMillis();
                });
    }

    public void refreshUser(long userId) {
        refreshUserInfo(userId);
    }

    public boolean checkFreeVip(boolean refresh, long userId) {
        if (refresh) {
            refreshUserInfo(userId);
        }
        return getUserInfo(userId).freeUser;
    }

    @WorkerThread
    public WithdrawalInfo getWithdrawalInfo() throws Exception {
        HttpResultBean<WithdrawalInfo> result = ApiServiceFactory.getInstance().create(WithdrawalService.class).getWithdrawalInfo();
        if (!result.isSuccess()) {
            throw new Exception(result.getMessage());
        }
        return result.getValue();
    }

    public void requestGuestBindAward(AuthType type) {
        Observable.fromCallable(() -> ApiServiceFactory.getInstance().create(AuthService.class).guestBindAward(type.getBindUserType()))
                .subscribeOn(Schedulers.io())
                .subscribe(result -> Logger.d("UserManager", "guest bind award: " + result.isSuccess()),
                        e -> Logger.e("UserManager", "guest bind award failed", e));
    }

    /**
     * Signs in as a guest of this device when nobody is signed in.
     */
    public void autoLogin() {
        if (isLoggedIn()) {
            return;
        }
        Observable.fromCallable(() -> GuestManager.getInstance().guestLogin())
                .subscribeOn(Schedulers.io())
                .subscribe(user -> Logger.d("UserManager", "auto login " + user.id),
                        e -> Logger.e("UserManager", "auto login failed", e));
    }

    public Observable<Boolean> isLoggedInAsync() {
        return Observable.fromCallable(this::isLoggedIn);
    }

    public Observable<LoginManager.LoginResult> loginForSwitchAccount(Activity activity) {
        return loginManager.login(activity, LoginAction.SWITCH_ACCOUNT);
    }

    /**
     * Emits the user id at once when signed in, else after the login screen: -1 unless it succeeded.
     */
    public Observable<Long> ensureLoginForUserId(Context context) {
        if (isLoggedIn()) {
            return Observable.just(getUserId());
        }
        return loginManager.login(context, LoginAction.LOGIN)
                .map(result -> result.code == 1 && result.user != null ? result.user.id : User.UID_NONE);
    }

    public Observable<Long> checkLogin(Activity activity) {
        return ensureLoginForUserId(activity);
    }

    public Observable<Long> requireLogin(Activity activity) {
        return ensureLoginForUserId(activity);
    }

    /**
     * Emits whether a user is signed in after the login screen; the action runs only then.
     */
    public Observable<Boolean> ensureLogin(Context context, Runnable action) {
        return ensureLoginForUserId(context)
                .observeOn(AndroidSchedulers.mainThread())
                .map(userId -> {
                    boolean loggedIn = userId != User.UID_NONE;
                    if (loggedIn && action != null) {
                        action.run();
                    }
                    return loggedIn;
                });
    }

    public Observable<Boolean> runAfterLogin(Activity activity, Runnable action) {
        return ensureLogin(activity, action);
    }

    public Observable<Boolean> loginAndRun(Activity activity, Runnable action) {
        return ensureLogin(activity, action);
    }
}
