/*
 * Binds the fields every timeline holder shares: publisher icon and name, the head view and the
 * date text. All are optional lookups, so a layout may omit any of them. The subclass injectors
 * call this inject and this reset before their own work.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.media.ebook.R;

public class BaseTimelineFragment$TimelineViewHolder$$ViewInjector<T extends BaseTimelineFragment.TimelineViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.publisher_icon, null);
    target.publisherIcon = finder.castView(view, R.id.publisher_icon, "field 'publisherIcon'");
    view = finder.findOptionalView(source, R.id.publisher_name, null);
    target.publisherName = finder.castView(view, R.id.publisher_name, "field 'publisherName'");
    view = finder.findOptionalView(source, R.id.timeline_head, null);
    target.timelineHead = view;
    // The click handler is attached only when the head exists; clicks go through a debouncing
    // listener to the holder's onTimelineHeadClick.
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.onTimelineHeadClick(clickedView);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.date_text, null);
    target.dateText = finder.castView(view, R.id.date_text, "field 'dateText'");
  }

  @Override public void reset(T target) {
    target.publisherIcon = null;
    target.publisherName = null;
    target.timelineHead = null;
    target.dateText = null;
  }
}
