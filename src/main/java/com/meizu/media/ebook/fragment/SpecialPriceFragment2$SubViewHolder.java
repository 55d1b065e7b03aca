/*
 * Fills one book cell; this is a plain holder, not a RecyclerView one. The constructor injects the
 * views and attaches the fragment's book click listener. bind either hides the cell for a null
 * book, or records the book as shown, loads its cover, sets the title, category badge and prices,
 * and stores the book as the view's tag.
 */
package com.meizu.media.ebook.fragment;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.ContextParam$EntryType;
import com.meizu.media.ebook.model.ServerApi$Book;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;

class SpecialPriceFragment2$SubViewHolder {
	@InjectView(2131820641)
	ImageView image;
	@InjectView(2131820645)
	TextView title;
	@InjectView(2131820725)
	TextView subtitle;
	@InjectView(2131820732)
	TextView price;
	@InjectView(2131820733)
	TextView yuan;
	@InjectView(2131820734)
	TextView oldPrice;
	final SpecialPriceFragment2 fragment;
	View itemView;

	public SpecialPriceFragment2$SubViewHolder(SpecialPriceFragment2 paramFragment, View paramView) {
		fragment = paramFragment;
		ButterKnife.inject(this, paramView);
		itemView = paramView;
		itemView.setOnClickListener(paramFragment.bookClickListener);
	}

	public void bind(ServerApi$Book paramBook) {
		// A null book leaves an invisible, non-clickable slot. INVISIBLE rather than GONE keeps
		// its space in the row.
		if (paramBook == null) {
			itemView.setVisibility(View.INVISIBLE);
			itemView.setClickable(false);
			return;
		}
		// Each bind with a book records a show event for it with the SPECIALS entry type.
		ContextParam localContextParam = new ContextParam(ContextParam$EntryType.SPECIALS, 0L);
		StatsUtils.showBook(paramBook.id, paramBook.rootCategoryId, paramBook.category, localContextParam);
		// The placeholder is set before the async load, so a reused cell does not keep a previous
		// cover when the book has no image.
		image.setImageResource(2130838621);
		itemView.setVisibility(View.VISIBLE);
		itemView.setClickable(true);
		if (!TextUtils.isEmpty(paramBook.image)) {
			fragment.imageLoader.displayImage(paramBook.image, image);
		}
		title.setText(paramBook.name);
		// mutate gives this cell its own drawable state, so setting the color does not recolor
		// other views that use the same resource.
		GradientDrawable localGradientDrawable1 = (GradientDrawable) fragment.getResources().getDrawable(2130837592).mutate();
		if ((paramBook.categoryBackgroundColor == null) || (paramBook.categoryBackgroundColor == "")) {
			localGradientDrawable1.setColor(SpecialPriceFragment2.DEFAULT_COLOR);
		} else {
			int k = EBookUtils.parseColor(paramBook.categoryBackgroundColor, SpecialPriceFragment2.DEFAULT_COLOR);
			localGradientDrawable1.setColor(k);
		}
		subtitle.setBackground(localGradientDrawable1);
		// These values are in pixels.
		subtitle.setPaddingRelative(27, 0, 27, 0);
		price.getPaint().setFakeBoldText(true);
		price.setText(SpecialPriceFragment2.access$2500(fragment, paramBook.currentTotalPrice));
		price.getPaint().setFakeBoldText(true);
		price.setTextSize(18.0F);
		price.setTextColor(fragment.getResources().getColor(2131755258));
		yuan.setVisibility(View.VISIBLE);
		yuan.setTextColor(fragment.getResources().getColor(2131755258));
		// The string resource is appended after the formatted original price.
		oldPrice.setText(SpecialPriceFragment2.access$3000(fragment, paramBook.originalTotalPrice) + fragment.getString(2131362183));
		// Strike-through plus anti-alias
		oldPrice.getPaint().setFlags(17);
		// The clicked view carries its book as its tag.
		itemView.setTag(paramBook);
	}
}
