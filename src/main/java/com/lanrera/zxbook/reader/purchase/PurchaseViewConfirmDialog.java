/*
 * Shows a batch-discount offer in a dialog and passes it on when the user confirms. The
 * constructor fills every view from the RecommendDiscount and from the cached coin balance, then
 * wires close and confirm. setBalance can be called again later to refresh the balance and the
 * shortfall notice.
 */
package com.lanrera.zxbook.reader.purchase;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.recharge.CreditsBean;

import butterknife.ButterKnife;

/**
 * Confirms the batch discount offered on the purchase bar: the chapters from..to, their count, the
 * whole and the discounted price and the user's balance. Confirming asks the reader to buy it.
 */
public class PurchaseViewConfirmDialog extends Dialog {
    View mContainer;
    ImageView mIvClose;
    TextView mLabelStartChapter;
    TextView mTvStartChapter;
    TextView mLabelEndChapter;
    TextView mTvEndChapter;
    TextView mLabelChapterCount;
    TextView mTvChapterCount;
    TextView mLabelPriceCount;
    TextView mTvDiscountTag;
    TextView mTvOriginPrice;
    TextView mTvDiscountPrice;
    TextView mTvBalance;
    TextView mLabelBalance;
    TextView mTvBalanceInsufficient;
    TextView mTvConfirm;
    private final RecommendDiscount discount;

    public PurchaseViewConfirmDialog(Context context, RecommendDiscount discount, PurchaseListener listener) {
        super(context);
        setContentView(R.layout.zx_reader_purchase_confirm_dialog);
        // ButterKnife.bind looks up views in the dialog's content, so setContentView must come
        // first.
        ButterKnife.bind(this);
        mTvStartChapter.setText(discount.getStartChapter());
        mTvEndChapter.setText(discount.getEndChapter());
        mTvChapterCount.setText(String.valueOf(discount.getChapterCount()));
        // The rate is divided by ten for display, so a rate of 85 shows as 8.5 before the suffix.
        mTvDiscountTag.setText(discount.getDiscountRate() / 10f + "折");
        mTvOriginPrice.setText(discount.getTotalPrice() + "书币");
        // The strike-through flag is ORed into the existing flags so the other paint flags stay as
        // they are.
        mTvOriginPrice.setPaintFlags(mTvOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mTvDiscountPrice.setText(discount.getDiscountPrice() + "书币");
        // The balance comes from a per-user cache and is not fetched here, so it may be stale
        // until setBalance is called.
        CreditsBean credits = PurchaseManager.getInstance().getCachedUserCoins(UserManager.getInstance().getUserId());
        // This must be assigned before setBalance, which reads the discount price from this field.
        this.discount = discount;
        // With no cached credits the balance shows 0, so the shortfall notice appears for any
        // price above zero.
        setBalance(credits == null ? 0 : credits.totalAmount);
        mIvClose.setOnClickListener(v -> dismiss());
        // Confirm does not dismiss; the listener gets the same discount object and decides what
        // follows.
        mTvConfirm.setOnClickListener(v -> listener.buyRecommendDiscount(discount));
    }

    /** The user's balance, e.g. after a recharge from this dialog. */
    public void setBalance(int balance) {
        mTvBalance.setText(balance + "书币");
        // The notice shows only when the balance is strictly below the discounted price: balance
        // 50 and price 60 shows it, 60 and 60 hides it.
        mTvBalanceInsufficient.setVisibility(balance < discount.getDiscountPrice() ? View.VISIBLE : View.GONE);
    }
}
