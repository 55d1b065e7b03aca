/*
 * ButterKnife binder for RecommendLayout: the constructor looks up each annotated child by id in
 * source and assigns it to the layout's field. A missing view or one of the wrong type makes the
 * lookup throw, with the field name in the message. signLayout is absent because RecommendLayout
 * inflates it from the stub itself.
 */
package com.lanrera.zxbook.book.shelf.recommend;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class RecommendLayout_ViewBinding implements Unbinder {
    private RecommendLayout target;

    @UiThread
    public RecommendLayout_ViewBinding(RecommendLayout target, View source) {
        this.target = target;

        target.mRecommendBannerView = Utils.findRequiredViewAsType(source, R.id.banner_view, "field 'mRecommendBannerView'", RecommendBannerView.class);
        target.mRecommendBook = Utils.findRequiredViewAsType(source, R.id.rl_recommend_book, "field 'mRecommendBook'", RecommendBookView.class);
        target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.fl_ad_container, "field 'mAdContainer'", FrameLayout.class);
        target.mBottomView = Utils.findRequiredView(source, R.id.ll_bottom_view, "field 'mBottomView'");
        target.mViewStubSignLayout = Utils.findRequiredViewAsType(source, R.id.vs_sign_layout_recommend, "field 'mViewStubSignLayout'", ViewStub.class);
        target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
    }

    /**
     * Nulls every bound field. target is cleared first, so a second call throws instead of running
     * twice.
     */
    @Override
    @CallSuper
    public void unbind() {
        RecommendLayout target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecommendBannerView = null;
        target.mRecommendBook = null;
        target.mAdContainer = null;
        target.mBottomView = null;
        target.mViewStubSignLayout = null;
        target.mDivider = null;
    }
}
