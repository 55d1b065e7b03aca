/*
 * Runs one tick of a once-per-second countdown over the header time layouts held in the shared
 * timeLayouts list. For each layout it works out the seconds left from the layout's integer tag
 * and the server-adjusted clock, splits that value and the value one second later into six HH MM
 * SS digits, writes them into the current and next digit views, and animates only the positions
 * that differ. When a layout is about to reach zero, the expired book group is dropped, the rows
 * are rebuilt and the adapter is refreshed; when no group remains, the empty view gets its
 * message. Each run reposts the fragment's countdown runnable one second later.
 */
package com.meizu.media.ebook.fragment;

import android.os.SystemClock;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meizu.media.ebook.widget.EBEmptyView;

class SpecialPriceFragment2$3
        implements Runnable {
	final SpecialPriceFragment2 fragment;

	SpecialPriceFragment2$3(SpecialPriceFragment2 paramSpecialPriceFragment2) {
		fragment = paramSpecialPriceFragment2;
	}

	@Override
	public void run() {
		// The four lists are rebuilt from scratch on each tick, so entries from the last second
		// never mix with this one.
		fragment.nextDigitViews.clear();
		fragment.currentDigitViews.clear();
		SpecialPriceFragment2.remainingSeconds.clear();
		SpecialPriceFragment2.nextRemainingSeconds.clear();
		for (int i = 0; i < SpecialPriceFragment2.timeLayouts.size(); i++) {
			// The tag holds a target time in seconds. standardTimeDiff plus elapsedRealtime
			// estimates server time in milliseconds, so j is the whole seconds left. Example: a
			// tag of 10,000 and an estimate of 2,735,000 ms give 10,000 - 2,735 = 7,265.
			int j = ((Integer) ((LinearLayout) SpecialPriceFragment2.timeLayouts.get(i)).getTag()).intValue() - (int) ((fragment.standardTimeDiff + SystemClock.elapsedRealtime()) / 1000L);

			SpecialPriceFragment2.remainingSeconds.add(Integer.valueOf(j));
			int k = j - 1;

			SpecialPriceFragment2.nextRemainingSeconds.add(Integer.valueOf(k));
			// k <= 0 means j was 1 or less. Clearing timeLayouts also ends this loop, because its
			// condition reads the size again, and it leaves the digit loop below with no work for
			// this tick.
			if (k <= 0) {
				// The current group has expired: drop it and rebuild the list
				SpecialPriceFragment2.timeLayouts.clear();
				// With more than one group, the next group becomes first, and the adapter refresh
				// lets the header bind register its layout again with that group's time.
				if (SpecialPriceFragment2.bookGroups.size() > 1) {
					SpecialPriceFragment2.bookGroups.remove(0);
					SpecialPriceFragment2.bookRows = SpecialPriceFragment2.buildBookRows(fragment.specialBooks.books);
					SpecialPriceFragment2.rowGroupIndexes = SpecialPriceFragment2.buildRowGroupIndexes();
					fragment.adapter.notifyDataSetChanged();
				} else if (SpecialPriceFragment2.bookGroups.size() == 1) {
					// Removing the last group leaves bookGroups empty, so the header bind returns
					// early and no countdown layout is registered again. The action bar is then
					// made fully opaque and the empty view gets its text and colors.
					SpecialPriceFragment2.bookGroups.remove(0);
					SpecialPriceFragment2.bookRows = SpecialPriceFragment2.buildBookRows(fragment.specialBooks.books);
					SpecialPriceFragment2.rowGroupIndexes = SpecialPriceFragment2.buildRowGroupIndexes();
					fragment.adapter.notifyDataSetChanged();
					fragment.actionBarController.setActionBarAlpha(1.0F, false);
					fragment.actionBarController.setActionBarTitleAlpha(1.0F);
					((EBEmptyView) fragment.getEmptyView()).setInfoPic(null);
					((EBEmptyView) fragment.getEmptyView()).setMassageTextSize(fragment.getResources().getDimension(2131493780));
					((EBEmptyView) fragment.getEmptyView()).setMassage(fragment.getResources().getString(2131362157), fragment.getResources().getColor(2131755253));
					((EBEmptyView) fragment.getEmptyView()).showLine(false, fragment.getResources().getColor(2131755253));
				}
			}
		}
		// The loop is bounded by both lists because timeLayouts may have been cleared above while
		// remainingSeconds still holds values.
		for (int i = 0; i < SpecialPriceFragment2.remainingSeconds.size() && i < SpecialPriceFragment2.timeLayouts.size(); i++) {
			// Split the remaining seconds into HH:MM:SS digits
			int hours = ((Integer) SpecialPriceFragment2.remainingSeconds.get(i)).intValue() / 3600;
			int minutes = (((Integer) SpecialPriceFragment2.remainingSeconds.get(i)).intValue() - hours * 60 * 60) / 60;
			// For 7,265 seconds: hours 2, minutes (7,265 - 7,200) / 60 = 1, seconds 65 - 60 = 5,
			// which gives the digits 0 2 0 1 0 5.
			int seconds = ((Integer) SpecialPriceFragment2.remainingSeconds.get(i)).intValue() - hours * 60 * 60 - minutes * 60;
			fragment.currentDigits.clear();
			// Only two hour digits exist, so the hours are capped at 99. At 120 hours both digits
			// are replaced by 9, which shows "99".
			if (hours / 10 <= 9) {
				fragment.currentDigits.add(Integer.valueOf(hours / 10));
			} else {
				fragment.currentDigits.add(Integer.valueOf(9));
			}
			fragment.currentDigits.add(Integer.valueOf(hours > 99 ? 9 : hours % 10));
			fragment.currentDigits.add(Integer.valueOf(minutes / 10));
			fragment.currentDigits.add(Integer.valueOf(minutes % 10));
			fragment.currentDigits.add(Integer.valueOf(seconds / 10));
			fragment.currentDigits.add(Integer.valueOf(seconds % 10));
			// There are six positions, HH MM SS, and currentDigitIds supplies the view id for each
			// position.
			for (int i1 = 0; i1 < 6; i1++) {
				LinearLayout localLinearLayout = (LinearLayout) SpecialPriceFragment2.timeLayouts.get(i);
				ImageView localImageView = (ImageView) localLinearLayout.findViewById(fragment.currentDigitIds[i1]);
				// Layouts tagged "head" under this key take their images from headDigitImages; all
				// other layouts use digitImages.
				if (localLinearLayout.getTag(2131820562).equals("head")) {
					// If the lookup fails, the exception is swallowed and the view keeps its
					// earlier image.
					try {
						Integer localInteger11 = (Integer) fragment.currentDigits.get(i1);
						int i4 = localInteger11.intValue();
						localImageView.setImageResource(((Integer) SpecialPriceFragment2.headDigitImages.get(i4)).intValue());
					} catch (Exception localException1) {
					}
				} else {
					try {
						Integer localInteger2 = (Integer) fragment.currentDigits.get(i1);
						int i7 = localInteger2.intValue();
						localImageView.setImageResource(((Integer) SpecialPriceFragment2.digitImages.get(i7)).intValue());
					} catch (Exception localException2) {
					}
				}
				// Views are added in digit order, so index i1 here lines up with currentDigits for
				// the comparison below.
				fragment.currentDigitViews.add(localImageView);
			}

			// The same split is made for one second later: 7,264 gives 0 2 0 1 0 4.
			int nextHours = ((Integer) SpecialPriceFragment2.nextRemainingSeconds.get(i)).intValue() / 3600;
			int nextMinutes = (((Integer) SpecialPriceFragment2.nextRemainingSeconds.get(i)).intValue() - nextHours * 60 * 60) / 60;
			int nextSeconds = ((Integer) SpecialPriceFragment2.nextRemainingSeconds.get(i)).intValue() - nextHours * 60 * 60 - nextMinutes * 60;
			fragment.nextDigits.clear();
			if (nextHours / 10 <= 9) {
				fragment.nextDigits.add(Integer.valueOf(nextHours / 10));
			} else {
				fragment.nextDigits.add(Integer.valueOf(9));
			}
			fragment.nextDigits.add(Integer.valueOf(nextHours > 99 ? 9 : nextHours % 10));
			fragment.nextDigits.add(Integer.valueOf(nextMinutes / 10));
			fragment.nextDigits.add(Integer.valueOf(nextMinutes % 10));
			fragment.nextDigits.add(Integer.valueOf(nextSeconds / 10));
			fragment.nextDigits.add(Integer.valueOf(nextSeconds % 10));
			for (int i9 = 0; i9 < 6; i9++) {
				LinearLayout localLinearLayout2 = (LinearLayout) SpecialPriceFragment2.timeLayouts.get(i);
				ImageView localImageView2 = (ImageView) localLinearLayout2.findViewById(fragment.nextDigitIds[i9]);
				if (localLinearLayout2.getTag(2131820562).equals("head")) {
					try {
						Integer localInteger8 = (Integer) fragment.nextDigits.get(i9);
						int i14 = localInteger8.intValue();
						localImageView2.setImageResource(((Integer) SpecialPriceFragment2.headDigitImages.get(i14)).intValue());
					} catch (Exception localException7) {
					}
				} else {
					try {
						Integer localInteger5 = (Integer) fragment.nextDigits.get(i9);
						int i13 = localInteger5.intValue();
						localImageView2.setImageResource(((Integer) SpecialPriceFragment2.digitImages.get(i13)).intValue());
					} catch (Exception localException8) {
					}
				}
				fragment.nextDigitViews.add(localImageView2);
			}

			// Animate only the digits that change in the next second
			for (int i11 = 0; i11 < fragment.nextDigits.size(); i11++) {
				// A changed position swaps: the next view animates in and the current view plays
				// digitOutAnimation. Going from 7,265 to 7,264, only the last position animates.
				// Unchanged positions have their animations cleared instead.
				if (!((Integer) fragment.nextDigits.get(i11)).equals(fragment.currentDigits.get(i11))) {
					Animation localAnimation = AnimationUtils.loadAnimation(fragment.getActivity(), 2131034159);
					localAnimation.setInterpolator(PathInterpolatorCompat.create(0.05F, 0.0F, 0.2F, 1.0F));
					// Fill-after keeps the next digit at its end position once the animation
					// stops.
					localAnimation.setFillAfter(true);
					((ImageView) fragment.nextDigitViews.get(i11)).startAnimation(localAnimation);
					((ImageView) fragment.currentDigitViews.get(i11)).startAnimation(fragment.digitOutAnimation);
					final ImageView localImageView4 = (ImageView) fragment.nextDigitViews.get(i11);
					localAnimation.setAnimationListener(new SpecialPriceFragment2$3$1(this, localImageView4));
				} else {
					((ImageView) fragment.nextDigitViews.get(i11)).clearAnimation();
					((ImageView) fragment.currentDigitViews.get(i11)).clearAnimation();
				}
			}
			// These lists are cleared for each layout, so the next layout's digits and views start
			// again at index 0.
			fragment.nextDigits.clear();

			fragment.currentDigits.clear();

			fragment.nextDigitViews.clear();

			fragment.currentDigitViews.clear();
		}
		// Removing the runnable first keeps at most one pending tick, even when the header bind
		// has already posted it.
		fragment.handler.removeCallbacks(fragment.countdownRunnable);
		fragment.handler.postDelayed(fragment.countdownRunnable, 1000L);
	}
}
