/*
 * Maps the Author model to the SQLite `author` table for DBFlow. Static Property objects name the
 * columns for query building, the bind methods copy model fields into statement parameters or
 * ContentValues, and loadFromCursor copies a row back into a model. Inserts leave `_id` out so
 * SQLite assigns it, and updateAutoIncrement then stores that id on the model. Updates, deletes
 * and exists all key on that `_id`. Because of the table's conflict clause, a second insert with
 * an already stored author_id replaces the earlier row.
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

public final class Author_Table extends ModelAdapter<Author> {
  public static final Property<Long> _id = new Property<>(Author.class, "_id");

  public static final Property<Long> author_id = new Property<>(Author.class, "author_id");

  public static final Property<String> name = new Property<>(Author.class, "name");

  public static final Property<String> image = new Property<>(Author.class, "image");

  public static final Property<String> icon = new Property<>(Author.class, "icon");

  public static final Property<String> summary = new Property<>(Author.class, "summary");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,author_id,name,image,icon,summary};

  public Author_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Author> getModelClass() {
    return Author.class;
  }

  @Override
  public final String getTableName() {
    return "`author`";
  }

  @Override
  public final Author newInstance() {
    return new Author();
  }

  /**
   * The name is wrapped in backticks when needed before the switch, so both "name" and "`name`"
   * resolve to the same Property. Any other column name throws IllegalArgumentException.
   */
  @Override
  public final Property getProperty(String columnName) {
    switch(QueryBuilder.quoteIfNeeded(columnName)) {
      case "`_id`": {
        return _id;
      }
      case "`author_id`": {
        return author_id;
      }
      case "`name`": {
        return name;
      }
      case "`image`": {
        return image;
      }
      case "`icon`": {
        return icon;
      }
      case "`summary`": {
        return summary;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
  }

  /**
   * Receives the id SQLite generated for a new row, so later update, delete and exists calls on
   * this model address that row.
   */
  @Override
  public final void updateAutoIncrement(Author model, Number id) {
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(Author model) {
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
   * `_id` is left out here so the insert lets autoincrement pick it, and a null string is stored
   * as NULL. bindToContentValues adds `_id` in front of these same columns.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, Author model) {
    values.put("`author_id`", model.authorId);
    values.put("`name`", model.name != null ? model.name : null);
    values.put("`image`", model.image != null ? model.image : null);
    values.put("`icon`", model.icon != null ? model.icon : null);
    values.put("`summary`", model.summary != null ? model.summary : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, Author model) {
    values.put("`_id`", model.id);
    bindToInsertValues(values, model);
  }

  /**
   * Parameters run from start+1 to start+5 in the column order of getInsertStatementQuery. With
   * start 0 they fill its five placeholders; bindToStatement passes 1 so that `_id` can take slot
   * 1.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Author model, int start) {
    statement.bindLong(1 + start, model.authorId);
    statement.bindStringOrNull(2 + start, model.name);
    statement.bindStringOrNull(3 + start, model.image);
    statement.bindStringOrNull(4 + start, model.icon);
    statement.bindStringOrNull(5 + start, model.summary);
  }

  /**
   * Fills the six placeholders of getCompiledStatementQuery: `_id` goes in slot 1, and authorId
   * through summary go in slots 2 to 6.
   */
  @Override
  public final void bindToStatement(DatabaseStatement statement, Author model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  /**
   * Slots 1 to 6 follow the SET list of getUpdateStatementQuery and slot 7 is its WHERE `_id`, so
   * the row is located by the id the model already holds.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Author model) {
    statement.bindLong(1, model.id);
    statement.bindLong(2, model.authorId);
    statement.bindStringOrNull(3, model.name);
    statement.bindStringOrNull(4, model.image);
    statement.bindStringOrNull(5, model.icon);
    statement.bindStringOrNull(6, model.summary);
    statement.bindLong(7, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Author model) {
    statement.bindLong(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `author`(`author_id`,`name`,`image`,`icon`,`summary`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `author`(`_id`,`author_id`,`name`,`image`,`icon`,`summary`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `author` SET `_id`=?,`author_id`=?,`name`=?,`image`=?,`icon`=?,`summary`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `author` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // `author_id` is UNIQUE ON CONFLICT REPLACE, so inserting an author whose author_id is already
    // stored deletes the old row and inserts the new one under a fresh `_id`.
    return "CREATE TABLE IF NOT EXISTS `author`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `author_id` INTEGER UNIQUE ON CONFLICT REPLACE, `name` TEXT, `image` TEXT, `icon` TEXT, `summary` TEXT)";
  }

  /**
   * Columns are read by name, so their order in the cursor does not matter. A missing or NULL
   * column yields the cursor's default value.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, Author model) {
    model.id = cursor.getLongOrDefault("_id");
    model.authorId = cursor.getLongOrDefault("author_id");
    model.name = cursor.getStringOrDefault("name");
    model.image = cursor.getStringOrDefault("image");
    model.icon = cursor.getStringOrDefault("icon");
    model.summary = cursor.getStringOrDefault("summary");
  }

  /**
   * An id of 0 or less marks a model that was never inserted or loaded, so this returns false
   * without touching the database. Otherwise it checks for a row matching
   * getPrimaryConditionClause.
   */
  @Override
  public final boolean exists(Author model, DatabaseWrapper wrapper) {
    return model.id > 0
    && SQLite.selectCountOf()
    .from(Author.class).where(getPrimaryConditionClause(model))
    .hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Author model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model.id));
    return clause;
  }
}
