/*
 * Declares what the reader screen offers to its view and helpers: opening a book at a saved or
 * given position, mapping screen points to reading positions, supplying and recording page bitmaps
 * and layouts, turning pages, tracking reading time and auto-read state, and driving menus,
 * toasts, bookmarks and selection. It extends ReaderListener, so an implementation also receives
 * that listener's callbacks. ReaderView uses it to decide how each touch, key press and page turn
 * is handled.
 */
package com.lanrera.zxbook.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanrera.zxbook.reader.entrance.ReadAwardBean;
import com.lanrera.zxbook.reader.listener.ReaderListener;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.render.PageLayout;
import com.lanrera.zxbook.reader.render.PageType;

import java.util.List;

/**
 * 阅读器
 */
public interface ReaderController extends ReaderListener {
    /**
     * The position may be null, so an implementation has to choose where to start without one.
     */
    void open(@NonNull BookModel model, @Nullable ReadPosition position);

    ReadPosition getCurrentPosition();

    /**
     * 根据指定位置获取阅读位置
     * @param x 横坐标值
     * @param y 纵坐标值
     * @return 阅读位置
     */
    @Nullable
    ReadPosition getPosition(int x, int y);

    void gotoPosition(@NonNull ReadPosition position);

    PageLayout getPageLayout(PageType type);

    PageLayout getPageInfo();

    void setPageBitmap(Bitmap bitmap, PageType type);

    void recordPageBitmap(Bitmap bitmap, PageType type);

    void prepareTurn(PageType type);

    void turnPage(PageType type);

    boolean isPageReady();

    /**
     * ReaderView checks this before a key-driven turn; when it is false, the view asks for the
     * page through onScrollStart instead of turning.
     */
    boolean isPageAvailable(PageType type);

    /**
     * ReaderView answers hasPage with this method, which is a separate query from isPageAvailable.
     */
    boolean isPageLoaded(PageType next);

    long getBookId();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void refreshPage(PageType type, boolean enable);

    void closeBook();

    boolean isLoading();

    void setLoading(boolean loading);

    void setFullScreen(boolean fullScreen);

    void hideMenu();

    long getStartTime();

    void setReadTime(long readTime);

    long getEndTime();

    boolean isAutoReading();

    boolean isPaused();

    void showLoading();

    boolean canLongPress();

    void saveProgress();

    Activity getActivity();

    void showToast(String text);

    void onBookOpened();

    void hideBookmarkMenu();

    void addBookmark(ReadPosition position);

    boolean hasNextChapter();

    /**
     * May return null; ReaderView passes the result to addHighlight as it is, without checking it.
     */
    @Nullable
    List<Rect> getHighlightRects(TextRegion bookSignRegion);


    void reportEvent(String event, String desc);

    /**
     * 处理触摸事件
     * @param action 点击事件类型
     * @param x 点击位置的x坐标
     * @param y 点击位置的y坐标
     * @return 是否消费此事件
     */
    boolean handleTouch(int action, float x, float y);

    @Nullable
    BookModel getBookInfo();

    void clearSelection();

    void hideSelectionMenu();

    void dismissPopups();

}
