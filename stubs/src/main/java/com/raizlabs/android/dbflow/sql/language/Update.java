// Stand-in for DBFlow 4 (not served on Maven Central): UPDATE table SET ... [WHERE ...].
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

public class Update<T> {
    private final Class<T> table;

    public Update(Class<T> table) {
        this.table = table;
    }

    public Set<T> set(SQLOperator... conditions) {
        return new Set<>(table, conditions);
    }

    public static class Set<T> extends BaseModelQueriable<T> {
        private final SQLOperator[] values;

        Set(Class<T> table, SQLOperator[] values) {
            super(table);
            this.values = values;
        }

        public Where<T> where(SQLOperator... conditions) {
            return new Where<>(this).andAll(conditions);
        }

        @Override
        protected void appendQuery(StringBuilder query, List<Object> args) {
            query.append("UPDATE ").append(FlowManager.getModelAdapter(getTable()).getTableName()).append(" SET ");
            for (int i = 0; i < values.length; i++) {
                query.append(i == 0 ? "" : ",");
                values[i].appendConditionToQuery(query, args);
            }
        }
    }
}
