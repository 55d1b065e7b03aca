/*
 * Builds its children in code, with a picture, a title and a padded row holding the message, and
 * switches between two layouts by toggling their visibility. The ids set on the title, row and
 * message let screens find those children with findViewById. onMeasure can keep the view at the
 * tallest height it has ever been measured at, so a shrinking window doesn't shrink it.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.media.ebook.R;

/**
 * What a list shows when it has nothing: in the e-book style a picture and an underlined message
 * (the line_layout row, which screens make clickable, e.g. to open the network settings); in the
 * normal style a plain title.
 */
public class EBEmptyView extends LinearLayout {
    private final ImageView infoPic;
    private final TextView title;
    private final LinearLayout lineLayout;
    private final TextView message;
    /**
     * Set by setIgnoreSoftInput; read only in onMeasure.
     */
    private boolean ignoreSoftInput;
    /**
     * The largest measured height so far; it only ever grows.
     */
    private int tallestHeight;

    public EBEmptyView(Context context) {
        this(context, null);
    }

    public EBEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        infoPic = new ImageView(context);
        addView(infoPic, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        title = new TextView(context);
        title.setId(R.id.empty_title);
        title.setGravity(Gravity.CENTER);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        lineLayout = new LinearLayout(context);
        lineLayout.setId(R.id.line_layout);
        lineLayout.setGravity(Gravity.CENTER);
        // Adds 12 dp above and below the message inside its row.
        lineLayout.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        message = new TextView(context);
        message.setId(R.id.empty_text_view);
        message.setGravity(Gravity.CENTER);
        lineLayout.addView(message);
        addView(lineLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts in the e-book style; until a picture is set, the picture stays hidden.
        showEBookStyle();
    }

    /** Picture and message. */
    public void showEBookStyle() {
        // A picture view without a drawable stays gone rather than taking space.
        infoPic.setVisibility(infoPic.getDrawable() != null ? VISIBLE : GONE);
        lineLayout.setVisibility(VISIBLE);
        title.setVisibility(GONE);
    }

    /** Only the title. */
    public void showNormalStyle() {
        infoPic.setVisibility(GONE);
        lineLayout.setVisibility(GONE);
        title.setVisibility(VISIBLE);
    }

    public void setInfoPic(Drawable drawable) {
        infoPic.setImageDrawable(drawable);
        // Respects the current style: in the normal style the row is gone, so a new picture stays
        // hidden until showEBookStyle.
        infoPic.setVisibility(drawable != null && lineLayout.getVisibility() == VISIBLE ? VISIBLE : GONE);
    }

    public void setMessage(String text, int color) {
        message.setText(text);
        // A later showLine(true, color) replaces this colour; showLine(false, ...) keeps it.
        message.setTextColor(color);
    }

    public String getMessage() {
        return message.getText().toString();
    }

    public void setMessageTextSize(float px) {
        // The message size is in pixels, while the title's setter takes sp.
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /** Underlines the message (it reads as a link) in the given colour, or not. */
    public void showLine(boolean show, int color) {
        int flags = message.getPaintFlags();
        // Sets or clears only the underline bit and keeps the other paint flags.
        message.setPaintFlags(show ? flags | Paint.UNDERLINE_TEXT_FLAG : flags & ~Paint.UNDERLINE_TEXT_FLAG);
        if (show) {
            message.setTextColor(color);
        }
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitleTextSize(int sp) {
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /** Keeps the view's height when the soft keyboard shrinks the window, so the content doesn't jump. */
    public void setIgnoreSoftInput(boolean ignore) {
        ignoreSoftInput = ignore;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The tallest height is recorded on every measure, even while ignoreSoftInput is off, so
        // turning it on later uses earlier heights too.
        tallestHeight = Math.max(tallestHeight, getMeasuredHeight());
        // E.g. measured at 800 px and then at 500 px once the keyboard opens, the view still
        // reports 800 px.
        if (ignoreSoftInput && getMeasuredHeight() < tallestHeight) {
            setMeasuredDimension(getMeasuredWidth(), tallestHeight);
        }
    }
}
