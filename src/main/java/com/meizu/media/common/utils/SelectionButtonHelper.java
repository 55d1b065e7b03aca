/*
 * Wraps a selection button behind one API that can forward either to a reflected delegate object
 * or to a local SelectionButton. Every method checks delegate first. If it is set, the call goes
 * through the matching Method field, and any exception is printed and swallowed. Otherwise the
 * call goes straight to selectionButton. Getters return 0 or false when the reflective call fails.
 */
package com.meizu.media.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.meizu.common.widget.SelectionButton;

import java.lang.reflect.Method;

public class SelectionButtonHelper {
    
    /**
     * When non-null, getView casts it to View, so the delegate object must be a View; it also
     * switches every method to the reflective path.
     */
    private Object delegate = null;
    
    /**
     * Invoked with delegate as the receiver. Each handle is read only on the delegate path, and
     * its arguments are boxed from the primitive parameters.
     */
    private Method getTotalCountMethod;
    private Method setTotalCountMethod;
    private Method getCurrentCountMethod;
    private Method setCurrentCountMethod;
    private Method setAllSelectedMethod;
    private Method isAllSelectedMethod;
    private Method setEnabledMethod;
    private Method setBackgroundMethod;
    private Method setMinimumWidthMethod;
    
    
    /**
     * Created in the constructor only when there is no delegate; used by every method when
     * delegate is null.
     */
    private SelectionButton selectionButton = null;
    
    /**
     * delegate is still at its null initializer here, so this always builds the local
     * SelectionButton from the given context.
     */
    public SelectionButtonHelper(Context context) {
        // Without a delegate, fall back to a local SelectionButton
        if(delegate == null) {
            selectionButton = new SelectionButton(context);
        }
    }
    
    public View getView() {
        return delegate != null ? (View) delegate : selectionButton;
    }
    
    public void setTotalCount(int count) {
        if (delegate != null) {
            try {
                setTotalCountMethod.invoke(delegate, count);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            selectionButton.setTotalCount(count);
        }
    }
    
    /**
     * The result is unboxed from Integer; if invoke or the cast throws, the stack trace is printed
     * and the default 0 is returned.
     */
    public int getTotalCount() {
        int total = 0;
        if (delegate != null) {
            try {
                total = (Integer) (getTotalCountMethod.invoke(delegate));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            total = selectionButton.getTotalCount();
        }
        return total;
    }
    
    
    public void setCurrentCount(int count) {
        if (delegate != null) {
            try {
                setCurrentCountMethod.invoke(delegate, count);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            selectionButton.setCurrentCount(count);
        }
    }
    
    /**
     * Same fallback as getTotalCount: any reflective failure yields 0 rather than an exception.
     */
    public int getCurrentCount() {
        int count = 0;
        if (delegate != null) {
            try {
                count = (Integer) (getCurrentCountMethod.invoke(delegate));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            count = selectionButton.getCurrentCount();
        }
        return count;
    }

    public void setAllSelected(boolean allSelected) {
        if (delegate != null) {
            try {
                setAllSelectedMethod.invoke(delegate, allSelected);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            selectionButton.setAllSelected(allSelected);
        }
    }

    /**
     * Unboxed from Boolean; a failed call returns false, which callers cannot tell apart from "not
     * all selected".
     */
    public boolean isAllSelected() {
        boolean allSelected = false;
        if (delegate != null) {
            try {
                allSelected = (Boolean) (isAllSelectedMethod.invoke(delegate));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            allSelected = selectionButton.isAllSelected();
        }
        return allSelected;
    }
    
    public void setEnabled(boolean enabled) {
        if (delegate != null) {
            try {
                setEnabledMethod.invoke(delegate, enabled);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            selectionButton.setEnabled(enabled);
        }
    }
    
    /**
     * View.setBackground exists only from API level 16, and this annotation silences the lint
     * check for that API level on the local-button path.
     */
    @SuppressLint("NewApi")
    public void setBackground(Drawable background) {
        if (delegate != null) {
            try {
                setBackgroundMethod.invoke(delegate, background);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            selectionButton.setBackground(background);
        }
    }
    
    /**
     * Forwards the minimum width in pixels, as View.setMinimumWidth takes it.
     */
    public void setMinimumWidth(int minWidth) {
        if (delegate != null) {
            try {
                setMinimumWidthMethod.invoke(delegate, minWidth);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            selectionButton.setMinimumWidth(minWidth);
        }
    }
    
}
