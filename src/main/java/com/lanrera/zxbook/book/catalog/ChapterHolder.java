/*
 * Binds a ChapterItem to a catalog row. When the item has a reader theme, the row takes its
 * colours from it. The divider follows the item's flag and status() picks the status text. A tap
 * sends a TO_READER event with the item and its position.
 */
package com.lanrera.zxbook.book.catalog;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

/**
 * A chapter row: its name (the current one in the theme colour) and its mark: the start page of a
 * local chapter, else downloaded, free, bought or the price; a tap opens the reader there.
 */
public class ChapterHolder extends BaseViewHolder<ChapterItem> {
    private final TextView tvName;
    private final TextView tvStatus;
    private final View divider;

    public ChapterHolder(View itemView) {
        super(itemView);
        tvName = findView(R.id.tv_name);
        tvStatus = findView(R.id.tv_status);
        divider = findView(R.id.divider);
    }

    @Override
    public void bind(ChapterItem item, int position) {
        tvName.setText(item.getName());
        // Without a theme the name, status and divider keep whatever colours these views last had.
        if (item.getTheme() != null) {
            tvName.setTextColor(item.isCurrent() ? item.getTheme().getThemeColor() : item.getTheme().getTitleColor());
            tvStatus.setTextColor(item.getTheme().getSummaryColor());
            divider.setBackgroundColor(item.getTheme().getLineColor());
        }
        divider.setVisibility(item.isShowDivider() ? View.VISIBLE : View.GONE);
        tvStatus.setText(status(item));
        itemView.setOnClickListener(v -> dispatchItemEvent(ItemClickListener.ItemEvent.TO_READER, item, position));
    }

    /**
     * The checks run in order and the first match wins. A local chapter shows its start page, or
     * nothing when startPage is 0 or less. Downloaded beats any price. Price 0 reads free even
     * when the free flag is unset. For example, price 30, not free and not bought gives the price
     * string with 30.
     */
    private String status(ChapterItem item) {
        if (item.isLocal()) {
            return item.startPage > 0 ? String.valueOf(item.startPage) : "";
        }
        if (item.isDownloaded()) {
            return getContext().getString(R.string.zx_catalog_downloaded);
        }
        if (item.isFree() || item.getPrice() == 0) {
            return getContext().getString(R.string.zx_catalog_free);
        }
        if (item.bought) {
            return getContext().getString(R.string.zx_catalog_bought);
        }
        return getContext().getString(R.string.zx_catalog_price, item.getPrice());
    }
}
