/*
 * Shows and hides the soft keyboard for a view or window, and reports when the keyboard appears or
 * disappears. addKeyboardCallback registers a layout listener on the window's decor view that
 * compares the root height with the visible display frame. It also stores that listener on the
 * callback so the caller can unregister it later.
 */
package com.meizu.media.ebook.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    public static void showKeyboard(View target){
        if(target != null){
            // Focus is requested first so the view is the input target when the keyboard is shown.
            // SHOW_FORCED asks the input method to stay open until it is explicitly hidden.
            target.requestFocus();
            InputMethodManager imm = (InputMethodManager) target.getContext().
                                                getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(target, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void hideKeyboard(View target){
        if(target != null){
            target.clearFocus();
            InputMethodManager imm = (InputMethodManager) target.getContext()
                                                .getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm.isActive()){
                imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
            }
        }
    }

    public static void hideKeyboard(Window window){
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void addKeyboardCallback(Window window, final KeyboardCallback callback){
        final View decorView = window.getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private Rect visibleFrame = new Rect();
            private int initialHeight = -1;
            // This is 96 dp in pixels. For example, at density 3.0 the gap must exceed 288 px to
            // count as a keyboard.
            private float keyboardThreshold = 96 *
                    decorView.getContext().getResources().getDisplayMetrics().density;
            private boolean keyboardShown = false;
            @Override
            public void onGlobalLayout() {
                int height = decorView.getRootView().getHeight();

                decorView.getWindowVisibleDisplayFrame(visibleFrame);

                int difference = height - (visibleFrame.bottom - visibleFrame.top);
                // The first measured gap, taken up by system bars, becomes the baseline, so later
                // differences count only the keyboard.
                if(initialHeight == -1){
                    initialHeight = difference;
                }
                difference = difference - initialHeight;
                if(difference > keyboardThreshold){
                    if(!keyboardShown){
                        keyboardShown = true;
                        if(callback!=null){
                            callback.onKeyboardShow(difference);
                        }
                    }
                }else if(difference == 0){
                    if(keyboardShown){
                        if(callback != null){
                            callback.onKeyboardHide();
                        }
                        keyboardShown = false;
                    }
                }
            }
        };

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        // callback must not be null here. Keeping the listener on it lets the caller later pass it
        // to removeOnGlobalLayoutListener.
        callback.setOnGlobalLayoutListener(listener);
    }

    public static abstract class KeyboardCallback{
        private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
        public KeyboardCallback(){
        }

        public void setOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener){
            this.globalLayoutListener = listener;
        }

        public ViewTreeObserver.OnGlobalLayoutListener getOnGlobalLayoutListener(){
            return this.globalLayoutListener;
        }

        public abstract void onKeyboardShow(int keyboardHeight);
        public abstract void onKeyboardHide();
    }
}
