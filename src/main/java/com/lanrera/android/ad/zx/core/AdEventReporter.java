package com.lanrera.android.ad.zx.core;

import com.lanrera.android.ad.zx.resource.ApiAdResultBean;
import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;

import io.reactivex.d.e;
import io.reactivex.f_2;

import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.ac;
import okhttp3.ad;
import okhttp3.x;

public class AdEventReporter {

    private ApiAdResultBean.ApiFeedAdBean bean;

    public AdEventReporter(ApiAdResultBean.ApiFeedAdBean bean) {
        this.bean = bean;
    }

    public void reportExposure() {
        if (hasEvent()) {
            sendReport(bean.event.exposure);
        }
    }

    private boolean hasEvent() {
        boolean hasEvent = bean.event != null;
        if (!hasEvent) {
            Logger.d("ZxAdLogger", "ad's event is null!");
        }
        return hasEvent;
    }

    public void reportClick() {
        if (hasEvent()) {
            sendReport(bean.event.click);
        }
    }

    public void reportDownload() {
        if (hasEvent()) {
            sendReport(bean.event.download);
        }
    }

    public void reportDownloaded() {
        if (hasEvent()) {
            sendReport(bean.event.downloaded);
        }
    }

    public void reportInstall() {
        if (hasEvent()) {
            sendReport(bean.event.install);
        }
    }

    public void reportOpen() {
        if (hasEvent()) {
            sendReport(bean.event.open);
        }
    }

    private void sendReport(List<String> urls) {
        if (urls != null && urls.size() > 0) {
            final x downloadClient = ApiServiceFactory.getInstance().getDownloadClient();
            for (final String url : urls) {
                f_2.a((Callable<ac>) () -> {
                    aa request = new aa.a_2().a(url).a("GET", (ab)null).c();
                    return downloadClient.a(request).a();
                }).b(io.reactivex.g.a_2.b())
                        .a((e<ac>) response -> {
                            try {
                                Logger.d("ZxAdLogger",
                                        "invokeReport code = " + response.c());
                                ad body = response.h();
                                if (body != null) {
                                    body.close();
                                }
                            } finally {
                                if (response != null) {
                                    response.close();
                                }
                            }
                        }, (e<Throwable>) throwable -> Logger.d("ZxAdLogger",
                                "invokeReport error:" + throwable.getMessage()));
            }
        } else {
            Logger.d("ZxAdLogger", "ad's event list is empty!");
        }
    }
}
