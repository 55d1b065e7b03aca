/*
 * Generic IntentService that runs work for a plugin IntentService named in each incoming intent.
 * The DELEGATE_CLASS_NAME extra selects a class from the plugin class loader. A fresh instance of
 * it is created and its onHandleIntent is called on this service's worker thread. Errors are only
 * logged.
 */
package com.meizu.advertise.services;

import android.app.IntentService;
import android.content.Intent;

import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.log.AdLog;
import com.meizu.reflect.Reflect;

/**
 * 代理IntentService
 */
public class ProxyIntentService extends IntentService {

    /**
     * When true, each handled intent logs the requested delegate class name.
     */
    public static boolean DEBUG = false;

    public ProxyIntentService() {
        super("ProxyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String serviceClassName = intent.getStringExtra("DELEGATE_CLASS_NAME");
            if (DEBUG)
                AdLog.d("ProxyIntentService onHandleIntent, class name: " + serviceClassName);
            try {
                // The class is loaded without initialisation only to check that it subclasses
                // IntentService before any instance is made; a missing extra or unknown name
                // throws and ends up in the log.
                Class<?> delegateClass = Class.forName(serviceClassName, false, AdManager.getClassLoader());
                if (!IntentService.class.isAssignableFrom(delegateClass)) {
                    throw new IllegalArgumentException("Not an IntentService: " + serviceClassName);
                }
                Object delegate = Reflect.from(AdManager.getClassLoader(), serviceClassName)
                        .constructor()
                        .newInstance();
                // The method is looked up on IntentService itself, so the call dispatches to the
                // delegate's override of onHandleIntent.
                Reflect.from(IntentService.class).method("onHandleIntent", Intent.class).invoke(delegate, intent);
            } catch (Exception e) {
                AdLog.e("onHandleIntent exception", e);
            }
        }
    }
}
