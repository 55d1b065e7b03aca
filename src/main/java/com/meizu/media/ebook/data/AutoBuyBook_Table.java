/*
 * Maps AutoBuyBook to the SQLite `auto_buy_book` table for DBFlow. Models are written through
 * parameter bindings or ContentValues and read back by loadFromCursor. The generated `_id` is left
 * out of inserts and copied back through updateAutoIncrement, and that id is the key for update,
 * delete and exists. The table allows only one row per (book_id, uid) pair: saving the same pair
 * again replaces the stored row, which is the same pair AutoBuyBook.load queries by.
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

public final class AutoBuyBook_Table extends ModelAdapter<AutoBuyBook> {
  public static final Property<Long> _id = new Property<>(AutoBuyBook.class, "_id");

  public static final Property<Long> book_id = new Property<>(AutoBuyBook.class, "book_id");

  public static final Property<String> name = new Property<>(AutoBuyBook.class, "name");

  public static final Property<String> uid = new Property<>(AutoBuyBook.class, "uid");

  public static final Property<Long> create_time = new Property<>(AutoBuyBook.class, "create_time");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,book_id,name,uid,create_time};

  public AutoBuyBook_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<AutoBuyBook> getModelClass() {
    return AutoBuyBook.class;
  }

  @Override
  public final String getTableName() {
    return "`auto_buy_book`";
  }

  @Override
  public final AutoBuyBook newInstance() {
    return new AutoBuyBook();
  }

  /**
   * The argument is quoted with backticks if needed before matching, so quoted and bare column
   * names both work. An unknown column throws IllegalArgumentException.
   */
  @Override
  public final Property getProperty(String columnName) {
    switch(QueryBuilder.quoteIfNeeded(columnName)) {
      case "`_id`": {
        return _id;
      }
      case "`book_id`": {
        return book_id;
      }
      case "`name`": {
        return name;
      }
      case "`uid`": {
        return uid;
      }
      case "`create_time`": {
        return create_time;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
  }

  /**
   * Stores the `_id` SQLite assigned during an insert, so the model can then be updated, deleted
   * or checked by that id.
   */
  @Override
  public final void updateAutoIncrement(AutoBuyBook model, Number id) {
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(AutoBuyBook model) {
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
   * `_id` is left out so autoincrement supplies it on insert. createTime is written as a plain
   * long, and a null name or uid becomes NULL.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, AutoBuyBook model) {
    values.put("`book_id`", model.bookId);
    values.put("`name`", model.name != null ? model.name : null);
    values.put("`uid`", model.uid != null ? model.uid : null);
    values.put("`create_time`", model.createTime);
  }

  @Override
  public final void bindToContentValues(ContentValues values, AutoBuyBook model) {
    values.put("`_id`", model.id);
    bindToInsertValues(values, model);
  }

  /**
   * Binds the four insert columns at start+1 to start+4. For example, with start 1 from
   * bindToStatement, bookId lands in slot 2 and createTime in slot 5.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, AutoBuyBook model,
      int start) {
    statement.bindLong(1 + start, model.bookId);
    statement.bindStringOrNull(2 + start, model.name);
    statement.bindStringOrNull(3 + start, model.uid);
    statement.bindLong(4 + start, model.createTime);
  }

  /**
   * Slot 1 holds `_id` and slots 2 to 5 the remaining columns, covering the five placeholders of
   * getCompiledStatementQuery.
   */
  @Override
  public final void bindToStatement(DatabaseStatement statement, AutoBuyBook model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  /**
   * Binds the five SET values in slots 1 to 5 and binds `_id` again in slot 6 for the WHERE clause
   * of getUpdateStatementQuery.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, AutoBuyBook model) {
    statement.bindLong(1, model.id);
    statement.bindLong(2, model.bookId);
    statement.bindStringOrNull(3, model.name);
    statement.bindStringOrNull(4, model.uid);
    statement.bindLong(5, model.createTime);
    statement.bindLong(6, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, AutoBuyBook model) {
    statement.bindLong(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `auto_buy_book`(`book_id`,`name`,`uid`,`create_time`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `auto_buy_book`(`_id`,`book_id`,`name`,`uid`,`create_time`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `auto_buy_book` SET `_id`=?,`book_id`=?,`name`=?,`uid`=?,`create_time`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `auto_buy_book` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // UNIQUE(`book_id`,`uid`) ON CONFLICT REPLACE means that inserting a row with an existing pair
    // removes the old row first, so each pair has at most one row, with a newly assigned `_id`.
    return "CREATE TABLE IF NOT EXISTS `auto_buy_book`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `book_id` INTEGER, `name` TEXT, `uid` TEXT, `create_time` INTEGER, UNIQUE(`book_id`,`uid`) ON CONFLICT REPLACE)";
  }

  /**
   * Reads each column by name into the matching field. An absent or NULL column falls back to the
   * cursor's default.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, AutoBuyBook model) {
    model.id = cursor.getLongOrDefault("_id");
    model.bookId = cursor.getLongOrDefault("book_id");
    model.name = cursor.getStringOrDefault("name");
    model.uid = cursor.getStringOrDefault("uid");
    model.createTime = cursor.getLongOrDefault("create_time");
  }

  /**
   * A model whose id is 0 or less is reported as absent without running a query. Otherwise
   * existence is decided by counting rows that match the `_id` clause.
   */
  @Override
  public final boolean exists(AutoBuyBook model, DatabaseWrapper wrapper) {
    return model.id > 0
    && SQLite.selectCountOf()
    .from(AutoBuyBook.class).where(getPrimaryConditionClause(model))
    .hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(AutoBuyBook model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model.id));
    return clause;
  }
}
