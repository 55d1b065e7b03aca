package com.lanrera.android.auth;

import android.app.Activity;
import android.content.Context;

/**
 * Opens the screen where the user signs in, from the given activity.
 */
public abstract class TransferActivityStarter {
    private final Activity activity;

    public TransferActivityStarter(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public abstract void start(Context context);
}
