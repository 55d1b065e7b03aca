/*
 * Eager singleton that, once per process, builds a MigrationService through ApiServiceFactory and
 * opens a private SharedPreferences file named "migration"; callers reach both only through
 * getInstance.
 */
package com.lanrera.zxbook.user.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.network.ApiServiceFactory;

public class MigrationManager {
    /**
     * Created during class initialization, so AppUtils.getContext() must already return a context
     * the first time MigrationManager is touched.
     */
    private static final MigrationManager INSTANCE = new MigrationManager();

    private SharedPreferences preferences;
    private MigrationService service;

    public static MigrationManager getInstance() {
        return INSTANCE;
    }

    private MigrationManager() {
        service = ApiServiceFactory.getInstance().create(MigrationService.class);
        preferences = AppUtils.getContext().getSharedPreferences("migration", Context.MODE_PRIVATE);
    }

    @MainThread
    public void init() {

    }

    @WorkerThread
    public boolean migrate(long userId, String token) {

        return true;
    }

}
