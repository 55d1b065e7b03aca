/*
 * Maps BookPage objects to the `book_page` SQLite table for DBFlow. It declares the column
 * properties, the SQL text for create, insert, update and delete, and binders that copy model
 * fields into statements or ContentValues and read them back from a cursor. Each binder must fill
 * placeholders in the same column order as its matching query string. The table keeps one row per
 * book_id, book_type and text_size combination: its UNIQUE constraint with ON CONFLICT REPLACE
 * swaps out an older row rather than failing. After an insert, the new row id is written back into
 * the model through updateAutoIncrement.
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

public final class BookPage_Table extends ModelAdapter<BookPage> {

  /**
   * Primary Key
   */
  public static final Property<Long> _id = new Property<>(BookPage.class, "_id");

  public static final Property<Long> book_id = new Property<Long>(BookPage.class, "book_id");

  public static final Property<Integer> book_type = new Property<Integer>(BookPage.class, "book_type");

  public static final Property<Integer> text_size = new Property<Integer>(BookPage.class, "text_size");

  public static final Property<Integer> total_page = new Property<Integer>(BookPage.class, "total_page");

  public static final Property<Integer> current_page = new Property<Integer>(BookPage.class, "current_page");

  public static final Property<String> page_index = new Property<String>(BookPage.class, "page_index");

  /**
   * Same order as the columns in getCreationQuery, starting with the primary key.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,book_id,book_type,text_size,total_page,current_page,page_index};

  public BookPage_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<BookPage> getModelClass() {
    return BookPage.class;
  }

  @Override
  public final String getTableName() {
    return "`book_page`";
  }

  @Override
  public final BookPage newInstance() {
    return new BookPage();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded adds backticks when they are missing, so "book_id" and "`book_id`" both reach
    // the same case; any other name throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`_id`": {
        return _id;
      }
      case "`book_id`": {
        return book_id;
      }
      case "`book_type`": {
        return book_type;
      }
      case "`text_size`": {
        return text_size;
      }
      case "`total_page`": {
        return total_page;
      }
      case "`current_page`": {
        return current_page;
      }
      case "`page_index`": {
        return page_index;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(BookPage model, Number id) {
    // Receives the row id SQLite assigned on insert so the model can later be updated, deleted or
    // checked by exists.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(BookPage model) {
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
  public final void bindToInsertValues(ContentValues values, BookPage model) {
    // _id is left out so AUTOINCREMENT picks it; bindToContentValues adds it when the id is
    // wanted.
    values.put("`book_id`", model.bookId);
    values.put("`book_type`", model.bookType);
    values.put("`text_size`", model.textSize);
    values.put("`total_page`", model.totalPage);
    values.put("`current_page`", model.currentPage);
    values.put("`page_index`", model.pageIndex != null ? model.pageIndex : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, BookPage model) {
    // The id goes in first, then the shared insert binding fills the remaining six columns.
    values.put("`_id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement _statement, BookPage model, int start) {
    // Positions are shifted by start: with start 0 they fill the six placeholders of
    // getInsertStatementQuery, book_id at 1 through page_index at 6.
    _statement.bindLong(1 + start, model.bookId);
    _statement.bindLong(2 + start, model.bookType);
    _statement.bindLong(3 + start, model.textSize);
    _statement.bindLong(4 + start, model.totalPage);
    _statement.bindLong(5 + start, model.currentPage);
    _statement.bindStringOrNull(6 + start, model.pageIndex);
  }

  @Override
  public final void bindToStatement(DatabaseStatement _statement, BookPage model) {
    // The id takes position 1 and the insert binding runs with start 1, so book_id lands at 2 and
    // page_index at 7, matching the seven placeholders of getCompiledStatementQuery.
    _statement.bindLong(1, model.id);
    bindToInsertStatement(_statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement _statement, BookPage model) {
    // Positions 1 to 7 fill the SET list and position 8 fills WHERE `_id`=?. Both hold model.id,
    // so the row keeps its key.
    _statement.bindLong(1, model.id);
    _statement.bindLong(2, model.bookId);
    _statement.bindLong(3, model.bookType);
    _statement.bindLong(4, model.textSize);
    _statement.bindLong(5, model.totalPage);
    _statement.bindLong(6, model.currentPage);
    _statement.bindStringOrNull(7, model.pageIndex);
    _statement.bindLong(8, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement _statement, BookPage model) {
    _statement.bindLong(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `book_page`(`book_id`,`book_type`,`text_size`,`total_page`,`current_page`,`page_index`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `book_page`(`_id`,`book_id`,`book_type`,`text_size`,`total_page`,`current_page`,`page_index`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `book_page` SET `_id`=?,`book_id`=?,`book_type`=?,`text_size`=?,`total_page`=?,`current_page`=?,`page_index`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `book_page` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // ON CONFLICT REPLACE example: saving book_id 5, book_type 1, text_size 20 while such a row
    // exists deletes the old row and inserts the new one, which then gets a fresh _id.
    return "CREATE TABLE IF NOT EXISTS `book_page`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `book_id` INTEGER, `book_type` INTEGER, `text_size` INTEGER, `total_page` INTEGER, `current_page` INTEGER, `page_index` TEXT, UNIQUE(`book_id`,`book_type`,`text_size`) ON CONFLICT REPLACE)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, BookPage model) {
    // The OrDefault getters give the type's default value instead of failing when a column is
    // absent or null.
    model.id = cursor.getLongOrDefault("_id");
    model.bookId = cursor.getLongOrDefault("book_id");
    model.bookType = cursor.getIntOrDefault("book_type");
    model.textSize = cursor.getIntOrDefault("text_size");
    model.totalPage = cursor.getIntOrDefault("total_page");
    model.currentPage = cursor.getIntOrDefault("current_page");
    model.pageIndex = cursor.getStringOrDefault("page_index");
  }

  @Override
  public final boolean exists(BookPage model, DatabaseWrapper wrapper) {
    // A model whose id is still 0 counts as absent without querying; otherwise a count query on
    // the primary key decides.
    return model.id > 0
    && SQLite.selectCountOf()
    .from(BookPage.class).where(getPrimaryConditionClause(model)).hasData(wrapper);  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(BookPage model) {
    // The key clause uses _id only, so page counts and text size play no part in matching a row.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model.id));
    return clause;
  }
}
