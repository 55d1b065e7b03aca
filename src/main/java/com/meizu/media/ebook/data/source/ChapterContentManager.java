/*
 * Data manager for chapter text, cached under the ChapterContent category and mapped by Gson onto
 * the ChapterContent class; it has no network source, because pullFromRemote returns null.
 */
package com.meizu.media.ebook.data.source;

import com.meizu.media.ebook.data.ChapterContent;

import java.lang.reflect.Type;

public class ChapterContentManager extends BaseDataManager<ChapterContent> {

    @Override
    protected CacheDataEnum getType() {
        return CacheDataEnum.ChapterContent;
    }

    @Override
    protected Type getGsonType() {
        return ChapterContent.class;
    }

    @Override
    public ChapterContent pullFromRemote(Object... args) {
        return null;
    }

}
