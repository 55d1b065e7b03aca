// Stand-in for the Meizu common CompleteToast ("done" toast): an Android toast with a done mark before
// its text.
package com.meizu.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

public class CompleteToast extends Toast {
    public CompleteToast(Context context) {
        super(context);
    }

    public static CompleteToast makeText(Context context, CharSequence text, int duration) {
        CompleteToast toast = new CompleteToast(context);
        TextView view = new TextView(context);
        view.setText("\u2713 " + text);
        view.setTextColor(Color.WHITE);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE0333333);
        bg.setCornerRadius(pad);
        view.setBackground(bg);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }

    public static CompleteToast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getText(resId), duration);
    }
}
