/*
 * Extends AutoCompleteTextView with hooks for the Back key. One listener sees every key before the
 * input method does, one is asked when Back is released, and a third is asked when a Back release
 * reaches onKeyUp. It can also load a list of strings as its drop-down suggestions.
 */
package com.meizu.media.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.List;

public class EditTextEx extends AutoCompleteTextView {
    interface EditTextOnBackListener {
        boolean onBackPressed();
    }
    interface EditTextOnBackAfterImeListener {
        boolean onBackPressedAfterIme();
    }

    interface OnKeyPreImeListener {
        boolean onKeyPreIme(EditTextEx editText, int keyCode, KeyEvent event);
    }

    private OnKeyPreImeListener keyPreImeListener;

    public void setOnKeyPreImeListener(OnKeyPreImeListener keyPreImeListener) {
        this.keyPreImeListener = keyPreImeListener;
    }

    public EditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private EditTextOnBackListener backListener;
    private Context context;
    private EditTextOnBackAfterImeListener backAfterImeListener;

    public void setOnBackListener(EditTextOnBackListener backListener) {
        this.backListener = backListener;
    }

    public void setonBackOnBackAfterImeListener(EditTextOnBackAfterImeListener backAfterImeListener) {
        this.backAfterImeListener = backAfterImeListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Log.d("Xxx", " event "+event.getAction());
        // A pre-IME listener that returns true consumes the event, and nothing below runs.
        if (keyPreImeListener != null && keyPreImeListener.onKeyPreIme(this, keyCode, event)) {
            return true;
        }

        // Runs before the input method handles the key. Whatever backListener returns is returned,
        // and super is skipped in that case; Back press-down events still go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (backListener != null) {
                return backListener.onBackPressed();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setAutoCompleteAdapter(List<String> autoCompletedResult) {
        // Uses the context kept by the constructor and shows each string as one drop-down row.
        ArrayAdapter<String> ad = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, autoCompletedResult);
        setAdapter(ad);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Reached only when the Back release was not consumed earlier, for example by the input
        // method.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (backAfterImeListener != null) {
                return backAfterImeListener.onBackPressedAfterIme();
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
