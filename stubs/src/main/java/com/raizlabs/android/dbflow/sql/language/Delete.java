// Stand-in for DBFlow 4 (not served on Maven Central): DELETE FROM table [WHERE ...].
package com.raizlabs.android.dbflow.sql.language;

public class Delete {
    public <T> From<T> from(Class<T> table) {
        return new From<>("DELETE ", table);
    }
}
