/*
 * ButterKnife injector for a single book cell. inject resolves the six text and image views by id
 * and casts each to its field type, and reset drops all six references.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

public class SpecialPriceFragment2$SubViewHolder$$ViewInjector<T extends SpecialPriceFragment2$SubViewHolder>
        implements ButterKnife$Injector<T> {
	@Override
	public void inject(ButterKnife$Finder paramFinder, T paramT, Object paramObject) {
		// These ids match the @InjectView values on SubViewHolder. The field description passed
		// along is what findRequiredView puts in its error when a view is missing.
		paramT.image = ((ImageView) paramFinder.castView((View) paramFinder.findRequiredView(paramObject, 2131820641, "field 'image'"), 2131820641, "field 'image'"));
		paramT.title = ((TextView) paramFinder.castView((View) paramFinder.findRequiredView(paramObject, 2131820645, "field 'title'"), 2131820645, "field 'title'"));
		paramT.subtitle = ((TextView) paramFinder.castView((View) paramFinder.findRequiredView(paramObject, 2131820725, "field 'subtitle'"), 2131820725, "field 'subtitle'"));
		paramT.price = ((TextView) paramFinder.castView((View) paramFinder.findRequiredView(paramObject, 2131820732, "field 'price'"), 2131820732, "field 'price'"));
		paramT.yuan = ((TextView) paramFinder.castView((View) paramFinder.findRequiredView(paramObject, 2131820733, "field 'yuan'"), 2131820733, "field 'yuan'"));
		paramT.oldPrice = ((TextView) paramFinder.castView((View) paramFinder.findRequiredView(paramObject, 2131820734, "field 'oldPrice'"), 2131820734, "field 'oldPrice'"));
	}

	@Override
	public void reset(T paramT) {
		// After reset, the holder needs a new inject before its views are used again.
		paramT.image = null;
		paramT.title = null;
		paramT.subtitle = null;
		paramT.price = null;
		paramT.yuan = null;
		paramT.oldPrice = null;
	}
}
