/*
 * Fills PhoneGrantFragment's five view fields from a root view by id, and clears them on unbind.
 * Each binding can be unbound once.
 */
package com.lanrera.zxbook.user.account.phone;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class PhoneGrantFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind. Once it is null, the bindings count as cleared.
     */
    private PhoneGrantFragment target;

    @UiThread
    public PhoneGrantFragment_ViewBinding(PhoneGrantFragment target, View source) {
        this.target = target;

        // Each lookup fails if the id is missing or the view has another type, and the error names
        // the field.
        target.btnPhoneLogin = Utils.findRequiredViewAsType(source, R.id.btn_phone_login, "field 'btnPhoneLogin'", TextView.class);
        target.etInputPhoneNum = Utils.findRequiredViewAsType(source, R.id.et_input_phone_num, "field 'etInputPhoneNum'", EditText.class);
        target.etInputVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_input_verify_code, "field 'etInputVerifyCode'", EditText.class);
        target.btnGetVerityCode = Utils.findRequiredViewAsType(source, R.id.btn_get_verity_code, "field 'btnGetVerityCode'", TextView.class);
        target.tipEnterRightNum = Utils.findRequiredViewAsType(source, R.id.tip_enter_right_num, "field 'tipEnterRightNum'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PhoneGrantFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so a second unbind hits the check above and throws.
        this.target = null;

        // Nulling the fields drops the fragment's references to the views.
        target.btnPhoneLogin = null;
        target.etInputPhoneNum = null;
        target.etInputVerifyCode = null;
        target.btnGetVerityCode = null;
        target.tipEnterRightNum = null;
    }
}
