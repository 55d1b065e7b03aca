/*
 * Holds the list header: an image, the countdown time layout and a foreground view. The
 * constructor injects the views, gives the image to the fragment, colors the foreground from
 * headerColor or DEFAULT_COLOR, and hands the foreground to the header scroll listener. bind tags
 * the time layout with a target time and the "head" marker, registers it in the shared timeLayouts
 * list that the countdown reads, then colors and fills the image.
 */
package com.meizu.media.ebook.fragment;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Iterator;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.media.ebook.util.EBookUtils;

import flyme.support.v7.widget.RecyclerView$ViewHolder;

class SpecialPriceFragment2$HeaderViewHolder extends RecyclerView$ViewHolder {
	@InjectView(2131820641)
	ImageView image;
	@InjectView(2131820749)
	LinearLayout timeLayout;
	@InjectView(2131820712)
	View foreground;
	final SpecialPriceFragment2 fragment;

	public SpecialPriceFragment2$HeaderViewHolder(SpecialPriceFragment2 paramFragment, View paramView) {
		super(paramView);
		fragment = paramFragment;
		ButterKnife.inject(this, paramView);
		paramFragment.headerImage = image;
		ColorDrawable localColorDrawable = null;
		if (paramFragment.headerColor != null)
			localColorDrawable = new ColorDrawable(EBookUtils.parseColor(paramFragment.headerColor, SpecialPriceFragment2.DEFAULT_COLOR));
		else
			localColorDrawable = new ColorDrawable(SpecialPriceFragment2.DEFAULT_COLOR);
		foreground.setBackground(localColorDrawable);
		paramFragment.headerScrollListener.setHeaderForeground(foreground);
	}

	public void bind(int paramInt) {

		// The countdown subtracts the estimated current seconds from this integer tag to get the
		// seconds left.
		timeLayout.setTag(Integer.valueOf(paramInt));
		timeLayout.setTag(2131820562, "head");
		timeLayout.findViewById(2131820749).setBackground(fragment.getResources().getDrawable(2130837675));
		// A bind keeps this layout as the only header entry. The list is emptied only by the
		// countdown on expiry and by the loader.
		Iterator<?> it = SpecialPriceFragment2.timeLayouts.iterator();
		while (it.hasNext()) {
			View v = (View) it.next();
			if (v != timeLayout && "head".equals(v.getTag(2131820562)))
				it.remove();
		}
		// This check stops a rebind of the same layout from adding a second entry.
		if (!SpecialPriceFragment2.timeLayouts.contains(timeLayout))
			SpecialPriceFragment2.timeLayouts.add(timeLayout);
		if (fragment.headerColor != null) {
			int i = EBookUtils.parseColor(fragment.headerColor, SpecialPriceFragment2.DEFAULT_COLOR);
			image.setBackgroundColor(i);
			ColorDrawable localColorDrawable = new ColorDrawable(i);
			image.setBackground(localColorDrawable);
		}
		// A ready drawable is used directly, and the URL load is skipped.
		if (fragment.headerImageReady) {
			image.setImageDrawable(fragment.headerImageDrawable);
			return;
		}
		if (fragment.headerImageUrl != null) {
			fragment.imageLoader.displayImage(fragment.headerImageUrl, image);
		}

	}
}
