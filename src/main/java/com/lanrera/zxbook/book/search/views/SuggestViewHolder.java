/*
 * Binds a plain suggestion row: shows item.text with no highlighting and no exposure report, and a
 * tap dispatches CHARGE_TO_SEARCH_SUGGEST with the item and its adapter position.
 */
package com.lanrera.zxbook.book.search.views;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.search.items.SuggestItem;

public class SuggestViewHolder extends BaseViewHolder<SuggestItem> {

    @BindView(R.id.tv_name)
    TextView tvName;

    public SuggestViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(final SuggestItem item, final int position) {
        tvName.setText(item.text);
        // A new listener is set on every bind, replacing the one from the holder's previous item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_SEARCH_SUGGEST, item, position);
            }
        });
    }
}
