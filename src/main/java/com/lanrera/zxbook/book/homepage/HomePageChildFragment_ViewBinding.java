/*
 * Binds the gradient background view from the layout into HomePageChildFragment's
 * mLinearGradientView field, looking it up by id and checking its type, and clears that field
 * again on unbind.
 */
package com.lanrera.zxbook.book.homepage;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.book.widget.LinearGradientView;

public class HomePageChildFragment_ViewBinding implements Unbinder {
  private HomePageChildFragment target;

  @UiThread
  public HomePageChildFragment_ViewBinding(HomePageChildFragment target, View source) {
    this.target = target;

    target.mLinearGradientView = Utils.findRequiredViewAsType(source, R.id.lg_back_ground, "field 'mLinearGradientView'", LinearGradientView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomePageChildFragment target = this.target;
    // Clearing target first makes a second unbind call throw here instead of silently repeating
    // the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLinearGradientView = null;
  }
}
