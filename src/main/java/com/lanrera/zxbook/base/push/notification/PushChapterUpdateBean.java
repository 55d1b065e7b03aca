package com.lanrera.zxbook.base.push.notification;

import android.support.annotation.Keep;

/**
 * One new chapter of a book, as the chapter-update push sends it (a JSON array of these).
 */
@Keep
public class PushChapterUpdateBean {
    public long bookId;
    public long chapterId;
    public int inBookIdx;
    public String title;
    public String content;
}
