// Stand-in for DBFlow 4 (not served on Maven Central): the saver of a model adapter.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public class ModelSaver<T> {
    private final ModelAdapter<T> modelAdapter;

    public ModelSaver(ModelAdapter<T> modelAdapter) {
        this.modelAdapter = modelAdapter;
    }

    public ModelAdapter<T> getModelAdapter() {
        return modelAdapter;
    }
}
