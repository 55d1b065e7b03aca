/*
 * Wires AccountActivity to its layout with ButterKnife and later undoes the wiring. The
 * constructor finds the four annotated views by id, and it routes clicks on the exit-login,
 * nickname and avatar views to onViewClicked through debounced listeners. It keeps those three
 * clickable views so that unbind can clear their listeners. unbind clears target first, so a
 * second call throws.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.view.CommonTitleView;

public class AccountActivity_ViewBinding implements Unbinder {
  private AccountActivity target;

  /**
   * The three clickable views are kept only so unbind can remove their listeners.
   */
  private View nicknameView;
  private View avatarView;
  private View exitLoginView;

  @UiThread
  public AccountActivity_ViewBinding(final AccountActivity target, View source) {
    this.target = target;

    View view;
    target.ctvTitle = Utils.findRequiredViewAsType(source, R.id.ctv_title, "field 'ctvTitle'", CommonTitleView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    // The exit-login view is both a field and a click target, so it is found once as a plain View
    // and then cast.
    view = Utils.findRequiredView(source, R.id.tv_exit_login, "field 'tvExitLogin' and method 'onViewClicked'");
    target.tvExitLogin = Utils.castView(view, R.id.tv_exit_login, "field 'tvExitLogin'", TextView.class);
    exitLoginView = view;
    // DebouncingOnClickListener drops rapid repeat taps before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_nickname, "method 'onViewClicked'");
    nicknameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_avatar, "method 'onViewClicked'");
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountActivity target = this.target;
    // Calling unbind twice fails fast, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ctvTitle = null;
    target.ivAvatar = null;
    target.tvNickname = null;
    target.tvExitLogin = null;

    // Removing the listeners breaks the reference from the views back to the activity.
    exitLoginView.setOnClickListener(null);
    exitLoginView = null;
    nicknameView.setOnClickListener(null);
    nicknameView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
  }
}
