package com.dialog.host;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the dialog host library that receives the reader's discarded ad views: it detaches
 * a handed view from its parent so that nothing keeps showing or holding it.
 */
public class DialogHost {
    public void handle(Object data) {
        if (data instanceof View && ((View) data).getParent() instanceof ViewGroup) {
            ((ViewGroup) ((View) data).getParent()).removeView((View) data);
        }
    }
}
