/*
 * Shows one entry of the book store side bar. Its name is drawn in the theme color and marked
 * selected when the item is selected, and a tap is passed up as a CHARGE_TO_BOOK_STORE_SIDE_ITEM
 * event.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.utils.ResourceUtils;

public class BookStoreSideBarViewHolder extends BaseViewHolder<BookStoreSideBarItem> {

    @BindView(R.id.tv_name)
    TextView tvName;

    public BookStoreSideBarViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(BookStoreSideBarItem item, int position) {
        tvName.setText(item.name);
        // Color and selected state both follow item.selected and are set again on every bind, so a
        // recycled view never keeps the previous item's look.
        tvName.setTextColor(ResourceUtils.getColor(item.selected ? R.color.zx_main_theme_color : R.color.zx_text_color_black_60));
        tvName.setSelected(item.selected);
        // The click goes on the text view, not the whole row, and is replaced on each bind with
        // the current item and position.
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_BOOK_STORE_SIDE_ITEM, item, position);
            }
        });

    }
}
