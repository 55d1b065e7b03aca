package com.lanrera.zxbook.user.shelf;

import com.lanrera.network.ServiceBean;

/**
 * A book on the user's shelf on the server, with the reading position kept there.
 */
@ServiceBean
public class BookShelfBean {
    public long bookId;
    public String name;
    public String author;
    public String coverUrl;
    public int lastChapterInBookIdx;
    public long chapterId;
    public int paragraphIndex;
    public int wordIndex;
    public int charIndex;
    public String folderName;
}
