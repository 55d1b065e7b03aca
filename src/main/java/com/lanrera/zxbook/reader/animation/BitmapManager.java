/*
 * Keeps one window-sized bitmap for each of the CURRENT, NEXT and PREVIOUS pages, plus a spare
 * bitmap. Drawing into the spare happens on two background HandlerThreads, and the result is
 * swapped into a page's slot on the main looper. getBitmap draws dirty pages synchronously through
 * the view. onPageShown schedules a predraw of the shown page, and swapPages rotates the buffers
 * after a turn. repaintPage redraws one page either on the repaint thread or by marking it dirty.
 * spareLock keeps the two draw threads off the spare at the same time, and release stops both
 * threads.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.MainThread;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.render.BitmapPool;
import com.lanrera.zxbook.reader.render.PageType;

import java.util.HashMap;
import java.util.Map;

public final class BitmapManager implements BitmapCache {
    /**
     * Entries are created lazily by getPage and are rotated, not reallocated, by swapPages;
     * setSize empties the map.
     */
    private Map<PageType, PageBuffer> pages = new HashMap<>(3);
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private PreDrawTask preDrawTask;
    /**
     * Held by each DrawTask for its whole draw, so a predraw and a repaint never draw into the
     * spare at once.
     */
    private final Object spareLock = new Object();

    private int pageWidth;
    private int pageHeight;

    /**
     * Target of the next background draw; after a swap it holds the page's previous bitmap for
     * reuse. It is null until first needed, after a resize, or after a task takes it.
     */
    private volatile Bitmap spareBitmap;
    private final PageTurnView view;
    private final HandlerThread preDrawThread;
    private Handler preDrawHandler;

    private final HandlerThread repaintThread;
    private Handler repaintHandler;
    private RepaintTask repaintTask;

    public BitmapManager(PageTurnView view) {
        this.view = view;

        preDrawThread = new HandlerThread("PreDraw");
        preDrawThread.start();
        preDrawHandler = new Handler(preDrawThread.getLooper());

        // Starting size until setSize reports the real view size.
        pageWidth = ReadingConfig.getInstance().getWindowWidth();
        pageHeight = ReadingConfig.getInstance().getWindowHeight();

        repaintThread = new HandlerThread("RepaintPage");
        repaintThread.start();
        repaintHandler = new Handler(repaintThread.getLooper());
    }

    @Override
    public void setSize(int w, int h) {
        // Only a real change drops the buffers; each page is then recreated at the new size on its
        // next getPage, dirty, so it is drawn again.
        if (pageWidth != w || pageHeight != h) {
            this.pageWidth = w;
            this.pageHeight = h;
            pages.clear();
            spareBitmap = null;
        }
    }

    /**
     * 为下次翻页做准备，并发起Predraw.
     */
    @MainThread
    @Override
    public void onPageShown(PageType pageType) {
        PageBuffer pageBitmap = getPage(pageType);
        Bitmap bitmap = pageBitmap.bitmap;
        view.onPageShown(pageType);
        BitmapPool.getInstance().track(bitmap);
        BitmapPool.getInstance().untrack(bitmap);
        // The page counts as clean once shown; the predraw that follows redraws this same page
        // into the spare and swaps it in later.
        pageBitmap.dirty = false;
        schedulePreDraw(pageType, pageBitmap);
    }

    private void schedulePreDraw(PageType pageType, PageBuffer pageBitmap) {
        // At most one predraw is pending: an earlier one is flagged cancelled, which also stops
        // one already running at its next check, and it is removed from the queue.
        cancelPreDraw();
        preDrawTask = new PreDrawTask(pageType, pageBitmap);
        preDrawHandler.post(preDrawTask);
    }

    private void swapWithSpare(final PageBuffer pageBitmap, final Bitmap drawn) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A buffer that setSize has dropped from the map is no longer shown, so the drawn
                // bitmap is not swapped in. Otherwise the replaced bitmap becomes the spare for
                // the next draw.
                if (!pages.containsValue(pageBitmap)) {
                    return;
                }
                Bitmap old = pageBitmap.bitmap;
                pageBitmap.bitmap = drawn;
                spareBitmap = old;
            }
        });
    }

    @Override
    public void cancelPreDraw() {
        if (preDrawTask != null) {
            preDrawTask.cancel();
            preDrawHandler.removeCallbacks(preDrawTask);
        }
    }

    @Override
    public Bitmap getBitmap(PageType pageType) {
        PageBuffer pageBitmap = getPage(pageType);
        Bitmap bitmap = pageBitmap.bitmap;
        // A dirty page is drawn synchronously on the calling thread through view.onPageBitmap
        // before it is returned.
        if (pageBitmap.dirty) {
            BitmapPool.getInstance().track(bitmap);
            view.onPageBitmap(bitmap, pageType);
            pageBitmap.dirty = false;
        }
        return bitmap;
    }

    private PageBuffer getPage(PageType pageType) {
        PageBuffer page = pages.get(pageType);
        if (page == null) {
            Bitmap bitmap;
            try {
                // ARGB_8888 takes four bytes per pixel, for example about 8.3 MB for a 1080×1920
                // page, hence one gc and retry on OutOfMemoryError; a second failure propagates.
                bitmap = Bitmap.createBitmap(pageWidth, pageHeight,
                    Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                System.gc();
                bitmap = Bitmap.createBitmap(pageWidth, pageHeight,
                    Bitmap.Config.ARGB_8888);
            }
            page = new PageBuffer();
            page.bitmap = bitmap;
            // New buffers start dirty, so the first getBitmap draws them.
            page.dirty = true;
            pages.put(pageType, page);
        }
        return page;
    }

    @Override
    public void markAllDirty() {
        // Also creates any buffer that is still missing, so all three are dirty afterwards.
        PageBuffer pageBuffer = getPage(PageType.CURRENT);
        pageBuffer.dirty = true;
        pageBuffer = getPage(PageType.NEXT);
        pageBuffer.dirty = true;
        pageBuffer = getPage(PageType.PREVIOUS);
        pageBuffer.dirty = true;
    }

    @Override
    public void release() {
        // quit stops both loopers and drops any draw tasks still queued.
        preDrawThread.quit();
        repaintThread.quit();
    }

    private static class PageBuffer {
        Bitmap bitmap;
        /**
         * Bitmap是否需要重新绘制
         */
        boolean dirty;
    }

    /**
     * Draws a page into the spare bitmap off the main thread and hands it to {@link #onDrawn},
     * taken out of the spare slot so that no other task draws into it before the swap.
     */
    private abstract class DrawTask implements Runnable {
        PageType page;
        PageBuffer pageBitmap;
        volatile boolean cancelled = false;

        DrawTask(PageType page, PageBuffer pageBitmap) {
            this.page = page;
            this.pageBitmap = pageBitmap;
        }

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            // cancelled is checked between each costly step, so a cancel from the main thread
            // stops the task at the next check without a swap.
            synchronized (spareLock) {
                if (cancelled) {
                    return;
                }
                Bitmap bitmap = getSpareBitmap();
                BitmapPool.getInstance().track(bitmap);
                if (cancelled) {
                    return;
                }
                view.onPageDrawn(bitmap, page);
                if (cancelled) {
                    return;
                }
                // The identity check leaves the slot alone when setSize or a swap has already
                // replaced the spare during the draw.
                if (spareBitmap == bitmap) {
                    spareBitmap = null;
                }
                onDrawn(bitmap);
            }
        }

        abstract void onDrawn(Bitmap bitmap);
    }

    private class PreDrawTask extends DrawTask {
        public PreDrawTask(PageType page, PageBuffer pageBitmap) {
            super(page, pageBitmap);
        }

        @Override
        void onDrawn(Bitmap bitmap) {
            swapWithSpare(pageBitmap, bitmap);
        }
    }

    /**
     * Allocates lazily at the current page size; callers hold spareLock.
     */
    private Bitmap getSpareBitmap() {
        if (spareBitmap == null) {
            spareBitmap = Bitmap.createBitmap(pageWidth, pageHeight,
                Bitmap.Config.ARGB_8888);
        }
        return spareBitmap;
    }

    @Override
    public void swapPages(boolean forward) {
        // Forward example: buffers A, B, C in CURRENT, NEXT, PREVIOUS become B, C, A. C, the old
        // previous page, now stands for the page after the new current one, so it is marked dirty.
        // Backward rotates the other way and marks the old next buffer dirty.
        PageBuffer current = getPage(PageType.CURRENT);
        PageBuffer next = getPage(PageType.NEXT);
        PageBuffer prev = getPage(PageType.PREVIOUS);
        if (forward) {
            prev.dirty = true;
            pages.put(PageType.CURRENT, next);
            pages.put(PageType.NEXT, prev);
            pages.put(PageType.PREVIOUS, current);
        } else {
            next.dirty = true;
            pages.put(PageType.CURRENT, prev);
            pages.put(PageType.NEXT, current);
            pages.put(PageType.PREVIOUS, next);
        }
    }

    @Override
    public void repaintPage(PageType page, boolean async) {
        // The async path replaces any pending repaint and draws on the repaint thread; the page
        // keeps showing its old bitmap until the swap.
        if (async) {
            cancelRepaint();
            PageBuffer pageBuffer = getPage(page);
            repaintTask = new RepaintTask(page, pageBuffer);
            repaintHandler.post(repaintTask);
        } else {
            // The synchronous path only marks the page dirty; getBitmap redraws it during the draw
            // pass that postInvalidate triggers.
            getPage(page).dirty = true;
            view.postInvalidate();
        }
    }

    @Override
    public void cancelRepaint() {
        if (repaintTask != null) {
            Logger.d("BitmapManager", "cancel async Repaint");
            repaintTask.cancel();
            repaintHandler.removeCallbacks(repaintTask);
            // Cleared, so a second cancel does nothing.
            repaintTask = null;
        }
    }

    private void onRepaintFinished(Bitmap bitmap, PageBuffer pageBuffer) {
        mainHandler.post(() -> {
            Logger.d("BitmapManager", "onAsyncRepaintSuccess");
            // Unlike a predraw swap, a finished repaint also requests a redraw so that the new
            // bitmap appears.
            if (!pages.containsValue(pageBuffer)) {
                return;
            }
            Bitmap old = pageBuffer.bitmap;
            pageBuffer.bitmap = bitmap;
            spareBitmap = old;
            view.postInvalidate();
        });
    }

    private class RepaintTask extends DrawTask {
        public RepaintTask(PageType page, PageBuffer pageBitmap) {
            super(page, pageBitmap);
        }

        @Override
        public void run() {
            Logger.d("BitmapManager", "start async Repaint:" + page);
            super.run();
        }

        @Override
        void onDrawn(Bitmap bitmap) {
            onRepaintFinished(bitmap, pageBitmap);
        }
    }

}
