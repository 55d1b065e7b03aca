/*
 * Maps SearchHistory objects to the SQLite table search_history for DBFlow, with typed column
 * properties, a name-to-property lookup, and binders whose parameter order matches each SQL
 * string. The word column is UNIQUE ON CONFLICT REPLACE. Storing a word that is already present
 * deletes the old row and inserts a new one with a fresh _id and the new time, so at most one row
 * exists per non-null word.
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

public final class SearchHistory_Table extends ModelAdapter<SearchHistory> {

  /**
   * Primary Key
   */
  public static final Property<Long> _id = new Property<Long>(SearchHistory.class, "_id");

  public static final Property<String> word = new Property<String>(SearchHistory.class, "word");

  public static final Property<Long> time = new Property<Long>(SearchHistory.class, "time");

  /**
   * The order matches the column list of getCompiledStatementQuery and the SET list of
   * getUpdateStatementQuery.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id, word, time};

  public SearchHistory_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<SearchHistory> getModelClass() {
    return SearchHistory.class;
  }

  @Override
  public final String getTableName() {
    return "`search_history`";
  }

  @Override
  public final SearchHistory newInstance() {
    return new SearchHistory();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets both word and `word` match the backticked labels; any other name throws
    // IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`_id`": {
        return _id;
      }
      case "`word`": {
        return word;
      }
      case "`time`": {
        return time;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(SearchHistory model, Number id) {
    // Receives the row id the insert produced; after a REPLACE this is the new row's id, not the
    // id of the row that was removed.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(SearchHistory model) {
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
  public final void bindToInsertValues(ContentValues values, SearchHistory model) {
    // _id is omitted so SQLite assigns it. A null word is stored as NULL, and because SQLite
    // treats NULLs as distinct under UNIQUE, null words never replace one another.
    values.put("`word`", model.word != null ? model.word : null);
    values.put("`time`", model.time);
  }

  @Override
  public final void bindToContentValues(ContentValues values, SearchHistory model) {
    values.put("`_id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, SearchHistory model, int start) {
    // A start of 0 fills the two placeholders of getInsertStatementQuery; the start of 1 passed by
    // bindToStatement fills positions 2 and 3, after _id.
    statement.bindStringOrNull(start + 1, model.word);
    statement.bindLong(start + 2, model.time);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, SearchHistory model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, SearchHistory model) {
    // Positions 1 to 3 fill the SET list and position 4 the WHERE, with model.id in both _id
    // slots. Changing word to a value another row already holds triggers REPLACE, which deletes
    // that other row.
    statement.bindLong(1, model.id);
    statement.bindStringOrNull(2, model.word);
    statement.bindLong(3, model.time);
    statement.bindLong(4, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, SearchHistory model) {
    statement.bindLong(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `search_history`(`word`,`time`) VALUES (?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `search_history`(`_id`,`word`,`time`) VALUES (?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `search_history` SET `_id`=?,`word`=?,`time`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `search_history` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `search_history`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `word` TEXT UNIQUE ON CONFLICT REPLACE, `time` INTEGER)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, SearchHistory model) {
    // Columns are read by name, and each OrDefault getter yields a default instead of failing when
    // its column is absent or NULL.
    model.id = cursor.getLongOrDefault("_id");
    model.word = cursor.getStringOrDefault("word");
    model.time = cursor.getLongOrDefault("time");
  }

  @Override
  public final boolean exists(SearchHistory model, DatabaseWrapper databaseWrapper) {
    // An id of 0 or below returns false with no query; a positive id counts rows matching the _id
    // clause.
    return model.id > 0 && SQLite.selectCountOf()
    .from(SearchHistory.class).where(getPrimaryConditionClause(model)).hasData(databaseWrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(SearchHistory model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model.id));
    return clause;
  }
}
