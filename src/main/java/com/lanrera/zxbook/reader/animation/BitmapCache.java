package com.lanrera.zxbook.reader.animation;

import android.graphics.Bitmap;

import com.lanrera.zxbook.reader.render.PageType;

/**
 * 页面Bitmap缓存，处理页面内容发生变化需要重绘的逻辑。
 */
public interface BitmapCache {

    /**
     * 设置页面缓存的宽高，尺寸变化时清空缓存
     */
    void setSize(int width, int height);

    /**
     * 将Bitmap缓存中的所有page标识为需要重绘状态
     */
    void markAllDirty();

    /**
     * 获取缓存的Bitmap，需要重绘时先重绘
     */
    Bitmap getBitmap(PageType page);

    /**
     * 页面显示后调用，并发起预绘制
     */
    void onPageShown(PageType page);

    /**
     * 停止绘制线程
     */
    void release();

    /**
     * 切换缓存
     */
    void swapPages(boolean forward);

    /**
     * 重绘页面
     *
     * @param page 绘制的页面（PREVIOUS\NEXT...）
     * @param async true 为异步绘制
     */
    void repaintPage(PageType page, boolean async);

    /**
     * 取消正在进行异步绘制任务
     */
    void cancelRepaint();

    /**
     * 取消正在进行预绘制任务
     */
    void cancelPreDraw();
}
