/*
 * Binds the "viewed together" header: records an exposure when the item carries an ItemStat, shows
 * a sentence built around the searched keyword, and dispatches ACTION_ITEM_CLICK when the row is
 * tapped.
 */
package com.lanrera.zxbook.book.search.views;

import com.lanrera.zxbook.R;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.stat.ItemStat;
import com.lanrera.zxbook.book.search.items.SearchViewedItem;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.utils.TextStyleBuilder;

public class SearchViewedTogetherHolder extends BaseViewHolder<SearchViewedItem> {

    protected TextView name;

    public SearchViewedTogetherHolder(View itemView) {
        super(itemView);
        // Found with findViewById rather than ButterKnife; the field is protected, so subclasses
        // can use it.
        name = (TextView) itemView.findViewById(R.id.tv_name);
    }

    @Override
    public void bind(final SearchViewedItem item, final int position) {
        ItemStat itemInfo = item.getItemInfo();
        if (itemInfo != null) {
            itemInfo.expose();
        }
        // Each color call follows the segment it styles: the fixed prefix and suffix use the
        // normal color and the keyword between them is red, e.g. keyword "abc" reads 搜过“abc”的人都在看.
        SpannableStringBuilder desc = TextStyleBuilder.of("搜过“")
                .color(ResourceUtils.getColor(R.color.zx_text_color))
                .text(item.keyword)
                .color(ResourceUtils.getColor(R.color.zx_text_color_red))
                .text("”的人都在看")
                .color(ResourceUtils.getColor(R.color.zx_text_color))
                .build();
        name.setText(desc);
        itemView.setOnClickListener(v -> dispatchItemEvent(ItemClickListener.ItemEvent.ACTION_ITEM_CLICK, item, position));
    }
}
