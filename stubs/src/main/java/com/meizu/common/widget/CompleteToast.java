// Stand-in for the Meizu common CompleteToast ("done" toast): a plain Android toast.
package com.meizu.common.widget;

import android.content.Context;
import android.widget.Toast;

public class CompleteToast {
    private final Toast mToast;

    private CompleteToast(Toast toast) {
        mToast = toast;
    }

    public static CompleteToast makeText(Context context, CharSequence text, int duration) {
        return new CompleteToast(Toast.makeText(context, text, duration));
    }

    public static CompleteToast makeText(Context context, int resId, int duration) {
        return new CompleteToast(Toast.makeText(context, resId, duration));
    }

    public void show() {
        mToast.show();
    }

    public void cancel() {
        mToast.cancel();
    }
}
