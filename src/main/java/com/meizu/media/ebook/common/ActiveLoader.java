/*
 * Loads every row of a DBFlow model table, or the result of a given query, on a background thread,
 * and reloads it when the table changes. onStartLoading redelivers any cached list, registers a
 * FlowContentObserver on the model table and optionally on the tables of model-typed fields, then
 * forces a load if content changed or nothing is cached. Change notifications are merged through a
 * main-thread Handler before they reach onContentChanged. onReset unregisters the observer and
 * drops the cache.
 */
package com.meizu.media.ebook.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;

import com.raizlabs.android.dbflow.runtime.FlowContentObserver;
import com.raizlabs.android.dbflow.sql.language.BaseModelQueriable;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.Model;

import java.lang.reflect.Field;
import java.util.List;

public class ActiveLoader<T extends Model> extends AsyncTaskLoader<List<T>> {
    private Class<T> modelClass;
    private List<T> cachedData;
    private FlowContentObserver contentObserver;
    private BaseModelQueriable queriable;
    private boolean observeRelated;
    private FlowContentObserver.OnModelStateChangedListener modelStateListener;
    Handler handler;
    /**
     * The same Runnable instance is reused so that removeCallbacks can find and cancel one that is
     * already pending.
     */
    Runnable contentChangedRunnable = new Runnable() {
        @Override
        public void run() {
            ActiveLoader.this.onContentChanged();
        }
    };

    public ActiveLoader(Context context, Class<T> table) {
        this(context, table, null, false);
    }

    public ActiveLoader(Context context, Class<T> table, BaseModelQueriable queriable, boolean observeRelated) {
        super(context);
        this.queriable = queriable;
        modelClass = table;
        this.observeRelated = observeRelated;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Debounces changes: each call cancels the pending run and schedules a new one 100 ms later.
     * Writes arriving 30 ms apart therefore produce a single onContentChanged, 100 ms after the
     * last write.
     */
    public void postOnContentChanged(){
        handler.removeCallbacks(contentChangedRunnable);
        handler.postDelayed(contentChangedRunnable, 100);
    }

    public ActiveLoader(Context context, Class<T> table, boolean observeRelated) {
        this(context, table, null, observeRelated);
    }

    @Override
    public void deliverResult(List<T> data) {
        // Results that arrive after a reset are dropped. Results that arrive while stopped are
        // still cached, so the next start redelivers them without querying again.
        if (!isReset()) {
            cachedData = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }
    }

    @Override
    public List<T> loadInBackground() {
        List<T> listModel = null;

        // With no query supplied, the whole table for modelClass is selected.
        if (queriable == null) {
            listModel = new Select().from(modelClass).queryList();
        } else {
            listModel = queriable.queryList();
        }

        return listModel;
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any running load before the cache is cleared and the observer removed.
        onStopLoading();
        cachedData = null;
        if (contentObserver != null) {
            contentObserver.unregisterForContentChanges(getContext());
            contentObserver = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (cachedData != null) {
            deliverResult(cachedData);
        }

        // The observer is created only once and stays registered across stop and start. Only
        // onReset clears it.
        if (contentObserver == null) {
            contentObserver = new FlowContentObserver();
            contentObserver.registerForContentChanges(getContext(), modelClass);

            modelStateListener = new FlowContentObserver.OnModelStateChangedListener() {
                @Override
                public void onModelStateChanged(@Nullable Class<?> table, BaseModel.Action action, @NonNull SQLOperator[] primaryKeyValues) {
                    postOnContentChanged();
                }
            };
            contentObserver.addModelChangeListener(modelStateListener);

            if (observeRelated) {
                // getDeclaredFields returns only fields declared on modelClass itself, so
                // model-typed fields inherited from a superclass are not observed.
                for (Field field : modelClass.getDeclaredFields()) {
                    Class<?> fieldType = field.getType();
                    if (Model.class.isAssignableFrom(fieldType)) {
                        contentObserver.registerForContentChanges(getContext(), fieldType.asSubclass(Model.class));
                    }
                }
            }
        }

        // takeContentChanged returns and clears the flag that onContentChanged sets while the
        // loader is stopped, so a change seen while stopped causes one reload on the next start.
        if (takeContentChanged() || cachedData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
