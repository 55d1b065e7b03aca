/*
 * Defers ReaderVideoRewardService.getFreeFeedAdTime behind a raw Callable, so the service call
 * runs only when call() is invoked; create is the sole way to build one.
 */
package com.lanrera.zxbook.reader.ad;

import java.util.concurrent.Callable;

final class FreeFeedAdTimeCallable implements Callable {
    private final ReaderVideoRewardService service;

    private FreeFeedAdTimeCallable(ReaderVideoRewardService service) {
        this.service = service;
    }

    static Callable create(ReaderVideoRewardService service) {
        return new FreeFeedAdTimeCallable(service);
    }

    @Override
    public Object call() {
        return service.getFreeFeedAdTime();
    }
}
