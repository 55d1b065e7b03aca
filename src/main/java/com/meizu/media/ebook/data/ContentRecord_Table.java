/*
 * Maps ContentRecord objects to rows of the `content_record` table through DBFlow's ModelAdapter
 * contract. `_id` is autoincrementing: plain inserts leave it out and the new id comes back
 * through updateAutoIncrement, while full-row binds and updates include it. The pair
 * (`record_type`, `record_id`) is unique with REPLACE on conflict, so a second save for the same
 * pair replaces the first row and takes a new `_id`. Reads go through loadFromCursor, and exists
 * checks the `_id` primary condition only after the id is known to be positive.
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

public final class ContentRecord_Table extends ModelAdapter<ContentRecord> {
  public static final Property<Long> _id = new Property<>(ContentRecord.class, "_id");

  public static final Property<String> record_type = new Property<>(ContentRecord.class, "record_type");

  public static final Property<Long> record_id = new Property<>(ContentRecord.class, "record_id");

  public static final Property<Long> update_time = new Property<>(ContentRecord.class, "update_time");

  public static final Property<String> content = new Property<>(ContentRecord.class, "content");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,record_type,record_id,update_time,content};

  public ContentRecord_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ContentRecord> getModelClass() {
    return ContentRecord.class;
  }

  @Override
  public final String getTableName() {
    return "`content_record`";
  }

  @Override
  public final ContentRecord newInstance() {
    return new ContentRecord();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded adds backticks when absent, so quoted and unquoted names both match; an
    // unknown name throws.
    String name = QueryBuilder.quoteIfNeeded(columnName);
    switch (name) {
      case "`_id`": {
        return _id;
      }
      case "`record_type`": {
        return record_type;
      }
      case "`record_id`": {
        return record_id;
      }
      case "`update_time`": {
        return update_time;
      }
      case "`content`": {
        return content;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(ContentRecord model, Number id) {
    // Stores the row id SQLite assigned after an insert.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(ContentRecord model) {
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

  @Override
  public final void bindToInsertValues(ContentValues values, ContentRecord model) {
    // `_id` is omitted so that SQLite assigns it; a null type or content is stored as NULL.
    values.put("`record_type`", model.recordType != null ? model.recordType : null);
    values.put("`record_id`", model.recordId);
    values.put("`update_time`", model.updateTime);
    values.put("`content`", model.content != null ? model.content : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, ContentRecord model) {
    // Full-row values add `_id` ahead of the insert columns.
    values.put("`_id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ContentRecord model,
      int start) {
    // With start 0, positions 1 to 4 match getInsertStatementQuery; with start 1 from
    // bindToStatement they land on 2 to 5 after `_id`, matching getCompiledStatementQuery.
    statement.bindStringOrNull(1 + start, model.recordType);
    statement.bindLong(2 + start, model.recordId);
    statement.bindLong(3 + start, model.updateTime);
    statement.bindStringOrNull(4 + start, model.content);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, ContentRecord model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ContentRecord model) {
    // Position 6 repeats the id for the WHERE clause after the five SET values.
    statement.bindLong(1, model.id);
    statement.bindStringOrNull(2, model.recordType);
    statement.bindLong(3, model.recordId);
    statement.bindLong(4, model.updateTime);
    statement.bindStringOrNull(5, model.content);
    statement.bindLong(6, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ContentRecord model) {
    statement.bindLong(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `content_record`(`record_type`,`record_id`,`update_time`,`content`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `content_record`(`_id`,`record_type`,`record_id`,`update_time`,`content`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `content_record` SET `_id`=?,`record_type`=?,`record_id`=?,`update_time`=?,`content`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `content_record` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // For example, saving type "x" with record id 7 twice leaves one row, the later one, because
    // the REPLACE rule removes the earlier match first.
    return "CREATE TABLE IF NOT EXISTS `content_record`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `record_type` TEXT, `record_id` INTEGER, `update_time` INTEGER, `content` TEXT, UNIQUE(`record_type`,`record_id`) ON CONFLICT REPLACE)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ContentRecord model) {
    // Missing or NULL columns fall back to defaults rather than throwing.
    model.id = cursor.getLongOrDefault("_id");
    model.recordType = cursor.getStringOrDefault("record_type");
    model.recordId = cursor.getLongOrDefault("record_id");
    model.updateTime = cursor.getLongOrDefault("update_time");
    model.content = cursor.getStringOrDefault("content");
  }

  @Override
  public final boolean exists(ContentRecord model, DatabaseWrapper wrapper) {
    // Ids of zero or below skip the query and report false, since such a model has not been
    // inserted.
    return model.id > 0 && SQLite.selectCountOf()
    .from(ContentRecord.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ContentRecord model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The row identity is `_id` alone, not the unique (type, record id) pair.
    clause.and(_id.eq(model.id));
    return clause;
  }
}
