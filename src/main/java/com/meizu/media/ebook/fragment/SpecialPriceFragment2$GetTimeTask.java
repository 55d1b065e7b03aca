/*
 * Fetches a reference time through EBookUtils.getStantartTime and falls back to the device clock
 * when the call throws or returns zero or less. It keeps the offset from elapsedRealtime, which
 * the countdown adds back to estimate server time. It then saves the offset, marks it loaded and,
 * if the fragment is attached, sends message 2.
 */
package com.meizu.media.ebook.fragment;

import android.os.SystemClock;

import com.meizu.media.ebook.util.EBookUtils;

class SpecialPriceFragment2$GetTimeTask implements Runnable {
	final SpecialPriceFragment2 fragment;

	SpecialPriceFragment2$GetTimeTask(SpecialPriceFragment2 paramSpecialPriceFragment2) {
		fragment = paramSpecialPriceFragment2;
	}

	@Override
	public void run() {
		try {
			fragment.standardTime = EBookUtils.getStantartTime(fragment.httpClient);
		} catch (Exception localException) {

			fragment.standardTime = System.currentTimeMillis();

		} finally {

			if (fragment.standardTime <= 0L) {
				fragment.standardTime = System.currentTimeMillis();
			}
			// Example: a reference of 1,000,000 ms with an elapsedRealtime of 40,000 gives a diff
			// of 960,000.
			fragment.standardTimeDiff = (fragment.standardTime - SystemClock.elapsedRealtime());
			if (fragment.statePreferences == null) {
				fragment.statePreferences = fragment.getApplicationContext().getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", 0);
			}
			fragment.statePreferences.edit().putLong("standard_time_diff", fragment.standardTimeDiff).apply();
			fragment.standardTimeLoaded = true;
			if (fragment.isAdded()) {
				fragment.handler.sendEmptyMessage(2);
			}
		}
	}
}
