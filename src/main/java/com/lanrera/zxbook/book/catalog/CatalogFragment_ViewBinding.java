/*
 * Binds the eight view fields of CatalogFragment from its root view and clears them again on
 * unbind, in Butter Knife's binder form.
 */
package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.widget.fastscorller.VerticalRecyclerViewFastScroller;

public class CatalogFragment_ViewBinding implements Unbinder {
  private CatalogFragment target;

  @UiThread
  public CatalogFragment_ViewBinding(CatalogFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of the wrong type fails at bind time, and
    // the message names the field.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mViewFastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'mViewFastScroller'", VerticalRecyclerViewFastScroller.class);
    target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", StateLayout.class);
    // The divider is kept as a plain View, so no type check is made.
    target.mDownloadDivider = Utils.findRequiredView(source, R.id.download_divider, "field 'mDownloadDivider'");
    target.mTvDownload = Utils.findRequiredViewAsType(source, R.id.tv_download, "field 'mTvDownload'", TextView.class);
    target.mTvChapterCount = Utils.findRequiredViewAsType(source, R.id.tv_chapter_count, "field 'mTvChapterCount'", TextView.class);
    target.mTvSort = Utils.findRequiredViewAsType(source, R.id.tv_sort, "field 'mTvSort'", TextView.class);
    target.mRlSort = Utils.findRequiredViewAsType(source, R.id.rl_sort, "field 'mRlSort'", RelativeLayout.class);
  }

  /**
   * Works only once. It nulls every bound field and the target, and a second call throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    CatalogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mViewFastScroller = null;
    target.mStateLayout = null;
    target.mDownloadDivider = null;
    target.mTvDownload = null;
    target.mTvChapterCount = null;
    target.mTvSort = null;
    target.mRlSort = null;
  }
}
