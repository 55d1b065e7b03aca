package com.lanrera.zxbook.book.list.banner;

/**
 * Told when the user starts and stops dragging a banner (ViewPager scroll states).
 */
public interface BannerScroller {
    void onBannerScrollStateChanged(int state);
}
