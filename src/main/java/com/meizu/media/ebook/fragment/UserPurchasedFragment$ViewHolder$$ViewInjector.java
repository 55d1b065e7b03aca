/*
 * Binds a purchased-book row holder to its layout. inject looks up three required views by
 * resource id and casts each one into the holder's image, title and subtitle fields. reset sets
 * those same three fields back to null.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

/**
 * ButterKnife injector for com.meizu.media.ebook.fragment.UserPurchasedFragment$ViewHolder
 */
public class UserPurchasedFragment$ViewHolder$$ViewInjector<T extends UserPurchasedFragment.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes the field's description, so a missing view is reported by name.
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    // The title field takes the view with id name, and the subtitle field takes the view with id
    // author.
    view = finder.findRequiredView(source, R.id.name, "field 'title'");
    target.title = finder.castView(view, R.id.name, "field 'title'");
    view = finder.findRequiredView(source, R.id.author, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.author, "field 'subtitle'");
  }

  @Override public void reset(T target) {
    target.image = null;
    target.title = null;
    target.subtitle = null;
  }
}
