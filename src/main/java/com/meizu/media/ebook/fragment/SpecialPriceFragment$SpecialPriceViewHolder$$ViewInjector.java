/*
 * Binds the header views shared by every offer row onto a SpecialPriceViewHolder. block, title,
 * subTitle and remainTime are required. seeMore, largeDivider and container are optional and may
 * be null. When seeMore exists it also gets a debounced click listener that calls onSeeMoreClick.
 * Subclass injectors call this inject first and then add their own items list. reset clears only
 * these seven fields.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.media.ebook.R;

public class SpecialPriceFragment$SpecialPriceViewHolder$$ViewInjector<T extends SpecialPriceFragment.SpecialPriceViewHolder> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.block, "field 'block'");
    target.block = finder.castView(view, R.id.block, "field 'block'");
    view = finder.findRequiredView(source, R.id.free_limit_item_title, "field 'title'");
    target.title = finder.castView(view, R.id.free_limit_item_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.free_limit_item_subtitle, "field 'subTitle'");
    target.subTitle = finder.castView(view, R.id.free_limit_item_subtitle, "field 'subTitle'");
    view = finder.findRequiredView(source, R.id.free_limit_item_time, "field 'remainTime'");
    target.remainTime = finder.castView(view, R.id.free_limit_item_time, "field 'remainTime'");
    // The listener is attached only when the optional seeMore view exists. The debouncing wrapper
    // drops rapid repeat clicks before onSeeMoreClick runs.
    view = finder.findOptionalView(source, R.id.free_limit_item_see_more, null);
    target.seeMore = finder.castView(view, R.id.free_limit_item_see_more, "field 'seeMore'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onSeeMoreClick(v);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.large_divider, null);
    target.largeDivider = view;
    view = finder.findOptionalView(source, R.id.free_limit_item_subview_container, null);
    target.container = finder.castView(view, R.id.free_limit_item_subview_container, "field 'container'");
  }

  /**
   * This only clears fields. The click listener stays on the seeMore view itself.
   */
  @Override public void reset(T target) {

    target.block = null;
    target.title = null;
    target.subTitle = null;
    target.remainTime = null;
    target.seeMore = null;
    target.largeDivider = null;
    target.container = null;
  }
}
