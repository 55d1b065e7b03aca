/*
 * Contract a page-turn animation implements: drawing the page, stepping scroll animations, and
 * reacting to press, move, release and tap gestures.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * 页面绘制与触摸处理
 */
public interface PageTouchHandler {

    void computeScroll();

    void drawPage(Canvas canvas);

    void onPress(PointF pt);

    void onMove(PointF oldPt, PointF newPt);

    void onRelease(PointF oldPt, PointF newPt, float xVelocity, float yVelocity);

    void onTap(PointF pt);

    void reset();
}
