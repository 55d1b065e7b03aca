/*
 * Connects the fields of PurchaseViewConfirmDialog to the views of its layout by id, and
 * disconnects them again. The constructor fills each field from the source view, and unbind clears
 * them all, so the dialog must not use these fields after unbinding.
 */
package com.lanrera.zxbook.reader.purchase;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class PurchaseViewConfirmDialog_ViewBinding implements Unbinder {
    /**
     * The dialog being bound; null once unbind has run.
     */
    private PurchaseViewConfirmDialog target;

    /**
     * Each lookup throws if the id is missing from source, and the typed lookups also fail when
     * the view is not of the given class, so a layout change shows up here at binding time. Some
     * fields use ids with other names: mTvStartChapter takes tv_origin_chapter and
     * mTvBalanceInsufficient takes tv_tip.
     */
    @UiThread
    public PurchaseViewConfirmDialog_ViewBinding(PurchaseViewConfirmDialog target, View source) {
        this.target = target;

        target.mContainer = Utils.findRequiredView(source, R.id.dialog_container, "field 'mContainer'");
        target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
        target.mLabelStartChapter = Utils.findRequiredViewAsType(source, R.id.label_start_chapter, "field 'mLabelStartChapter'", TextView.class);
        target.mTvStartChapter = Utils.findRequiredViewAsType(source, R.id.tv_origin_chapter, "field 'mTvStartChapter'", TextView.class);
        target.mLabelEndChapter = Utils.findRequiredViewAsType(source, R.id.label_end_chapter, "field 'mLabelEndChapter'", TextView.class);
        target.mTvEndChapter = Utils.findRequiredViewAsType(source, R.id.tv_end_chapter, "field 'mTvEndChapter'", TextView.class);
        target.mLabelChapterCount = Utils.findRequiredViewAsType(source, R.id.label_chapter_count, "field 'mLabelChapterCount'", TextView.class);
        target.mTvChapterCount = Utils.findRequiredViewAsType(source, R.id.tv_chapter_count, "field 'mTvChapterCount'", TextView.class);
        target.mLabelPriceCount = Utils.findRequiredViewAsType(source, R.id.label_price_count, "field 'mLabelPriceCount'", TextView.class);
        target.mTvDiscountTag = Utils.findRequiredViewAsType(source, R.id.tv_discount_tag, "field 'mTvDiscountTag'", TextView.class);
        target.mTvOriginPrice = Utils.findRequiredViewAsType(source, R.id.tv_origin_price, "field 'mTvOriginPrice'", TextView.class);
        target.mTvDiscountPrice = Utils.findRequiredViewAsType(source, R.id.tv_discount_price, "field 'mTvDiscountPrice'", TextView.class);
        target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTvBalance'", TextView.class);
        target.mLabelBalance = Utils.findRequiredViewAsType(source, R.id.label_balance, "field 'mLabelBalance'", TextView.class);
        target.mTvBalanceInsufficient = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvBalanceInsufficient'", TextView.class);
        target.mTvConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mTvConfirm'", TextView.class);
    }

    /**
     * Clears the stored target first, so a second call hits the check and throws; every field
     * bound in the constructor is set back to null so the dialog stops holding the views.
     */
    @Override
    @CallSuper
    public void unbind() {
        PurchaseViewConfirmDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContainer = null;
        target.mIvClose = null;
        target.mLabelStartChapter = null;
        target.mTvStartChapter = null;
        target.mLabelEndChapter = null;
        target.mTvEndChapter = null;
        target.mLabelChapterCount = null;
        target.mTvChapterCount = null;
        target.mLabelPriceCount = null;
        target.mTvDiscountTag = null;
        target.mTvOriginPrice = null;
        target.mTvDiscountPrice = null;
        target.mTvBalance = null;
        target.mLabelBalance = null;
        target.mTvBalanceInsufficient = null;
        target.mTvConfirm = null;
    }
}
