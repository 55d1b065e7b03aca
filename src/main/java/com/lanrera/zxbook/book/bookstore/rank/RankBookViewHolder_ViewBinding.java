/*
 * Connects a RankBookViewHolder to its row layout: the constructor looks up each annotated field's
 * view by id in the given source view and assigns it, and unbind later drops those references.
 * ButterKnife.bind in the holder's constructor creates this object for the holder.
 */
package com.lanrera.zxbook.book.bookstore.rank;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class RankBookViewHolder_ViewBinding implements Unbinder {
  private RankBookViewHolder target;

  @UiThread
  public RankBookViewHolder_ViewBinding(RankBookViewHolder target, View source) {
    this.target = target;

    // A view that is missing or has another type makes the lookup fail at once, with the field
    // named in the message.
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.tvBookName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvBookName'", TextView.class);
    target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.ivRank = Utils.findRequiredViewAsType(source, R.id.iv_rank, "field 'ivRank'", ImageView.class);
    target.mTvTag = Utils.findRequiredViewAsType(source, R.id.tv_tag, "field 'mTvTag'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RankBookViewHolder target = this.target;
    // Unbinding works once: target is cleared before the fields, so a second call finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCover = null;
    target.tvBookName = null;
    target.tvAuthor = null;
    target.tvDesc = null;
    target.ivRank = null;
    target.mTvTag = null;
  }
}
