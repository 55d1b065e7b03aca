/*
 * Builds a row of text buttons from the menu that an ActionMode.Callback fills, places it over a
 * selection rectangle kept inside the anchor's width, and shows it as a popup.
 * startPopupActionMode must run first to store the callback. showOptions then has that callback
 * create and prepare the menu, and each button passes its item to onActionItemClicked. Each
 * dismiss call, whether from a button or from outside, ends with onDestroyActionMode on the same
 * callback.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.graphics.RectF;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The row of actions over selected text (highlight, note, share, copy...): the items of an action
 * mode's menu, shown above (or, without room, below) the selection; a tap runs the item.
 */
public class OptionPopupWindow extends PopupWindow {
    private final Context myContext;
    /**
     * Set only by startPopupActionMode. While it is null, showOptions shows nothing and dismiss
     * skips onDestroyActionMode.
     */
    private ActionMode.Callback myCallback;
    private View myAnchor;

    public OptionPopupWindow(Context context) {
        super(context);
        myContext = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** The actions of the popup come from this callback's menu. */
    public void startPopupActionMode(View anchor, ActionMode.Callback callback) {
        myAnchor = anchor;
        myCallback = callback;
    }

    /** Shows the actions beside a selection (its rectangle in the anchor's coordinates). */
    public void showOptions(View anchor, RectF selection, boolean inMultiWindowMode) {
        if (myCallback == null) {
            return;
        }
        Menu menu = new PopupMenu(myContext, anchor).getMenu();
        // The callback gets a null ActionMode here and in every later call, so it must not depend
        // on the mode. A false return means it declined, and nothing is shown.
        if (!myCallback.onCreateActionMode(null, menu)) {
            return;
        }
        myCallback.onPrepareActionMode(null, menu);
        LinearLayout row = new LinearLayout(myContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackgroundColor(0xEE333333);
        // Gives each button 12 dp of padding on every side, so 36 px at density 3.
        int padding = (int) (12 * myContext.getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            // Items the callback hid in onPrepareActionMode get no button.
            if (!item.isVisible()) {
                continue;
            }
            TextView button = new TextView(myContext);
            button.setText(item.getTitle());
            button.setTextColor(0xFFFFFFFF);
            button.setPadding(padding, padding, padding, padding);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myCallback.onActionItemClicked(null, item);
                    dismiss();
                }
            });
            row.addView(button);
        }
        setContentView(row);
        // The row is measured without limits so that its natural width and height are known before
        // it is placed.
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Centres the row on the selection and then keeps it inside the anchor. With an anchor
        // 1080 wide and a row 400 wide, a centre of 100 gives -100, clamped to 0. A centre of 1000
        // gives 800, clamped to 680.
        int x = location[0] + (int) Math.max(0, Math.min(selection.centerX() - row.getMeasuredWidth() / 2f,
                anchor.getWidth() - row.getMeasuredWidth()));
        int y = location[1] + (int) selection.top - row.getMeasuredHeight();
        // If the row would start above the anchor's top, it goes just under the selection's bottom
        // instead.
        if (y < location[1]) {
            y = location[1] + (int) selection.bottom;
        }
        // The popup is shown in the window of the anchor stored by startPopupActionMode if there
        // is one, and otherwise of the anchor passed here.
        showAtLocation(myAnchor != null ? myAnchor : anchor, Gravity.NO_GRAVITY, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // This runs after every dismissal, including the one that follows a button tap.
        if (myCallback != null) {
            myCallback.onDestroyActionMode(null);
        }
    }
}
