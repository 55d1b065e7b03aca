/*
 * Connects BookDetailActivity's fields to the views under a source view and routes clicks to its
 * onViewClicked. The constructor first looks up each required view by id and assigns it to the
 * target. It then wires fourteen click listeners and keeps each clicked view in a field of its
 * own. unbind clears the target's fields and detaches those listeners, and it may run only once.
 * Until unbind, each listener keeps the target reachable through its closure.
 */
package com.lanrera.zxbook.book.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.view.BlurringView;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.TimeView;
import com.lanrera.zxbook.widget.FoldableTextView;

/**
 * ButterKnife binder of BookDetailActivity: its 46 views and click handlers, written in the style of its siblings.
 */
public class BookDetailActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind. That null is also what makes a second unbind throw.
   */
  private BookDetailActivity target;

  /**
   * These views got a click listener and are kept only so unbind can detach it. A view bound both
   * to a field and to a click, such as ll_add_shelf, ll_download or rl_top_bar, is looked up
   * twice.
   */
  private View view_ll_add_shelf;
  private View view_iv_recommend_more;
  private View view_iv_author_more;
  private View view_tv_read;
  private View view_ll_download;
  private View view_tv_recommend_more;
  private View view_tv_author_more;
  private View view_iv_back_white;
  private View view_iv_back_black;
  private View view_rl_top_bar;
  private View view_tv_catalog_info;
  private View view_iv_share_white;
  private View view_iv_share_black;
  private View view_ll_catalog;

  /**
   * Every lookup is required. ButterKnife's Utils throws if an id is missing from source or, for
   * the AsType calls, if the view is not of the given class. A layout change that drops or retypes
   * one of these ids therefore fails here, at bind time.
   */
  @UiThread
  public BookDetailActivity_ViewBinding(final BookDetailActivity target, View source) {
    // Kept so that unbind can reach the same activity whose fields are set below.
    this.target = target;

    View view;
    // The quoted field name appears only in the error message of a failed lookup. flBlurView and
    // tvDiscountType lack the m prefix of most fields, and the quoted names match them as spelled.
    target.flBlurView = Utils.findRequiredViewAsType(source, R.id.fl_blur_view, "field 'flBlurView'", FrameLayout.class);
    target.mBlurringView = Utils.findRequiredViewAsType(source, R.id.blurring_view, "field 'mBlurringView'", BlurringView.class);
    target.mTryReadView = Utils.findRequiredViewAsType(source, R.id.try_read_view, "field 'mTryReadView'", BookDetailTryReadView.class);
    // mLlDownload, mCatalogBg, mRankingDivider, mCategoryDivider and mDownloadContainer use the
    // untyped lookup. No class check is made, so each of these target fields must accept a plain
    // View.
    target.mLlDownload = Utils.findRequiredView(source, R.id.ll_download, "field 'mLlDownload'");
    target.mIvDownload = Utils.findRequiredViewAsType(source, R.id.iv_download, "field 'mIvDownload'", ImageView.class);
    target.mTvDownload = Utils.findRequiredViewAsType(source, R.id.tv_download, "field 'mTvDownload'", TextView.class);
    target.mTvDownloadTip = Utils.findRequiredViewAsType(source, R.id.tv_download_tip, "field 'mTvDownloadTip'", TextView.class);
    target.mLlCopyRight = Utils.findRequiredViewAsType(source, R.id.ll_copy_right, "field 'mLlCopyRight'", LinearLayout.class);
    target.mTvCopyRight = Utils.findRequiredViewAsType(source, R.id.tv_copy_right, "field 'mTvCopyRight'", TextView.class);
    // The cast is checked against FoldableTextView, so the layout must use that class or a
    // subclass for ft_summary. The same holds for BookView, BlurringView, StateLayout and TimeView
    // below.
    target.mFtSummary = Utils.findRequiredViewAsType(source, R.id.ft_summary, "field 'mFtSummary'", FoldableTextView.class);
    target.mTvOriginPrice = Utils.findRequiredViewAsType(source, R.id.tv_origin_price, "field 'mTvOriginPrice'", TextView.class);
    target.tvDiscountType = Utils.findRequiredViewAsType(source, R.id.tv_discount_type, "field 'tvDiscountType'", TextView.class);
    target.mTvDiscountPrice = Utils.findRequiredViewAsType(source, R.id.tv_discount_price, "field 'mTvDiscountPrice'", TextView.class);
    target.mCatalogBg = Utils.findRequiredView(source, R.id.catalog_bg, "field 'mCatalogBg'");
    target.mIvShareBlack = Utils.findRequiredViewAsType(source, R.id.iv_share_black, "field 'mIvShareBlack'", ImageView.class);
    target.mIvShareWhite = Utils.findRequiredViewAsType(source, R.id.iv_share_white, "field 'mIvShareWhite'", ImageView.class);
    target.mImgBookHeader = Utils.findRequiredViewAsType(source, R.id.img_book_header, "field 'mImgBookHeader'", ImageView.class);
    target.mBookCover = Utils.findRequiredViewAsType(source, R.id.book_cover, "field 'mBookCover'", BookView.class);
    target.mIvAddShelf = Utils.findRequiredViewAsType(source, R.id.iv_add_shelf, "field 'mIvAddShelf'", ImageView.class);
    target.mTvAddShelf = Utils.findRequiredViewAsType(source, R.id.tv_add_shelf, "field 'mTvAddShelf'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
    target.mLlMark = Utils.findRequiredViewAsType(source, R.id.ll_mark, "field 'mLlMark'", LinearLayout.class);
    target.mTvAuthorMark = Utils.findRequiredViewAsType(source, R.id.tv_author_mark, "field 'mTvAuthorMark'", TextView.class);
    target.mTvRanking = Utils.findRequiredViewAsType(source, R.id.tv_ranking, "field 'mTvRanking'", TextView.class);
    target.mRankingDivider = Utils.findRequiredView(source, R.id.ranking_divider, "field 'mRankingDivider'");
    target.mTvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'mTvCategory'", TextView.class);
    target.mCategoryDivider = Utils.findRequiredView(source, R.id.category_divider, "field 'mCategoryDivider'");
    target.mTvWord = Utils.findRequiredViewAsType(source, R.id.tv_word, "field 'mTvWord'", TextView.class);
    target.mTvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'mTvAuthor'", TextView.class);
    target.mFlCustomDesc = Utils.findRequiredViewAsType(source, R.id.fl_custom_desc, "field 'mFlCustomDesc'", FrameLayout.class);
    target.mTvCustomDesc = Utils.findRequiredViewAsType(source, R.id.tv_custom_desc, "field 'mTvCustomDesc'", TextView.class);
    target.mTvCatalogInfo = Utils.findRequiredViewAsType(source, R.id.tv_catalog_info, "field 'mTvCatalogInfo'", TextView.class);
    target.mTvCatalogCount = Utils.findRequiredViewAsType(source, R.id.tv_catalog_count, "field 'mTvCatalogCount'", TextView.class);
    target.mFlAuthorWorks = Utils.findRequiredViewAsType(source, R.id.fl_author_works, "field 'mFlAuthorWorks'", FrameLayout.class);
    target.mAuthorList = Utils.findRequiredViewAsType(source, R.id.recycler_author, "field 'mAuthorList'", RecyclerView.class);
    target.mFlRecommendWorks = Utils.findRequiredViewAsType(source, R.id.fl_recommend_works, "field 'mFlRecommendWorks'", FrameLayout.class);
    target.mRecommendList = Utils.findRequiredViewAsType(source, R.id.recycler_recommend, "field 'mRecommendList'", RecyclerView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", NestedScrollView.class);
    target.mRlTopBar = Utils.findRequiredViewAsType(source, R.id.rl_top_bar, "field 'mRlTopBar'", RelativeLayout.class);
    target.mDownloadContainer = Utils.findRequiredView(source, R.id.download_container, "field 'mDownloadContainer'");
    target.mLlAddShelf = Utils.findRequiredViewAsType(source, R.id.ll_add_shelf, "field 'mLlAddShelf'", LinearLayout.class);
    target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", StateLayout.class);
    // The stub objects themselves are stored. Once a ViewStub is inflated it leaves the hierarchy,
    // and these fields still hold the stub, not the inflated view.
    target.mVsFreeReadAnim = Utils.findRequiredViewAsType(source, R.id.vs_free_read_anim, "field 'mVsFreeReadAnim'", ViewStub.class);
    target.mVsFreeBookAnim = Utils.findRequiredViewAsType(source, R.id.vs_free_book_anim, "field 'mVsFreeBookAnim'", ViewStub.class);
    target.mBtnFreeReadTime = Utils.findRequiredViewAsType(source, R.id.btn_free_read_time, "field 'mBtnFreeReadTime'", TimeView.class);
    // Each handler is a DebouncingOnClickListener. It ignores further clicks until the main thread
    // has run the re-enable it posts, and that flag is shared by all debouncing listeners. Two
    // quick taps on any of these views thus reach onViewClicked once.
    view = Utils.findRequiredView(source, R.id.ll_add_shelf, "method 'onViewClicked'");
    view_ll_add_shelf = view;
    // All fourteen handlers forward the clicked view to the same onViewClicked, which must tell
    // them apart by the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The more action of each list is wired on both its icon and its text. Both send a click with
    // different views.
    view = Utils.findRequiredView(source, R.id.iv_recommend_more, "method 'onViewClicked'");
    view_iv_recommend_more = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_author_more, "method 'onViewClicked'");
    view_iv_author_more = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Eight click targets have no field on the target: tv_read, ll_catalog, the four more views
    // and the two back icons. The activity sees them only as the view passed to onViewClicked.
    view = Utils.findRequiredView(source, R.id.tv_read, "method 'onViewClicked'");
    view_tv_read = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_download, "method 'onViewClicked'");
    view_ll_download = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_recommend_more, "method 'onViewClicked'");
    view_tv_recommend_more = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_author_more, "method 'onViewClicked'");
    view_tv_author_more = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Back and share each come as a white and a black view. All four are wired, so whichever one
    // is showing responds.
    view = Utils.findRequiredView(source, R.id.iv_back_white, "method 'onViewClicked'");
    view_iv_back_white = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back_black, "method 'onViewClicked'");
    view_iv_back_black = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // A tap on the top bar itself reaches onViewClicked with rl_top_bar's view, as an event of its
    // own.
    view = Utils.findRequiredView(source, R.id.rl_top_bar, "method 'onViewClicked'");
    view_rl_top_bar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_catalog_info, "method 'onViewClicked'");
    view_tv_catalog_info = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share_white, "method 'onViewClicked'");
    view_iv_share_white = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share_black, "method 'onViewClicked'");
    view_iv_share_black = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_catalog, "method 'onViewClicked'");
    view_ll_catalog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BookDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields drops the target's references to the layout's views. Any later use of
    // them in the activity finds null.
    target.flBlurView = null;
    target.mBlurringView = null;
    target.mTryReadView = null;
    target.mLlDownload = null;
    target.mIvDownload = null;
    target.mTvDownload = null;
    target.mTvDownloadTip = null;
    target.mLlCopyRight = null;
    target.mTvCopyRight = null;
    target.mFtSummary = null;
    target.mTvOriginPrice = null;
    target.tvDiscountType = null;
    target.mTvDiscountPrice = null;
    target.mCatalogBg = null;
    target.mIvShareBlack = null;
    target.mIvShareWhite = null;
    target.mImgBookHeader = null;
    target.mBookCover = null;
    target.mIvAddShelf = null;
    target.mTvAddShelf = null;
    target.mTvTitle = null;
    target.mTvName = null;
    target.mLlMark = null;
    target.mTvAuthorMark = null;
    target.mTvRanking = null;
    target.mRankingDivider = null;
    target.mTvCategory = null;
    target.mCategoryDivider = null;
    target.mTvWord = null;
    target.mTvAuthor = null;
    target.mFlCustomDesc = null;
    target.mTvCustomDesc = null;
    target.mTvCatalogInfo = null;
    target.mTvCatalogCount = null;
    target.mFlAuthorWorks = null;
    target.mAuthorList = null;
    target.mFlRecommendWorks = null;
    target.mRecommendList = null;
    target.mScrollView = null;
    target.mRlTopBar = null;
    target.mDownloadContainer = null;
    target.mLlAddShelf = null;
    target.mStateLayout = null;
    target.mVsFreeReadAnim = null;
    target.mVsFreeBookAnim = null;
    target.mBtnFreeReadTime = null;

    // Detaching each listener drops its closure over the target. These fields are non-null here,
    // because the constructor either set all fourteen or threw.
    view_ll_add_shelf.setOnClickListener(null);
    view_ll_add_shelf = null;

    view_iv_recommend_more.setOnClickListener(null);
    view_iv_recommend_more = null;

    view_iv_author_more.setOnClickListener(null);
    view_iv_author_more = null;

    view_tv_read.setOnClickListener(null);
    view_tv_read = null;

    view_ll_download.setOnClickListener(null);
    view_ll_download = null;

    view_tv_recommend_more.setOnClickListener(null);
    view_tv_recommend_more = null;

    view_tv_author_more.setOnClickListener(null);
    view_tv_author_more = null;

    view_iv_back_white.setOnClickListener(null);
    view_iv_back_white = null;

    view_iv_back_black.setOnClickListener(null);
    view_iv_back_black = null;

    view_rl_top_bar.setOnClickListener(null);
    view_rl_top_bar = null;

    view_tv_catalog_info.setOnClickListener(null);
    view_tv_catalog_info = null;

    view_iv_share_white.setOnClickListener(null);
    view_iv_share_white = null;

    view_iv_share_black.setOnClickListener(null);
    view_iv_share_black = null;

    // This is the last of the fourteen. Each click binding has a field, a listener set in the
    // constructor and a clearing pair here, and adding one needs all three.
    view_ll_catalog.setOnClickListener(null);
    view_ll_catalog = null;
  }
}
