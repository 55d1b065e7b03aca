/*
 * Holds the rectangle of one selection handle, left or right. Touch hit-testing uses a margin read
 * from a dimension resource at construction, so the handle can be grabbed slightly outside its
 * drawn bounds.
 */
package com.lanrera.zxbook.reader.model;

import com.lanrera.zxbook.R;
import android.graphics.RectF;

import com.lanrera.zxbook.utils.ResourceUtils;

public class SelectionCursor extends RectF {
    private boolean rightHandle;
    private float touchMargin;

    public SelectionCursor(boolean right) {
        rightHandle = right;
        touchMargin = ResourceUtils.getDimension(R.dimen.zx_distance_16);
    }

    @Override
    public void setEmpty() {
        super.setEmpty();
    }

    @Override
    public void set(float left, float top, float right, float bottom) {
        super.set(left, top, right, bottom);
    }

    @Override
    public boolean contains(float x, float y) {
        // An empty or inverted rectangle never matches. Otherwise the box grows by touchMargin on
        // each side; for example, left 100, right 120 and margin 16 accept x from 84 up to, but
        // not including, 136.
        return left < right && top < bottom  // check for empty first
                && x >= left - touchMargin && x < right  + touchMargin
                && y >= top - touchMargin && y < bottom  + touchMargin;
    }

    public boolean isRightHandle() {
        return rightHandle;
    }

    @Override
    public String toString() {
        return "SelectionCursor{" +
                "mRight=" + rightHandle +
                ", bottom=" + bottom +
                ", left=" + left +
                ", right=" + right +
                ", top=" + top +
                '}';
    }
}
