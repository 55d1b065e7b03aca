/*
 * Binds a book search result: name, description and up to two cover images, with a row click
 * reported to the item click listener as ACTION_ITEM_CLICK.
 */
package com.lanrera.zxbook.book.search.views;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.book.search.items.BookResultItem;

public class SearchBookResultHolder extends SearchItemBaseHolder<BookResultItem> {

    /**
     * These initializers run right after super(itemView) returns and before the constructor body,
     * so each lookup happens once per holder.
     */
    ImageView bookBackground = (ImageView) findView(R.id.iv_book_background);
    ImageView bookForeground = (ImageView) findView(R.id.iv_book_foreground);
    TextView name = (TextView) findView(R.id.tv_name);
    TextView desc = (TextView) findView(R.id.tv_desc);

    public SearchBookResultHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final BookResultItem item, final int position) {
        super.bind(item, position);
        name.setText(item.name);
        desc.setText(item.desc);

        // covers[0] goes to the background image and covers[1] to the foreground one.
        String[] covers = item.covers;
        loadCover(bookBackground, covers, 0);
        loadCover(bookForeground, covers, 1);
        itemView.setOnClickListener(v -> {
            ItemClickListener clickListener = getItemClickListener();
            if (clickListener != null) {
                clickListener.onItemClick(ItemClickListener.ItemEvent.ACTION_ITEM_CLICK, item, position);
            }
        });
    }

    private void loadCover(ImageView coverView, String[] covers, int index) {
        // A view is hidden when covers is null or too short; e.g. a one-element array shows the
        // background and hides the foreground.
        if (covers != null && covers.length > index) {
            String cover = covers[index];
            coverView.setVisibility(View.VISIBLE);
            ImageLoader.load(coverView.getContext(), coverView, cover, 4);
        } else {
            coverView.setVisibility(View.GONE);
        }
    }
}
