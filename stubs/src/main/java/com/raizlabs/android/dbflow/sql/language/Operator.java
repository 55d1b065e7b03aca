// Stand-in for DBFlow 4 (not served on Maven Central): one column condition such as `col`=?.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Operator<T> implements SQLOperator {
    private final NameAlias column;
    private String operation;
    private Object value;
    private boolean hasValue;

    public Operator(NameAlias column) {
        this.column = column;
    }

    private Operator<T> op(String operation, Object value, boolean hasValue) {
        this.operation = operation;
        this.value = value;
        this.hasValue = hasValue;
        return this;
    }

    public Operator<T> eq(T value) {
        return op("=", value, true);
    }

    public Operator<T> notEq(T value) {
        return op("!=", value, true);
    }

    public Operator<T> isNull() {
        return op(" IS NULL", null, false);
    }

    public Operator<T> isNotNull() {
        return op(" IS NOT NULL", null, false);
    }

    public Operator<T> in(Collection<T> values) {
        return op(" IN ", new ArrayList<Object>(values), true);
    }

    static Object sqlValue(Object value) {
        return value instanceof Boolean ? ((Boolean) value ? 1L : 0L) : value;
    }

    /**
     * Each value goes into args and the SQL gets a ? for it; DBFlow instead writes the value into
     * the SQL as an escaped literal.
     */
    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(column.getQuery()).append(operation);
        if (!hasValue) {
            return;
        }
        if (value instanceof List) {
            List<?> values = (List<?>) value;
            query.append('(');
            for (int i = 0; i < values.size(); i++) {
                query.append(i == 0 ? "?" : ",?");
                args.add(sqlValue(values.get(i)));
            }
            query.append(')');
        } else if (value == null) {
            query.append("NULL");
        } else {
            query.append('?');
            args.add(sqlValue(value));
        }
    }
}
