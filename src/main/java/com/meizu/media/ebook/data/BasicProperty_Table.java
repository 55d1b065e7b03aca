/*
 * Maps BasicProperty to the SQLite `basic_property` table for DBFlow. It provides the column
 * Properties used in queries, the bindings that write name and value, and the cursor loader that
 * reads them back. `_id` is generated on insert and stored on the model through
 * updateAutoIncrement, and it is the key for update, delete and exists. `name` is unique and
 * replaces on conflict, which turns the table into a name-to-value map.
 */
package com.meizu.media.ebook.data;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class BasicProperty_Table extends ModelAdapter<BasicProperty> {
  public static final Property<Long> _id = new Property<>(BasicProperty.class, "_id");

  public static final Property<String> name = new Property<>(BasicProperty.class, "name");

  public static final Property<String> value = new Property<>(BasicProperty.class, "value");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,name,value};

  public BasicProperty_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<BasicProperty> getModelClass() {
    return BasicProperty.class;
  }

  @Override
  public final String getTableName() {
    return "`basic_property`";
  }

  @Override
  public final BasicProperty newInstance() {
    return new BasicProperty();
  }

  /**
   * The column name is backtick-quoted if needed before the lookup, so "value" and "`value`" both
   * return the value Property. Other names throw.
   */
  @Override
  public final Property getProperty(String columnName) {
    switch(QueryBuilder.quoteIfNeeded(columnName)) {
      case "`_id`": {
        return _id;
      }
      case "`name`": {
        return name;
      }
      case "`value`": {
        return value;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
  }

  @Override
  public final void updateAutoIncrement(BasicProperty model, Number id) {
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(BasicProperty model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "_id";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * Only name and value are written so that autoincrement fills `_id`, and null strings are stored
   * as NULL.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, BasicProperty model) {
    values.put("`name`", model.name != null ? model.name : null);
    values.put("`value`", model.value != null ? model.value : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, BasicProperty model) {
    values.put("`_id`", model.id);
    bindToInsertValues(values, model);
  }

  /**
   * Binds name at start+1 and value at start+2. With start 0 this matches the two placeholders of
   * getInsertStatementQuery.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, BasicProperty model,
      int start) {
    statement.bindStringOrNull(1 + start, model.name);
    statement.bindStringOrNull(2 + start, model.value);
  }

  /**
   * Puts `_id` in slot 1, then name and value in slots 2 and 3 of getCompiledStatementQuery.
   */
  @Override
  public final void bindToStatement(DatabaseStatement statement, BasicProperty model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  /**
   * Slots 1 to 3 are the SET values and slot 4 repeats `_id` for the WHERE clause, so the update
   * targets the row the model already points at.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, BasicProperty model) {
    statement.bindLong(1, model.id);
    statement.bindStringOrNull(2, model.name);
    statement.bindStringOrNull(3, model.value);
    statement.bindLong(4, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, BasicProperty model) {
    statement.bindLong(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `basic_property`(`name`,`value`) VALUES (?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `basic_property`(`_id`,`name`,`value`) VALUES (?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `basic_property` SET `_id`=?,`name`=?,`value`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `basic_property` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // `name` is UNIQUE ON CONFLICT REPLACE: inserting an existing name deletes the old row and
    // stores the new value under a new `_id`.
    return "CREATE TABLE IF NOT EXISTS `basic_property`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT UNIQUE ON CONFLICT REPLACE, `value` TEXT)";
  }

  /**
   * Fills id, name and value from the columns with those names, using cursor defaults for any that
   * are missing or NULL.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, BasicProperty model) {
    model.id = cursor.getLongOrDefault("_id");
    model.name = cursor.getStringOrDefault("name");
    model.value = cursor.getStringOrDefault("value");
  }

  /**
   * Returns false at once for an id of 0 or less. Otherwise it queries for a row with this `_id`.
   */
  @Override
  public final boolean exists(BasicProperty model, DatabaseWrapper wrapper) {
    return model.id > 0
    && SQLite.selectCountOf()
    .from(BasicProperty.class).where(getPrimaryConditionClause(model))
    .hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(BasicProperty model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model.id));
    return clause;
  }
}
