package com.lanrera.zxbook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanrera.zxbook.reader.ReaderController;

/**
 * A clear layer over the reading page, shown while an ad page is on screen: the reader claims the
 * touches that fall on the ad (ReaderController.handleTouch); every other touch falls through to
 * the page below, which turns as usual.
 */
public class AdClickView extends View {
    private ReaderController reader;

    public AdClickView(Context context) {
        this(context, null);
    }

    public AdClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setReader(ReaderController reader) {
        this.reader = reader;
    }

    /** The layer draws nothing, so a theme change leaves it as it is. */
    public void refreshTheme() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return reader != null && reader.handleTouch(event.getActionMasked(), event.getX(), event.getY());
    }
}
