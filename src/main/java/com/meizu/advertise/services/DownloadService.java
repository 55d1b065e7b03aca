/*
 * Android Service that forwards its lifecycle to an instance of a file-download service class
 * created reflectively through the plugin class loader. The instance is built in the constructor,
 * and onCreate, onStartCommand, onBind and onDestroy each look the class up again and invoke the
 * matching method on it. If construction failed, every callback is a no-op: onBind returns null
 * and onStartCommand still returns START_STICKY.
 */
package com.meizu.advertise.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.meizu.advertise.api.AdManager;
import com.meizu.reflect.Reflect;

public class DownloadService extends Service {

    private Object service;

    public DownloadService() {
        super();
        try {
            // Built in the constructor, before any lifecycle callback, so each callback has a
            // target; any failure leaves service null.
            service = Reflect.from(AdManager.getClassLoader(), "com.liulishuo.filedownloader.services.FileDownloadService")
                    .constructor()
                    .newInstance();
        }catch (Exception e){
            AdManager.handleException(e);
        }
    }

    @Override
    public void onCreate() {
        if (null != service) {
            try {
                Reflect.from(AdManager.getClassLoader(), "com.liulishuo.filedownloader.services.FileDownloadService")
                        .method("onCreate").invoke(service);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != service) {
            try {
                Reflect.from(AdManager.getClassLoader(), "com.liulishuo.filedownloader.services.FileDownloadService")
                        .method("onStartCommand", Intent.class, int.class, int.class)
                        .invoke(service, intent, flags, startId);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
        // The delegate's own return value is discarded; START_STICKY asks the system to recreate
        // this service after it is killed.
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        if (null == service) {
            return null;
        }
        try {
            // The delegate's binder is handed to clients; if the call fails, null is returned and
            // no binding is offered.
            return (IBinder) Reflect.from(AdManager.getClassLoader(), "com.liulishuo.filedownloader.services.FileDownloadService")
                    .method("onBind", Intent.class)
                    .invoke(service, intent);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return null;
    }

    @Override
    public void onDestroy() {
        if (null != service) {
            try {
                Reflect.from(AdManager.getClassLoader(), "com.liulishuo.filedownloader.services.FileDownloadService")
                        .method("onDestroy")
                        .invoke(service);
            } catch (Exception e) {
                AdManager.handleException(e);
            }
        }
    }
}
