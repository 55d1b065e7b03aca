// Stand-in for DBFlow 4 (not served on Maven Central): tells its listeners each time a model of a table it is registered
// for is inserted, updated or deleted through its adapter in this process.
package com.raizlabs.android.dbflow.runtime;

import android.content.Context;

import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FlowContentObserver {
    public interface OnModelStateChangedListener {
        void onModelStateChanged(Class<?> table, BaseModel.Action action, SQLOperator[] primaryKeyValues);
    }

    private static final Set<FlowContentObserver> registered = new CopyOnWriteArraySet<>();
    private final Set<Class<?>> tables = new CopyOnWriteArraySet<>();
    private final Set<OnModelStateChangedListener> listeners = new CopyOnWriteArraySet<>();

    public void registerForContentChanges(Context context, Class<?> table) {
        tables.add(table);
        registered.add(this);
    }

    public void unregisterForContentChanges(Context context) {
        registered.remove(this);
        tables.clear();
    }

    public void addModelChangeListener(OnModelStateChangedListener listener) {
        listeners.add(listener);
    }

    /** Called by the table's adapter after a row of {@code table} changed. */
    public static void notifyModelChanged(Class<?> table, BaseModel.Action action, SQLOperator[] primaryKeyValues) {
        for (FlowContentObserver observer : registered) {
            if (observer.tables.contains(table)) {
                for (OnModelStateChangedListener listener : observer.listeners) {
                    listener.onModelStateChanged(table, action, primaryKeyValues);
                }
            }
        }
    }
}
