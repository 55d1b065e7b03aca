/*
 * Binds the four views of a favorite-list row to the fields of UserFavoriteFragment.ViewHolder.
 * inject looks up each id in the source as a required view, casts it to the field's type and
 * assigns it, and reset clears the same fields.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class UserFavoriteFragment$ViewHolder$$ViewInjector<T extends UserFavoriteFragment.ViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
      target.mBookImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.image, "field 'mBookImage'"), R.id.image, "field 'mBookImage'");
      target.mBookName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.name, "field 'mBookName'"), R.id.name, "field 'mBookName'");
      target.mAuthorName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.author, "field 'mAuthorName'"), R.id.author, "field 'mAuthorName'");
      target.mCheckLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.check_layout, "field 'mCheckLayout'"), R.id.check_layout, "field 'mCheckLayout'");
    }

    /**
     * reset must clear exactly the fields that inject sets, so a new injected field needs a line
     * in both methods.
     */
    @Override public void reset(T target) {
      target.mBookImage = null;
      target.mBookName = null;
      target.mAuthorName = null;
      target.mCheckLayout = null;
    }
  }
