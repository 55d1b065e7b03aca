/*
 * Binds the five child views of one user-center list row into a ViewHolder. The fragment's
 * ViewHolder constructor runs this for each row view it wraps, and reset clears the same five
 * fields.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class UserCenterFragment$ViewHolder$$ViewInjector<T extends UserCenterFragment.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // icon and title reuse the ids from the header layout, but the lookup is limited to the row
    // view passed as source, so each row gets its own children.
    view = finder.findRequiredView(source, R.id.icon, "field 'cover'");
    target.cover = finder.castView(view, R.id.icon, "field 'cover'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.user_center_tip, "field 'tip'");
    target.tip = finder.castView(view, R.id.user_center_tip, "field 'tip'");
    view = finder.findRequiredView(source, R.id.sub_title, "field 'subTitle'");
    target.subTitle = finder.castView(view, R.id.sub_title, "field 'subTitle'");
    view = finder.findRequiredView(source, R.id.arrow, "field 'arrow'");
    target.arrow = finder.castView(view, R.id.arrow, "field 'arrow'");
  }

  @Override public void reset(T target) {
    target.cover = null;
    target.title = null;
    target.tip = null;
    target.subTitle = null;
    target.arrow = null;
  }
}
