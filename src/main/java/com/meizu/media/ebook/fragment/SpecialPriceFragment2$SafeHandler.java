/*
 * Handler that reaches the fragment only through a weak reference, so a queued message does not
 * keep the fragment alive. Every message, whatever its what value, calls onDataArrive while the
 * fragment can still be reached.
 */
package com.meizu.media.ebook.fragment;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class SpecialPriceFragment2$SafeHandler
        extends Handler {
	final SpecialPriceFragment2 fragment;
	WeakReference<SpecialPriceFragment2> fragmentRef;

	SpecialPriceFragment2$SafeHandler(SpecialPriceFragment2 paramSpecialPriceFragment2, SpecialPriceFragment2 paramFragment) {
		fragment = null;
		WeakReference<SpecialPriceFragment2> localWeakReference = new WeakReference<>(paramFragment);
		fragmentRef = localWeakReference;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		int i = paramMessage.what;
		// Once the fragment has been collected, get() returns null and the message is dropped.
		SpecialPriceFragment2 localSpecialPriceFragment2 = (SpecialPriceFragment2) fragmentRef.get();
		if (localSpecialPriceFragment2 != null) {
			localSpecialPriceFragment2.onDataArrive();
			return;
		}

	}
}
