/*
 * Turns a downward pull on the reading page into a bookmark. onInterceptTouchEvent watches each
 * gesture and takes it over once a move goes down past the touch slop and is more than twice as
 * steep as wide; from then on onTouchEvent forwards every move to the registered listeners and, on
 * a release past a fifth of the height, asks the reader to add a bookmark.
 */
package com.lanrera.zxbook.reader;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.lanrera.zxbook.reader.config.AnimationType;
import com.lanrera.zxbook.reader.config.ReadingConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading page's frame: pulling the page down shows the bookmark hint, and letting go past a
 * fifth of the height bookmarks the page. The registered views follow the pull.
 */
public class ReaderContainerLayout extends FrameLayout {

    public interface Listener {
        void resetSelection();

        /** Shown when a pull starts, hidden when it ends. */
        void setVisible(boolean visible);

        /** Locked while a pull is in progress. */
        void setLocked(boolean locked);

        void onDrag(PointF firstPoint, PointF lastPoint);
    }

    private final List<Listener> listeners = new ArrayList<>();
    private final int touchSlop;
    /**
     * Where the current gesture started; set on each ACTION_DOWN and handed to listeners with
     * every drag.
     */
    private final PointF firstPoint = new PointF();
    private ReaderController reader;
    private boolean dragging;

    public ReaderContainerLayout(Context context) {
        this(context, null);
    }

    public ReaderContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setReader(ReaderController reader) {
        this.reader = reader;
    }

    public void register(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            firstPoint.set(ev.getX(), ev.getY());
            // Clears any pull left from an earlier gesture.
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && canPull()) {
            float dx = ev.getX() - firstPoint.x;
            float dy = ev.getY() - firstPoint.y;
            // E.g. with a slop of 24, a move of dx 10, dy 30 starts a pull (30 > 24 and 30 > 20),
            // but dx 20, dy 30 does not. Returning true then takes the stream from the child,
            // which gets ACTION_CANCEL.
            if (dy > touchSlop && dy > 2 * Math.abs(dx)) {
                dragging = true;
                for (Listener listener : listeners) {
                    listener.resetSelection();
                    listener.setLocked(true);
                    listener.setVisible(true);
                }
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        PointF last = new PointF(ev.getX(), ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                for (Listener listener : listeners) {
                    listener.onDrag(firstPoint, last);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only a real release can bookmark; a cancel just hides the listeners. dragging
                // becomes true only through canPull, which requires a reader.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && last.y - firstPoint.y > getHeight() / 5f) {
                    reader.addBookmark();
                }
                for (Listener listener : listeners) {
                    listener.setVisible(false);
                    listener.setLocked(false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * No pull while the menu shows, text is being selected, pages scroll up and down or auto read
     * is on.
     */
    private boolean canPull() {
        return reader != null && !reader.isMenuVisible() && !reader.isSelecting()
                && ReadingConfig.getInstance().getAnimation() != AnimationType.UPDOWN
                && !ReadingConfig.getInstance().isAutoReadEnabled();
    }
}
