/*
 * Maps LoadFinishedBookRecord objects to the load_finished_book_record table for DBFlow by
 * providing the SQL text and binding the fields id and bookId to each statement's placeholders in
 * order. The plain insert binds only book_id, so SQLite generates _id through AUTOINCREMENT, and
 * updateAutoIncrement copies that id back into the model. Update, delete and the existence check
 * locate rows by _id alone. Because book_id is UNIQUE ON CONFLICT REPLACE, saving a new record for
 * a book that is already stored replaces the old row, so each book appears at most once.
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

public final class LoadFinishedBookRecord_Table extends ModelAdapter<LoadFinishedBookRecord> {
  /**
   * Primary Key
   */
  public static final Property<Long> _id = new Property<Long>(LoadFinishedBookRecord.class, "_id");

  public static final Property<Long> book_id = new Property<Long>(LoadFinishedBookRecord.class, "book_id");

  /**
   * Ordered like the columns of getCompiledStatementQuery: _id, then book_id.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,book_id};

  public LoadFinishedBookRecord_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<LoadFinishedBookRecord> getModelClass() {
    return LoadFinishedBookRecord.class;
  }

  @Override
  public final String getTableName() {
    return "`load_finished_book_record`";
  }

  @Override
  public final LoadFinishedBookRecord newInstance() {
    return new LoadFinishedBookRecord();
  }

  @Override
  public final Property getProperty(String name) {
    // After quoting, the bare name and the backticked name of a column resolve to the same
    // property.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`_id`": {
        return _id;
      }
      case "`book_id`": {
        return book_id;
      }
      default: {
        // Names that belong to no column of this table throw instead of returning null.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(LoadFinishedBookRecord model, Number id) {
    // Stores the generated row id after an insert so later update or delete calls target that row.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(LoadFinishedBookRecord model) {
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
  public final void bindToInsertValues(ContentValues values, LoadFinishedBookRecord model) {
    // Leaves _id out so the database generates it.
    values.put("`book_id`", model.bookId);
  }

  @Override
  public final void bindToContentValues(ContentValues values, LoadFinishedBookRecord model) {
    // Adds _id ahead of the insert-only values for writes that carry the full row.
    values.put("`_id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, LoadFinishedBookRecord model,
      int start) {
    // The start offset places book_id after earlier bindings: offset 0 gives placeholder 1, and
    // offset 1 from bindToStatement gives placeholder 2.
    statement.bindLong(1  + start, model.bookId);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, LoadFinishedBookRecord model) {
    statement.bindLong(1 , model.id);
    // _id takes placeholder 1, so book_id is shifted by one.
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, LoadFinishedBookRecord model) {
    // The first and third placeholders both get the current id, so SET _id leaves the key
    // unchanged and WHERE _id selects the same row.
    statement.bindLong(1  , model.id);
    statement.bindLong(2  , model.bookId);
    statement.bindLong(3 , model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, LoadFinishedBookRecord model) {
    statement.bindLong(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `load_finished_book_record`(`book_id`) VALUES (?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `load_finished_book_record`(`_id`,`book_id`) VALUES (?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `load_finished_book_record` SET `_id`=?,`book_id`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `load_finished_book_record` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // The REPLACE conflict rule turns a duplicate book_id insert into delete-then-insert, and the
    // new row gets a new _id.
    return "CREATE TABLE IF NOT EXISTS `load_finished_book_record`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `book_id` INTEGER UNIQUE ON CONFLICT REPLACE)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, LoadFinishedBookRecord model) {
    // getLongOrDefault falls back to the default instead of failing on an absent or null column.
    model.id = cursor.getLongOrDefault("_id");
    model.bookId = cursor.getLongOrDefault("book_id");
  }

  @Override
  public final boolean exists(LoadFinishedBookRecord model, DatabaseWrapper wrapper) {
    // Models with id 0 or below count as unsaved and skip the query; for the others, existence
    // means a row with that _id is present.
    return model.id > 0
    && SQLite.selectCountOf()
    .from(LoadFinishedBookRecord.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(LoadFinishedBookRecord model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Identity rests on _id alone, matching the delete and update WHERE clauses.
    clause.and(_id.eq(model.id));
    return clause;
  }
}
