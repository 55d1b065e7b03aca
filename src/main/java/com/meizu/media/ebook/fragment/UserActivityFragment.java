/*
 * Shows the signed-in user's activity list in a RecyclerView with a vertical linear layout, backed
 * by a loader. onCreateLoader builds a UserActivityLoader from the hosting activity's user HTTP
 * client and the request method declared in ServerApi.UserActivityList. The loader requests that
 * endpoint's URL with a signed parameter and turns the HttpResult it receives into the bare Value
 * through extractValue.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

public class UserActivityFragment extends LoaderRecyclerViewFragment<ServerApi.UserActivityList.Value> {

    public static final String ARGUMENT_ACTION_BAR_TITLE = "action_bar_title";

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
    }

    @Override
    public void onDataLoaded(Loader<ServerApi.UserActivityList.Value> loader, ServerApi.UserActivityList.Value data) {

    }

    @Override
    public Loader<ServerApi.UserActivityList.Value> onCreateLoader(int id, Bundle args) {
        // The host must be a BaseActivity, because the cast is what reaches the user HTTP client;
        // any other host throws ClassCastException here.
        return new UserActivityFragment.UserActivityLoader(getActivity(),
                ((BaseActivity) getActivity()).getHttpClientManager().getUserAsyncClient(),
                ServerApi.UserActivityList.METHOD);
    }

    static class UserActivityLoader extends AsyncHttpLoader<HttpResult<ServerApi.UserActivityList.Value>, ServerApi.UserActivityList.Value> {

        @Override
        public ServerApi.UserActivityList.Value convertResponseToTarget(HttpResult<ServerApi.UserActivityList.Value> response) {
            // The raw-type cast only bridges the generic signature; the value is unwrapped by
            // extractValue.
            return extractValue((HttpResult) response);
        }

        public UserActivityLoader(Context context, AsyncHttpClient asyncHttpClient, HttpMethod httpMethod) {
            super(context, asyncHttpClient, httpMethod);
        }

        @Override
        public String getUrl() {
            return ServerApi.UserActivityList.getUrl();
        }

        @Override
        public void getParams(RequestParams requestParams) {
            // The only request parameter is "sign", produced by EBookUtils.signUserParams at the
            // moment the request is built.
            requestParams.put("sign", EBookUtils.signUserParams());
        }

        /**
         * Returns null if either the result or its value is missing, so callers receive null
         * rather than an exception when a response has no value.
         */
        public ServerApi.UserActivityList.Value extractValue(HttpResult<ServerApi.UserActivityList.Value> httpResult) {
            if (httpResult != null && httpResult.value != null) {
                return httpResult.value;
            }
            return null;
        }
    }

}
