package com.lanrera.zxbook.book.list.f;

import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.base.arch.BaseViewHolder;

/**
 * Draws a SpacingItem: an empty view as wide as its spacing.
 */
public class SpacingViewHolder extends BaseViewHolder<SpacingItem> {

    public SpacingViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(SpacingItem item, int position) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = item.spacing;
        itemView.setLayoutParams(params);
    }
}
