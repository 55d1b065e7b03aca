/*
 * Binds a section title row: sets the title text, shows the delete icon only for deletable items,
 * and dispatches CHARGE_TO_SEARCH_HISTORY_REMOVE when the icon is tapped.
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
import com.lanrera.zxbook.book.search.items.TitleItem;

public class TitleViewHolder extends BaseViewHolder<TitleItem> {

    @BindView(R.id.tv_title)
    TextView tvHot;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;

    public TitleViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(final TitleItem item, final int position) {
        tvHot.setText(item.title);
        ivDelete.setVisibility(item.deletable ? View.VISIBLE : View.GONE);

        // The listener is attached even when the icon is GONE, but a GONE view receives no taps,
        // so only deletable titles can send the event.
        ivDelete.setOnClickListener(v -> dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_SEARCH_HISTORY_REMOVE, item, position));
    }

}
