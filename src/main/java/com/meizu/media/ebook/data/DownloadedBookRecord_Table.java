/*
 * Maps DownloadedBookRecord objects to the downloaded_book_record table for DBFlow by supplying
 * the SQL text for create, insert, update and delete, and by binding model fields to those
 * statements' placeholders in matching order. The plain insert path binds only book_id, so SQLite
 * assigns _id through AUTOINCREMENT and updateAutoIncrement then writes the new key back into the
 * model. The full-insert, update and delete paths bind the existing _id instead. Because book_id
 * is declared UNIQUE ON CONFLICT REPLACE, inserting a second record for the same book replaces the
 * earlier row, so the table holds at most one row per book.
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

public final class DownloadedBookRecord_Table extends ModelAdapter<DownloadedBookRecord> {
  /**
   * Primary Key
   */
  public static final Property<Long> _id = new Property<Long>(DownloadedBookRecord.class, "_id");

  public static final Property<Long> book_id = new Property<Long>(DownloadedBookRecord.class, "book_id");

  /**
   * Listed in the same order as the columns in getCompiledStatementQuery, _id first and book_id
   * second.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,book_id};

  public DownloadedBookRecord_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<DownloadedBookRecord> getModelClass() {
    return DownloadedBookRecord.class;
  }

  @Override
  public final String getTableName() {
    return "`downloaded_book_record`";
  }

  @Override
  public final DownloadedBookRecord newInstance() {
    return new DownloadedBookRecord();
  }

  @Override
  public final Property getProperty(String name) {
    // Quoting first lets both the bare name book_id and the backticked name match the case labels
    // below.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`_id`": {
        return _id;
      }
      case "`book_id`": {
        return book_id;
      }
      default: {
        // An unknown column name fails loudly instead of returning null.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(DownloadedBookRecord model, Number id) {
    // Receives the row id produced by the insert and narrows it to the long key field.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(DownloadedBookRecord model) {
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
  public final void bindToInsertValues(ContentValues values, DownloadedBookRecord model) {
    // _id is left out so the database chooses it; the full variant below adds it.
    values.put("`book_id`", model.bookId);
  }

  @Override
  public final void bindToContentValues(ContentValues values, DownloadedBookRecord model) {
    values.put("`_id`", model.id);
    // Puts _id first and then reuses the insert binding for book_id.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DownloadedBookRecord model,
      int start) {
    // The offset shifts book_id behind any columns bound earlier: an offset of 0 binds it to
    // placeholder 1, and bindToStatement passes 1, so it lands on placeholder 2 after _id.
    statement.bindLong(1  + start, model.bookId);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DownloadedBookRecord model) {
    statement.bindLong(1 , model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, DownloadedBookRecord model) {
    // Placeholders follow getUpdateStatementQuery: SET _id, SET book_id, WHERE _id. The same id
    // fills the first and third, so the key never changes and only book_id is rewritten.
    statement.bindLong(1  , model.id);
    statement.bindLong(2  , model.bookId);
    statement.bindLong(3 , model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, DownloadedBookRecord model) {
    // Binds the single WHERE placeholder of getDeleteStatementQuery.
    statement.bindLong(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `downloaded_book_record`(`book_id`) VALUES (?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `downloaded_book_record`(`_id`,`book_id`) VALUES (?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `downloaded_book_record` SET `_id`=?,`book_id`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `downloaded_book_record` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // Because of ON CONFLICT REPLACE, inserting a book_id that is already present deletes the old
    // row and inserts the new one with a fresh _id, instead of failing.
    return "CREATE TABLE IF NOT EXISTS `downloaded_book_record`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `book_id` INTEGER UNIQUE ON CONFLICT REPLACE)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, DownloadedBookRecord model) {
    // getLongOrDefault gives the default value instead of throwing when the column is absent or
    // null.
    model.id = cursor.getLongOrDefault("_id");
    model.bookId = cursor.getLongOrDefault("book_id");
  }

  @Override
  public final boolean exists(DownloadedBookRecord model, DatabaseWrapper wrapper) {
    // An unsaved model with id 0 or below is reported as absent without querying; otherwise a
    // count query on the primary key decides.
    return model.id > 0
    && SQLite.selectCountOf()
    .from(DownloadedBookRecord.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(DownloadedBookRecord model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Only _id identifies a row here; book_id plays no part in the identity check.
    clause.and(_id.eq(model.id));
    return clause;
  }
}
