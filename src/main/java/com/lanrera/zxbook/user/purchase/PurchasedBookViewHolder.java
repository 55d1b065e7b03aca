/*
 * Binds one purchased-book row. It reports the row's exposure at most once, shows a chapter count
 * or a whole-book label with title, author and cover, and attaches listeners that open the book
 * detail or the purchase detail screen.
 */
package com.lanrera.zxbook.user.purchase;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.widget.BookView;

public class PurchasedBookViewHolder extends BaseViewHolder<PurchasedBookItem2> {
    @BindView(R.id.cover)
    BookView cover;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_purchased)
    TextView tvPurchased;
    @BindView(R.id.tv_author)
    TextView tvAuthor;
    @BindView(R.id.tv_book_detail)
    TextView tvBookDetail;
    @BindView(R.id.tv_purchase_detail)
    TextView tvPurchaseDetail;

    public PurchasedBookViewHolder(View itemView) {
        super(itemView);
        // Fills the @BindView fields from itemView; bind relies on them already being set.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(PurchasedBookItem2 item, int position) {
        // report the item's exposure only once
        if (item.statInfo != null && !item.statInfo.exposed) {
            StatTracker2.reportExposure(item.statInfo, position, item.title, item.bookId);
            item.statInfo.exposed = true;
        }
        // purchasedChapterSize is nullable: null or 0 shows 全本, while 12 shows 共 12 章.
        if (item.purchasedChapterSize != null && item.purchasedChapterSize > 0) {
            tvPurchased.setText("共 " + item.purchasedChapterSize + " 章");
        } else {
            tvPurchased.setText("全本");
        }
        tvName.setText(item.title);
        tvAuthor.setText(item.author);
        cover.setImageUrl(item.coverUrl);
        // Listeners are set on every bind because a recycled holder would otherwise keep the
        // previous item's bookId; the row and the detail button open the same screen with the same
        // source tag.
        itemView.setOnClickListener(view -> BookDetailActivity.start(itemView.getContext(), item.bookId, "PurchasedBookViewHolder"));
        tvBookDetail.setOnClickListener(view -> BookDetailActivity.start(itemView.getContext(), item.bookId, "PurchasedBookViewHolder"));
        tvPurchaseDetail.setOnClickListener(view -> PurchasedBookDetailFragment.start(itemView.getContext(), item.title, item.bookId));
    }
}
