// Stand-in for DBFlow 4 (not served on Maven Central): a typed table column that makes conditions.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Operator;

import java.util.Collection;

public class Property<T> implements IProperty<Property<T>> {
    private final Class<?> table;
    private final NameAlias nameAlias;

    public Property(Class<?> table, String columnName) {
        this.table = table;
        this.nameAlias = new NameAlias(columnName);
    }

    @Override
    public NameAlias getNameAlias() {
        return nameAlias;
    }

    @Override
    public Class<?> getTable() {
        return table;
    }

    public Operator<T> eq(T value) {
        return new Operator<T>(nameAlias).eq(value);
    }

    public Operator<T> notEq(T value) {
        return new Operator<T>(nameAlias).notEq(value);
    }

    public Operator<T> in(Collection<T> values) {
        return new Operator<T>(nameAlias).in(values);
    }

    public Operator<T> isNull() {
        return new Operator<T>(nameAlias).isNull();
    }

    public Operator<T> isNotNull() {
        return new Operator<T>(nameAlias).isNotNull();
    }

    @Override
    public String toString() {
        return nameAlias.getQuery();
    }
}
