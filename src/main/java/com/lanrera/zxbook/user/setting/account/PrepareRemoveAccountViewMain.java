/*
 * Vertical list of removal conditions built from ItemData. setItems clears the layout and adds one
 * RemoveAccountItemView per item, and every row shares the same click listener.
 */
package com.lanrera.zxbook.user.setting.account;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The conditions of account removal, one row each; a row whose condition fails offers "view".
 */
public class PrepareRemoveAccountViewMain extends LinearLayout {
    public static class ItemData {
        public final String content;
        public final boolean hasProperty;

        public ItemData(String content, boolean hasProperty) {
            this.content = content;
            this.hasProperty = hasProperty;
        }
    }

    public PrepareRemoveAccountViewMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setItems(List<ItemData> items, OnClickListener viewListener, boolean animate) {
        // Clears earlier rows first, so calling setItems again replaces the list instead of
        // appending to it.
        removeAllViews();
        for (ItemData item : items) {
            RemoveAccountItemView row = new RemoveAccountItemView(getContext());
            row.bind(item.content, item.hasProperty);
            row.setViewClickListener(viewListener);
            addView(row);
            // When animate is set, each row starts transparent and fades in. No row is delayed, so
            // all rows fade together.
            if (animate) {
                row.setAlpha(0f);
                row.animate().alpha(1f).start();
            }
        }
    }
}
