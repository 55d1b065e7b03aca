package com.qq.e.ads;

import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

/*
 * Part of the stand-in for the Tencent GDT ad SDK: answers "no ad", posted to the main thread,
 * never synchronously.
 */
public final class NoAd {
    public static final int CODE = 5004;

    private NoAd() {
    }

    public interface Sink {
        void answer(AdError error);
    }

    public static void post(Sink sink) {
        new Handler(Looper.getMainLooper()).post(() -> sink.answer(new AdError(CODE, "no ad")));
    }
}
