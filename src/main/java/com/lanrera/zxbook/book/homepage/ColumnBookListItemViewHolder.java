/*
 * Binds one book entry of a column list to its row view. It reports an exposure the first time an
 * item is shown, then fills the cover, texts, tag, category and a colored mark badge, hiding the
 * optional views when their text is empty. It then installs a click handler that notifies the item
 * listener, reports a click and opens either the reader or the book detail screen. The bound item
 * is kept in a field for the click handler to read, and recycle clears the cover when the row is
 * reused.
 */
package com.lanrera.zxbook.book.homepage;

import com.lanrera.zxbook.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.view.StrokeImageView;

public class ColumnBookListItemViewHolder extends BaseViewHolder<ColumnBookModel.ColumnBookItem> {
    @BindView(R.id.cover)
    StrokeImageView cover;
    @BindView(R.id.tv_author)
    TextView tvAuthor;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.tv_mark)
    TextView tvMark;
    @BindView(R.id.tv_tag)
    TextView tvTag;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_category)
    TextView tvCategory;

    /**
     * The last item passed to bind, which the click handler reads.
     */
    private ColumnBookModel.ColumnBookItem item;

    public ColumnBookListItemViewHolder(View itemView) {
        super(itemView);
        // Fills the @BindView fields from itemView, so the view fields stay null until this call.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(final ColumnBookModel.ColumnBookItem item, final int position) {
        this.item = item;
        // The exposed flag lives on the item's stat info, not on the holder, so an item scrolled
        // away and rebound is reported only once; a null statInfo skips reporting entirely.
        if (this.item.statInfo != null && !this.item.statInfo.exposed) {
            StatTracker2.exposure(this.item.statInfo, position, this.item.name, this.item.bookId);
            this.item.statInfo.exposed = true;
        }

        // Only the first tag is shown; a null or empty list hides the tag view, and so does an
        // empty first tag through setTextOrHide.
        if (item.tags != null && !item.tags.isEmpty()) {
            setTextOrHide(tvTag, item.tags.get(0));
        } else {
            tvTag.setVisibility(View.GONE);
        }

        setTextOrHide(tvCategory, item.category);
        if (!TextUtils.isEmpty(this.item.mark)) {
            // Any markType other than limited_free, including null, gets the discount background.
            if ("limited_free".equals(this.item.markType)) {
                tvMark.setBackgroundResource(R.drawable.zx_bg_home_limited_free_mark);
            } else {
                tvMark.setBackgroundResource(R.drawable.zx_bg_home_limited_discount_mark);
            }
            tvMark.setText(this.item.mark);
            tvMark.setVisibility(View.VISIBLE);
        } else {
            tvMark.setVisibility(View.GONE);
        }

        tvName.setText(this.item.name);
        tvAuthor.setText(this.item.author);
        tvDesc.setText(this.item.desc);
        ImageLoader.load(itemView.getContext(), cover, this.item.coverUrl, 2);

        // A new listener is set on every bind, replacing the one left by the previously bound
        // item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemClickListener listener = getItemClickListener();
                if (listener != null) {
                    listener.onItemClick(ItemClickListener.ItemEvent.COMMON_ITEM_CLICK, item, position);
                }

                if (ColumnBookListItemViewHolder.this.item.statInfo != null) {
                    StatTracker2.click(ColumnBookListItemViewHolder.this.item.statInfo, position, ColumnBookListItemViewHolder.this.item.name, ColumnBookListItemViewHolder.this.item.bookId);
                }

                // Only the targetType reader opens the reader directly; any other value, including
                // null, goes to the detail page.
                if ("reader".equals(ColumnBookListItemViewHolder.this.item.targetType)) {
                    ReaderActivity.start(ColumnBookListItemViewHolder.this.itemView.getContext(), ColumnBookListItemViewHolder.this.item.bookId, 3);
                } else {
                    BookDetailActivity.start(ColumnBookListItemViewHolder.this.itemView.getContext(), ColumnBookListItemViewHolder.this.item.bookId, "ColumnBookListItemViewHolder");
                }

            }
        });

    }

    /**
     * Null and empty strings both hide the view; otherwise it is made visible again, which matters
     * when a recycled row had it hidden for an earlier item.
     */
    private void setTextOrHide(TextView textView, String tag) {
        if (!TextUtils.isEmpty(tag)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(tag);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void recycle() {
        // Runs when the row is recycled, so the next bind starts from a cleared cover.
        ImageLoader.clear(cover);
    }
}
