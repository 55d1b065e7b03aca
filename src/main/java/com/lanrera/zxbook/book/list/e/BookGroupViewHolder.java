/*
 * Binds a GroupData's books into four fixed BookWithAuthorViewHolder children found as item1 to
 * item4. setCompact lets subclasses switch all four children between the compact and normal text
 * layouts at once.
 */
package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.R;
import android.view.View;

import com.lanrera.zxbook.base.arch.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BookGroupViewHolder<T extends GroupData> extends BaseViewHolder<T> {

    private List<BookWithAuthorViewHolder> itemHolders = new ArrayList<>();

    public BookGroupViewHolder(View itemView) {
        super(itemView);
        itemHolders.add(new BookWithAuthorViewHolder(itemView.findViewById(R.id.item1)));
        itemHolders.add(new BookWithAuthorViewHolder(itemView.findViewById(R.id.item2)));
        itemHolders.add(new BookWithAuthorViewHolder(itemView.findViewById(R.id.item3)));
        itemHolders.add(new BookWithAuthorViewHolder(itemView.findViewById(R.id.item4)));
    }

    @Override
    public void bind(T data, int position) {
        // The group stat is optional; exposure is skipped when it is null.
        if (data.stat != null) {
            data.stat.expose();
        }
        // The book count must not exceed four, or get(i) throws IndexOutOfBoundsException;
        // children beyond the book count are not rebound.
        int size = data.books.size();
        for (int i = 0; i < size; i++) {
            itemHolders.get(i).bind(data.books.get(i), i);
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        for (BookWithAuthorViewHolder holder : itemHolders) {
            holder.recycle();
        }
    }

    protected void setCompact(boolean compact) {
        for (BookWithAuthorViewHolder holder : itemHolders) {
            holder.setCompact(compact);
        }
    }
}
