/*
 * Binds each injected view field of a CommentTemplate to the view found under its layout id, and
 * clears those fields again. inject walks every id in turn: findRequiredView fails with an
 * exception naming the field when the id is absent from the source, and castView turns the found
 * View into the field's declared type. The two reply rows are collected into one list, in a fixed
 * order. reset nulls every field that inject set, including the list, so the holder stops
 * referencing the layout.
 */
package com.meizu.media.ebook.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.common.widget.MzRatingBar;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.widget.ShapedImageView;

/**
 * Field and method binding for {@link CommentTemplate}.
 */
public class CommentTemplate$$ViewInjector<T extends com.meizu.media.ebook.common.CommentTemplate> implements ButterKnife.Injector<T> {
  /**
   * Called from ButterKnife.inject with the holder and its root view as source. After it returns,
   * every annotated field of the target is non-null, because each lookup is required and none is
   * optional.
   */
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    // The string argument only labels the field in the failure message. The id passed to castView
    // matches the one used for the lookup, so a cast error names the same view.
    target.mUserIcon = (ShapedImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_user_icon, "field 'mUserIcon'"), R.id.iv_user_icon, "field 'mUserIcon'");
    target.mUserName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.user_name, "field 'mUserName'"), R.id.user_name, "field 'mUserName'");
    target.mRatingBar = (MzRatingBar) finder.castView((View) finder.findRequiredView(source, R.id.rating_bar, "field 'mRatingBar'"), R.id.rating_bar, "field 'mRatingBar'");
    target.mUpdateTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.update_time, "field 'mUpdateTime'"), R.id.update_time, "field 'mUpdateTime'");
    target.mCommentContent = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.comment_content, "field 'mCommentContent'"), R.id.comment_content, "field 'mCommentContent'");
    target.mDeleteText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.delete_text, "field 'mDeleteText'"), R.id.delete_text, "field 'mDeleteText'");
    target.mDeleteLayout = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.delete_layout, "field 'mDeleteLayout'"), R.id.delete_layout, "field 'mDeleteLayout'");
    target.mPraiseView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.agree_view, "field 'mPraiseView'"), R.id.agree_view, "field 'mPraiseView'");
    target.mAgreeNum = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.praise_num, "field 'mAgreeNum'"), R.id.praise_num, "field 'mAgreeNum'");
    target.mCommentType = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.comment_type, "field 'mCommentType'"), R.id.comment_type, "field 'mCommentType'");
    target.mCommentTypeLayout = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.comment_type_layout, "field 'mCommentTypeLayout'"), R.id.comment_type_layout, "field 'mCommentTypeLayout'");
    target.mUserReplyLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.user_reply_layout, "field 'mUserReplyLayout'"), R.id.user_reply_layout, "field 'mUserReplyLayout'");
    target.mItemDivision = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.item_division, "field 'mItemDivision'"), R.id.item_division, "field 'mItemDivision'");
    target.mBookInfo = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.book_info, "field 'mBookInfo'"), R.id.book_info, "field 'mBookInfo'");
    target.mBookImage = (ShapedImageView) finder.castView((View) finder.findRequiredView(source, R.id.book_image, "field 'mBookImage'"), R.id.book_image, "field 'mBookImage'");
    target.mBookName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.book_name, "field 'mBookName'"), R.id.book_name, "field 'mBookName'");
    target.mBookAuthor = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.book_author, "field 'mBookAuthor'"), R.id.book_author, "field 'mBookAuthor'");
    target.mReplyHeaderLayout = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.reply_header_layout, "field 'mReplyHeaderLayout'"), R.id.reply_header_layout, "field 'mReplyHeaderLayout'");
    target.mReplyNum = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.reply_num, "field 'mReplyNum'"), R.id.reply_num, "field 'mReplyNum'");
    target.mShowAllReplies = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.show_all_replies, "field 'mShowAllReplies'"), R.id.show_all_replies, "field 'mShowAllReplies'");
    // The list order is reply_one then reply_two. CommentTemplate.bindContent fills replies by
    // index and only when this list holds exactly two entries, so adding, removing or reordering
    // ids here changes which reply lands in which row.
    target.replyViews = ButterKnife.Finder.listOf(
        finder.<View>findRequiredView(source, R.id.reply_one, "field 'mReplyItems'"),
        finder.<View>findRequiredView(source, R.id.reply_two, "field 'mReplyItems'"));
  }

  /**
   * Undoes inject field by field. Any field added to inject needs a matching null here, or the
   * holder keeps a reference to a view from a released layout.
   */
  @Override public void reset(T target) {
    target.mUserIcon = null;
    target.mUserName = null;
    target.mRatingBar = null;
    target.mUpdateTime = null;
    target.mCommentContent = null;
    target.mDeleteText = null;
    target.mDeleteLayout = null;
    target.mPraiseView = null;
    target.mAgreeNum = null;
    target.mCommentType = null;
    target.mCommentTypeLayout = null;
    target.mUserReplyLayout = null;
    target.mItemDivision = null;
    target.mBookInfo = null;
    target.mBookImage = null;
    target.mBookName = null;
    target.mBookAuthor = null;
    target.mReplyHeaderLayout = null;
    target.mReplyNum = null;
    target.mShowAllReplies = null;
    target.replyViews = null;
  }
}
