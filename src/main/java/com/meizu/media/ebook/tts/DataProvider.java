/*
 * Contract for a chapter-based source of data of type T: implementations take a data id, fetch
 * data, return media metadata by id, report whether adjacent chapters exist, and give next,
 * previous and current ids.
 */
package com.meizu.media.ebook.tts;

import android.support.v4.media.MediaMetadataCompat;

public abstract class DataProvider<T> {

    public abstract MediaMetadataCompat getMedia(String mediaId);

    public abstract T fetchData();

    public abstract boolean hasNextChapter();

    public abstract boolean hasPreviousChapter();

    public abstract String getNext();

    public abstract String getPrevious();

    public abstract String getCurrent();

    public abstract void setDataId(String id);
}
