/*
 * Maps BookNote objects to the `book_note` table for DBFlow. The static column properties serve
 * typed queries and name lookups. The bind methods copy model fields into ContentValues or into
 * positional statement parameters, and loadFromCursor copies a row back. Every binding's parameter
 * order must match the column order in its SQL string. `_id` is the auto-increment primary key. It
 * is left out of plain inserts so the database assigns it, and it is written back through
 * updateAutoIncrement. exists, update and delete all select the row by `_id`.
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

public final class BookNote_Table extends ModelAdapter<BookNote> {

  /**
   * Primary Key
   */
  public static final Property<Long> _id = new Property<Long>(BookNote.class, "_id");

  public static final Property<String> uid = new Property<String>(BookNote.class, "uid");

  public static final Property<Long> book_id = new Property<Long>(BookNote.class, "book_id");

  public static final Property<Long> chapter_id = new Property<Long>(BookNote.class, "chapter_id");

  /**
   * The start_* and end_* columns are read and written through the model fields startParagraph,
   * startElement, startChar, endParagraph, endElement and endChar; reordering them here without
   * changing the SQL strings and bind methods would misalign data.
   */
  public static final Property<Integer> start_paragraph = new Property<Integer>(BookNote.class, "start_paragraph");

  public static final Property<Integer> start_element = new Property<Integer>(BookNote.class, "start_element");

  public static final Property<Integer> start_char = new Property<Integer>(BookNote.class, "start_char");

  public static final Property<Integer> end_paragraph = new Property<Integer>(BookNote.class, "end_paragraph");

  public static final Property<Integer> end_element = new Property<Integer>(BookNote.class, "end_element");

  public static final Property<Integer> end_char = new Property<Integer>(BookNote.class, "end_char");

  public static final Property<String> original_text = new Property<String>(BookNote.class, "original_text");

  public static final Property<String> note = new Property<String>(BookNote.class, "note");

  public static final Property<Long> create_time = new Property<Long>(BookNote.class, "create_time");

  public static final Property<String> book_path = new Property<String>(BookNote.class, "book_path");

  public static final Property<String> chapter_name = new Property<String>(BookNote.class, "chapter_name");

  public static final Property<Integer> status = new Property<Integer>(BookNote.class, "status");

  public static final Property<Long> last_update_time = new Property<Long>(BookNote.class, "last_update_time");

  public static final Property<Long> note_id = new Property<Long>(BookNote.class, "note_id");

  /**
   * Lists the 18 columns in the same order as the creation and compiled insert queries;
   * getAllColumnProperties hands out this one shared array rather than a copy.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,uid,book_id,chapter_id,start_paragraph,start_element,start_char,end_paragraph,end_element,end_char,original_text,note,create_time,book_path,chapter_name,status,last_update_time,note_id};

  public BookNote_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<BookNote> getModelClass() {
    return BookNote.class;
  }

  @Override
  public final String getTableName() {
    return "`book_note`";
  }

  @Override
  public final BookNote newInstance() {
    return new BookNote();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets both "note" and "`note`" reach the same case: "note" becomes "`note`" and
    // returns the note property; any name not listed, including one from another table, ends in
    // the exception.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`_id`": {
        return _id;
      }
      case "`uid`": {
        return uid;
      }
      case "`book_id`": {
        return book_id;
      }
      case "`chapter_id`": {
        return chapter_id;
      }
      case "`start_paragraph`": {
        return start_paragraph;
      }
      case "`start_element`": {
        return start_element;
      }
      case "`start_char`": {
        return start_char;
      }
      case "`end_paragraph`": {
        return end_paragraph;
      }
      case "`end_element`": {
        return end_element;
      }
      case "`end_char`": {
        return end_char;
      }
      case "`original_text`": {
        return original_text;
      }
      case "`note`": {
        return note;
      }
      case "`create_time`": {
        return create_time;
      }
      case "`book_path`": {
        return book_path;
      }
      case "`chapter_name`": {
        return chapter_name;
      }
      case "`status`": {
        return status;
      }
      case "`last_update_time`": {
        return last_update_time;
      }
      case "`note_id`": {
        return note_id;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(BookNote model, Number id) {
    // Stores the row id generated on insert into the model, narrowing whatever Number type the
    // database returned to a long.
    model.id= id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(BookNote model) {
    // Returns the current id, which stays 0 on a model that has not been inserted, as exists
    // relies on.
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
  public final void bindToInsertValues(ContentValues values, BookNote model) {

    // Keys are backtick-quoted column names; `_id` is deliberately absent here and added only by
    // bindToContentValues.
    values.put("`uid`", model.uid != null ? model.uid : null);

    values.put("`book_id`", model.bookId);

    values.put("`chapter_id`", model.chapterId);

    values.put("`start_paragraph`", model.startParagraph);

    values.put("`start_element`", model.startElement);

    values.put("`start_char`", model.startChar);

    values.put("`end_paragraph`", model.endParagraph);

    values.put("`end_element`", model.endElement);

    values.put("`end_char`", model.endChar);

    values.put("`original_text`", model.originalText != null ? model.originalText : null);

    values.put("`note`", model.note != null ? model.note : null);

    values.put("`create_time`", model.createTime);

    values.put("`book_path`", model.bookPath != null ? model.bookPath : null);

    values.put("`chapter_name`", model.chapterName != null ? model.chapterName : null);

    values.put("`status`", model.status);

    values.put("`last_update_time`", model.lastUpdateTime);

    values.put("`note_id`", model.noteId);
  }

  @Override
  public final void bindToContentValues(ContentValues values, BookNote model) {
    // Puts `_id` first and then reuses the insert values, so both paths share one column mapping.
    values.put("`_id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, BookNote model, int start) {
    // Offsets let one method serve two queries: with start 0, uid lands on placeholder 1 and
    // noteId on 17 of the insert query; with start 1, they land on 2 and 18 of the compiled query,
    // after `_id`.
    statement.bindStringOrNull(start + 1, model.uid);
    statement.bindLong(start + 2, model.bookId);
    statement.bindLong(start + 3, model.chapterId);
    statement.bindLong(start + 4, model.startParagraph);
    statement.bindLong(start + 5, model.startElement);
    statement.bindLong(start + 6, model.startChar);
    statement.bindLong(start + 7, model.endParagraph);
    statement.bindLong(start + 8, model.endElement);
    statement.bindLong(start + 9, model.endChar);
    statement.bindStringOrNull(start + 10, model.originalText);
    statement.bindStringOrNull(start + 11, model.note);
    statement.bindLong(start + 12, model.createTime);
    statement.bindStringOrNull(start + 13, model.bookPath);
    statement.bindStringOrNull(start + 14, model.chapterName);
    statement.bindLong(start + 15, model.status);
    statement.bindLong(start + 16, model.lastUpdateTime);
    statement.bindLong(start + 17, model.noteId);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, BookNote model) {
    // `_id` takes placeholder 1 of the compiled insert query, which is why the remaining fields
    // are shifted by an offset of 1.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, BookNote model) {
    // The update query has 18 SET placeholders plus one in WHERE, so `_id` is bound twice: at 1 it
    // rewrites the key with its own value, and at 19 it selects the row to change.
    statement.bindLong(1, model.id);
    statement.bindStringOrNull(2, model.uid);
    statement.bindLong(3, model.bookId);
    statement.bindLong(4, model.chapterId);
    statement.bindLong(5, model.startParagraph);
    statement.bindLong(6, model.startElement);
    statement.bindLong(7, model.startChar);
    statement.bindLong(8, model.endParagraph);
    statement.bindLong(9, model.endElement);
    statement.bindLong(10, model.endChar);
    statement.bindStringOrNull(11, model.originalText);
    statement.bindStringOrNull(12, model.note);
    statement.bindLong(13, model.createTime);
    statement.bindStringOrNull(14, model.bookPath);
    statement.bindStringOrNull(15, model.chapterName);
    statement.bindLong(16, model.status);
    statement.bindLong(17, model.lastUpdateTime);
    statement.bindLong(18, model.noteId);
    statement.bindLong(19, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, BookNote model) {
    // This is the only placeholder in the delete query; a model with id 0 matches no row.
    statement.bindLong(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    // Has 17 placeholders and no `_id`, so AUTOINCREMENT chooses the key; pairs with
    // bindToInsertStatement at offset 0.
    return "INSERT INTO `book_note`(`uid`,`book_id`,`chapter_id`,`start_paragraph`,`start_element`,`start_char`,`end_paragraph`,`end_element`,`end_char`,`original_text`,`note`,`create_time`,`book_path`,`chapter_name`,`status`,`last_update_time`,`note_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Has 18 placeholders including `_id`, filled by bindToStatement; an explicit id here is
    // stored as given instead of being generated.
    return "INSERT INTO `book_note`(`_id`,`uid`,`book_id`,`chapter_id`,`start_paragraph`,`start_element`,`start_char`,`end_paragraph`,`end_element`,`end_char`,`original_text`,`note`,`create_time`,`book_path`,`chapter_name`,`status`,`last_update_time`,`note_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `book_note` SET `_id`=?,`uid`=?,`book_id`=?,`chapter_id`=?,`start_paragraph`=?,`start_element`=?,`start_char`=?,`end_paragraph`=?,`end_element`=?,`end_char`=?,`original_text`=?,`note`=?,`create_time`=?,`book_path`=?,`chapter_name`=?,`status`=?,`last_update_time`=?,`note_id`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `book_note` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS leaves an existing table and its rows untouched; apart from the primary key no
    // column has a constraint, so any of them may hold NULL.
    return "CREATE TABLE IF NOT EXISTS `book_note`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `uid` TEXT, `book_id` INTEGER, `chapter_id` INTEGER, `start_paragraph` INTEGER, `start_element` INTEGER, `start_char` INTEGER, `end_paragraph` INTEGER, `end_element` INTEGER, `end_char` INTEGER, `original_text` TEXT, `note` TEXT, `create_time` INTEGER, `book_path` TEXT, `chapter_name` TEXT, `status` INTEGER, `last_update_time` INTEGER, `note_id` INTEGER)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, BookNote model) {
    // Each value is read by column name, so the cursor's column order does not matter; a NULL or
    // missing column yields the type's default instead of failing.
    model.id = cursor.getLongOrDefault("_id");
    model.uid = cursor.getStringOrDefault("uid");
    model.bookId = cursor.getLongOrDefault("book_id");
    model.chapterId = cursor.getLongOrDefault("chapter_id");
    model.startParagraph = cursor.getIntOrDefault("start_paragraph");
    model.startElement = cursor.getIntOrDefault("start_element");
    model.startChar = cursor.getIntOrDefault("start_char");
    model.endParagraph = cursor.getIntOrDefault("end_paragraph");
    model.endElement = cursor.getIntOrDefault("end_element");
    model.endChar = cursor.getIntOrDefault("end_char");
    model.originalText = cursor.getStringOrDefault("original_text");
    model.note = cursor.getStringOrDefault("note");
    model.createTime = cursor.getLongOrDefault("create_time");
    model.bookPath = cursor.getStringOrDefault("book_path");
    model.chapterName = cursor.getStringOrDefault("chapter_name");
    model.status = cursor.getIntOrDefault("status");
    model.lastUpdateTime = cursor.getLongOrDefault("last_update_time");
    model.noteId = cursor.getLongOrDefault("note_id");
  }

  @Override
  public final boolean exists(BookNote model, DatabaseWrapper wrapper) {
    // The id > 0 test short-circuits, so a never-inserted model with id 0 counts as absent without
    // running the COUNT query.
    return model.id > 0 && SQLite.selectCountOf()
    .from(BookNote.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(BookNote model) {
    // One equality on `_id` is the whole row identity; exists uses it, and the update and delete
    // statements mirror it in their WHERE clauses.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model.id));
    return clause;
  }
}
