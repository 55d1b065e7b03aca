/*
 * Binds the user-center header views and click handlers onto a UserCenterFragment. inject looks up
 * each id under the given source, casts it to the type of the matching field and stores it in the
 * target. Five container views get listeners that call the fragment's matching click method. reset
 * clears the eight view fields so the fragment no longer holds those views. inject must run before
 * any of these fields is read.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.widget.ShapedImageView;

public class UserCenterFragment$$ViewInjector<T extends UserCenterFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing, so the
    // layout must contain every id listed here. mContentLayout is kept as a plain View and needs
    // no cast.
    view = finder.findRequiredView(source, R.id.user_center_content_container, "field 'mContentLayout'");
    target.mContentLayout = view;
    // castView converts the found view to the type of the target field, here a ShapedImageView. If
    // the view has another type, it reports the same field description.
    view = finder.findRequiredView(source, R.id.icon, "field 'mUserHeadImage'");
    target.mUserHeadImage = finder.castView(view, R.id.icon, "field 'mUserHeadImage'");
    view = finder.findRequiredView(source, R.id.title, "field 'mUserNameView'");
    target.mUserNameView = finder.castView(view, R.id.title, "field 'mUserNameView'");
    view = finder.findRequiredView(source, R.id.flyme_email, "field 'mFlymeEmailView'");
    target.mFlymeEmailView = finder.castView(view, R.id.flyme_email, "field 'mFlymeEmailView'");
    view = finder.findRequiredView(source, R.id.user_info_purchased_count, "field 'mPurchasedBookCount'");
    target.mPurchasedBookCount = finder.castView(view, R.id.user_info_purchased_count, "field 'mPurchasedBookCount'");
    view = finder.findRequiredView(source, R.id.user_info_like_count, "field 'mFavoriteBookCount'");
    target.mFavoriteBookCount = finder.castView(view, R.id.user_info_like_count, "field 'mFavoriteBookCount'");
    view = finder.findRequiredView(source, R.id.user_info_fav_count, "field 'mCollectedBookCount'");
    target.mCollectedBookCount = finder.castView(view, R.id.user_info_fav_count, "field 'mCollectedBookCount'");
    view = finder.findRequiredView(source, R.id.user_center_not_read, "field 'mUnReadView'");
    target.mUnReadView = finder.castView(view, R.id.user_center_not_read, "field 'mUnReadView'");
    // Each listener is a DebouncingOnClickListener, which ignores a click that arrives while a
    // previous one is still being handled, so a quick double tap opens only one screen.
    view = finder.findRequiredView(source, R.id.user_info_container, "method 'onUserInfoClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onUserInfoClick();
        }
      });
    view = finder.findRequiredView(source, R.id.user_center_message_layout, "method 'onUnReadMessageClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onUnReadMessageClick();
        }
      });
    view = finder.findRequiredView(source, R.id.user_center_bought, "method 'onPurchasedClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPurchasedClick();
        }
      });
    view = finder.findRequiredView(source, R.id.user_center_like, "method 'onFavoriteClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onFavoriteClick();
        }
      });
    view = finder.findRequiredView(source, R.id.user_center_fav, "method 'onCollectedClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCollectedClick();
        }
      });
  }

  /**
   * Only the fields are cleared. The listeners set in inject stay attached to the views
   * themselves.
   */
  @Override public void reset(T target) {
    target.mContentLayout = null;
    target.mUserHeadImage = null;
    target.mUserNameView = null;
    target.mFlymeEmailView = null;
    target.mPurchasedBookCount = null;
    target.mFavoriteBookCount = null;
    target.mCollectedBookCount = null;
    target.mUnReadView = null;
  }
}
