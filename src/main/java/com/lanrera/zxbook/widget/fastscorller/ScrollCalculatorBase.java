package com.lanrera.zxbook.widget.fastscorller;

/**
 * Turns a position on the fast scroller's track into scroll progress or back.
 */
public interface ScrollCalculatorBase {
}
