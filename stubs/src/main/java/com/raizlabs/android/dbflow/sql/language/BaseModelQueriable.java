// Stand-in for DBFlow 4 (not served on Maven Central): a statement on one table that can be run as a
// query (rows loaded through the table's model adapter), a count, or an update / delete.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseModelQueriable<T> {
    private final Class<T> table;

    protected BaseModelQueriable(Class<T> table) {
        this.table = table;
    }

    public Class<T> getTable() {
        return table;
    }

    /** Writes the whole statement, its values into args. */
    protected abstract void appendQuery(StringBuilder query, List<Object> args);

    /**
     * Keeps the ? placeholders but discards their values, unlike DBFlow, which writes condition
     * values into the SQL text itself.
     */
    public String getQuery() {
        StringBuilder query = new StringBuilder();
        appendQuery(query, new ArrayList<>());
        return query.toString();
    }

    private static String[] toStrings(List<Object> args) {
        String[] strings = new String[args.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = String.valueOf(args.get(i));
        }
        return strings;
    }

    private DatabaseWrapper database() {
        return FlowManager.getWritableDatabaseForTable(table);
    }

    public FlowCursor query(DatabaseWrapper database) {
        StringBuilder query = new StringBuilder();
        List<Object> args = new ArrayList<>();
        appendQuery(query, args);
        return database.rawQuery(query.toString(), toStrings(args));
    }

    public List<T> queryList() {
        return queryList(database());
    }

    public List<T> queryList(DatabaseWrapper database) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<T> list = new ArrayList<>();
        FlowCursor cursor = query(database);
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public T querySingle() {
        return querySingle(database());
    }

    public T querySingle(DatabaseWrapper database) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        FlowCursor cursor = query(database);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            T model = adapter.newInstance();
            adapter.loadFromCursor(cursor, model);
            return model;
        } finally {
            cursor.close();
        }
    }

    public long count() {
        return count(database());
    }

    /** The number of rows the statement selects. */
    public long count(DatabaseWrapper database) {
        // A statement that does not start with SELECT COUNT(*) is wrapped in one, so a plain
        // select yields its row count; DBFlow instead returns the first column of the statement's
        // first row.
        StringBuilder query = new StringBuilder();
        List<Object> args = new ArrayList<>();
        appendQuery(query, args);
        String sql = query.toString();
        if (!sql.startsWith("SELECT COUNT(*)")) {
            sql = "SELECT COUNT(*) FROM (" + sql + ")";
        }
        FlowCursor cursor = database.rawQuery(sql, toStrings(args));
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public boolean hasData() {
        return count() > 0;
    }

    public boolean hasData(DatabaseWrapper database) {
        return count(database) > 0;
    }

    /** Runs an update or delete statement. */
    public void execute() {
        execute(database());
    }

    public void execute(DatabaseWrapper database) {
        StringBuilder query = new StringBuilder();
        List<Object> args = new ArrayList<>();
        appendQuery(query, args);
        database.execSQL(query.toString(), args.toArray());
    }
}
