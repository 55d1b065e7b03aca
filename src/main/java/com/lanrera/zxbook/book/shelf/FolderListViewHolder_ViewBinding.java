/*
 * Connects FolderListViewHolder's folder cover grid and its two text views to the views with those
 * ids in the row layout, then detaches them again in unbind. Building the binding fails if any of
 * the three ids is missing or has another type. unbind may run only once: it nulls the target, and
 * a second call throws.
 */
package com.lanrera.zxbook.book.shelf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import android.widget.TextView;

/**
 * ButterKnife binder of FolderListViewHolder: its 3 views and click handlers, written in the style of its siblings.
 */
public class FolderListViewHolder_ViewBinding implements Unbinder {
  /**
   * Set until unbind; null means the bindings are cleared.
   */
  private FolderListViewHolder target;


  @UiThread
  public FolderListViewHolder_ViewBinding(final FolderListViewHolder target, View source) {
    this.target = target;

    View view;
    target.mFolderBookView = Utils.findRequiredViewAsType(source, R.id.folder_book_view, "field 'mFolderBookView'", FolderBookView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvSelected = Utils.findRequiredViewAsType(source, R.id.tv_selected, "field 'tvSelected'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FolderListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFolderBookView = null;
    target.tvName = null;
    target.tvSelected = null;
  }
}
