/*
 * Binds a word suggestion row: exposes the item's ItemStat when there is one, shows the
 * highlighted text, and on tap dispatches CHARGE_TO_SEARCH_SUGGEST with the item and position.
 */
package com.lanrera.zxbook.book.search.views;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.stat.ItemStat;
import com.lanrera.zxbook.book.search.items.SearchSuggestWordItem;

public class SearchSuggestWordHolder extends BaseViewHolder<SearchSuggestWordItem> {

    @BindView(R.id.tv_name)
    TextView tvName;

    public SearchSuggestWordHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(final SearchSuggestWordItem item, final int position) {
        ItemStat itemInfo = item.getItemInfo();
        // With no stat the row is still bound, just without an exposure report; expose repeats on
        // each rebind.
        if (itemInfo != null) {
            itemInfo.expose();
        }
        tvName.setText(item.getHighlightedText());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_SEARCH_SUGGEST, item, position);
            }
        });
    }
}
