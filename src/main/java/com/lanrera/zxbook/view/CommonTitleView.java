/*
 * Builds a horizontal bar in code from three children: a square back button, a title that takes
 * the remaining width, and a frame on the right whose content callers replace. By default the back
 * button calls the activity's onBackPressed, and setBackListener replaces that. setRightText
 * reuses a lone TextView already in the right frame, so setRightListener, setRightButton and
 * showMenu all work on whatever child is there, while hideMenu empties the frame and drops its
 * listener.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;

/**
 * The title bar of secondary screens: a back button, a centred title and an optional view,
 * button or menu text on the right.
 */
public class CommonTitleView extends LinearLayout {
    private final ImageView back;
    private final TextView title;
    private final FrameLayout right;

    public CommonTitleView(Context context) {
        this(context, null);
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // One dimension gives the bar's minimum height, the back button's square and the right
        // frame's minimum width and height.
        int size = getResources().getDimensionPixelSize(R.dimen.zx_distance_48);
        setMinimumHeight(size);
        back = new ImageView(context);
        back.setImageResource(R.drawable.zx_ic_title_back);
        back.setScaleType(ImageView.ScaleType.CENTER);
        back.setContentDescription(context.getString(R.string.zx_back));
        addView(back, new LayoutParams(size, size));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(getResources().getColor(R.color.zx_color_black_100));
        // Zero width with weight 1 lets the title take all the space the two side views leave.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        right = new FrameLayout(context);
        right.setMinimumWidth(size);
        addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, size));
        back.setOnClickListener(v -> {
            // The listener acts only when the view was created with an Activity context; in any
            // other context a back tap does nothing.
            if (getContext() instanceof android.app.Activity) {
                ((android.app.Activity) getContext()).onBackPressed();
            }
        });
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void alignTitleLeft() {
        title.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
    }

    public void setBackListener(OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void setRightView(View view) {
        // Any previous right view is removed first, so the frame holds one child when filled
        // through this method.
        right.removeAllViews();
        right.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        right.setVisibility(VISIBLE);
    }

    public void setRightText(String text) {
        // A lone TextView already in the frame is reused, so repeated calls only change the text;
        // any other content is swapped for a new padded red text.
        TextView view = right.getChildCount() == 1 && right.getChildAt(0) instanceof TextView
                ? (TextView) right.getChildAt(0) : null;
        if (view == null) {
            view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            int pad = getResources().getDimensionPixelSize(R.dimen.zx_distance_16);
            view.setPadding(pad, 0, pad, 0);
            view.setTextColor(getResources().getColor(R.color.zx_color_red_100));
            setRightView(view);
        }
        view.setText(text);
    }

    public void setRightListener(OnClickListener listener) {
        right.setOnClickListener(listener);
        // Only the first child gets the listener as well, so a view set later through setRightView
        // has none until this is called again.
        if (right.getChildCount() > 0) {
            right.getChildAt(0).setOnClickListener(listener);
        }
    }

    public void setRightButton(String text, OnClickListener listener) {
        setRightText(text);
        setRightListener(listener);
    }

    public void showMenu(String text, OnClickListener listener) {
        setRightButton(text, listener);
    }

    public void hideMenu() {
        right.removeAllViews();
        right.setOnClickListener(null);
    }
}
