// Stand-in for DBFlow 4 (not served on Maven Central): SELECT of all or some columns, or of COUNT(*).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Select {
    private final String head;

    public Select(IProperty... properties) {
        this(columns(properties));
    }

    Select(String head) {
        this.head = head;
    }

    private static String columns(IProperty... properties) {
        if (properties == null || properties.length == 0) {
            return "SELECT * ";
        }
        StringBuilder head = new StringBuilder("SELECT ");
        for (int i = 0; i < properties.length; i++) {
            head.append(i == 0 ? "" : ",").append(properties[i].getNameAlias().getQuery());
        }
        return head.append(' ').toString();
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(head, table);
    }
}
