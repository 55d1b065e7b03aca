/*
 * Drives a recycler view fragment from one support loader. The list hides behind the progress view
 * once the activity is created. The loader starts when the view is created, either at once or
 * after a posted delay. Each finished load shows the list before passing the data to onDataLoaded.
 * Tapping the empty view hides the list and restarts the loader.
 */
package com.meizu.media.ebook.common.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

public abstract class LoaderRecyclerViewFragment<T> extends RecyclerViewFragment implements LoaderManager.LoaderCallbacks<T> {

    protected static final int DEFAULT_LOADER_ID = 255;

    /**
     * Held so onDestroyView can cancel a delayed start that has not yet run.
     */
    private Runnable loaderRunnable;

    //the delay time in millis of loader
    private int loaderDelay = 0;

    public void setLoaderDelay(int delay) {
        loaderDelay = delay;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRecyclerViewShown(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (loaderDelay > 0) {
            loaderRunnable = new Runnable() {
                @Override
                public void run() {
                    initLoader();
                }
            };
            getHandler().postDelayed(loaderRunnable, loaderDelay);
        } else {
            initLoader();
        }
    }

    @Override
    public void onDestroyView() {
        if (loaderDelay > 0) {
            getHandler().removeCallbacks(loaderRunnable);
        }
        super.onDestroyView();
    }

    protected void initLoader() {
        getLoaderManager().initLoader(DEFAULT_LOADER_ID, onInitLoaderArgs(), this);
    }

    @Override
    public final void onLoadFinished(Loader<T> loader, T data) {
        // Animates only while the fragment is resumed, so a load that finishes in the background
        // switches views instantly.
        setRecyclerViewShown(true, isResumed());
        onDataLoaded(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<T> loader) {
    }

    @Override
    public void onEmptyViewClick() {
        setRecyclerViewShown(false);
        restartLoader();
    }

    public abstract void onDataLoaded(Loader<T> loader, T data);

    public Bundle onInitLoaderArgs() {
        return null;
    }

    public void restartLoader() {
        // Does nothing while the fragment is not added.
        if (isAdded()) {
            getLoaderManager().restartLoader(DEFAULT_LOADER_ID, onInitLoaderArgs(), this);
        }
    }
}
