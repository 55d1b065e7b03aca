package com.lanrera.zxbook.base.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * A group of settings fetched from the server and kept in their own preferences file.
 */
public abstract class RemoteConfigBase {
    protected abstract HashMap<String, String> fetchRemoteConfig() throws Exception;

    public abstract String getPreferencesName();

    /** Whether the values differ per user (and are fetched again when the user changes). */
    public abstract boolean hasUserConfig();

    public abstract void updateFinish(boolean success);

    private SharedPreferences prefs() {
        return AppUtils.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
    }

    public String getValue(String key, String def) {
        return prefs().getString(key, def);
    }

    /** Fetches the values in the background and keeps them. */
    public void update() {
        Observable.fromCallable(this::fetchRemoteConfig)
                .subscribeOn(Schedulers.io())
                .subscribe(values -> {
                    SharedPreferences.Editor editor = prefs().edit();
                    for (Map.Entry<String, String> entry : values.entrySet()) {
                        editor.putString(entry.getKey(), entry.getValue());
                    }
                    editor.apply();
                    updateFinish(true);
                }, e -> {
                    Logger.e("RemoteConfigBase", getPreferencesName() + " update failed", e);
                    updateFinish(false);
                });
    }
}
