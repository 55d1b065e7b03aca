/*
 * Binds a book suggestion row: records an exposure when the item has an ItemStat, loads the book
 * image from imgUrl, shows the highlighted name, and dispatches CHARGE_TO_SEARCH_SUGGEST on tap.
 */
package com.lanrera.zxbook.book.search.views;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.base.stat.ItemStat;
import com.lanrera.zxbook.book.search.items.SearchSuggestBookItem;

public class SearchSuggestBookHolder extends BaseViewHolder<SearchSuggestBookItem> {

    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_book)
    ImageView mIvBook;


    public SearchSuggestBookHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(final SearchSuggestBookItem item, final int position) {
        // Read as a field here, unlike the other suggestion holders that call getItemInfo(); null
        // means no exposure is recorded.
        ItemStat itemInfo = item.itemInfo;
        if (itemInfo != null) {
            itemInfo.expose();
        }
        // The image is loaded on every bind, so a reused holder shows the current item's picture.
        ImageLoader.load(itemView.getContext(), mIvBook, item.imgUrl, 4);
        tvName.setText(item.getHighlightedText());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_SEARCH_SUGGEST, item, position);
            }
        });

    }
}
