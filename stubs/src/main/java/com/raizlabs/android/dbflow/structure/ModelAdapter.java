// Stand-in for DBFlow 4 (not served on Maven Central): base of the generated *_Table adapters; saves,
// inserts, updates, deletes and loads one model through the adapter's statements.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.runtime.FlowContentObserver;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public abstract class ModelAdapter<T> {
    private final DatabaseDefinition databaseDefinition;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public abstract Class<T> getModelClass();

    public abstract String getTableName();

    /** A new empty model; the generated adapters override this with a plain constructor call. */
    public T newInstance() {
        try {
            return getModelClass().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public abstract Property getProperty(String columnName);

    public abstract IProperty[] getAllColumnProperties();

    public abstract void bindToInsertValues(ContentValues values, T model);

    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    public abstract void bindToUpdateStatement(DatabaseStatement statement, T model);

    public abstract void bindToDeleteStatement(DatabaseStatement statement, T model);

    public abstract String getCompiledStatementQuery();

    public abstract String getUpdateStatementQuery();

    public abstract String getDeleteStatementQuery();

    public abstract String getCreationQuery();

    public abstract void loadFromCursor(FlowCursor cursor, T model);

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract OperatorGroup getPrimaryConditionClause(T model);

    public void updateAutoIncrement(T model, Number id) {
    }

    /**
     * Throws UnsupportedOperationException where DBFlow throws its InvalidDBConfiguration; the
     * column-name getter below differs in the same way.
     */
    public Number getAutoIncrementingId(T model) {
        throw new UnsupportedOperationException(getTableName() + " has no autoincrementing column");
    }

    public String getAutoIncrementingColumnName() {
        throw new UnsupportedOperationException(getTableName() + " has no autoincrementing column");
    }

    public void bindToContentValues(ContentValues values, T model) {
        bindToInsertValues(values, model);
    }

    public void bindToStatement(DatabaseStatement statement, T model) {
        bindToInsertStatement(statement, model, 0);
    }

    public void bindToInsertStatement(DatabaseStatement statement, T model) {
        bindToInsertStatement(statement, model, 0);
    }

    /** Leaves out an autoincrementing key; tables without one insert every column. */
    public String getInsertStatementQuery() {
        return getCompiledStatementQuery();
    }

    /**
     * Makes a new saver on every call, whereas DBFlow creates one on the first call and keeps
     * returning it.
     */
    public ModelSaver<T> getModelSaver() {
        return new ModelSaver<>(this);
    }

    private DatabaseWrapper writable() {
        return databaseDefinition.getWritableDatabase();
    }

    public boolean exists(T model) {
        return exists(model, writable());
    }

    public boolean save(T model) {
        return save(model, writable());
    }

    /** Updates the row when it exists, else inserts it. */
    public boolean save(T model, DatabaseWrapper wrapper) {
        boolean exists = exists(model, wrapper);
        if (exists) {
            exists = update(model, wrapper);
        }
        if (!exists) {
            exists = insert(model, wrapper) > -1;
        }
        return exists;
    }

    public void saveAll(Iterable<T> models, DatabaseWrapper wrapper) {
        for (T model : models) {
            save(model, wrapper);
        }
    }

    public long insert(T model) {
        return insert(model, writable());
    }

    public long insert(T model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(getInsertStatementQuery());
        try {
            bindToInsertStatement(statement, model);
            long id = statement.executeInsert();
            if (id > -1) {
                updateAutoIncrement(model, id);
                changed(model, BaseModel.Action.INSERT);
            }
            return id;
        } finally {
            statement.close();
        }
    }

    public boolean update(T model) {
        return update(model, writable());
    }

    public boolean update(T model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(getUpdateStatementQuery());
        try {
            bindToUpdateStatement(statement, model);
            boolean updated = statement.executeUpdateDelete() != 0;
            if (updated) {
                changed(model, BaseModel.Action.UPDATE);
            }
            return updated;
        } finally {
            statement.close();
        }
    }

    public boolean delete(T model) {
        return delete(model, writable());
    }

    public boolean delete(T model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(getDeleteStatementQuery());
        try {
            bindToDeleteStatement(statement, model);
            boolean deleted = statement.executeUpdateDelete() != 0;
            if (deleted) {
                changed(model, BaseModel.Action.DELETE);
                updateAutoIncrement(model, 0);
            }
            return deleted;
        } finally {
            statement.close();
        }
    }

    private void changed(T model, BaseModel.Action action) {
        FlowContentObserver.notifyModelChanged(getModelClass(), action, new SQLOperator[]{getPrimaryConditionClause(model)});
    }

    public void load(T model) {
        load(model, writable());
    }

    /** Reloads the model's row, found by its primary key. */
    public void load(T model, DatabaseWrapper wrapper) {
        StringBuilder query = new StringBuilder("SELECT * FROM ").append(getTableName()).append(" WHERE ");
        List<Object> args = new ArrayList<>();
        getPrimaryConditionClause(model).appendConditionToQuery(query, args);
        String[] strings = new String[args.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = String.valueOf(args.get(i));
        }
        FlowCursor cursor = wrapper.rawQuery(query.append(" LIMIT 1").toString(), strings);
        try {
            if (cursor.moveToFirst()) {
                loadFromCursor(cursor, model);
            }
        } finally {
            cursor.close();
        }
    }
}
