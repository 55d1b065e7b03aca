/*
 * Binds the child views of a BookThoughtView to its fields and later releases them. inject looks
 * up each id under source, requires it to exist, casts it to the field's declared type and stores
 * it on the target. reset nulls the same fields. Every listed id must be present in the inflated
 * layout, because a missing one makes findRequiredView throw and stops the fields after it from
 * being set.
 */
package com.meizu.media.ebook.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class BookThoughtView$$ViewInjector<T extends com.meizu.media.ebook.widget.BookThoughtView> implements ButterKnife.Injector<T> {
  /**
   * The quoted strings only name the field for the error raised when an id is missing or when
   * castView finds a view of the wrong type. source is the object whose hierarchy is searched;
   * BookThoughtView passes itself through ButterKnife.inject(this).
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_user_icon, "field 'mUserIcon'");
    target.mUserIcon = finder.castView(view, R.id.iv_user_icon, "field 'mUserIcon'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.user_name, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
    view = finder.findRequiredView(source, R.id.original, "field 'mOriginal'");
    target.mOriginal = finder.castView(view, R.id.original, "field 'mOriginal'");
    view = finder.findRequiredView(source, R.id.praise, "field 'mPraise'");
    target.mPraise = finder.castView(view, R.id.praise, "field 'mPraise'");
    view = finder.findRequiredView(source, R.id.reply, "field 'mReply'");
    // mReply is declared as a plain View, so the found view is stored without a cast; mDivider and
    // mRepliesFrame below are handled the same way.
    target.mReply = view;
    view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
    target.mDate = finder.castView(view, R.id.date, "field 'mDate'");
    view = finder.findRequiredView(source, R.id.delete, "field 'mDelete'");
    target.mDelete = finder.castView(view, R.id.delete, "field 'mDelete'");
    view = finder.findRequiredView(source, R.id.praise_num, "field 'mPraiseCount'");
    target.mPraiseCount = finder.castView(view, R.id.praise_num, "field 'mPraiseCount'");
    view = finder.findRequiredView(source, R.id.reply1, "field 'mReply1'");
    target.mReply1 = finder.castView(view, R.id.reply1, "field 'mReply1'");
    view = finder.findRequiredView(source, R.id.reply2, "field 'mReply2'");
    target.mReply2 = finder.castView(view, R.id.reply2, "field 'mReply2'");
    view = finder.findRequiredView(source, R.id.reply3, "field 'mReply3'");
    target.mReply3 = finder.castView(view, R.id.reply3, "field 'mReply3'");
    view = finder.findRequiredView(source, R.id.view_all, "field 'mViewAll'");
    target.mViewAll = finder.castView(view, R.id.view_all, "field 'mViewAll'");
    view = finder.findRequiredView(source, R.id.is_author, "field 'mIsAuthor'");
    target.mIsAuthor = finder.castView(view, R.id.is_author, "field 'mIsAuthor'");
    view = finder.findRequiredView(source, R.id.chapter_name, "field 'mChapterTitle'");
    target.mChapterTitle = finder.castView(view, R.id.chapter_name, "field 'mChapterTitle'");
    view = finder.findRequiredView(source, R.id.jump_to_origin, "field 'mJumpToOrigin'");
    target.mJumpToOrigin = finder.castView(view, R.id.jump_to_origin, "field 'mJumpToOrigin'");
    view = finder.findRequiredView(source, R.id.original_info, "field 'mOriginalInfo'");
    target.mOriginalInfo = finder.castView(view, R.id.original_info, "field 'mOriginalInfo'");
    view = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mDivider = view;
    view = finder.findRequiredView(source, R.id.private_flag, "field 'mIsPrivate'");
    target.mIsPrivate = finder.castView(view, R.id.private_flag, "field 'mIsPrivate'");
    view = finder.findRequiredView(source, R.id.reply_frame, "field 'mRepliesFrame'");
    target.mRepliesFrame = view;
    // list_stub must still be an uninflated ViewStub here. inject runs from the view's
    // constructor, well before setRepliesWithList inflates the stub.
    view = finder.findRequiredView(source, R.id.list_stub, "field 'mViewStub'");
    target.mViewStub = finder.castView(view, R.id.list_stub, "field 'mViewStub'");
  }

  /**
   * Clears every field that inject set, so the target no longer holds its child views; any use of
   * them before another inject throws NullPointerException.
   */
  @Override public void reset(T target) {
    target.mUserIcon = null;
    target.mUserName = null;
    target.mContent = null;
    target.mOriginal = null;
    target.mPraise = null;
    target.mReply = null;
    target.mDate = null;
    target.mDelete = null;
    target.mPraiseCount = null;
    target.mReply1 = null;
    target.mReply2 = null;
    target.mReply3 = null;
    target.mViewAll = null;
    target.mIsAuthor = null;
    target.mChapterTitle = null;
    target.mJumpToOrigin = null;
    target.mOriginalInfo = null;
    target.mDivider = null;
    target.mIsPrivate = null;
    target.mRepliesFrame = null;
    target.mViewStub = null;
  }
}
