/*
 * Shows a detailed ranking row with a cover, name, popularity, description, author, category and
 * read count. A click records the stat and routes the book's link through Router2.
 * TripleBookViewHolder also embeds three of these holders.
 */
package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.R;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.common.router.Router2;

public class RankingBookViewHolder extends BaseViewHolder<RankingBook>
        implements View.OnClickListener {

    private BookView coverView;
    private TextView nameView;
    private TextView popularityView;
    private TextView descView;
    private TextView authorView;
    private TextView categoryView;
    private TextView readCountView;
    private RankingBook data;

    public RankingBookViewHolder(View itemView) {
        super(itemView);
        coverView = itemView.findViewById(R.id.book_view);
        nameView = itemView.findViewById(R.id.tv_name);
        popularityView = itemView.findViewById(R.id.tv_popularity_list);
        descView = itemView.findViewById(R.id.tv_desc);
        authorView = itemView.findViewById(R.id.tv_author);
        categoryView = itemView.findViewById(R.id.tv_category);
        readCountView = itemView.findViewById(R.id.tv_read_count);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(RankingBook data, int position) {
        // data.stat must be non-null, since exposure is counted without a guard.
        data.stat.expose();
        this.data = data;

        coverView.setImageUrl(data.imageUrl);
        // The cover badge comes from data.mark here, while the other book holders pass data.tag.
        coverView.setTag(data.mark);
        // The name is shown unformatted, unlike the holders that pass it through
        // StringUtils.format.
        nameView.setText(data.name);
        popularityView.setText(data.popularity);
        descView.setText(data.desc);
        authorView.setText(data.author);
        categoryView.setText(data.category);
        readCountView.setText(data.readCount);
    }

    @Override
    public void recycle() {
        super.recycle();
        // Recycling releases the cover view's image.
        coverView.release();
    }

    @Override
    public void onClick(View v) {
        // The click counts the stat, then routes data.link, which must be non-null for Uri.parse.
        data.stat.click();
        Uri link = Uri.parse(data.link);
        Router2.handleUri(v.getContext(), link);
    }
}
