/*
 * Lays out one row of GridItemViewHolder cells in a horizontal LinearLayout, starting with five
 * cells taken from the layout. On bind, it adds or removes cells until their count equals the
 * model's item count, then binds each item in order. The code assumes the container's children run
 * cell, gap, cell, gap, and so on. Each added cell therefore comes after a weighted gap view, and
 * removing a cell also removes the gap before it.
 */
package com.lanrera.zxbook.book.list.c;

import com.lanrera.zxbook.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanrera.zxbook.base.arch.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class GridRowViewHolder extends BaseViewHolder<ColumnBookModel> {

    private LinearLayout container;
    /**
     * Holder i corresponds to container child 2*i, and its leading gap sits at child 2*i-1.
     */
    private List<GridItemViewHolder> gridItems = new ArrayList<>();

    public GridRowViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.container);

        gridItems.add(new GridItemViewHolder(itemView.findViewById(R.id.item1)));
        gridItems.add(new GridItemViewHolder(itemView.findViewById(R.id.item2)));
        gridItems.add(new GridItemViewHolder(itemView.findViewById(R.id.item3)));
        gridItems.add(new GridItemViewHolder(itemView.findViewById(R.id.item4)));
        gridItems.add(new GridItemViewHolder(itemView.findViewById(R.id.item5)));
    }

    @Override
    public void bind(ColumnBookModel item, int position) {

        item.stat.expose();
        int newItemCount = item.items.size();

        int oldItemCount = gridItems.size();
        if (newItemCount > oldItemCount) {
            for (int i = oldItemCount; i < newItemCount; i++) {
                addGridItem();
            }
        } else if (newItemCount < oldItemCount) {
            // Removal runs from the highest index down, so lower child positions stay valid. For
            // example, with 5 holders and 3 items, index 4 removes children 8 and 7, then index 3
            // removes children 6 and 5, leaving 5 children.
            for (int i = oldItemCount - 1; i >= newItemCount; i--) {
                removeGridItem(i);
            }
        }

        for (int i = 0; i < newItemCount; i++) {
            GridItemViewHolder holder = gridItems.get(i);
            GridItem gridItem = item.items.get(i);
            // The row's compact flag is copied onto each item as signable before binding, and the
            // cell's image loading reads it.
            gridItem.signable = item.compact;
            holder.bind(gridItem, i);
        }
    }

    private void removeGridItem(int index) {
        gridItems.remove(index);
        int childCount = container.getChildCount();
        // childCount is read once before either removal; the gap at 2*i-1 lies below the removed
        // cell, so its position is unchanged.
        int container_index = index * 2;
        if (container_index < childCount) {
            container.removeViewAt(container_index);
        }
        // For index 0 this gives -1, so the first cell, which has no leading gap, removes only
        // itself.
        container_index--;
        if (container_index >= 0 && container_index < childCount) {
            container.removeViewAt(container_index);
        }
    }

    private void addGridItem() {
        View gap = new View(container.getContext());
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        container.addView(gap, params);

        View gridItem = LayoutInflater.from(container.getContext())
                .inflate(R.layout.zx_book_list_grid_item, container, false);
        container.addView(gridItem);
        gridItems.add(new GridItemViewHolder(gridItem));
    }

    @Override
    public void recycle() {
        super.recycle();
        // Every cell holder is recycled, including any added by earlier binds.
        for (GridItemViewHolder holder : gridItems) {
            holder.recycle();
        }
    }
}
