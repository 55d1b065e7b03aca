/*
 * Shows a compact ranked book as a cover with its tag, a formatted name and a read count. A click
 * records the stat and routes the book's link through Router2.
 */
package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.R;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.common.router.Router2;
import com.lanrera.zxbook.utils.StringUtils;

public class RankBookViewHolder extends BaseViewHolder<RankBook>
        implements View.OnClickListener {

    private BookView coverView;
    private TextView nameView;
    private TextView readCountView;
    private RankBook data;

    public RankBookViewHolder(View itemView) {
        super(itemView);
        coverView = itemView.findViewById(R.id.book_view);
        nameView = itemView.findViewById(R.id.tv_name);
        readCountView = itemView.findViewById(R.id.tv_read_count);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(RankBook data, int position) {
        // data.stat is required here; unlike BookItem holders, this holder has no null guard.
        data.stat.expose();
        this.data = data;

        coverView.setImageUrl(data.imageUrl);
        coverView.setTag(data.tag);
        // The name passes through StringUtils.format before display, while the read count is shown
        // as given.
        nameView.setText(StringUtils.format(data.name));
        readCountView.setText(data.readCount);
    }

    @Override
    public void recycle() {
        super.recycle();
        // Recycling releases the cover view's image so a reused cell does not keep the old cover.
        coverView.release();
    }

    @Override
    public void onClick(View v) {
        // A click counts the stat first and then routes data.link, which must be non-null for
        // Uri.parse.
        data.stat.click();
        Uri link = Uri.parse(data.link);
        Router2.handleUri(v.getContext(), link);
    }
}
