package com.lanrera.zxbook.book.content;

import com.lanrera.network.ServiceBean;

/**
 * Where the text of a chapter can be fetched; needBuy means the chapter must be bought first and
 * url is empty.
 */
@ServiceBean
public class ContentUrl {
    public long chapterId;
    public String url;
    public String previewUrl;
    public boolean needBuy;
}
