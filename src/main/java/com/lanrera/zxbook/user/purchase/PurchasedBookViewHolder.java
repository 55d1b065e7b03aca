package com.lanrera.zxbook.user.purchase;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bun.miitmdid.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.widget.BookView;

/**
 * Row for a purchased book. Views are bound by ButterKnife in the constructor, so the fields are
 * null before that.
 */
public class PurchasedBookViewHolder extends BaseViewHolder<PurchasedBookItem2> {
    @BindView(R.style.RtlOverlay_Widget_AppCompat_SearchView_MagIcon)
    BookView cover;
    @BindView(2131494221)
    TextView tvName;
    @BindView(2131494243)
    TextView tvPurchased;
    @BindView(2131494093)
    TextView tvAuthor;
    @BindView(2131494102)
    TextView tvBookDetail;
    @BindView(2131494242)
    TextView tvPurchaseDetail;

    public PurchasedBookViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bind(PurchasedBookItem2 item, int position) {
        // report the item's exposure only once
        if (item.statInfo != null && !item.statInfo.exposed) {
            StatTracker2.reportExposure(item.statInfo, position, item.title, item.bookId);
            item.statInfo.exposed = true;
        }
        // A null or zero chapter count shows "全本". Otherwise the count is shown; 12 gives "共 12
        // 章".
        if (item.purchasedChapterSize != null && item.purchasedChapterSize > 0) {
            tvPurchased.setText("共 " + item.purchasedChapterSize + " 章");
        } else {
            tvPurchased.setText("全本");
        }
        tvName.setText(item.title);
        tvAuthor.setText(item.author);
        cover.setImageUrl(item.coverUrl);
        // Listeners are set again on every bind, so they point at the current item and not at
        // whatever a recycled holder showed before.
        itemView.setOnClickListener(view -> BookDetailActivity.start(itemView.getContext(), item.bookId, "PurchasedBookViewHolder"));
        tvBookDetail.setOnClickListener(view -> BookDetailActivity.start(itemView.getContext(), item.bookId, "PurchasedBookViewHolder"));
        tvPurchaseDetail.setOnClickListener(view -> PurchasedBookDetailFragment.start(itemView.getContext(), item.title, item.bookId));
    }
}
