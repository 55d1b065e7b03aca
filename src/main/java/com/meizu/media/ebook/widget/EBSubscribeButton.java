/*
 * Keeps its own selected flag, apart from View.setSelected, and update() derives the text and text
 * colour from it. Colour setters and state setters both go through update(), so any order of calls
 * gives a consistent look. The timed setter also fades in the whole view's alpha.
 */
package com.meizu.media.ebook.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meizu.media.ebook.R;

/**
 * The follow button of authors and columns: it shows "follow" or "following" by its selected
 * state; the timed change fades the text in.
 */
public class EBSubscribeButton extends TextView {
    /**
     * The state shown on the button; kept here and not passed to View.setSelected.
     */
    private boolean mSelectedState;
    private int mAddedTextColor;
    private int mNormalTextColor;
    private ValueAnimator mFadeInAnimator;

    public EBSubscribeButton(Context context) {
        this(context, null);
    }

    public EBSubscribeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both colours start as the text colour from the layout, so until the setters are called
        // both states have the same colour.
        mAddedTextColor = getCurrentTextColor();
        mNormalTextColor = getCurrentTextColor();
        update();
    }

    public boolean getSelectedState() {
        return mSelectedState;
    }

    public void setSelectedable(boolean selected) {
        mSelectedState = selected;
        update();
    }

    public void setSelectedableWithTime(boolean selected) {
        setSelectedable(selected);
        // Each call builds a new 0-to-1 animator with the default duration and drives the whole
        // view's alpha, not just the text.
        mFadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
        mFadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha((Float) animation.getAnimatedValue());
            }
        });
        mFadeInAnimator.start();
    }

    public ValueAnimator getFadeInAnimator() {
        // Null until the first timed change, then the most recent animator.
        return mFadeInAnimator;
    }

    public void setBtnBeAddedTextColor(int color) {
        mAddedTextColor = color;
        update();
    }

    public void setBtnNormalTextColor(int color) {
        mNormalTextColor = color;
        update();
    }

    public void setResDrawble(Drawable drawable) {
        setBackground(drawable);
    }

    public void setTextPaintBAlpha(int alpha) {
        // Changes only the text paint's alpha, unlike the fade, which sets the view's alpha.
        getPaint().setAlpha(alpha);
        invalidate();
    }

    private void update() {
        // Selected shows the "followed" string in the added colour; otherwise the follow prompt in
        // the normal colour.
        setText(mSelectedState ? R.string.frag_attended : R.string.attending_button_text);
        setTextColor(mSelectedState ? mAddedTextColor : mNormalTextColor);
    }
}
