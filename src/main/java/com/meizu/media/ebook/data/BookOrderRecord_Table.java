/*
 * Maps BookOrderRecord objects to the `book_order_record` table for DBFlow, with four columns: the
 * auto-increment `_id`, `book_id`, `uid` and `content`. The bind methods fill ContentValues or
 * statement parameters in an order that must match each SQL string, and loadFromCursor reads a row
 * back. Purchase flags and chapter lists are not columns of their own. They travel only inside
 * `content`, which the model encrypts before saving and decrypts when first read.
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

public final class BookOrderRecord_Table extends ModelAdapter<BookOrderRecord> {

  /**
   * Primary Key
   */
  public static final Property<Long> _id = new Property<Long>(BookOrderRecord.class, "_id");

  /**
   * Together with uid, this forms the unique pair declared in the creation query, which allows one
   * row per book and user.
   */
  public static final Property<Long> book_id = new Property<Long>(BookOrderRecord.class, "book_id");

  public static final Property<String> uid = new Property<String>(BookOrderRecord.class, "uid");

  /**
   * Holds the model's encrypted JSON; the table never sees the decoded purchase fields.
   */
  public static final Property<String> content = new Property<String>(BookOrderRecord.class, "content");

  /**
   * Kept in the same order as the columns of the creation and compiled insert queries, and
   * returned as this shared array.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,book_id,uid,content};

  public BookOrderRecord_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<BookOrderRecord> getModelClass() {
    return BookOrderRecord.class;
  }

  @Override
  public final String getTableName() {
    return "`book_order_record`";
  }

  @Override
  public final BookOrderRecord newInstance() {
    return new BookOrderRecord();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting lets "uid" and "`uid`" both match; names from other tables throw instead of
    // returning null.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`_id`": {
        return _id;
      }
      case "`book_id`": {
        return book_id;
      }
      case "`uid`": {
        return uid;
      }
      case "`content`": {
        return content;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(BookOrderRecord model, Number id) {
    // Writes the database-assigned key back after an insert, which exists and the update and
    // delete bindings later depend on.
    model.id= id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(BookOrderRecord model) {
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
  public final void bindToInsertValues(ContentValues values, BookOrderRecord model) {

    // `_id` is left out so that AUTOINCREMENT assigns it; bindToContentValues adds it separately.
    values.put("`book_id`", model.bookId);

    values.put("`uid`", model.uid != null ? model.uid : null);

    values.put("`content`", model.content != null ? model.content : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, BookOrderRecord model) {
    values.put("`_id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, BookOrderRecord model, int start) {
    // With start 0, these fill the insert query's placeholders 1 to 3; with start 1, they fill 2
    // to 4 of the compiled query, after `_id`.
    statement.bindLong(start + 1, model.bookId);
    statement.bindStringOrNull(start + 2, model.uid);
    statement.bindStringOrNull(start + 3, model.content);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, BookOrderRecord model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, BookOrderRecord model) {
    // `_id` is bound at 1 for the SET list and again at 5 for the WHERE clause that picks the row.
    statement.bindLong(1, model.id);
    statement.bindLong(2, model.bookId);
    statement.bindStringOrNull(3, model.uid);
    statement.bindStringOrNull(4, model.content);
    statement.bindLong(5, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, BookOrderRecord model) {
    statement.bindLong(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `book_order_record`(`book_id`,`uid`,`content`) VALUES (?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Includes `_id`, so it is paired with bindToStatement, which binds the model's id first.
    return "INSERT INTO `book_order_record`(`_id`,`book_id`,`uid`,`content`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `book_order_record` SET `_id`=?,`book_id`=?,`uid`=?,`content`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `book_order_record` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // ON CONFLICT REPLACE means inserting a second row for the same book_id and uid, say 7 and
    // "u", deletes the earlier row and keeps the new one, so no duplicate pair can exist.
    return "CREATE TABLE IF NOT EXISTS `book_order_record`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `book_id` INTEGER, `uid` TEXT, `content` TEXT, UNIQUE(`book_id`,`uid`) ON CONFLICT REPLACE)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, BookOrderRecord model) {
    // Only the raw columns are loaded; a fresh instance keeps purchaseStatus at -1, so its first
    // isPurchased or getOwnChapters call decrypts content.
    model.id = cursor.getLongOrDefault("_id");
    model.bookId = cursor.getLongOrDefault("book_id");
    model.uid = cursor.getStringOrDefault("uid");
    model.content = cursor.getStringOrDefault("content");
  }

  @Override
  public final boolean exists(BookOrderRecord model, DatabaseWrapper wrapper) {
    // An id of 0 short-circuits to false without querying; otherwise a COUNT on the primary key
    // decides.
    return model.id > 0 && SQLite.selectCountOf()
    .from(BookOrderRecord.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(BookOrderRecord model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model.id));
    return clause;
  }
}
