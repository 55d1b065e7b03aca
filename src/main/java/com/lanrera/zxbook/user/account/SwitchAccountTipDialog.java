/*
 * Dialog that offers two choices during an account switch, continue or bind, and passes the chosen
 * one to a SwitchAccountListener. Each time it is shown, it is widened to the screen width of the
 * Activity given at construction.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrera.zxbook.utils.ScreenUtil;

public class SwitchAccountTipDialog extends Dialog {
    private Activity activity;
    private SwitchAccountListener listener;

    public SwitchAccountTipDialog(@NonNull Activity context) {
        super(context, R.style.Zx_CommonDialogTheme);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zx_dialog_switch_account_tip_hw);
        // Binding runs after setContentView because the click targets are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
    }

    public void setListener(SwitchAccountListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Window attributes are changed after super.show(), once the window exists. Only the width
        // is set; the height stays as the theme gives it.
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = ScreenUtil.getScreenWidth(activity);
        win.setAttributes(params);
    }

    @OnClick({R.id.tv_continue, R.id.tv_bind})
    public void onViewClicked(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_continue) {
            if (listener != null) {
                listener.onLoginClick();
            }
        } else if (viewId == R.id.tv_bind) {
            if (listener != null) {
                listener.onBindClick();
            }
        }
    }
}
