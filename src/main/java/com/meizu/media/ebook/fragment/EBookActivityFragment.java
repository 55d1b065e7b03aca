/*
 * Fragment that drives a paginated HTTP loader and logs each page it receives. onActivityCreated
 * registers the fragment as callbacks for loader id 0, which leads to onCreateLoader building an
 * anonymous PaginateAsyncHttpLoader that sends GET requests. The loader's generic hooks cast to
 * Map and delegate to typed helpers. onLoadFinished logs the loader's next offset, its total and
 * the delivered data, while onResume asks the stored loader for another page.
 */
package com.meizu.media.ebook.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.PaginateAsyncHttpLoader;
import com.meizu.media.ebook.common.enums.HttpMethod;

import java.util.Map;

public class EBookActivityFragment extends Fragment implements LoaderCallbacks<Map> {

    private PaginateAsyncHttpLoader<Map, Map> loader;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses loader 0 if it already exists and otherwise calls onCreateLoader
        // below; the returned instance is kept so onResume can call loadMore on it.
        loader = (PaginateAsyncHttpLoader) getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_activity_ebook, container,false);
    }

    @Override
    public Loader<Map> onCreateLoader(int id, Bundle args) {
        // Built as a raw type, so the overridden hooks receive Object and must cast to Map before
        // reaching the typed helpers.
        loader = new PaginateAsyncHttpLoader(getActivity(), null, HttpMethod.GET, 10) {

            public int resolveCount(Map data) {
                // The count and total are fixed constants and are never read from the response.
                return 10;
            }

            public int resolveTotal(Map data) {
                return 50;
            }

            public Map toTarget(Map data) {
                return data;
            }

            // Each page replaces the previous data instead of merging into it
            public Map mergeMaps(Map old, Map now) {
                return now;
            }

            @Override
            public String getPaginateUrl(int offset, int count) {
                return "http://test.bookstore.example/bookv3/getvolume?cnid=3000&bookid=50013396";
            }

            @Override
            public void getPaginateParams(RequestParams params, int offset, int count) {

            }

            // Each of these hooks casts blindly to Map, so a response of any other type throws
            // ClassCastException.
            @Override
            public Object convertResponseToTarget(Object o) {
                return toTarget((Map)o);
            }

            @Override
            public int getCount(Object data) {
                return resolveCount((Map) data);
            }

            @Override
            public int getTotal(Object data) {
                return resolveTotal((Map) data);
            }

            @Override
            public Object mergeData(Object old, Object now) {
                return mergeMaps((Map) old, (Map) now);
            }
        };
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Map> loader, Map data) {
        // The callback receives a plain Loader, so this check is needed before calling
        // getNextOffset and getTotal.
        if (loader instanceof PaginateAsyncHttpLoader) {
            Log.d("EBookActivityFragment", "next offset: "+ ((PaginateAsyncHttpLoader) loader).getNextOffset());
            Log.d("EBookActivityFragment", "total: "+ ((PaginateAsyncHttpLoader) loader).getTotal());
        }
        Log.d("EBookActivityFragment", "data: "+ data);
    }

    @Override
    public void onLoaderReset(Loader<Map> loader) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The loader field is set from initLoader in onActivityCreated; each resume after that requests one more
        // page.
        if (loader != null) {
            loader.loadMore();
        }
    }
}
