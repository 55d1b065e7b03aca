package com.lanrera.zxbook.user.account.cash;

import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.DeviceUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The account's cash (coins earned on the welfare page): pages report changes here and the
 * listeners (the user centre) update their balance.
 */
public class AccountObserver {
    private static final AccountObserver INSTANCE = new AccountObserver();
    private final List<AccountListener> listeners = new CopyOnWriteArrayList<>();

    public interface AccountListener {
        void onCoinsChanged(int coins);
    }

    public static AccountObserver getInstance() {
        return INSTANCE;
    }

    /**
     * Whether this build has the account features at all.
     */
    public static boolean isEnabled() {
        return DeviceUtil.isAccountSupported();
    }

    public static boolean isLoggedIn() {
        return UserManager.getInstance().isLoggedIn();
    }

    public void addListener(AccountListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AccountListener listener) {
        listeners.remove(listener);
    }

    public void notifyCashChanged(int cash) {
        for (AccountListener listener : listeners) {
            listener.onCoinsChanged(cash);
        }
    }
}
