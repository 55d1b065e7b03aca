package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.common.enums.FBViewState;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;

/**
 * Text-engine core: the reading screen's page view. It draws the text view's current page; a tap
 * on a place that the text view painted for an action (a button, a count, a note) runs it; elsewhere
 * a tap in the right third turns to the next page, in the left third to the previous one, and in the
 * middle opens the menu; a long press selects the paragraph under the finger and shows the actions
 * on it; the volume keys turn pages when that option is on.
 */
public class ZLAndroidWidget extends View implements ZLViewWidget {
    public boolean myScreenIsTouched;
    private ReadingActivity myActivity;
    private final ZLPaintContext myContext = new ZLPaintContext(null);
    private final GestureDetector myGestures = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            myLongPressed = reader().getTextView().selectParagraphAt((int) e.getX(), (int) e.getY());
            if (myLongPressed) {
                postInvalidate();
                reader().getTextView().notifyShowSelectionPanel();
            }
        }
    });
    private boolean myLongPressed;

    public ZLAndroidWidget(Context context) {
        super(context);
    }

    public ZLAndroidWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFBActivity(ReadingActivity activity) {
        myActivity = activity;
    }

    private FBReaderApp reader() {
        return FBReaderApp.Instance();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        FBView view = reader().getTextView();
        view.setContextSize(getWidth(), getHeight());
        myContext.setCanvas(canvas);
        view.paint(myContext, ZLView.PageIndex.current);
    }

    @Override
    public void reset() {
        reader().getTextView().clearPages();
    }

    @Override
    public void repaint() {
        postInvalidate();
    }

    @Override
    public void clearBitmap() {
        postInvalidate();
    }

    @Override
    public void repaintAfterScrolling() {
        postInvalidate();
    }

    public void terminateAnim() {
    }

    public void dismissLabelPopup() {
    }

    /** Colours of the vertical-scroll page separator; pages here are turned, not scrolled. */
    public void setVSAPPaintColor(int textColor, int dividerAlpha, int textAlpha) {
    }

    /** Turns a page forward or back (by the reader's page-turn action when the screen registered it). */
    public boolean turnPage(boolean forward) {
        // leaving the buy page without buying cancels the chapter's purchase
        if (reader().getTextView().getViewState() == FBViewState.BUY && reader().isActionVisible("cancel_buy_book")) {
            reader().runAction("cancel_buy_book");
        }
        String action = forward ? "nextPage" : "previousPage";
        if (reader().isActionVisible(action)) {
            reader().runAction(action);
            return true;
        }
        FBView view = reader().getTextView();
        ZLView.PageIndex index = forward ? ZLView.PageIndex.next : ZLView.PageIndex.previous;
        if (!view.canScroll(index)) {
            return false;
        }
        view.onScrollingFinished(index);
        postInvalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        myGestures.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                myScreenIsTouched = true;
                myLongPressed = false;
                return true;
            case MotionEvent.ACTION_UP:
                myScreenIsTouched = false;
                if (myLongPressed) {
                    return true;
                }
                if (reader().getTextView().getSelectionStartPosition() != null) {
                    reader().getTextView().clearSelection();
                    reader().runAction("selectionHidePanel");
                    postInvalidate();
                    return true;
                }
                if (reader().getTextView().onTap((int) event.getX(), (int) event.getY())) {
                    return true;
                }
                int third = Math.max(getWidth() / 3, 1);
                if (event.getX() < third) {
                    turnPage(false);
                } else if (event.getX() > getWidth() - third || reader().TurnPageByAnyClick.getValue()) {
                    turnPage(true);
                } else {
                    reader().runAction("menu");
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (reader().TurnPageByVolumeOption.getValue()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                return turnPage(true) || true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return turnPage(false) || true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return reader().TurnPageByVolumeOption.getValue()
                && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP);
    }
}
