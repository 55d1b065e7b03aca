/*
 * Lays out an optional header at position 0, the subclass's basic items after it, and an optional
 * footer right after the last item, then translates between these adapter positions and the basic
 * item indexes. The header and footer use the reserved view types Integer.MIN_VALUE and
 * Integer.MIN_VALUE + 1, while basic view types are shifted up by TYPE_ADAPTEE_OFFSET and shifted
 * back in onCreateViewHolder. Subclasses turn slots on through useHeader and useFooter and fill in
 * the matching create and bind hooks.
 */
package com.meizu.media.ebook.common.adapter;

import android.view.ViewGroup;

import flyme.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class HeaderRecyclerViewAdapter <VH extends RecyclerView.ViewHolder,
                        HVH extends RecyclerView.ViewHolder, FVH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    // viewtype of adaptee offset by TYPE_ADAPTEE_OFFSET.
    protected final static int TYPE_ADAPTEE_OFFSET = 2;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the two reserved values belongs to a basic item and has the offset
        // removed before it is handed on.
        return (viewType == Integer.MIN_VALUE) ?
                onCreateHeaderViewHolder(parent, viewType)
                : (viewType == Integer.MIN_VALUE + 1) ?
                onCreateFooterViewHolder(parent, viewType)
                : onCreateBasicItemViewHolder(parent, viewType - TYPE_ADAPTEE_OFFSET);
    }

    abstract public VH onCreateBasicItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both the position and the reserved type must match, so with useHeader false, position 0
        // falls through and binds basic item 0.
        if (position == 0 && holder.getItemViewType() == Integer.MIN_VALUE) {
            onBindHeaderView((HVH)holder, position);
        } else if (position == getFooterPosition()
                && holder.getItemViewType() == Integer.MIN_VALUE + 1) {
            onBindFooterView((FVH)holder, position);
        } else {
            onBindBasicItemView((VH)holder, getBasicItemPosition(position));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // With non-empty payloads, basic items go to the payload overload; header and footer are
        // rebound in full; null or empty payloads take the full bind.
        if (payloads != null && !payloads.isEmpty()) {
            if (position == 0 && holder.getItemViewType() == Integer.MIN_VALUE) {
                onBindHeaderView((HVH)holder, position);
            } else if (position == getFooterPosition()
                    && holder.getItemViewType() == Integer.MIN_VALUE + 1) {
                onBindFooterView((FVH)holder, position);
            } else {
                onBindBasicItemView((VH)holder, getBasicItemPosition(position), payloads);
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    abstract public void onBindBasicItemView(VH holder, int position);

    /**
     * The default does nothing, so payload updates leave basic items untouched unless this is
     * overridden.
     */
    public void onBindBasicItemView(VH holder, int position, List payloads) { }

    abstract public int getBasicItemCount();

    @Override
    public final int getItemViewType(int position) {
        final int viewType;

        // The header is checked first, so position 0 is always the header whenever useHeader is
        // true.
        if (useHeader() && position == 0) {
            viewType = Integer.MIN_VALUE;
        } else if (useFooter() && position == getFooterPosition()) {
            // Integer.MIN_VALUE + 1 is reserved for the footer.
            viewType = Integer.MIN_VALUE + 1;
        } else {
            // Example: with a header, position 3 maps to basic index 2.
            int basicItemViewType =
                    getBasicItemType(getBasicItemPosition(position));
            if (basicItemViewType >= Integer.MAX_VALUE - 2) {
                new IllegalStateException(
                        "HeaderRecyclerViewAdapter offsets your BasicItemType " +
                                "by " + TYPE_ADAPTEE_OFFSET + ".");
            }
            // Example: basic type 5 becomes view type 7.
            viewType = basicItemViewType + TYPE_ADAPTEE_OFFSET;
        }

        return viewType;
    }

    public int getBasicItemType(int position) {
        return 0;
    }

    protected int getBasicItemPosition(int position) {
        return position - (useHeader() ? 1 : 0);
    }

    /**
     * Header. Disabled by default.
     */
    public boolean useHeader() { return false; }

    /**
     * onCreateViewHolder calls this for the header type, so a subclass that returns true from
     * useHeader must override it.
     */
    public HVH onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        throw new IllegalStateException(
                "when useHeader returns true, onCreateHeaderViewHolder should override"); }

    public void onBindHeaderView(HVH header, int position) { }

    public boolean isHeaderEnabled(int position) { return false; }

    /**
     * Footer. Disabled by default.
     */
    public boolean useFooter() { return false; }

    public FVH onCreateFooterViewHolder(ViewGroup parent, int footerType) {
        throw new IllegalStateException(
                "when useFooter returns true, onCreateFooterViewHolder should override"); }

    public void onBindFooterView(FVH footer, int position) { }

    public boolean isFooterEnabled(int position) { return false; }

    /**
     * Example: 5 items plus a header puts the footer at 6; the value is computed even when
     * useFooter is false.
     */
    protected int getFooterPosition() { return getBasicItemCount() + (useHeader() ? 1 : 0); }

    @Override
    public final int getItemCount() {
        int itemCount = getBasicItemCount();
        // An empty list hides the header and footer too unless alwaysShowHeaderFooter returns
        // true; 3 items with both slots give 5.
        if (itemCount == 0 && !alwaysShowHeaderFooter()) {
            return 0;
        }

        if (useHeader()) itemCount++;
        if (useFooter()) itemCount++;

        return itemCount;
    }

    @Override
    public final long getItemId(int position) {
        // The header and footer get the fixed ids Long.MIN_VALUE and Long.MIN_VALUE + 1; basic
        // items are asked with their shifted index.
        return (useHeader() && position == 0) ? Long.MIN_VALUE :
                (useFooter() && position == getFooterPosition()) ? Long.MIN_VALUE + 1 :
                        getBasicItemId(getBasicItemPosition(position)) ;
    }

    public long getBasicItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public final boolean isEnabled(int position) {
        // Routes in the same order as getItemViewType, so each slot answers through its own hook.
        return (useHeader() && position == 0) ? isHeaderEnabled(position) :
                (useFooter() && position == getFooterPosition()) ? isFooterEnabled(position) :
                        isBasicItemEnabled(getBasicItemPosition(position));
    }

    public boolean isBasicItemEnabled(int position) {
        return true;
    }

    public boolean alwaysShowHeaderFooter() {
        return false;
    }
}
