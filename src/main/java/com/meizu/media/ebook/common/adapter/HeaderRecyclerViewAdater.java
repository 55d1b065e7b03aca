/*
 * Adapts a subclass's list of basic items into a RecyclerView list with an optional header at
 * position 0 and an optional footer after the last item. The final overrides turn adapter
 * positions into basic positions by subtracting one when a header is used. Integer.MIN_VALUE and
 * Integer.MIN_VALUE + 1 are reserved as the header and footer view types, and basic types are
 * shifted up by 2. Subclasses turn on a header or footer by overriding useHeader or useFooter
 * together with the matching create method. Example: with both enabled and 3 items, the count is
 * 5, the footer sits at 4, and position 2 maps to basic item 1.
 */
package com.meizu.media.ebook.common.adapter;

import android.view.ViewGroup;

import flyme.support.v7.widget.RecyclerView;

public abstract class HeaderRecyclerViewAdater<VH extends RecyclerView.ViewHolder, HVH extends RecyclerView.ViewHolder, FVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter {

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == INT_MIN_VALUE) {
            return onCreateHeaderViewHolder(parent, viewType);
        } else if (viewType == INT_MIN_VALUE + 1) {
            return onCreateFooterViewHolder(parent, viewType);
        } else  {
            // Undoes the +2 shift from getItemViewType so subclasses see their own type numbers.
            return onCreateBasicItemViewHolder(parent, viewType - 2);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Checks both the position and the view type so a basic item at position 0 is not bound as
        // the header.
        if (position == 0 && viewHolder.getItemViewType() == INT_MIN_VALUE) {
            onBindHeaderView((HVH) viewHolder, position);
        } else if (position == getFooterPosition() && viewHolder.getItemViewType() == INT_MIN_VALUE + 1) {
            onBindFooterView((FVH) viewHolder, position);
        } else {
            onBindBasicItemView((VH) viewHolder, toBasicPosition(position));
        }
    }

    @Override
    public final int getItemCount() {
        int count = getBasicItemCount();
        // An empty list hides the header and footer too, unless alwaysShowHeaderFooter is
        // overridden to return true.
        if (count == 0 && !alwaysShowHeaderFooter()) return 0;
        if (useHeader()) count++;
        if (useFooter()) count++;
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        if (useHeader() && position == 0) {
            return INT_MIN_VALUE;
        } else if (useFooter() && position == getFooterPosition()) {
            return INT_MIN_VALUE + 1;
        } else {
            int type = getBasicItemType(toBasicPosition(position));
            if (type >= INT_MAX_VALUE - 2) //别挑战INT_MAX值。
                new IllegalStateException("HeaderRecyclerViewAdapter offsets your BasicItemType by 2.");
            // The shift keeps basic types clear of the two reserved values; a basic type of
            // Integer.MAX_VALUE - 1 would wrap to Integer.MIN_VALUE, the header type.
            return type + 2; // shift past the header and footer types
        }
    }

    @Override
    public final long getItemId(int position) {
        if (useHeader() && position == 0) {
            // Fixed ids at the bottom of the long range mark the header and footer.
            return Long.MIN_VALUE;
        } else if (useFooter() && position == getFooterPosition()) {
            return Long.MIN_VALUE + 1;
        } else {
            return getBasicItemId(toBasicPosition(position));
        }
    }

    @Override
    public final boolean isEnabled(int position) {
        if (useHeader() && position == 0) {
            return isHeaderEnabled(position);
        } else if (useFooter() && position == getFooterPosition()) {
            return isFooterEnabled(position);
        } else {
            return isBasicItemEnabled(toBasicPosition(position));
        }
    }

    private int toBasicPosition(int position) {
        return position - (useHeader() ? 1 : 0);
    }

    /**
     * The footer follows the last basic item; for example, 3 items with a header put the footer at
     * 4.
     */
    private int getFooterPosition() {
        return getBasicItemCount() + (useHeader() ? 1 : 0);
    }

    public abstract int getBasicItemCount();

    public abstract VH onCreateBasicItemViewHolder(ViewGroup parent, int basicItemType);

    private static final int INT_MIN_VALUE = Integer.MIN_VALUE;
    private static final int INT_MAX_VALUE = Integer.MAX_VALUE;

    public boolean alwaysShowHeaderFooter() {
        return false;
    }

    public boolean useHeader() {
        return false;
    }

    public HVH onCreateHeaderViewHolder(ViewGroup parent, int headerViewType) {
        // Throws by default, so enabling useHeader without overriding this fails on the first
        // header bind.
        throw new IllegalStateException("when useHeader returns true, onCreateHeaderViewHolder should override");
    }

    public void onBindHeaderView(HVH holder, int position) {
    }

    public boolean isHeaderEnabled(int position) {
        return false;
    }

    public boolean useFooter() {
        return false;
    }

    public FVH onCreateFooterViewHolder(ViewGroup parent, int footerViewType) {
        throw new IllegalStateException("when useFooter returns true, onCreateFooterViewHolder should override");
    }

    public void onBindFooterView(FVH holder, int position) {
    }

    public boolean isFooterEnabled(int position) {
        return false;
    }

    public int getBasicItemType(int position) {
        return 0;
    }

    public abstract void onBindBasicItemView(VH holder, int position);

    public long getBasicItemId(int position) {
        // Falls back to the base adapter's id, with the basic position passed in place of the
        // adapter position.
        return super.getItemId(position);
    }

    public boolean isBasicItemEnabled(int position) {
        return true;
    }

}
