/*
 * Sends tracking pings for one ad. Each report method picks one url list from the ad's event
 * object (exposure, click, download, downloaded, install or open), and `sendReport` fires a GET to
 * every url in that list. Requests run on the RxJava io scheduler through the shared download
 * `OkHttpClient`, and outcomes are only logged. A null event object or an empty list is logged and
 * nothing is sent.
 */
package com.lanrera.android.ad.zx.core;

import com.lanrera.android.ad.zx.resource.ApiAdResultBean;
import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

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
            final OkHttpClient downloadClient = ApiServiceFactory.getInstance().getDownloadClient();
            for (final String url : urls) {
                // Each url gets its own observable, so one failing ping does not stop the others.
                // The subscription is not kept, so a ping cannot be cancelled once issued.
                // `execute()` blocks, but only on the io thread.
                Observable.fromCallable((Callable<Response>) () -> {
                    Request request = new Request.Builder().url(url).method("GET", (RequestBody)null).build();
                    return downloadClient.newCall(request).execute();
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe((Consumer<Response>) response -> {
                            // The `finally` closes the response even if logging throws, freeing
                            // the connection for reuse.
                            try {
                                Logger.d("ZxAdLogger",
                                        "invokeReport code = " + response.code());
                                ResponseBody body = response.body();
                                if (body != null) {
                                    body.close();
                                }
                            } finally {
                                if (response != null) {
                                    response.close();
                                }
                            }
                        }, (Consumer<Throwable>) throwable -> Logger.d("ZxAdLogger",
                                "invokeReport error:" + throwable.getMessage()));
            }
        } else {
            Logger.d("ZxAdLogger", "ad's event list is empty!");
        }
    }
}
