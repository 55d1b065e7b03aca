// Stand-in for DBFlow 4 (not served on Maven Central): "SELECT ... FROM table" or "DELETE FROM table".
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IndexProperty;

import java.util.List;

public class From<T> extends BaseModelQueriable<T> {
    private final String head;
    private String index;

    From(String head, Class<T> table) {
        super(table);
        this.head = head;
    }

    /**
     * Returns this From, where DBFlow returns a separate IndexedBy statement.
     */
    public From<T> indexedBy(IndexProperty<T> indexProperty) {
        index = indexProperty.getIndexName();
        return this;
    }

    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(this).andAll(conditions);
    }

    public Where<T> orderBy(com.raizlabs.android.dbflow.sql.language.property.IProperty property, boolean ascending) {
        return where().orderBy(property, ascending);
    }

    @Override
    protected void appendQuery(StringBuilder query, List<Object> args) {
        query.append(head).append("FROM ").append(FlowManager.getModelAdapter(getTable()).getTableName());
        if (index != null) {
            query.append(" INDEXED BY ").append(index);
        }
    }
}
