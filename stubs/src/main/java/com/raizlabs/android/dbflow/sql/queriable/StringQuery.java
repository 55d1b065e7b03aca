// Stand-in for DBFlow 4 (not served on Maven Central): a query given as SQL text, rows loaded as models.
package com.raizlabs.android.dbflow.sql.queriable;

import com.raizlabs.android.dbflow.sql.language.BaseModelQueriable;

import java.util.List;

public class StringQuery<T> extends BaseModelQueriable<T> {
    private final String sql;

    public StringQuery(Class<T> table, String sql) {
        super(table);
        this.sql = sql;
    }

    @Override
    protected void appendQuery(StringBuilder query, List<Object> args) {
        query.append(sql);
    }
}
