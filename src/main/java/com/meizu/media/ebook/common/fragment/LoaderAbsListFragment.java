/*
 * List fragment that starts one loader, id 0, once the activity exists: the list is hidden behind
 * progress, the loader gets onInitLoaderArgs, and each result shows the list and then reaches
 * onDataLoaded.
 */
package com.meizu.media.ebook.common.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

public abstract class LoaderAbsListFragment<T> extends AbsListFragment implements LoaderManager.LoaderCallbacks<T> {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListShown(false);
        getLoaderManager().initLoader(0, onInitLoaderArgs(), this);
    }

    public abstract Bundle onInitLoaderArgs();

    @Override
    public final void onLoadFinished(Loader<T> loader, T t) {
        // Fades in only while resumed.
        setListShown(true, isResumed());
        onDataLoaded(loader,t);
    }

    public abstract void onDataLoaded(Loader<T> loader, T t);
}
