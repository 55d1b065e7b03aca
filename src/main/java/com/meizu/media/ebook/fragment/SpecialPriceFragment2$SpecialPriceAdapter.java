/*
 * Adapter for the special-price list: a header that is always shown, no footer, and basic rows
 * whose count comes from the shared bookGroups. Binding the header tags its time layout with the
 * first group's time and restarts the countdown at once. Binding a row passes the row's data and
 * its index within its group to the row holder.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdater;
import com.meizu.media.ebook.common.fragment.RecyclerViewFragment$FooterViewHolder;

import flyme.support.v7.widget.RecyclerView$ViewHolder;

class SpecialPriceFragment2$SpecialPriceAdapter extends HeaderRecyclerViewAdater {
	final SpecialPriceFragment2 fragment;

	public SpecialPriceFragment2$SpecialPriceAdapter(SpecialPriceFragment2 paramFragment) {
		fragment = paramFragment;
		// Stable ids come from getBasicItemId, which returns the position itself while it lies
		// inside the loaded book list.
		setHasStableIds(true);
	}

	@Override
	public void onBindBasicItemView(RecyclerView$ViewHolder paramViewHolder, int paramInt) {
		bindBasicItemViewHolder((SpecialPriceFragment2$ViewHolder) paramViewHolder, paramInt);
	}

	@Override
	public void onBindFooterView(RecyclerView$ViewHolder paramViewHolder, int paramInt) {
		bindFooterViewHolder((RecyclerViewFragment$FooterViewHolder) paramViewHolder, paramInt);
	}

	@Override
	public void onBindHeaderView(RecyclerView$ViewHolder paramViewHolder, int paramInt) {
		bindHeaderViewHolder((SpecialPriceFragment2$HeaderViewHolder) paramViewHolder, paramInt);
	}

	@Override
	public RecyclerView$ViewHolder onCreateBasicItemViewHolder(ViewGroup paramViewGroup, int paramInt) {
		return createBasicItemViewHolder(paramViewGroup, paramInt);
	}

	@Override
	public RecyclerView$ViewHolder onCreateFooterViewHolder(ViewGroup paramViewGroup, int paramInt) {
		return createFooterViewHolder(paramViewGroup, paramInt);
	}

	@Override
	public RecyclerView$ViewHolder onCreateHeaderViewHolder(ViewGroup paramViewGroup, int paramInt) {
		return createHeaderViewHolder(paramViewGroup, paramInt);
	}

	@Override
	public long getBasicItemId(int paramInt) {
		// With no loaded data, or at a position past the book count, the base class id is used.
		if ((fragment.loadedData == null) || (fragment.loadedData.books.size() <= paramInt))
			return super.getBasicItemId(paramInt);
		return paramInt;
	}

	@Override
	public boolean useHeader() {
		return true;
	}

	@Override
	public boolean useFooter() {
		return false;
	}

	public SpecialPriceFragment2$HeaderViewHolder createHeaderViewHolder(ViewGroup paramViewGroup, int paramInt) {
		View localView = fragment.inflater.inflate(2130968707, paramViewGroup, false);
		SpecialPriceFragment2$HeaderViewHolder localHeaderViewHolder = new SpecialPriceFragment2$HeaderViewHolder(fragment, localView);
		return localHeaderViewHolder;
	}

	public void bindHeaderViewHolder(SpecialPriceFragment2$HeaderViewHolder paramHeaderViewHolder, int paramInt) {
		// With no groups the header stays unbound, so no time layout is registered and the
		// countdown has nothing to show.
		if (SpecialPriceFragment2.bookGroups == null)
			return;
		if (SpecialPriceFragment2.bookGroups.size() < 1) {
			return;
		}
		int i = ((SpecialPriceFragment2$SameTimeBookGroup) SpecialPriceFragment2.bookGroups.get(0)).time;
		paramHeaderViewHolder.bind(i);
		// Removing before posting keeps a single pending countdown run, and posting at once,
		// rather than after a second, updates the digits right after binding.
		fragment.handler.removeCallbacks(fragment.countdownRunnable);
		fragment.handler.post(fragment.countdownRunnable);
	}

	public SpecialPriceFragment2$ViewHolder createBasicItemViewHolder(ViewGroup paramViewGroup, int paramInt) {
		View localView = fragment.inflater.inflate(2130968628, paramViewGroup, false);
		localView.setBackground(fragment.itemBackground);
		SpecialPriceFragment2$ViewHolder localViewHolder = new SpecialPriceFragment2$ViewHolder(fragment, localView);
		return localViewHolder;
	}

	public void bindBasicItemViewHolder(SpecialPriceFragment2$ViewHolder paramViewHolder, int paramInt) {
		paramViewHolder.bind(SpecialPriceFragment2.access$3400(fragment, paramInt), SpecialPriceFragment2.access$3600(fragment, paramInt), fragment.getRowIndexInGroup(paramInt));
	}

	@Override
	public int getBasicItemCount() {
		// Missing or empty data yields zero rows even if bookGroups still holds groups.
		int i = 0;
		if ((fragment.loadedData == null) || (fragment.loadedData.books.size() == 0))
			return i;
		int k = 0;
		while (k < SpecialPriceFragment2.bookGroups.size()) {
			int i2 = ((SpecialPriceFragment2$SameTimeBookGroup) SpecialPriceFragment2.bookGroups.get(k)).books.size();
			// Three books per row, rounded up
			int i3 = (2 + i2) / 3;
			// Each group starts its own rows, so groups of 7 and 2 books give 3 + 1 = 4 rows, not
			// 3.
			i += i3;
			k++;
		}
		return i;
	}

	public RecyclerViewFragment$FooterViewHolder createFooterViewHolder(ViewGroup paramViewGroup, int paramInt) {
		View localView = fragment.inflater.inflate(2130968683, paramViewGroup, false);
		RecyclerViewFragment$FooterViewHolder localFooterViewHolder = new RecyclerViewFragment$FooterViewHolder(fragment, localView);
		return localFooterViewHolder;
	}

	/**
	 * There is nothing to bind here, and useFooter returns false.
	 */
	public void bindFooterViewHolder(RecyclerViewFragment$FooterViewHolder paramFooterViewHolder, int paramInt) {
	}

	@Override
	public boolean isBasicItemEnabled(int paramInt) {
		// Rows report as not enabled; clicks are handled by the listener that each book cell sets
		// on its view.
		return false;
	}
}
