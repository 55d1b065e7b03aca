/*
 * A comment input bar that inflates an edit field, a send button and a remaining-characters label
 * into itself and listens to its own text, keys and send clicks. Sending hides the keyboard and
 * passes the text to an EventReceiver. Pressing delete in an empty field asks the receiver to
 * clear the selected reply. A LengthFilter caps the input, and the counter appears only near that
 * cap. Focus and the soft keyboard are managed through one InputMethodManager.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.util.EBookUtils;

public class CommentEditText extends FrameLayout implements TextWatcher, View.OnClickListener ,View.OnKeyListener {
    /**
     * Callbacks to the owner: the text to send, and a request to drop the reply target when the
     * user deletes past an empty field.
     */
    public static interface EventReceiver {
        void onSendMessage(String msg);
        void onClearSelectedReply();
    }

    @InjectView(R.id.edit_text)
    public DispatchEditText mCommentEdit;
    @InjectView(R.id.comment_send)
    Button mSend;
    @InjectView(R.id.comment_edit_count)
    TextView mCount;

    /**
     * Pixel height of one text line plus extra line spacing, measured in setupViews from the edit
     * field's paint.
     */
    int lineHeight;
    /**
     * Computed during field initialization, which runs after the FrameLayout constructor and
     * before setupViews.
     */
    int defaultHeight = EBookUtils.initActionBarHeight(getContext());

    private int maxLength = 1000;
    /**
     * Caps the line count used by getLinesHeight.
     */
    private int maxLines = 5;
    private InputMethodManager inputMethodManager;
    private EventReceiver eventReceiver;
    private boolean pendingFocus = false;

    public CommentEditText(Context context) {
        super(context);
        setupViews();
    }

    public CommentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public CommentEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews();
    }

    /**
     * The layout must be inflated before ButterKnife.inject, because the injected views are looked
     * up among the inflated children; every later step uses them.
     */
    private void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.comment_edit_layout, this, true);
        ButterKnife.inject(this);
        mSend.setOnClickListener(this);
        mCommentEdit.setOnKeyListener(this);
        mCommentEdit.addTextChangedListener(this);
        mCommentEdit.setHintTextColor(getResources().getColor(R.color.text_color_black_20));
        inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        lineHeight = (int)(EBookUtils.getTextHeight(mCommentEdit.getPaint()) + mCommentEdit.getLineSpacingExtra());
        setMaxLength(maxLength);
    }

    /**
     * Replaces any filters on the edit field with a single LengthFilter. The counter thresholds in
     * afterTextChanged read maxLength on the next text change.
     */
    public void setMaxLength(int length) {
        maxLength = length;
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        mCommentEdit.setFilters(filters);
    }
    
    public void dismissSoftInput() {
    	if (mCommentEdit != null) {
    		mCommentEdit.clearFocus();
    	}
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch inside the bar makes the edit field focusable in touch mode again, so tapping
        // it after clearFocus can focus it.
        mCommentEdit.setFocusableInTouchMode(true);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only the edit field's enabled state changes; super is not called, so the container's own
     * state and the send button keep theirs.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mCommentEdit.setEnabled(enabled);
    }

    public void setSendEnabled(boolean enabled) {
        mSend.setEnabled(enabled);
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns true only when the edit field had focus, after clearing it and hiding the keyboard
     * through the field's window token.
     */
    public boolean hideIme() {
        if (mCommentEdit.hasFocus()) {
            mCommentEdit.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Sends only when a receiver is set; the keyboard hides first, and the text stays in the
        // field until clearText is called.
        if (v == mSend && eventReceiver != null) {
            hideIme();
            eventReceiver.onSendMessage(mCommentEdit.getText().toString());
        }
    }

    public void setEventReceiver(EventReceiver eventReceiver) {
        this.eventReceiver = eventReceiver;
    }

    public void clearText() {
        mCommentEdit.setText("");
    }

    /**
     * Changing the hint also empties the field, which runs afterTextChanged and disables send.
     */
    public void setHint(String hint) {
        mCommentEdit.setHint(hint);
        mCommentEdit.setText("");
    }

    public void clearHint() {
        mCommentEdit.setHint("添加评论");
    }

    public void clearFoucus() {
        mCommentEdit.clearFocus();
    }

    /**
     * Focus and the keyboard request are posted so they run on a later turn of the message loop.
     * With no handler, only the focusable flags change.
     */
    public void getFocus() {
        mCommentEdit.setFocusableInTouchMode(true);
        mCommentEdit.setFocusable(true);
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mCommentEdit.requestFocus();
                    inputMethodManager.showSoftInput(mCommentEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    @Override
    public boolean onKey(View view, int keycode, KeyEvent keyEvent) {
        // Delete on key-down with empty text notifies the receiver; both paths return false, so
        // the edit field still handles the key.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (keycode == KeyEvent.KEYCODE_DEL && mCommentEdit.getText().length() == 0 && eventReceiver != null) {
                eventReceiver.onClearSelectedReply();
                return false;
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Send stays disabled unless the text holds at least one non-whitespace character.
        if(mCommentEdit.getText().length() == 0 || mCommentEdit.getText().toString().trim().length() == 0) {
            mSend.setEnabled(false);
        } else {
            mSend.setEnabled(true);
        }
        // With maxLength 1000, the counter is hidden below 900 characters, shows 100 down to 11 in
        // gray from 900 to 989, and turns red showing 10 down to 0 from 990.
        int len = editable.length();
        if (len >= maxLength - 100 ) {
            mCount.setVisibility(VISIBLE);
            if (len >= maxLength - 10) {
                mCount.setTextColor(Color.RED);
            } else {
                mCount.setTextColor(Color.GRAY);
            }
            mCount.setText(String.valueOf(maxLength - len));
        } else {
            mCount.setVisibility(GONE);
        }
    }

    public void setText(String str) {
        mCommentEdit.setText(str);
    }

    private int getLinesHeight() {
        // With 7 lines this gives min(7, 5) * lineHeight; with one line or none it falls back to
        // defaultHeight.
        return mCommentEdit != null && mCommentEdit.getLineCount() > 1 ?
                Math.min(mCommentEdit.getLineCount(), maxLines) * lineHeight : defaultHeight;
    }

    public boolean isEmpty() {
        // Whitespace-only text counts as non-empty here, unlike the check that enables send.
        return mCommentEdit.getText().toString().isEmpty();
    }

    public String getText() {
        return mCommentEdit.getText().toString();
    }

    public void setSelection(int pos) {
        mCommentEdit.setSelection(pos);
    }

}
