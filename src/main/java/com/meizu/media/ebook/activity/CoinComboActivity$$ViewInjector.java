/*
 * Binds CoinComboActivity's topView by id and clears it again on reset.
 */
package com.meizu.media.ebook.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class CoinComboActivity$$ViewInjector<T extends CoinComboActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.topView = (View) finder.findRequiredView(source, R.id.top_view, "field 'topView'");
  }

  @Override public void reset(T target) {
    target.topView = null;
  }
}
