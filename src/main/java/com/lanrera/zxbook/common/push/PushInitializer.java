package com.lanrera.zxbook.common.push;

import android.content.Context;

import io.reactivex.schedulers.Schedulers;

import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.lanrera.zxbook.base.push.PushManager2;
import com.lanrera.zxbook.base.push.impl.MzPushRegistrar;

public class PushInitializer {
    /**
     * All registrars are added before PushManager2.init runs.
     */
    public static void init(Context context) {
        PushManager2.getInstance().addRegistrar(new GtPushHandler()); // 个推(push sdk)
        // The Mz registrar is added only when MzSystemUtils.isBrandMeizu returns true. The other
        // two registrars are always added.
        if (MzSystemUtils.isBrandMeizu(context)) {
            PushManager2.getInstance().addRegistrar(new MzPushRegistrar()); // 魅族
        }

        PushManager2.getInstance().addRegistrar(new JgPushHandler()); // 极光(push sdk)
        PushManager2.getInstance().init(context);
        // The registrars register on a worker thread; messages then go to ChapterPushProvider.
        Schedulers.io().scheduleDirect(() -> PushManager2.getInstance().start(new ChapterPushProvider()));
    }
}
