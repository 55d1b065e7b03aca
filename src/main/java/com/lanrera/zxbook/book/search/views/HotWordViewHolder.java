/*
 * Binds one hot-search word row: the word, a one-based rank colored by position, and an optional
 * read count. A tap on the row dispatches CHARGE_TO_SEARCH_HOT_WORD with the item and its adapter
 * position.
 */
package com.lanrera.zxbook.book.search.views;

import com.lanrera.zxbook.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.search.items.HotWordItem;
import com.lanrera.zxbook.utils.ResourceUtils;

public class HotWordViewHolder extends BaseViewHolder<HotWordItem> {

    @BindView(R.id.tv_word)
    TextView tvWord;
    @BindView(R.id.tv_rank_number)
    TextView tvRankNum;
    @BindView(R.id.tv_read_count)
    TextView tvReadCount;


    public HotWordViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(final HotWordItem item, final int position) {
        tvWord.setText(item.word);
        // rank is zero-based, so rank 0 is shown as "1" and rank 9 as "10".
        tvRankNum.setText(String.valueOf(item.rank + 1));
        // 0-2 前三名 颜色为红
        tvRankNum.setTextColor(ResourceUtils.getColor(item.rank < 3 ? R.color.zx_color_red_100 : R.color.zx_color_black_40));
        itemView.setOnClickListener(v -> dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_SEARCH_HOT_WORD, item, position));
        // The read count text is set only when readCount is non-empty. Otherwise tvReadCount is
        // cleared.
        if (!TextUtils.isEmpty(item.readCount)) {
            tvReadCount.setText(item.readCount);
        } else {
            // Clearing matters because view holders are reused; without it a row with no read
            // count would keep the previous item's text.
            tvReadCount.setText("");
        }
    }

}
