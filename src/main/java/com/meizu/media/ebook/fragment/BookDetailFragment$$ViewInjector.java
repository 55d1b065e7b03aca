/*
 * Binds BookDetailFragment's view fields to views found by id in a source, and wires debounced
 * click listeners that call the fragment's handler methods. inject must run after the fragment's
 * views exist. reset clears every field it set once those views go away. Each lookup is required,
 * so a missing id or wrong view type throws, with the message naming the field or method it was
 * for.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.media.common.widget.FoldableTextView;
import com.meizu.common.widget.LabelTextView;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.widget.EBTagView;
import com.meizu.media.ebook.widget.EBookScrollView;
import com.meizu.media.ebook.widget.ShapedImageView;

public class BookDetailFragment$$ViewInjector<T extends BookDetailFragment> implements ButterKnife.Injector<T> {
  /**
   * The finder resolves ids within source, which may be a view or an activity. findRequiredView
   * throws if the id is absent. castView casts to the target field's type and throws if the view
   * has another type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // Fields typed as plain View are assigned directly, without castView.
    target.mContentLayout = finder.findRequiredView(source, R.id.content_layout, "field 'mContentLayout'");
    // Reused for each lookup; only the value last assigned matters when a listener is attached
    // right after it.
    View view;
    // The empty view is both a field and a click target, so one lookup serves both and the
    // description names both.
    view = finder.findRequiredView(source, android.R.id.empty, "field 'mEmptyView' and method 'onEmptyViewClick'");
    target.mEmptyView = view;
    // ButterKnife's debouncing listener filters out rapid repeated clicks before doClick forwards
    // them to the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onEmptyViewClick();
      }
    });
    target.mProgressView = finder.findRequiredView(source, R.id.progress_container, "field 'mProgressView'");
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scroll_view, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage' and method 'onImageClick'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    // The listener goes on the same view object that was just cast and stored in mImage.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onImageClick();
      }
    });
    view = finder.findRequiredView(source, R.id.author, "field 'mAuthor'");
    target.mAuthor = finder.castView(view, R.id.author, "field 'mAuthor'");
    view = finder.findRequiredView(source, R.id.word_count, "field 'mWordCount'");
    target.mWordCount = finder.castView(view, R.id.word_count, "field 'mWordCount'");
    view = finder.findRequiredView(source, R.id.price, "field 'mPrice'");
    target.mPrice = finder.castView(view, R.id.price, "field 'mPrice'");
    view = finder.findRequiredView(source, R.id.old_price, "field 'mOldPrice'");
    target.mOldPrice = finder.castView(view, R.id.old_price, "field 'mOldPrice'");
    view = finder.findRequiredView(source, R.id.price2, "field 'mPrice2'");
    target.mPrice2 = finder.castView(view, R.id.price2, "field 'mPrice2'");
    view = finder.findRequiredView(source, R.id.tag_view, "field 'mTagView'");
    target.mTagView = finder.castView(view, R.id.tag_view, "field 'mTagView'");
    // Another plain View field, so there is no cast step.
    target.mPriceLayout = finder.findRequiredView(source, R.id.price_layout, "field 'mPriceLayout'");
    view = finder.findRequiredView(source, R.id.summary, "field 'mSummary'");
    target.mSummary = finder.castView(view, R.id.summary, "field 'mSummary'");
    // The three fullcut views are bound separately, and each gets its own type check.
    view = finder.findRequiredView(source, R.id.book_detail_fullcut_layout, "field 'mFullcutLayout'");
    target.mFullcutLayout = finder.castView(view, R.id.book_detail_fullcut_layout, "field 'mFullcutLayout'");
    view = finder.findRequiredView(source, R.id.book_detail_fullcut_text, "field 'mFullcutText'");
    target.mFullcutText = finder.castView(view, R.id.book_detail_fullcut_text, "field 'mFullcutText'");
    view = finder.findRequiredView(source, R.id.book_detail_fullcut_label, "field 'mFullcutLabel'");
    target.mFullcutLabel = finder.castView(view, R.id.book_detail_fullcut_label, "field 'mFullcutLabel'");
    view = finder.findRequiredView(source, R.id.related_recommendation_text, "field 'mRelatedRecommendationText'");
    target.mRelatedRecommendationText = finder.castView(view, R.id.related_recommendation_text, "field 'mRelatedRecommendationText'");
    view = finder.findRequiredView(source, R.id.related_recommendation_layout, "field 'mRelatedRecommendationLayout'");
    target.mRelatedRecommendationLayout = finder.castView(view, R.id.related_recommendation_layout, "field 'mRelatedRecommendationLayout'");
    view = finder.findRequiredView(source, R.id.serialize_info, "field 'mSerializeInfo'");
    target.mSerializeInfo = finder.castView(view, R.id.serialize_info, "field 'mSerializeInfo'");
    view = finder.findRequiredView(source, R.id.copy_right_appeal, "field 'mBtnAppeal'");
    target.mBtnAppeal = finder.castView(view, R.id.copy_right_appeal, "field 'mBtnAppeal'");
    // The add-to-bookshelf, start-reading and add-to-cart buttons each call a matching handler on
    // the fragment.
    view = finder.findRequiredView(source, R.id.add_to_bookshelf_button, "field 'mAddToBookshelf' and method 'onAddClick'");
    target.mAddToBookshelf = finder.castView(view, R.id.add_to_bookshelf_button, "field 'mAddToBookshelf'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onAddClick();
      }
    });
    view = finder.findRequiredView(source, R.id.book_detail_buy, "field 'mBtnBuyBook'");
    target.mBtnBuyBook = finder.castView(view, R.id.book_detail_buy, "field 'mBtnBuyBook'");
    view = finder.findRequiredView(source, R.id.start_reading_button, "field 'mStartReading' and method 'onReadClick'");
    target.mStartReading = finder.castView(view, R.id.start_reading_button, "field 'mStartReading'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onReadClick();
      }
    });
    view = finder.findRequiredView(source, R.id.book_off_shelf, "field 'mBookOffShelf'");
    target.mBookOffShelf = finder.castView(view, R.id.book_off_shelf, "field 'mBookOffShelf'");
    view = finder.findRequiredView(source, R.id.button_layout, "field 'mButtonLayout'");
    target.mButtonLayout = finder.castView(view, R.id.button_layout, "field 'mButtonLayout'");
    view = finder.findRequiredView(source, R.id.comment_num, "field 'mBookCommentNum'");
    target.mBookCommentNum = finder.castView(view, R.id.comment_num, "field 'mBookCommentNum'");
    view = finder.findRequiredView(source, R.id.write_comment, "field 'mWriteComment'");
    target.mWriteComment = finder.castView(view, R.id.write_comment, "field 'mWriteComment'");
    view = finder.findRequiredView(source, R.id.comment_empty, "field 'mBookCommentEmpty'");
    target.mBookCommentEmpty = finder.castView(view, R.id.comment_empty, "field 'mBookCommentEmpty'");
    view = finder.findRequiredView(source, R.id.comment_detail_layout, "field 'mBookCommentLayout'");
    target.mBookCommentLayout = finder.castView(view, R.id.comment_detail_layout, "field 'mBookCommentLayout'");
    view = finder.findRequiredView(source, R.id.show_all_comments, "field 'mShowAllComments'");
    target.mShowAllComments = finder.castView(view, R.id.show_all_comments, "field 'mShowAllComments'");
    view = finder.findRequiredView(source, R.id.all_comment_layout, "field 'mAllCommentTagLayout'");
    target.mAllCommentTagLayout = finder.castView(view, R.id.all_comment_layout, "field 'mAllCommentTagLayout'");
    // The field is named mAddtoCart and its handler onAddToCartClick; both are used as they stand.
    view = finder.findRequiredView(source, R.id.add_to_cart_button, "field 'mAddtoCart' and method 'onAddToCartClick'");
    target.mAddtoCart = finder.castView(view, R.id.add_to_cart_button, "field 'mAddtoCart'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onAddToCartClick();
      }
    });
    view = finder.findRequiredView(source, R.id.copy_right_word_count_parent, "field 'mVgCopyRightWordCount'");
    target.mVgCopyRightWordCount = finder.castView(view, R.id.copy_right_word_count_parent, "field 'mVgCopyRightWordCount'");
    view = finder.findRequiredView(source, R.id.copy_right_word_count, "field 'mTvCopyRightWordCount'");
    target.mTvCopyRightWordCount = finder.castView(view, R.id.copy_right_word_count, "field 'mTvCopyRightWordCount'");
    // Bound only for clicks, with no field. Unlike the other handlers, onCatalogClick receives the
    // clicked view.
    view = finder.findRequiredView(source, R.id.catalog_tag_layout, "method 'onCatalogClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onCatalogClick(v);
      }
    });
    // The list order is fixed as subitem_one, two, three. Code that indexes mSubItemViews
    // depends on it. All three share one description, so an error does not say which id is
    // missing.
    target.mSubItemViews = ButterKnife.Finder.listOf(finder
        .<View>findRequiredView(source, R.id.subitem_one, "field 'mSubItemViews'"), finder.<View>findRequiredView(source, R.id.subitem_two, "field 'mSubItemViews'"), finder.<View>findRequiredView(source, R.id.subitem_three, "field 'mSubItemViews'"));
  }

  /**
   * Nulls each field that inject assigned, so the fragment holds no references to views after they
   * are gone. The listeners stay attached to the views themselves, and the catalog view needs no
   * clearing because no field refers to it.
   */
  @Override public void reset(T target) {
    target.mContentLayout = null;
    target.mEmptyView = null;
    target.mProgressView = null;
    target.mScrollView = null;
    target.mName = null;
    target.mImage = null;
    target.mAuthor = null;
    target.mWordCount = null;
    target.mPrice = null;
    target.mOldPrice = null;
    target.mPrice2 = null;
    target.mTagView = null;
    target.mPriceLayout = null;
    target.mSummary = null;
    target.mFullcutLayout = null;
    target.mFullcutText = null;
    target.mFullcutLabel = null;
    target.mRelatedRecommendationText = null;
    target.mRelatedRecommendationLayout = null;
    target.mSerializeInfo = null;
    target.mBtnAppeal = null;
    target.mAddToBookshelf = null;
    target.mBtnBuyBook = null;
    target.mStartReading = null;
    target.mBookOffShelf = null;
    target.mButtonLayout = null;
    target.mBookCommentNum = null;
    target.mWriteComment = null;
    target.mBookCommentEmpty = null;
    target.mBookCommentLayout = null;
    target.mShowAllComments = null;
    target.mAllCommentTagLayout = null;
    target.mAddtoCart = null;
    target.mVgCopyRightWordCount = null;
    target.mTvCopyRightWordCount = null;
    // Drops the reference to the three-item list; the views in it are not changed.
    target.mSubItemViews = null;
  }
}
