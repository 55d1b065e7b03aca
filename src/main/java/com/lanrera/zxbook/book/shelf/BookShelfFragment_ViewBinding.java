/*
 * Binds BookShelfFragment to its layout. The constructor finds each required view in source by id
 * and stores it in the fragment's fields. It also gives eight views debouncing click listeners
 * that all call the fragment's onViewClicked, which tells them apart by the view passed in.
 * unbind() reverses this by nulling the fields and removing the listeners, and it can succeed only
 * once per binder.
 */
package com.lanrera.zxbook.book.shelf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lanrera.zxbook.book.shelf.recommend.RecommendLayout;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.widget.refreshlayout.RefreshLayout;

/**
 * ButterKnife binder of BookShelfFragment: its 21 views and click handlers, written in the style of its siblings.
 */
public class BookShelfFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind(); null afterwards marks the bindings as cleared.
   */
  private BookShelfFragment target;

  /**
   * Each view that got a click listener is kept here, so unbind() can remove that listener without
   * looking the view up again.
   */
  private View view_iv_more;
  private View view_iv_more_white;
  private View view_search_input;
  private View view_iv_search;
  private View view_iv_search_white;
  private View view_iv_user;
  private View view_tv_pick_book;
  private View view_iv_ad;

  @UiThread
  public BookShelfFragment_ViewBinding(final BookShelfFragment target, View source) {
    this.target = target;

    View view;
    target.mCoordinatorLayoutRoot = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'mCoordinatorLayoutRoot'", CoordinatorLayout.class);
    target.mIvAd = Utils.findRequiredViewAsType(source, R.id.iv_ad, "field 'mIvAd'", ImageView.class);
    target.mFlRecommend = Utils.findRequiredViewAsType(source, R.id.fl_recommend, "field 'mFlRecommend'", ViewGroup.class);
    target.mRecommendLayout = Utils.findRequiredViewAsType(source, R.id.recommend_layout, "field 'mRecommendLayout'", RecommendLayout.class);
    // The top bar, masks, background and red point are stored as plain View, with no type check
    // beyond the lookup.
    target.mLlTopBar = Utils.findRequiredView(source, R.id.top_bar, "field 'mLlTopBar'");
    target.mTopbarViewMask = Utils.findRequiredView(source, R.id.view_mask, "field 'mTopbarViewMask'");
    target.mStatusBarMask = Utils.findRequiredView(source, R.id.status_bar_mask, "field 'mStatusBarMask'");
    target.mTopbarBackground = Utils.findRequiredView(source, R.id.top_bar_bg, "field 'mTopbarBackground'");
    target.mTopbarSearchInput = Utils.findRequiredViewAsType(source, R.id.search_input, "field 'mTopbarSearchInput'", TextView.class);
    target.mTopbarIvSearch = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'mTopbarIvSearch'", ImageView.class);
    target.mTopbarIvSearchWhite = Utils.findRequiredViewAsType(source, R.id.iv_search_white, "field 'mTopbarIvSearchWhite'", ImageView.class);
    target.mTopbarIvMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'mTopbarIvMore'", ImageView.class);
    target.mTopbarIvMoreWhite = Utils.findRequiredViewAsType(source, R.id.iv_more_white, "field 'mTopbarIvMoreWhite'", ImageView.class);
    target.mTopbarIvUser = Utils.findRequiredViewAsType(source, R.id.iv_user, "field 'mTopbarIvUser'", ImageView.class);
    target.mFlUser = Utils.findRequiredViewAsType(source, R.id.fl_user, "field 'mFlUser'", ViewGroup.class);
    target.mLlEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'mLlEmpty'", LinearLayout.class);
    target.mListview = Utils.findRequiredViewAsType(source, R.id.list, "field 'mListview'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", RefreshLayout.class);
    target.mTopBarRedPoint = Utils.findRequiredView(source, R.id.red_point, "field 'mTopBarRedPoint'");
    target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", StateLayout.class);
    target.mViewStubSignLayout = Utils.findRequiredViewAsType(source, R.id.vs_sign_layout, "field 'mViewStubSignLayout'", ViewStub.class);
    // DebouncingOnClickListener shares one enabled flag across all its instances. After one click
    // it ignores further clicks until that flag is reset on the main thread, so a quick double tap
    // calls onViewClicked once.
    view = Utils.findRequiredView(source, R.id.iv_more, "method 'onViewClicked'");
    view_iv_more = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_more_white, "method 'onViewClicked'");
    view_iv_more_white = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The search input, though a TextView, is only tapped here, like the search icons beside it.
    view = Utils.findRequiredView(source, R.id.search_input, "method 'onViewClicked'");
    view_search_input = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_search, "method 'onViewClicked'");
    view_iv_search = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_search_white, "method 'onViewClicked'");
    view_iv_search_white = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_user, "method 'onViewClicked'");
    view_iv_user = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Looked up only to get a click listener; the fragment keeps no field for this view.
    view = Utils.findRequiredView(source, R.id.tv_pick_book, "method 'onViewClicked'");
    view_tv_pick_book = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // iv_ad was already bound as mIvAd above; it is looked up again here to attach the click
    // listener.
    view = Utils.findRequiredView(source, R.id.iv_ad, "method 'onViewClicked'");
    view_iv_ad = view;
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
    BookShelfFragment target = this.target;
    // A second call fails loudly instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes any later unbind() fail the check above.
    this.target = null;

    // Nulling the fields lets the fragment outlive its views without still holding the old view
    // tree.
    target.mCoordinatorLayoutRoot = null;
    target.mIvAd = null;
    target.mFlRecommend = null;
    target.mRecommendLayout = null;
    target.mLlTopBar = null;
    target.mTopbarViewMask = null;
    target.mStatusBarMask = null;
    target.mTopbarBackground = null;
    target.mTopbarSearchInput = null;
    target.mTopbarIvSearch = null;
    target.mTopbarIvSearchWhite = null;
    target.mTopbarIvMore = null;
    target.mTopbarIvMoreWhite = null;
    target.mTopbarIvUser = null;
    target.mFlUser = null;
    target.mLlEmpty = null;
    target.mListview = null;
    target.mRefreshLayout = null;
    target.mTopBarRedPoint = null;
    target.mStateLayout = null;
    target.mViewStubSignLayout = null;

    // Removing each listener drops the anonymous listener's reference to the fragment, so the old
    // views no longer reach it; the saved view is then released too.
    view_iv_more.setOnClickListener(null);
    view_iv_more = null;

    view_iv_more_white.setOnClickListener(null);
    view_iv_more_white = null;

    view_search_input.setOnClickListener(null);
    view_search_input = null;

    view_iv_search.setOnClickListener(null);
    view_iv_search = null;

    view_iv_search_white.setOnClickListener(null);
    view_iv_search_white = null;

    view_iv_user.setOnClickListener(null);
    view_iv_user = null;

    view_tv_pick_book.setOnClickListener(null);
    view_tv_pick_book = null;

    view_iv_ad.setOnClickListener(null);
    view_iv_ad = null;
  }
}
