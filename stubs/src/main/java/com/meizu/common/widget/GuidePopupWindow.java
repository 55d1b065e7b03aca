// Stand-in for the Meizu common GuidePopupWindow: a tip bubble shown next to an anchor view.
package com.meizu.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class GuidePopupWindow extends PopupWindow {
    private final TextView mMessage;
    private int mHorizontalOffset;

    public GuidePopupWindow(Context context) {
        super(context);
        mMessage = new TextView(context);
        mMessage.setTextColor(Color.WHITE);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        mMessage.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xEE1E88E5);
        bg.setCornerRadius(pad);
        mMessage.setBackground(bg);
        setContentView(mMessage);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(null);
        setOutsideTouchable(true);
        mMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public TextView getMessageTextView() {
        return mMessage;
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    /** Arrow position along the bubble; the stand-in bubble has no arrow. */
    public void setArrowPosition(int position) {
    }

    public void setHorizontalOffset(int offset) {
        mHorizontalOffset = offset;
    }

    /** Bubble placement mode of the original; the bubble here always drops below the anchor. */
    public void setLayoutMode(int mode) {
    }

    public void show(View anchor) {
        show(anchor, 0, 0);
    }

    public void show(View anchor, int xOffset, int yOffset) {
        showAsDropDown(anchor, xOffset + mHorizontalOffset, yOffset);
    }
}
