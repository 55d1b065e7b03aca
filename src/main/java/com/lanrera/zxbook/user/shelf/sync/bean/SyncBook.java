package com.lanrera.zxbook.user.shelf.sync.bean;

import com.lanrera.network.ServiceBean;

/**
 * A local book the user keeps in the cloud: its key (file md5), name, size, download URL and the
 * reading position stored with it.
 */
@ServiceBean
public class SyncBook {
    public String bookKey;
    public String bookName;
    public long size;
    public String url;
    public long chapterId;
    public int paragraphIndex;
    public int wordIndex;
    public int charIndex;
}
