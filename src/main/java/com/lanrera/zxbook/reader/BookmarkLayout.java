/*
 * Shows the text hint of a pull to bookmark. ReaderContainerLayout calls setVisible when the pull
 * starts and ends and onDrag on each move; the hint slides down by half the pull and changes its
 * text at a fifth of the layout's height.
 */
package com.lanrera.zxbook.reader;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;

/**
 * The hint above the page while it is pulled down: "pull to bookmark", then "release to bookmark"
 * past a fifth of the height.
 */
public class BookmarkLayout extends FrameLayout implements ReaderContainerLayout.Listener {
    private final TextView hint;
    private ReaderController reader;

    public BookmarkLayout(Context context) {
        this(context, null);
    }

    public BookmarkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        hint = new TextView(context);
        hint.setGravity(Gravity.CENTER);
        addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setVisibility(GONE);
    }

    public void setReader(ReaderController reader) {
        this.reader = reader;
    }

    @Override
    public void resetSelection() {
    }

    @Override
    public void setVisible(boolean visible) {
        // Without a reader the hint stays hidden even when a pull starts; the text color is read
        // again each time from the current theme.
        setVisibility(visible && reader != null ? VISIBLE : GONE);
        hint.setTextColor(ReadingConfig.getInstance().getThemeStyle().getTitleColor());
    }

    @Override
    public void setLocked(boolean locked) {
    }

    @Override
    public void onDrag(PointF firstPoint, PointF lastPoint) {
        // Upward movement counts as zero; e.g. in a 1000 px tall layout a 250 px pull moves the
        // hint down 125 px and shows the release text, since 250 > 200.
        float dy = Math.max(0, lastPoint.y - firstPoint.y);
        hint.setTranslationY(dy / 2);
        hint.setText(dy > getHeight() / 5f ? R.string.zx_reader_release_bookmark : R.string.zx_reader_pull_bookmark);
    }
}
