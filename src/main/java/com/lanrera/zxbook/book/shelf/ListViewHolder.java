/*
 * Binds one book cell of the shelf: cover, update-count badge, name, and a selection mark that
 * shows only in edit mode. The cell is half transparent while it is dragged. A tap toggles the
 * item's selection in edit mode and is always passed to the shelf; a long press is passed only
 * outside edit mode.
 */
package com.lanrera.zxbook.book.shelf;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.widget.BookView;

/**
 * A book on the shelf: cover (with its update count as tag), name and, in edit mode, the
 * selection mark; a tap and a long press are handed to the shelf.
 */
public class ListViewHolder extends BaseViewHolder<BookItem> {
    private final BookView bookView;
    private final TextView tvName;
    private final TextView tvSelected;

    public ListViewHolder(View itemView) {
        super(itemView);
        bookView = findView(R.id.book_view);
        tvName = findView(R.id.tv_name);
        tvSelected = findView(R.id.tv_selected);
    }

    @Override
    public void bind(BookItem item, int position) {
        bookView.setImageUrl(item.image);
        // A count of 0 or less passes null, and BookView shows no badge for it. A positive count
        // is formatted by the string resource and gets a badge only if that text contains one of
        // BookView's tag keywords.
        bookView.setTag(item.updateChapters > 0 ? getContext().getString(R.string.zx_bookshelf_update_count, item.updateChapters) : null);
        tvName.setText(item.bookName);
        tvSelected.setVisibility(item.editMode ? View.VISIBLE : View.GONE);
        tvSelected.setSelected(item.selected);
        itemView.setAlpha(item.dragging ? 0.5f : 1f);
        itemView.setOnClickListener(v -> {
            if (item.editMode && item.selectable) {
                // Selection is stored on the item itself, so it survives a rebind of this recycled
                // view.
                item.selected = !item.selected;
                tvSelected.setSelected(item.selected);
            }
            dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_BOOK_SHELF_ITEM, item, position);
        });
        // Null removes the long-press handler a previous bind may have left on this reused view.
        itemView.setOnLongClickListener(item.editMode ? null : v -> {
            dispatchItemEvent(ItemClickListener.ItemEvent.CHARGE_TO_BOOK_SHELF_ITEM_LONG_CLICK, item, position);
            return true;
        });
    }

    @Override
    public void recycle() {
        bookView.release();
    }
}
