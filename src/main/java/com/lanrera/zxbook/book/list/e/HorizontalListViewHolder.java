/*
 * The holder's own view is a RecyclerView, turned horizontal and given its own ItemAdapter. On
 * each bind it scrolls back to the start, clears the adapter and refills it with each RankBook
 * followed by a SpacingItem. It then refreshes the whole nested list.
 */
package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.R;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.book.list.f.SpacingItem;
import com.lanrera.zxbook.utils.ResourceUtils;

public class HorizontalListViewHolder extends BaseViewHolder<HorizontalList> {

    private final RecyclerView recyclerView;
    private ItemAdapter listAdapter;
    private int spacing;
    private int selectedIndex;

    public HorizontalListViewHolder(View itemView) {
        super(itemView);
        // The item view must itself be a RecyclerView, or this cast throws ClassCastException.
        recyclerView = (RecyclerView) itemView;
        LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // Only left padding is set, so the first book starts inset from the edge by the same
        // dimension used for spacing.
        recyclerView.setPadding(ResourceUtils.getDimen(R.dimen.zx_distance_8), 0, 0, 0);
        listAdapter = new ItemAdapter();
        recyclerView.setAdapter(listAdapter);
        spacing = ResourceUtils.getDimen(R.dimen.zx_distance_8);
        // Starts at NO_POSITION and is copied into every spacing item.
        selectedIndex = RecyclerView.NO_POSITION;
    }

    @Override
    public void bind(HorizontalList data, int position) {
        // The list scrolls back to the first position so a reused holder does not keep the
        // previous list's scroll offset.
        recyclerView.scrollToPosition(0);
        // 内嵌横排列表目前只添加rank_book
        data.stat.expose();
        listAdapter.clear();
        int size = data.books.size();
        // Each book is followed by its own spacing item; for example, 3 books give 6 adapter
        // entries: book, spacing, book, spacing, book, spacing.
        for (int i = 0; i < size; i++) {
            RankBook book = data.books.get(i);
            listAdapter.add(book);
            SpacingItem spacingItem = new SpacingItem();
            spacingItem.spacing = spacing;
            spacingItem.selectedIndex = selectedIndex;
            listAdapter.add(spacingItem);
        }
        // A full refresh is used because the adapter contents were rebuilt from scratch.
        listAdapter.notifyDataSetChanged();
    }
}
