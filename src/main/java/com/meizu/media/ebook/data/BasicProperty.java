/*
 * Stores named string values in the `basic_property` table, one row per name. loadByName reads a
 * value back, and the static save writes a new row; because the table replaces on a name conflict,
 * saving an existing name overwrites it.
 */
package com.meizu.media.ebook.data;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class BasicProperty extends BaseModel {
    public long id;

    public String name;

    public String value;

    public BasicProperty() {

    }

    public BasicProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static BasicProperty loadByName(String name) {
        return new Select().from(BasicProperty.class).where(BasicProperty_Table.name.eq(name)).querySingle();
    }

    /**
     * The new instance has id 0, so the exists check treats it as unsaved and the save inserts it.
     * A duplicate name is then replaced by the table's conflict clause.
     */
    public static BasicProperty save(String name, String value) {
        BasicProperty property = new BasicProperty(name, value);
        property.save();
        return property;
    }

    /**
     * Counts rows with the given name, using only the argument and none of this object's fields.
     */
    public boolean isExist(String name) {
        long count = new Select().from(BasicProperty.class).where(BasicProperty_Table.name.eq(name)).count();
        return count > 0;
    }
}
