/*
 * Contract for any book object that reports how many pages it has.
 */
package com.meizu.media.ebook.dangdang.formate;

public interface IBook {
    public int getPageCount();
}
