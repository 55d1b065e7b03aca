/*
 * Answers the external-storage permission query with the fixed value given at construction,
 * ignoring the context.
 */
package com.meizu.statsapp.v3.gslb.core;

import android.content.Context;

public class SimplePermissionChecker implements PermissionChecker {
    private boolean granted;

    public SimplePermissionChecker(boolean granted) {
        this.granted = granted;
    }

    @Override
    public boolean isExternalStorageGranted(Context context) {
        return this.granted;
    }
}
