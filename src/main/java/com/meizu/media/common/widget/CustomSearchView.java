/*
 * Wraps an inflated search bar (a back icon, an icon area, an EditTextEx query field and a cancel
 * button) and exposes setters that forward to those children. initView runs in every constructor,
 * and every other method relies on the child references it stores. Keyboard work goes through one
 * InputMethodManager and a Handler bound to the constructing thread's Looper. The query text is
 * read through a TextView method found by reflection once per class, so text the keyboard is still
 * composing can be left out.
 */
package com.meizu.media.common.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.media.common2.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomSearchView extends LinearLayout {

    EditTextEx queryText;

    private ImageButton cancelButton;
    InputMethodManager inputMethodManager;
    private Handler handler;
    private ImageView backIcon;
    private View icLayout;
    private Context context;

    public CustomSearchView(Context context) {
        super(context);
        initView(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The no-argument Handler constructor binds to the current thread's Looper, so the view
        // must be built on a thread that has one, normally the UI thread.
        handler = new Handler();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the layout's views as children of this LinearLayout and
        // returns this view, so the lookups below search inside it.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.media_custom_search_view, this);
        icLayout = rootView.findViewById(R.id.ic_layout);
        queryText = (EditTextEx) rootView.findViewById(R.id.query_text);
        cancelButton = (ImageButton) rootView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelClickListener);
        inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        backIcon = (ImageView) rootView.findViewById(R.id.back_icon);
    }

    public void setEditHint(String hintStr) {
        queryText.setHint(hintStr);
    }

    /**
     * Empties the query and puts focus and the keyboard back on the field; clearAll removes this
     * listener, after which the cancel button does nothing.
     */
    private OnClickListener cancelClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            setEditText("");
            editTextRequestFoucs();
        }
    };

    public void editTextRequestFoucs() {
        // Posted rather than run at once, so focus and the keyboard request happen after the
        // current message is handled. restartInput resets the input method's connection to the
        // field before showSoftInput asks the keyboard to appear.
        handler.post(new Runnable() {
            public void run() {
                queryText.requestFocus();
                inputMethodManager.restartInput(queryText);
                inputMethodManager.showSoftInput(queryText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

    }

    public void hideIme() {
        // Keyed by the query field's window token, which is null while the field is not attached
        // to a window.
        inputMethodManager.hideSoftInputFromWindow(queryText.getWindowToken(), 0);
    }

    public void setEditActionListener(TextView.OnEditorActionListener editorActionListener) {
        queryText.setOnEditorActionListener(editorActionListener);
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        queryText.addTextChangedListener(textWatcher);
    }

    public void removeTextChangedListener(TextWatcher textWatcher) {
        queryText.removeTextChangedListener(textWatcher);
    }

    /**
     * A null argument skips the selection step, which needs a length; for "abc" the cursor goes to
     * offset 3.
     */
    public void setEditText(String editText) {
        queryText.setText(editText);
        // keep the cursor at the end of the text
        if (editText != null) {
            queryText.setSelection(editText.length());
        }
    }

    /**
     * Prefers getTextWithoutComposingText, so text the keyboard is still composing is left out. If
     * that method was not found (the field is null) or the call throws, it falls back to the full
     * editable text, composing part included.
     */
    public String getSearchText() {
        try {
            if (textWithoutComposingMethod != null) {
                return textWithoutComposingMethod.invoke(queryText).toString();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return queryText.getText().toString();
    }

    public void setCancelButtonVisiable(int buttonVisiable) {
        cancelButton.setVisibility(buttonVisiable);
    }

    /**
     * Prints the stack trace and returns null when the class or method cannot be found;
     * getSearchText reads null as not supported.
     */
    private static Method lookupTextMethod() {
        try {
            Class<?> cls = Class.forName("android.widget.TextView");
            Method method;
            method = cls.getMethod("getTextWithoutComposingText");
            return method;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Set once when the class is initialised, before any instance exists; getSearchText checks it
     * for null on every call.
     */
    private final static Method textWithoutComposingMethod = lookupTextMethod();

    public void setOnBackListener(EditTextEx.EditTextOnBackListener editTextOnBackListener) {
        queryText.setOnBackListener(editTextOnBackListener);
    }

    /**
     * Detaches the editor-action and back listeners and blanks text and hint so the view can be
     * reused. It also removes the cancel button's image and click handler, which only initView
     * installs, so cancel stays inert afterwards.
     */
    public void clearAll() {
        queryText.setOnEditorActionListener(null);
        queryText.setOnBackListener(null);
        queryText.setText("");
        queryText.setHint("");
        cancelButton.setImageDrawable(null);
        cancelButton.setOnClickListener(null);
    }

    public boolean isInputComplete() {
        // getComposingSpanStart returns -1 when the editable has no composing span, so true means
        // the keyboard has committed everything it was composing.
        return BaseInputConnection.getComposingSpanStart(queryText.getEditableText()) == -1;
    }

    public void setImeActionLabel(CharSequence label, int actionId) {
        queryText.setImeActionLabel(label, actionId);
    }

    public void setIcoOnClickListener(OnClickListener onClickListener) {
        icLayout.setOnClickListener(onClickListener);
    }

    public void setTitleClickEnabled(boolean clickEnabled) {
        icLayout.setClickable(clickEnabled);
    }

    public void setBackIconSlidable(boolean slidable) {
        // True selects the menu variant of the back drawable; false selects the plain back
        // drawable.
        backIcon.setImageResource(slidable ? R.drawable.mz_ic_ab_back_menu_light : R.drawable.mz_ic_ab_back_light);
    }

    public void setBackIconVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the icon's space, so the rest of the bar does not
        // shift.
        backIcon.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
