/*
 * Adds turn start, direction, refresh and release hooks to the touch contract.
 */
package com.lanrera.zxbook.reader.animation;

public interface PageTurnCallback extends PageTouchHandler {

    void onTurnStart(boolean forward, int maxTurnDistance);

    void setForward(boolean forward);

    void refresh();

    void release();
}
