/*
 * Binds EditNickNameActivity's title bar, nickname field and clear button by id, routes clicks on
 * the clear button to its onViewClicked, and undoes all of this in unbind. The clear button is
 * also kept in clearView so that unbind can remove its listener.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.view.CommonTitleView;

public class EditNickNameActivity_ViewBinding implements Unbinder {
    private EditNickNameActivity target;

    private View clearView;

    @UiThread
    public EditNickNameActivity_ViewBinding(EditNickNameActivity target, View source) {
        this.target = target;

        target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", CommonTitleView.class);
        target.etNickName = Utils.findRequiredViewAsType(source, R.id.et_nick_name, "field 'etNickName'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'onViewClicked'");
        target.ivClear = Utils.castView(view, R.id.iv_clear, "field 'ivClear'", ImageView.class);
        clearView = view;
        // The debouncing listener drops clicks that arrive before its posted re-enable runs, so
        // rapid repeated taps reach onViewClicked once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EditNickNameActivity target = this.target;
        // A second unbind throws because the first one nulled target; clearView would also be null
        // by then.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.titleView = null;
        target.etNickName = null;
        target.ivClear = null;

        clearView.setOnClickListener(null);
        clearView = null;
    }
}
