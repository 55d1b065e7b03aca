package com.meizu.media.ebook.fragment;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.model.ServerApi$HttpResult;
import com.meizu.media.ebook.model.ServerApi$SearchResults;
import com.meizu.media.ebook.model.ServerApi$SearchResults$Value;

/**
 * Loads search results over HTTP; results are limited by count and keyed by words.
 */
class SearchFragment$SearchResultsLoader extends AsyncHttpLoader {
    private long limit;
    private String words;

    public Object convertResponseToTarget(Object pResponse) {
        return this.parseResult((ServerApi$HttpResult) pResponse);
    }

    public SearchFragment$SearchResultsLoader(Context pContext, AsyncHttpClient pClient, HttpMethod pHttpMethod, long pLimit, String pWords) {
        super(pContext, pClient, pHttpMethod);
        this.limit = pLimit;
        this.words = pWords;
    }

    public String getUrl() {
        return ServerApi$SearchResults.getUrl();
    }

    public void getParams(RequestParams pParams) {
        // words must be non-null, as parseResult calls equals on it.
        pParams.put("words", String.valueOf(this.words));
        pParams.put("count", String.valueOf(this.limit));
    }

    public ServerApi$SearchResults$Value parseResult(ServerApi$HttpResult<ServerApi$SearchResults$Value> pResult) {
        // An empty query yields null even if a response came back; the fragment shows null as an
        // empty list.
        if (!this.words.equals("") && pResult != null) {
            return pResult.value;
        }
        return null;
    }
}
