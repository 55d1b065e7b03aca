/*
 * Holds the app's default SharedPreferences, read once in the constructor, and hands out editors
 * for it. Each editDefault call returns a new Editor, and its changes take effect only after the
 * caller applies or commits them.
 */
package com.meizu.media.ebook.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * 封装SharedPreferences，统一管理
 *
 */
@Singleton
public class Preferences {


    public static final String USER_ID = "user-id";

    private Context context;
    private SharedPreferences sharedPreferences;

    @Inject
    public Preferences(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public SharedPreferences.Editor editDefault() {
        return sharedPreferences.edit();
    }

}
