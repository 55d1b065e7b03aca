/*
 * Binds ChargeSuccessActivity's views by id: the finish button, the close image button and the
 * coin-balance text. Both buttons are wired to the same finishBtnClick method, and reset clears
 * the three fields afterwards.
 */
package com.meizu.media.ebook.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.media.ebook.R;

public class ChargeSuccessActivity$$ViewInjector<T extends ChargeSuccessActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent from source. The text
    // names both the field and the method so the failure points at the binding that broke.
    view = (View) finder.findRequiredView(source, R.id.btn_finish, "field 'btnFinish' and method 'finishBtnClick'");
    target.btnFinish = (Button) finder.castView(view, R.id.btn_finish, "field 'btnFinish'");
    // A debouncing listener drops rapid repeat taps, so a double tap does not post the charge
    // event twice from the same burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.finishBtnClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tts_btn_close, "field 'btnClose' and method 'finishBtnClick'");
    target.btnClose = (ImageButton) finder.castView(view, R.id.tts_btn_close, "field 'btnClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.finishBtnClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_coin_remain, "field 'tvCoinRemain'");
    target.tvCoinRemain = (TextView) finder.castView(view, R.id.tv_coin_remain, "field 'tvCoinRemain'");
  }

  /**
   * Only the fields are cleared. The click listeners stay attached to the views themselves.
   */
  @Override public void reset(T target) {
    target.btnFinish = null;
    target.btnClose = null;
    target.tvCoinRemain = null;
  }
}
