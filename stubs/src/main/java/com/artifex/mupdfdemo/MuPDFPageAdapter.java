// Stand-in for the MuPDF engine's page adapter: one page view per page of the document.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MuPDFPageAdapter extends BaseAdapter {
    private final Context myContext;
    private final MuPDFCore myCore;
    private PdfRenderStateCallback myCallback;

    public MuPDFPageAdapter(Context context, MuPDFCore core) {
        myContext = context;
        myCore = core;
    }

    public void setRenderCallback(PdfRenderStateCallback callback) {
        myCallback = callback;
    }

    @Override
    public int getCount() {
        return myCore.countPages();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new blank view on every call, with convertView ignored and state 0 reported at once;
        // MuPDF's adapter reuses convertView and draws the page.
        PageView view = new PageView(myContext);
        if (myCallback != null) {
            myCallback.onRenderStateChange(view, 0);
        }
        return view;
    }

    /** A page the engine would render (blank without it). */
    private static final class PageView extends View implements MuPDFView {
        PageView(Context context) {
            super(context);
        }

        @Override
        public void releaseBitmaps() {
        }

        @Override
        public void resetSize(Point size) {
        }

        @Override
        public void deselectAnnotation() {
        }
    }
}
