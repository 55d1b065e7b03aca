/*
 * Position value with a shared UNINIT instance; progress always reads 5 and text "BookPosition".
 */
package com.meizu.media.ebook.tts;

public class BookPosition {

    public static final BookPosition UNINIT = new BookPosition();

    public long getProgress(){
        return 5L;
    }
    public String toString(){
        return "BookPosition";
    }
}
