/*
 * Connects the buy sheet's layout to its activity. inject looks up each view field by its id,
 * stores it in the target, and hooks three buttons to the target's close, recharge and buy
 * methods. reset clears all fourteen fields again. inject must run after the layout is set,
 * because every lookup is required and the finder throws for any id it cannot find.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.media.ebook.R;

public class BottomBuyDialogActivity$$ViewInjector<T extends BottomBuyDialogActivity> implements ButterKnife.Injector<T> {
  /**
   * Binds fields in layout order. Where a view has both a field and a click method, the found view
   * is kept in the local so its listener can be set without a second lookup.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only feeds the finder's error message, naming both the field and the
    // click method that need this id.
    view = finder.findRequiredView(source, R.id.tts_btn_close, "field 'btnClose' and method 'closeDialog'");
    target.btnClose = finder.castView(view, R.id.tts_btn_close, "field 'btnClose'");
    // A debouncing listener ignores a tap that follows another within a very short window, so a
    // quick double tap runs closeDialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.closeDialog();
      }
    });
    target.dialogTitle = finder.castView(finder.findRequiredView(source, R.id.dialog_title, "field 'dialogTitle'"), R.id.dialog_title, "field 'dialogTitle'");
    target.tvTotalPrice = finder.castView(finder.findRequiredView(source, R.id.tv_total_price, "field 'tvTotalPrice'"), R.id.tv_total_price, "field 'tvTotalPrice'");
    target.tvBookcoinCount = finder.castView(finder.findRequiredView(source, R.id.tv_bookcoin_count, "field 'tvBookcoinCount'"), R.id.tv_bookcoin_count, "field 'tvBookcoinCount'");
    target.tvRealPrice = finder.castView(finder.findRequiredView(source, R.id.tv_real_price, "field 'tvRealPrice'"), R.id.tv_real_price, "field 'tvRealPrice'");
    view = finder.findRequiredView(source, R.id.btn_charge_combo, "field 'btnChargeCombo' and method 'goToChargeCombo'");
    target.btnChargeCombo = finder.castView(view, R.id.btn_charge_combo, "field 'btnChargeCombo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.goToChargeCombo();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_buy, "field 'btnBuy' and method 'onBuyBtnClick'");
    target.btnBuy = finder.castView(view, R.id.btn_buy, "field 'btnBuy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.onBuyBtnClick();
      }
    });
    // Fields declared as plain View skip castView, since no narrower type has to be checked.
    target.toolbar = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.discountInfo = finder.castView(finder.findRequiredView(source, R.id.discount_info, "field 'discountInfo'"), R.id.discount_info, "field 'discountInfo'");
    target.mDiscountInfoArea = finder.castView(finder.findRequiredView(source, R.id.discount_info_area, "field 'mDiscountInfoArea'"), R.id.discount_info_area, "field 'mDiscountInfoArea'");
    target.contentRoot = finder.findRequiredView(source, R.id.content_root, "field 'contentRoot'");
    // The empty view uses the platform id android.R.id.empty rather than an app id.
    target.emptyView = finder.castView(finder.findRequiredView(source, android.R.id.empty, "field 'emptyView'"), android.R.id.empty, "field 'emptyView'");
    target.loadingView = finder.findRequiredView(source, R.id.progress_container, "field 'loadingView'");
    target.topView = finder.findRequiredView(source, R.id.top_view, "field 'topView'");
  }

  /**
   * Nulls every bound field so the target no longer holds its views; listeners already set on
   * those views stay in place.
   */
  @Override public void reset(T target) {
    target.btnClose = null;
    target.dialogTitle = null;
    target.tvTotalPrice = null;
    target.tvBookcoinCount = null;
    target.tvRealPrice = null;
    target.btnChargeCombo = null;
    target.btnBuy = null;
    target.toolbar = null;
    target.discountInfo = null;
    target.mDiscountInfoArea = null;
    target.contentRoot = null;
    target.emptyView = null;
    target.loadingView = null;
    target.topView = null;
  }
}
