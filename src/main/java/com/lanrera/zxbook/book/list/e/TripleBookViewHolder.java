/*
 * Binds a TripleBook's first, second and third books into three RankingBookViewHolder children
 * found as item1, item2 and item3. Exposure is counted for the whole group and for each book.
 * Recycling cascades to all three children.
 */
package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.R;
import android.view.View;

import com.lanrera.zxbook.base.arch.BaseViewHolder;

public class TripleBookViewHolder extends BaseViewHolder<TripleBook>{


    private RankingBookViewHolder firstItem;
    private RankingBookViewHolder secondItem;
    private RankingBookViewHolder thirdItem;

    public TripleBookViewHolder(View itemView) {
        super(itemView);

        firstItem = new RankingBookViewHolder(itemView.findViewById(R.id.item1));
        secondItem = new RankingBookViewHolder(itemView.findViewById(R.id.item2));
        thirdItem = new RankingBookViewHolder(itemView.findViewById(R.id.item3));
    }

    @Override
    public void bind(TripleBook data, int position) {
        // The group stat must be non-null, and each child also counts its own book's exposure.
        data.stat.expose();

        // All three children receive the row's position, not their own index within the row.
        firstItem.bind(data.first, position);
        secondItem.bind(data.second, position);
        thirdItem.bind(data.third, position);
    }

    @Override
    public void recycle() {
        // Each child releases its own cover when the row is recycled.
        super.recycle();
        firstItem.recycle();
        secondItem.recycle();
        thirdItem.recycle();
    }
}
