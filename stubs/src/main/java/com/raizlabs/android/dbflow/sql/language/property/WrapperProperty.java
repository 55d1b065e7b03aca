// Stand-in for DBFlow 4 (not served on Maven Central): a column whose model type (V) wraps the
// stored type (T).
package com.raizlabs.android.dbflow.sql.language.property;

public class WrapperProperty<T, V> extends Property<V> {
    public WrapperProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }
}
