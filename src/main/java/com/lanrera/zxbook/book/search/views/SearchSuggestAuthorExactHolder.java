/*
 * Binds an author suggestion row: reports an exposure through the item's ItemStat when one is
 * present, shows the highlighted name, and on tap dispatches CHARGE_TO_SEARCH_SUGGEST with the
 * item and position.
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
import com.lanrera.zxbook.book.search.items.SearchAuthorSuggestItem;

public class SearchSuggestAuthorExactHolder extends BaseViewHolder<SearchAuthorSuggestItem> {

    @BindView(R.id.tv_name)
    TextView tvName;

    public SearchSuggestAuthorExactHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(final SearchAuthorSuggestItem item, final int position) {
        ItemStat itemInfo = item.getItemInfo();
        // The stat is optional; expose runs on every bind, so a row scrolled back into view is
        // reported again.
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
