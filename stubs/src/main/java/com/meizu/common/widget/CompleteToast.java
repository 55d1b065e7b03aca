// Stand-in for the Meizu common CompleteToast ("done" toast): a plain Android toast.
package com.meizu.common.widget;

import android.content.Context;
import android.widget.Toast;

public class CompleteToast {
    private CompleteToast() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
