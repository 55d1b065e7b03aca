/*
 * Maps ChapterContent objects to rows of the `chapter_content` SQLite table through DBFlow's
 * ModelAdapter contract. The static Property fields name each column for building queries, and
 * getProperty turns a column name string back into one of them. Writes go through the bind
 * methods, which fill ContentValues or positional statement parameters in the same column order as
 * the matching SQL strings, and reads go through loadFromCursor. `_id` is autoincrementing, so
 * plain inserts leave it out and the new row id is handed back through updateAutoIncrement.
 * `chapter_id` is unique with REPLACE on conflict, so each chapter keeps at most one stored
 * content row.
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

public final class ChapterContent_Table extends ModelAdapter<ChapterContent> {
  public static final Property<Long> _id = new Property<>(ChapterContent.class, "_id");

  public static final Property<Long> book_id = new Property<>(ChapterContent.class, "book_id");

  public static final Property<Long> chapter_id = new Property<>(ChapterContent.class, "chapter_id");

  public static final Property<Long> update_time = new Property<>(ChapterContent.class, "update_time");

  public static final Property<String> content = new Property<>(ChapterContent.class, "content");

  public static final Property<Boolean> encoded = new Property<>(ChapterContent.class, "encoded");

  /**
   * Listed in the same order as the columns in getCreationQuery.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,book_id,chapter_id,update_time,content,encoded};

  public ChapterContent_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ChapterContent> getModelClass() {
    return ChapterContent.class;
  }

  @Override
  public final String getTableName() {
    return "`chapter_content`";
  }

  @Override
  public final ChapterContent newInstance() {
    return new ChapterContent();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded adds backticks when they are absent, so both "content" and "`content`" reach
    // the "`content`" case; any name outside these six throws.
    String name = QueryBuilder.quoteIfNeeded(columnName);
    switch (name) {
      case "`_id`": {
        return _id;
      }
      case "`book_id`": {
        return book_id;
      }
      case "`chapter_id`": {
        return chapter_id;
      }
      case "`update_time`": {
        return update_time;
      }
      case "`content`": {
        return content;
      }
      case "`encoded`": {
        return encoded;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(ChapterContent model, Number id) {
    // Receives the row id SQLite assigned after an insert; longValue accepts any Number subtype.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(ChapterContent model) {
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
  public final void bindToInsertValues(ContentValues values, ChapterContent model) {
    // `_id` is left out so that SQLite assigns it on insert.
    values.put("`book_id`", model.bookId);
    values.put("`chapter_id`", model.chapterId);
    values.put("`update_time`", model.updateTime);
    values.put("`content`", model.content != null ? model.content : null);
    // The boolean is stored as 1 or 0 in an INTEGER column, and loadFromCursor turns it back into
    // a boolean.
    values.put("`encoded`", model.encoded ? 1 : 0);
  }

  @Override
  public final void bindToContentValues(ContentValues values, ChapterContent model) {
    // Full-row values put `_id` first and then reuse the insert columns, so both paths stay in
    // step.
    values.put("`_id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ChapterContent model,
      int start) {
    // The start offset shifts every position: with start 0, parameters 1 to 5 match
    // getInsertStatementQuery, and with start 1 from bindToStatement they land on 2 to 6 after
    // `_id` at 1, matching getCompiledStatementQuery.
    statement.bindLong(1 + start, model.bookId);
    statement.bindLong(2 + start, model.chapterId);
    statement.bindLong(3 + start, model.updateTime);
    statement.bindStringOrNull(4 + start, model.content);
    statement.bindLong(5 + start, model.encoded ? 1 : 0);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, ChapterContent model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ChapterContent model) {
    // Seven parameters are bound: 1 to 6 fill the SET list and 7 fills the WHERE clause. Both
    // `_id` slots take the same id, so the key is rewritten to its own value.
    statement.bindLong(1, model.id);
    statement.bindLong(2, model.bookId);
    statement.bindLong(3, model.chapterId);
    statement.bindLong(4, model.updateTime);
    statement.bindStringOrNull(5, model.content);
    statement.bindLong(6, model.encoded ? 1 : 0);
    statement.bindLong(7, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ChapterContent model) {
    statement.bindLong(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `chapter_content`(`book_id`,`chapter_id`,`update_time`,`content`,`encoded`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `chapter_content`(`_id`,`book_id`,`chapter_id`,`update_time`,`content`,`encoded`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `chapter_content` SET `_id`=?,`book_id`=?,`chapter_id`=?,`update_time`=?,`content`=?,`encoded`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `chapter_content` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // Because of the REPLACE rule, saving a second row for chapter 42 deletes the earlier row for
    // 42 and inserts the new one under a fresh `_id`.
    return "CREATE TABLE IF NOT EXISTS `chapter_content`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `book_id` INTEGER, `chapter_id` INTEGER UNIQUE ON CONFLICT REPLACE, `update_time` INTEGER, `content` TEXT, `encoded` INTEGER)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ChapterContent model) {
    // The OrDefault getters fall back to a default when the column is absent or NULL instead of
    // throwing.
    model.id = cursor.getLongOrDefault("_id");
    model.bookId = cursor.getLongOrDefault("book_id");
    model.chapterId = cursor.getLongOrDefault("chapter_id");
    model.updateTime = cursor.getLongOrDefault("update_time");
    model.content = cursor.getStringOrDefault("content");
    int index_encoded = cursor.getColumnIndex("encoded");
    // A missing column (index -1) or a NULL value both yield false, so older rows without this
    // flag load as not encoded.
    if(index_encoded != -1 && !cursor.isNull(index_encoded)) {
      model.encoded = cursor.getBoolean(index_encoded);
    } else {
      model.encoded = false;
    }
  }

  @Override
  public final boolean exists(ChapterContent model, DatabaseWrapper wrapper) {
    // An id of zero or below means the model was never inserted, so it reports false without
    // running the count query.
    return model.id > 0 && SQLite.selectCountOf()
    .from(ChapterContent.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ChapterContent model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Matching only on `_id` makes this the row identity used by exists and by DBFlow's update and
    // delete paths.
    clause.and(_id.eq(model.id));
    return clause;
  }
}
