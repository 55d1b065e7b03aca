/*
 * Maps TxtChapterRecode objects to rows of the txt_chapter_record table through DBFlow's
 * ModelAdapter. The static Property columns are used to build queries, the bind methods copy model
 * fields into ContentValues or numbered statement parameters, and loadFromCursor copies a row back
 * into a model. The insert path leaves _id out so SQLite assigns it, and updateAutoIncrement then
 * writes that value into model.id. The parameter positions in each bind method must follow the
 * column order of the matching query string. Because book_path is unique with REPLACE on conflict,
 * saving a second record for the same path replaces the older row instead of failing.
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

public final class TxtChapterRecode_Table extends ModelAdapter<TxtChapterRecode> {
  /**
   * Primary Key
   */
  public static final Property<Long> _id = new Property<Long>(TxtChapterRecode.class, "_id");

  /**
   * 书籍路径
   */
  public static final Property<String> book_path = new Property<String>(TxtChapterRecode.class, "book_path");

  /**
   * Chapter data is stored as plain TEXT, and nothing here imposes a format on it.
   */
  public static final Property<String> chapters = new Property<String>(TxtChapterRecode.class, "chapters");

  /**
   * Kept in table column order and returned by getAllColumnProperties, so a new column must be
   * added here as well as to getProperty.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,book_path,chapters};

  public TxtChapterRecode_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<TxtChapterRecode> getModelClass() {
    return TxtChapterRecode.class;
  }

  @Override
  public final String getTableName() {
    return "`txt_chapter_record`";
  }

  @Override
  public final TxtChapterRecode newInstance() {
    return new TxtChapterRecode();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded wraps a bare name in backticks, so both "book_path" and "`book_path`" match.
    // The switch is case-sensitive, so any other spelling falls through to the exception.
    switch (QueryBuilder.quoteIfNeeded(name)) {
      case "`_id`": {
        return _id;
      }
      case "`book_path`": {
        return book_path;
      }
      case "`chapters`": {
        return chapters;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(TxtChapterRecode model, Number id) {
    // Receives the row id SQLite assigned on insert; without this the model would keep id 0 and
    // exists() would report it as missing.
    model.id =id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(TxtChapterRecode model) {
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
  public final void bindToInsertValues(ContentValues values, TxtChapterRecode model) {
    // _id is left out so that an insert built from these values lets AUTOINCREMENT pick the key.
    values.put("`book_path`", model.bookpath != null ? model.bookpath : null);
    values.put("`chapters`", model.chapters != null ? model.chapters : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, TxtChapterRecode model) {
    // Full-row values are the insert values plus _id, which is set first.
    values.put("`_id`", model.id);
    bindToInsertValues(values,model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement stmt, TxtChapterRecode model,
      int start) {
    // The offset lets one method serve two queries. With start 0 the path and chapters fill ?1 and
    // ?2 of getInsertStatementQuery; bindToStatement passes 1, so they land at ?2 and ?3 after
    // _id.
    stmt.bindStringOrNull(start + 1, model.bookpath );
    stmt.bindStringOrNull(start + 2, model.chapters );
  }

  @Override
  public final void bindToStatement(DatabaseStatement stmt, TxtChapterRecode model) {
    stmt.bindLong(1, model.id);
    bindToInsertStatement(stmt,model,1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement stmt, TxtChapterRecode model) {
    // The id is bound twice, at 1 for SET `_id`=? and at 4 for WHERE `_id`=?, so the row is found
    // and keeps its key.
    stmt.bindLong(1, model.id);
    stmt.bindStringOrNull(2, model.bookpath );
    stmt.bindStringOrNull(3, model.chapters );
    stmt.bindLong(4, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement stmt, TxtChapterRecode model) {
    stmt.bindLong(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `txt_chapter_record`(`book_path`,`chapters`) VALUES (?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `txt_chapter_record`(`_id`,`book_path`,`chapters`) VALUES (?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `txt_chapter_record` SET `_id`=?,`book_path`=?,`chapters`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `txt_chapter_record` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // With ON CONFLICT REPLACE, inserting a book_path that already exists deletes the old row and
    // inserts a new one, which receives a fresh _id.
    return "CREATE TABLE IF NOT EXISTS `txt_chapter_record`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `book_path` TEXT UNIQUE ON CONFLICT REPLACE, `chapters` TEXT)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, TxtChapterRecode model) {
    // The OrDefault getters fall back to a default instead of throwing when a column is absent or
    // null.
    model.id = cursor.getLongOrDefault("_id");
    model.bookpath = cursor.getStringOrDefault("book_path");
    model.chapters = cursor.getStringOrDefault("chapters");
  }

  @Override
  public final boolean exists(TxtChapterRecode model, DatabaseWrapper wrapper) {
    // A model that was never saved (id 0 or below) is reported as absent without running a query;
    // otherwise a count query on the primary key decides.
    return model.id > 0
    && SQLite.selectCountOf()
    .from(TxtChapterRecode.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(TxtChapterRecode model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The primary key is _id alone; exists() uses this clause to look the row up.
    clause.and(_id.eq(model.id));
    return clause;
  }
}
