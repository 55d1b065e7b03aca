// Stand-in for DBFlow 4 (not served on Maven Central): saves a model on DBFlow's background thread.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

public class AsyncModel<T extends BaseModel> {
    private final T model;

    AsyncModel(T model) {
        this.model = model;
    }

    /** Queues the save and returns false, as the result is not known yet. */
    public boolean save() {
        FlowManager.getDatabaseForTable(model.getClass()).beginTransactionAsync(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper databaseWrapper) {
                model.save(databaseWrapper);
            }
        }).build().execute();
        return false;
    }
}
