// Stand-in for DBFlow 4 (not served on Maven Central): a table column.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.NameAlias;

public interface IProperty<P extends IProperty> {
    NameAlias getNameAlias();

    Class<?> getTable();
}
