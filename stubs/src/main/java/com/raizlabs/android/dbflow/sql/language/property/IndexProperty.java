// Stand-in for DBFlow 4 (not served on Maven Central): a named index over columns of one table.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class IndexProperty<T> {
    private final String indexName;
    private final boolean unique;
    private final Class<T> table;
    private final IProperty[] properties;

    public IndexProperty(String indexName, boolean unique, Class<T> table, IProperty... properties) {
        this.indexName = indexName;
        this.unique = unique;
        this.table = table;
        this.properties = properties;
    }

    public String getIndexName() {
        return QueryBuilder.quoteIfNeeded(indexName);
    }

    public void createIfNotExists() {
        createIfNotExists(FlowManager.getWritableDatabaseForTable(table));
    }

    public void createIfNotExists(DatabaseWrapper database) {
        StringBuilder sql = new StringBuilder("CREATE ").append(unique ? "UNIQUE " : "")
                .append("INDEX IF NOT EXISTS ").append(getIndexName()).append(" ON ")
                .append(FlowManager.getModelAdapter(table).getTableName()).append('(');
        for (int i = 0; i < properties.length; i++) {
            sql.append(i == 0 ? "" : ",").append(properties[i].getNameAlias().getQuery());
        }
        database.execSQL(sql.append(')').toString());
    }
}
