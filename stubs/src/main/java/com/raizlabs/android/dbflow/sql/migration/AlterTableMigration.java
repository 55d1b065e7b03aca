// Stand-in for DBFlow 4 (not served on Maven Central): adds the queued columns that the table lacks.
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlterTableMigration<T> extends BaseMigration {
    private final Class<T> table;
    private final List<String> columns = new ArrayList<>();

    public AlterTableMigration(Class<T> table) {
        this.table = table;
    }

    public AlterTableMigration<T> addColumn(SQLiteType type, String columnName) {
        columns.add(QueryBuilder.quoteIfNeeded(columnName) + " " + type.name());
        return this;
    }

    @Override
    public void migrate(DatabaseWrapper database) {
        String tableName = FlowManager.getModelAdapter(table).getTableName();
        List<String> existing;
        FlowCursor cursor = database.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
        try {
            existing = Arrays.asList(cursor.getColumnNames());
        } finally {
            cursor.close();
        }
        for (String column : columns) {
            String name = QueryBuilder.stripQuotes(column.substring(0, column.lastIndexOf(' ')));
            if (!existing.contains(name)) {
                database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column);
            }
        }
    }

    @Override
    public void onPostMigrate() {
        columns.clear();
    }
}
