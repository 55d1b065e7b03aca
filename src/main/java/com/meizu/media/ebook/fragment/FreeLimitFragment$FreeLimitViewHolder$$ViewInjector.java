/*
 * Fills the fields shared by every free-limit row holder and wires the see-more click. The list,
 * grid, banner and wanted row injectors extend it and call it first. Every view here is optional,
 * so a row layout may omit any of them and the field stays null.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.media.ebook.R;

public class FreeLimitFragment$FreeLimitViewHolder$$ViewInjector<T extends FreeLimitFragment.FreeLimitViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {

    target.title = finder.castView((View) finder.findOptionalView(source, R.id.free_limit_item_title, null), R.id.free_limit_item_title, "field 'title'");
    target.subTitle = finder.castView((View) finder.findOptionalView(source, R.id.free_limit_item_subtitle, null), R.id.free_limit_item_subtitle, "field 'subTitle'");
    target.block = (View) finder.findOptionalView(source, R.id.block, null);
    target.remainTime = finder.castView((View) finder.findOptionalView(source, R.id.free_limit_item_time, null), R.id.free_limit_item_time, "field 'remainTime'");
    View view;
    view = (View) finder.findOptionalView(source, R.id.free_limit_item_see_more, null);
    target.seeMore = finder.castView(view, R.id.free_limit_item_see_more, "field 'seeMore'");
    // The listener is attached only when the see-more view exists. DebouncingOnClickListener
    // filters out near-simultaneous repeat clicks and forwards the rest to onSeeMoreClick on the
    // final target.
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.onSeeMoreClick(clickedView);
        }
      });
    }
    target.largeDivider = (View) finder.findOptionalView(source, R.id.large_divider, null);
    target.container = finder.castView((View) finder.findOptionalView(source, R.id.free_limit_item_subview_container, null), R.id.free_limit_item_subview_container, "field 'container'");
  }

  /**
   * Reset nulls the fields but leaves the click listener attached to the old view.
   */
  @Override public void reset(T target) {

    target.title = null;
    target.subTitle = null;
    target.block = null;
    target.remainTime = null;
    target.seeMore = null;
    target.largeDivider = null;
    target.container = null;
  }
}
