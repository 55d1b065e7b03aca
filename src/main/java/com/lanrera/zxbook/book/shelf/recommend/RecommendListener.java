/*
 * Callback through which RecommendLayout reports its current pixel height.
 */
package com.lanrera.zxbook.book.shelf.recommend;

public interface RecommendListener {
    void onHeightChanged(int height);

}
