/*
 * Forwards initialization to AdInitializerImpl at most once per loaded class. Later calls do
 * nothing, even when their arguments differ.
 */
package com.velrizo.sdk.ad.impl.model.util;

import android.content.Context;

import com.velrizo.sdk.core.common.base.ad.impl.model.util.internal.AdInitializerImpl;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 只执行一次的初始化入口
 */
public class AdInitializer {
	//是否已经初始化过
	static AtomicBoolean initialized = new AtomicBoolean();

	public static void init(Context context, String appId, String appKey) {
		// The flag flips before forwarding, so a first attempt that throws is never retried.
		if (initialized.compareAndSet(false, true)) {
			AdInitializerImpl.init(context, appId, appKey);
		}
	}

}
