/*
 * Shows one book as a cover with its tag, a formatted name and an author. A click counts the
 * optional stat and routes the book's link through Router2. The parent group holder calls
 * setCompact to change the text layout.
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

public class BookWithAuthorViewHolder extends BaseViewHolder<BookItem>
        implements View.OnClickListener {

    private BookView coverView;
    private TextView nameView;
    private TextView authorView;
    private BookItem data;

    public BookWithAuthorViewHolder(View itemView) {
        super(itemView);
        coverView = itemView.findViewById(R.id.book_view);
        nameView = itemView.findViewById(R.id.tv_name);
        authorView = itemView.findViewById(R.id.tv_author);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(BookItem data, int position) {
        // The stat is nullable here, so both exposure and click counting are guarded.
        if (data.stat != null) {
            data.stat.expose();
        }
        this.data = data;

        coverView.setImageUrl(data.imageUrl);
        coverView.setTag(data.tag);
        nameView.setText(StringUtils.format(data.name));
        authorView.setText(data.author);
    }

    /**
     * Compact mode shows the author line and a 12 sp name; otherwise the author line is hidden and
     * the name uses 14 sp, since setTextSize takes scaled pixels.
     */
    public void setCompact(boolean compact) {
        authorView.setVisibility(compact ? View.VISIBLE : View.GONE);
        nameView.setTextSize(compact ? 12 : 14);
    }

    @Override
    public void recycle() {
        super.recycle();
        // Recycling releases the cover view's image.
        coverView.release();
    }

    @Override
    public void onClick(View v) {
        if (data.stat != null) {
            data.stat.click();
        }
        Uri link = Uri.parse(data.link);
        Router2.handleUri(v.getContext(), link);
    }
}
