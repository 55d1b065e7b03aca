// Stand-in for the MuPDF engine's page viewer: shows the adapter's page view at the displayed index.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ReaderView extends FrameLayout {
    /** Applied to each page view the viewer holds. */
    public interface ViewMapper {
        void applyToView(View view);
    }

    private Adapter myAdapter;
    private int myCurrent;
    private View myDisplayed;

    public ReaderView(Context context) {
        super(context);
    }

    public void setAdapter(Adapter adapter) {
        myAdapter = adapter;
        setDisplayedViewIndex(0);
    }

    public Adapter getAdapter() {
        return myAdapter;
    }

    public View getDisplayedView() {
        return myDisplayed;
    }

    public int getDisplayedViewIndex() {
        return myCurrent;
    }

    public void setDisplayedViewIndex(int index) {
        if (myAdapter == null || myAdapter.getCount() == 0) {
            return;
        }
        myCurrent = Math.max(0, Math.min(index, myAdapter.getCount() - 1));
        removeAllViews();
        // Holds only the current page as its one child, rebuilt on each move; MuPDF's viewer also
        // keeps the neighbouring pages and lets the user swipe between them.
        myDisplayed = myAdapter.getView(myCurrent, null, this);
        if (myDisplayed != null) {
            addView(myDisplayed);
        }
        onMoveToChild(myCurrent);
    }

    public void postSettle(final int index) {
        post(new Runnable() {
            @Override
            public void run() {
                setDisplayedViewIndex(index);
            }
        });
    }

    public void applyToChildren(ViewMapper mapper) {
        for (int i = 0; i < getChildCount(); i++) {
            mapper.applyToView(getChildAt(i));
        }
    }

    protected void onMoveToChild(int i) {
    }
}
