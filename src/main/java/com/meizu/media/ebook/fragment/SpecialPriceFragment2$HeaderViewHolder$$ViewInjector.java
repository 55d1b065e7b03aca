/*
 * ButterKnife injector for the header holder. inject finds each required view by id in the given
 * source and casts it to its field's type, and reset sets those fields back to null.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

public class SpecialPriceFragment2$HeaderViewHolder$$ViewInjector<T extends SpecialPriceFragment2$HeaderViewHolder>
        implements ButterKnife$Injector<T> {
	@Override
	public void inject(ButterKnife$Finder paramFinder, T paramT, Object paramObject) {
		paramT.image = ((ImageView) paramFinder.castView((View) paramFinder.findRequiredView(paramObject, 2131820641, "field 'image'"), 2131820641, "field 'image'"));
		paramT.timeLayout = ((LinearLayout) paramFinder.castView((View) paramFinder.findRequiredView(paramObject, 2131820749, "field 'timeLayout'"), 2131820749, "field 'timeLayout'"));
		// The foreground field is a plain View, so no cast step is needed.
		paramT.foreground = ((View) paramFinder.findRequiredView(paramObject, 2131820712, "field 'foreground'"));
	}

	@Override
	public void reset(T paramT) {
		paramT.image = null;
		paramT.timeLayout = null;
		paramT.foreground = null;
	}
}
