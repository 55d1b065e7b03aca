/*
 * Shows one category of a category page: its name, and its picture loaded from imgUrl. A tap
 * reports the category and its position as CHARGE_TO_BOOK_STORE_CATEGORY_ITEM.
 */
package com.lanrera.zxbook.book.bookstore;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageLoader;

/**
 * A category of a category page (picture and name); a tap reports CHARGE_TO_BOOK_STORE_CATEGORY_ITEM.
 */
public class BookStoreCategoryViewHolder extends BaseViewHolder<CategoryItem> {
    private final TextView tvName;
    private final ImageView ivCover;

    public BookStoreCategoryViewHolder(View itemView) {
        super(itemView);
        tvName = findView(R.id.tv_name);
        ivCover = findView(R.id.iv_cover);
    }

    @Override
    public void bind(CategoryItem item, int position) {
        tvName.setText(item.name);
        ImageLoader.load(ivCover, item.imgUrl);
        // A new listener is set on every bind and replaces the old one. A recycled row therefore
        // reports the item it was last bound to.
        itemView.setOnClickListener(v -> dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_BOOK_STORE_CATEGORY_ITEM, item, position));
    }
}
