/*
 * Specializes FeedMoreLoader for loaders whose composed result is just the loaded item list, which
 * getComposedResult returns unchanged.
 */
package com.meizu.media.ebook.common;

import android.content.Context;

import com.meizu.media.common.utils.FeedMoreLoader;

import java.util.List;

public abstract class SimpleFeedMoreLoader<T> extends FeedMoreLoader<T,List<T>> {

    public SimpleFeedMoreLoader(Context context, int pageSize) {
        super(context, pageSize);
    }

    @Override
    protected List<T> getComposedResult(List<T> compData) {
        return compData;
    }

}
