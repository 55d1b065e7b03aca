/*
 * Wraps the request that adds free-feed ad time as a Callable. create binds a
 * ReaderVideoRewardService, and call returns whatever addFreeFeedAdTime yields, so an Observable
 * can run it on a background scheduler.
 */
package com.lanrera.zxbook.reader.ad;

import java.util.concurrent.Callable;

final class AddFreeFeedTimeCallable implements Callable {
    private final ReaderVideoRewardService service;

    private AddFreeFeedTimeCallable(ReaderVideoRewardService service) {
        this.service = service;
    }

    static Callable create(ReaderVideoRewardService service) {
        return new AddFreeFeedTimeCallable(service);
    }
    @Override
    public Object call() {
        return service.addFreeFeedAdTime();
    }
}
