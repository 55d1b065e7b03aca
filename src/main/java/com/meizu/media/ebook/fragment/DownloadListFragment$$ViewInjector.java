/*
 * Binds DownloadListFragment's view fields to views looked up by id in its inflated layout. inject
 * casts each view to the field's type and stores it on the fragment. It also hooks the buy and
 * cancel buttons to the fragment's buyChapter and cancel methods. reset sets every bound field
 * back to null.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.media.ebook.R;

public class DownloadListFragment$$ViewInjector<T extends DownloadListFragment> implements ButterKnife.Injector<T> {
	 @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
	    View view;
	    // findRequiredView fails with the quoted description when the id is not in the layout, and
	    // castView converts the found View to the field's declared type.
	    target.mListView = finder.castView((View) finder.findRequiredView(source, R.id.listview, "field 'mListView'"), R.id.listview, "field 'mListView'");
	    target.mChapterCountView = finder.castView((View) finder.findRequiredView(source, R.id.chapters_count, "field 'mChapterCountView'"), R.id.chapters_count, "field 'mChapterCountView'");
	    target.mChapterPriceView = finder.castView((View) finder.findRequiredView(source, R.id.total_money_count, "field 'mChapterPriceView'"), R.id.total_money_count, "field 'mChapterPriceView'");
	    // One lookup serves both the field and the click handler, and the description names both
	    // uses so a missing view reports each of them.
	    view = (View) finder.findRequiredView(source, R.id.buy_button, "field 'mBuyButton' and method 'buyChapter'");
	    target.mBuyButton = finder.castView(view, R.id.buy_button, "field 'mBuyButton'");
	    // The debouncing listener drops further clicks until the first one has been handled, so a
	    // quick double tap cannot call buyChapter twice.
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override public void doClick(
	        android.view.View v) {
	        // target is final so the anonymous listener can call into the fragment.
	        target.buyChapter();
	      }
	    });
	    view = (View) finder.findRequiredView(source, R.id.no_dialog, "field 'mCancelButton' and method 'cancel'");
	    target.mCancelButton = finder.castView(view, R.id.no_dialog, "field 'mCancelButton'");
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override public void doClick(
	        android.view.View v) {
	        target.cancel();
	      }
	    });
	    // Plain View fields need no cast beyond the one to View.
	    target.mEmptyView = (View) finder.findRequiredView(source, android.R.id.empty, "field 'mEmptyView'");
	    target.mProgressView = (View) finder.findRequiredView(source, R.id.progressBar, "field 'mProgressView'");
	    target.mContentView = finder.castView((View) finder.findRequiredView(source, R.id.container, "field 'mContentView'"), R.id.container, "field 'mContentView'");
	    target.mFooterLayout = finder.castView((View) finder.findRequiredView(source, R.id.footerContainer, "field 'mFooterLayout'"), R.id.footerContainer, "field 'mFooterLayout'");
	    target.mActionBarDivider = (View) finder.findRequiredView(source, R.id.actionbar_divider, "field 'mActionBarDivider'");
	    target.mDiscountTipsView = finder.castView((View) finder.findRequiredView(source, R.id.discount_tips, "field 'mDiscountTipsView'"), R.id.discount_tips, "field 'mDiscountTipsView'");
	    target.mBuyLayoutContainer = finder.castView((View) finder.findRequiredView(source, R.id.buy_layout, "field 'mBuyLayoutContainer'"), R.id.buy_layout, "field 'mBuyLayoutContainer'");
	  }
	
	  /**
	   * Clears every bound reference so the fragment keeps no views after ButterKnife.reset runs
	   * from onDestroyView.
	   */
	  @Override public void reset(T target) {
	    target.mListView = null;
	    target.mChapterCountView = null;
	    target.mChapterPriceView = null;
	    target.mBuyButton = null;
	    target.mCancelButton = null;
	    target.mEmptyView = null;
	    target.mProgressView = null;
	    target.mContentView = null;
	    target.mFooterLayout = null;
	    target.mActionBarDivider = null;
	    target.mDiscountTipsView = null;
	    target.mBuyLayoutContainer = null;
	  }
	}
