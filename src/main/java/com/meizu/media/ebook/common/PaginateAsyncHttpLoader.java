/*
 * Adds offset-based paging to AsyncHttpLoader. Each request asks for pageSize items starting at
 * nextOffset, and each successful response received while the loader is started moves nextOffset
 * forward by the response's item count and may update the total. Subclasses build the URL and
 * parameters from offset and size, and report total and count for a response. loadMore forces
 * another load only while nextOffset is below total.
 */
package com.meizu.media.ebook.common;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.common.enums.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public abstract class PaginateAsyncHttpLoader<ResponseType, TargetType>
        extends AsyncHttpLoader<ResponseType, TargetType> {
    private int nextOffset;
    private int previousOffset;
    private int total;
    private int pageSize;

    public PaginateAsyncHttpLoader(Context context, AsyncHttpClient asyncHttpClient,
            HttpMethod method, int pageSize) {
        super(context, asyncHttpClient, method);
        // The page size must be positive, and it is fixed for the life of the loader.
        Preconditions.checkArgument(pageSize > 0);
        this.pageSize = pageSize;
    }

    public abstract String getPaginateUrl(int offset, int size);

    public abstract void getPaginateParams(RequestParams params, int offset, int size);

    public Map<String, String> getPlainParams() {
        return null;
    }

    public void getPlainParams(RequestParams requestParams) {
    }

    @Deprecated
    public Map<String, String> getPaginateParams(int offset, int size) {
        return null;
    }

    public abstract int getTotal(ResponseType responseType);

    public abstract int getCount(ResponseType responseType);

    public abstract TargetType mergeData(TargetType oldData, TargetType newData);

    @Override
    protected void dispatchResponse(HttpLoaderData<ResponseType> httpLoaderData) {
        // A response that arrives while the loader is not started is dropped, and the offsets stay
        // unchanged.
        if (isStarted()) {
            if (!httpLoaderData.isFailure) {
                // update total && pagination offset
                int total = getTotal(httpLoaderData.data);
                // Only a positive total replaces the stored one. If one response reports 50 and a
                // later one reports 0, the total stays 50.
                if (total > 0) {
                    this.total = total;
                }

                int count = getCount(httpLoaderData.data);
                // For example, with nextOffset 20 and a count of 10, previousOffset becomes 20 and
                // nextOffset becomes 30.
                this.previousOffset = nextOffset;
                nextOffset += count;
            }

            super.dispatchResponse(httpLoaderData);
        }
    }

    @Override
    protected void dispatchResult(TargetType data, boolean isFailure) {
        // On failure the current result is merged with data through mergeData, and this happens
        // only while the loader is started. Successful data is passed to the parent unchanged.
        if (isFailure) {
            if (isStarted()) {
                super.dispatchResult(mergeData(getResultData(), data), isFailure);
            }
        } else {
            super.dispatchResult(data, isFailure);
        }
    }

    @Override
    public final String getUrl() {
        // The URL is built from the current offset, so each load after a success asks for the next
        // page.
        return getPaginateUrl(nextOffset, pageSize);
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> params = getPlainParams();
        Map<String, String> paginateParams = getPaginateParams(nextOffset, pageSize);
        // When both maps exist, paging entries overwrite plain entries that share a key. When one
        // map is null the other is returned, and when both are null the result is null.
        if (params != null && paginateParams != null) {
            Map<String, String> merged = new HashMap<>();
            merged.putAll(params);
            merged.putAll(paginateParams);
            params = merged;
        } else if (params == null) {
            params = paginateParams;
        }

        return params;
    }

    @Override
    public final void getParams(RequestParams requestParams) {
        getPlainParams(requestParams);
        getPaginateParams(requestParams, nextOffset, pageSize);
    }

    public boolean isFinished() {
        // Before any response both fields are 0, so this returns true and loadMore does nothing
        // until a response has reported a positive total.
        return nextOffset >= total;
    }

    public void loadMore() {
        if (!isFinished()) {
            forceLoad();
        }
    }

    public int getNextOffset() {
        return nextOffset;
    }

    public int getTotal() {
        return total;
    }
}
