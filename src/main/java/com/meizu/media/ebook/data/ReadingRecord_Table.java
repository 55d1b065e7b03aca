/*
 * Maps ReadingRecord objects to rows of the SQLite table reading_record for DBFlow, which calls
 * these overrides to build, bind and read SQL. The static Property fields name each column for
 * typed queries, and getProperty resolves a column name back to one of them. The insert, update
 * and delete binders fill model fields in the exact order of the placeholders in the matching
 * query strings. A column that is added or moved must therefore change the queries, every binder
 * and loadFromCursor together. The row key is the autoincrement _id held in model.id, which an
 * insert fills back in through updateAutoIncrement.
 */
package com.meizu.media.ebook.data;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IndexProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class ReadingRecord_Table extends ModelAdapter<ReadingRecord> {

  /**
   * Primary Key
   */
  public static final Property<Long> _id = new Property<Long>(ReadingRecord.class, "_id");

  /**
   * The book_id column holds model.oldBookId, not model.bookId; new_book_id holds model.bookId,
   * and every binder and loadFromCursor keep that pairing.
   */
  public static final Property<Long> book_id = new Property<Long>(ReadingRecord.class, "book_id");

  public static final Property<Long> new_book_id = new Property<Long>(ReadingRecord.class, "new_book_id");

  public static final Property<String> book_name = new Property<String>(ReadingRecord.class, "book_name");

  public static final Property<Long> current_chapter_id = new Property<Long>(ReadingRecord.class, "current_chapter_id");

  public static final Property<String> current_chapter_name = new Property<String>(ReadingRecord.class, "current_chapter_name");

  /**
   * Stored as REAL; the float field is widened to double when bound and read back with
   * getFloatOrDefault.
   */
  public static final Property<Float> chapter_percentage = new Property<Float>(ReadingRecord.class, "chapter_percentage");

  public static final Property<Long> time_consumed = new Property<Long>(ReadingRecord.class, "time_consumed");

  public static final Property<Integer> current_paragraph = new Property<Integer>(ReadingRecord.class, "current_paragraph");

  public static final Property<Integer> current_element = new Property<Integer>(ReadingRecord.class, "current_element");

  public static final Property<Integer> current_char = new Property<Integer>(ReadingRecord.class, "current_char");

  public static final Property<String> file_id = new Property<String>(ReadingRecord.class, "file_id");

  public static final Property<String> uid = new Property<String>(ReadingRecord.class, "uid");

  /**
   * The order matches the column list of getCompiledStatementQuery and the SET list of
   * getUpdateStatementQuery.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id, book_id, new_book_id, book_name, current_chapter_id, current_chapter_name, chapter_percentage, time_consumed, current_paragraph, current_element, current_char, file_id, uid};

  /**
   * Declares a unique index named user_book_index over new_book_id and uid, that is the model's
   * bookId and uid; getCreationQuery below does not create it.
   */
  public static final IndexProperty<ReadingRecord> index_user_book_index = new IndexProperty<ReadingRecord>("user_book_index", true, ReadingRecord.class, new_book_id, uid);

  public ReadingRecord_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ReadingRecord> getModelClass() {
    return ReadingRecord.class;
  }

  @Override
  public final String getTableName() {
    return "`reading_record`";
  }

  @Override
  public final ReadingRecord newInstance() {
    return new ReadingRecord();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets both uid and `uid` match the backticked case labels; any other name,
    // including a column of another table, throws IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`_id`": {
        return _id;
      }
      case "`book_id`": {
        return book_id;
      }
      case "`new_book_id`": {
        return new_book_id;
      }
      case "`book_name`": {
        return book_name;
      }
      case "`current_chapter_id`": {
        return current_chapter_id;
      }
      case "`current_chapter_name`": {
        return current_chapter_name;
      }
      case "`chapter_percentage`": {
        return chapter_percentage;
      }
      case "`time_consumed`": {
        return time_consumed;
      }
      case "`current_paragraph`": {
        return current_paragraph;
      }
      case "`current_element`": {
        return current_element;
      }
      case "`current_char`": {
        return current_char;
      }
      case "`file_id`": {
        return file_id;
      }
      case "`uid`": {
        return uid;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(ReadingRecord model, Number id) {
    // Receives the row id the insert produced; longValue accepts any Number subtype, so Integer
    // and Long ids both work.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(ReadingRecord model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    // Unquoted, unlike the backticked keys used in ContentValues and the case labels of
    // getProperty.
    return "_id";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ReadingRecord model) {
    // Keys are backticked column names, and _id is left out so SQLite assigns the next
    // autoincrement value; string fields that are null are stored as NULL.
    values.put("`book_id`", model.oldBookId);
    values.put("`new_book_id`", model.bookId);
    values.put("`book_name`", model.bookName != null ? model.bookName : null);
    values.put("`current_chapter_id`", model.currentChapterId);
    values.put("`current_chapter_name`", model.currentChapterName != null ? model.currentChapterName : null);
    values.put("`chapter_percentage`", model.chapterPercentage);
    values.put("`time_consumed`", model.TimeConsumed);
    values.put("`current_paragraph`", model.currentParagraph);
    values.put("`current_element`", model.currentElement);
    values.put("`current_char`", model.currentChar);
    values.put("`file_id`", model.fileId != null ? model.fileId : null);
    values.put("`uid`", model.uid != null ? model.uid : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, ReadingRecord model) {
    // Puts the explicit _id ahead of the insert columns, so this full set writes the existing key
    // rather than asking SQLite for a new one.
    values.put("`_id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ReadingRecord model, int start) {
    // Positions run from start + 1 to start + 12 in the column order of getInsertStatementQuery. A
    // start of 0 fills those 12 placeholders, and the start of 1 passed by bindToStatement fills
    // positions 2 to 13, after _id.
    statement.bindLong(start + 1, model.oldBookId);
    statement.bindLong(start + 2, model.bookId);
    statement.bindStringOrNull(start + 3, model.bookName);
    statement.bindLong(start + 4, model.currentChapterId);
    statement.bindStringOrNull(start + 5, model.currentChapterName);
    statement.bindDouble(start + 6, model.chapterPercentage);
    statement.bindLong(start + 7, model.TimeConsumed);
    statement.bindLong(start + 8, model.currentParagraph);
    statement.bindLong(start + 9, model.currentElement);
    statement.bindLong(start + 10, model.currentChar);
    statement.bindStringOrNull(start + 11, model.fileId);
    statement.bindStringOrNull(start + 12, model.uid);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, ReadingRecord model) {
    // Position 1 is _id, the first column of getCompiledStatementQuery; passing start 1 shifts the
    // other twelve fields to positions 2 through 13.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ReadingRecord model) {
    // Positions 1 to 13 fill the SET list, _id included, and position 14 is the WHERE _id. Both
    // take model.id, so the key is rewritten unchanged; for example, id 7 yields SET `_id`=7, ...
    // WHERE `_id`=7.
    statement.bindLong(1, model.id);
    statement.bindLong(2, model.oldBookId);
    statement.bindLong(3, model.bookId);
    statement.bindStringOrNull(4, model.bookName);
    statement.bindLong(5, model.currentChapterId);
    statement.bindStringOrNull(6, model.currentChapterName);
    statement.bindDouble(7, model.chapterPercentage);
    statement.bindLong(8, model.TimeConsumed);
    statement.bindLong(9, model.currentParagraph);
    statement.bindLong(10, model.currentElement);
    statement.bindLong(11, model.currentChar);
    statement.bindStringOrNull(12, model.fileId);
    statement.bindStringOrNull(13, model.uid);
    statement.bindLong(14, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ReadingRecord model) {
    // Fills the single placeholder of getDeleteStatementQuery.
    statement.bindLong(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `reading_record`(`book_id`,`new_book_id`,`book_name`,`current_chapter_id`,`current_chapter_name`,`chapter_percentage`,`time_consumed`,`current_paragraph`,`current_element`,`current_char`,`file_id`,`uid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `reading_record`(`_id`,`book_id`,`new_book_id`,`book_name`,`current_chapter_id`,`current_chapter_name`,`chapter_percentage`,`time_consumed`,`current_paragraph`,`current_element`,`current_char`,`file_id`,`uid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `reading_record` SET `_id`=?,`book_id`=?,`new_book_id`=?,`book_name`=?,`current_chapter_id`=?,`current_chapter_name`=?,`chapter_percentage`=?,`time_consumed`=?,`current_paragraph`=?,`current_element`=?,`current_char`=?,`file_id`=?,`uid`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `reading_record` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows, and IF NOT EXISTS makes the
    // statement a no-op when the table is already there.
    return "CREATE TABLE IF NOT EXISTS `reading_record`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `book_id` INTEGER, `new_book_id` INTEGER, `book_name` TEXT, `current_chapter_id` INTEGER, `current_chapter_name` TEXT, `chapter_percentage` REAL, `time_consumed` INTEGER, `current_paragraph` INTEGER, `current_element` INTEGER, `current_char` INTEGER, `file_id` TEXT, `uid` TEXT)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ReadingRecord model) {
    // Columns are looked up by name, so the column order of the cursor does not matter. Each
    // OrDefault getter yields a default instead of failing when its column is absent or NULL.
    model.id = cursor.getLongOrDefault("_id");
    model.oldBookId = cursor.getLongOrDefault("book_id");
    model.bookId = cursor.getLongOrDefault("new_book_id");
    model.bookName = cursor.getStringOrDefault("book_name");
    model.currentChapterId = cursor.getLongOrDefault("current_chapter_id");
    model.currentChapterName = cursor.getStringOrDefault("current_chapter_name");
    model.chapterPercentage = cursor.getFloatOrDefault("chapter_percentage");
    model.TimeConsumed = cursor.getLongOrDefault("time_consumed");
    model.currentParagraph = cursor.getIntOrDefault("current_paragraph");
    model.currentElement = cursor.getIntOrDefault("current_element");
    model.currentChar = cursor.getIntOrDefault("current_char");
    model.fileId = cursor.getStringOrDefault("file_id");
    model.uid = cursor.getStringOrDefault("uid");
  }

  @Override
  public final boolean exists(ReadingRecord model, DatabaseWrapper databaseWrapper) {
    // An id of 0 or below returns false without touching the database; a positive id runs a count
    // over rows matching the _id clause and reports whether any match.
    return model.id > 0 && SQLite.selectCountOf()
    .from(ReadingRecord.class).where(getPrimaryConditionClause(model)).hasData(databaseWrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ReadingRecord model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The key is _id alone, so equality with model.id is the whole clause that exists relies on.
    clause.and(_id.eq(model.id));
    return clause;
  }
}
