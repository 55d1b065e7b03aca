/*
 * Maps the user_collection table to UserCollection objects for DBFlow. It creates the table, binds
 * the model's eight fields into insert, update and delete statements, and reads rows back into a
 * model. Static Property constants name the columns for typed queries, and getProperty resolves a
 * name to one of them. The auto-increment _id is omitted from plain inserts, copied back into
 * model.id by updateAutoIncrement, and serves as the key for update, delete and exists. Each bind
 * method's positions follow the column order of its SQL string, so both must change together.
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

public final  class UserCollection_Table extends ModelAdapter<UserCollection> {
  /**
   * Primary Key
   */
  public static final Property<Long> _id = new Property<Long>(UserCollection.class, "_id");

  public static final Property<String> uid = new Property<String>(UserCollection.class, "uid");

  public static final Property<Integer> type = new Property<Integer>(UserCollection.class, "type");

  public static final Property<Long> content_id = new Property<Long>(UserCollection.class, "content_id");

  public static final Property<String> content_name = new Property<String>(UserCollection.class, "content_name");

  public static final Property<String> info = new Property<String>(UserCollection.class, "info");

  public static final Property<String> image = new Property<String>(UserCollection.class, "image");

  public static final Property<String> image_local = new Property<String>(UserCollection.class, "image_local");

  /**
   * Same order as the CREATE TABLE definition, with _id first.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = {_id,uid,type,content_id,content_name,info,image,image_local};

  public UserCollection_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<UserCollection> getModelClass() {
    return UserCollection.class;
  }

  @Override
  public final String getTableName() {
    return "`user_collection`";
  }

  @SuppressWarnings("unchecked")
  @Override
  public final Property getProperty(String columnName) {
    // Bare and backtick-quoted names both match after quoteIfNeeded; a name not in this table
    // throws IllegalArgumentException.
    final String quoted = QueryBuilder.quoteIfNeeded(columnName);
    switch (quoted) {
      case "`_id`": {
        return _id;
      }
      case "`uid`": {
        return uid;
      }
      case "`type`": {
        return type;
      }
      case "`content_id`": {
        return content_id;
      }
      case "`content_name`": {
        return content_name;
      }
      case "`info`": {
        return info;
      }
      case "`image`": {
        return image;
      }
      case "`image_local`": {
        return image_local;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(UserCollection model, Number id) {
    // Stores the id SQLite generated on insert so later update, delete and exists calls can find
    // the row.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(UserCollection model) {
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
  public final void bindToInsertValues(ContentValues contentValues, UserCollection model) {
    // _id is omitted so AUTOINCREMENT assigns it; type and content_id are always written, and the
    // five text columns may be stored as NULL.
    contentValues.put("`uid`", model.uid != null ? model.uid : null);
    contentValues.put("`type`", model.type);
    contentValues.put("`content_id`", model.contentId);
    contentValues.put("`content_name`", model.contentName != null ? model.contentName : null);
    contentValues.put("`info`", model.info != null ? model.info : null);
    contentValues.put("`image`", model.image != null ? model.image : null);
    contentValues.put("`image_local`", model.imageLocal != null ? model.imageLocal : null);
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, UserCollection model) {
    // Puts _id first, then adds the other seven columns through bindToInsertValues.
    contentValues.put("`_id`", model.id);
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, UserCollection model, int start) {
    // With start 0 these fill placeholders 1 to 7 of getInsertStatementQuery; bindToStatement
    // passes 1, moving them to 2 to 8 behind _id.
    sqLiteStatement.bindStringOrNull(1 + start, model.uid != null ? model.uid : null);
    sqLiteStatement.bindLong(2 + start, model.type);
    sqLiteStatement.bindLong(3 + start, model.contentId);
    sqLiteStatement.bindStringOrNull(4 + start, model.contentName != null ? model.contentName : null);
    sqLiteStatement.bindStringOrNull(5 + start, model.info != null ? model.info : null);
    sqLiteStatement.bindStringOrNull(6 + start, model.image != null ? model.image : null);
    sqLiteStatement.bindStringOrNull(7 + start, model.imageLocal != null ? model.imageLocal : null);
  }

  @Override
  public final void bindToStatement(DatabaseStatement sqLiteStatement, UserCollection model) {
    // _id occupies placeholder 1 of getCompiledStatementQuery, hence the shift by one for the
    // other columns.
    sqLiteStatement.bindLong(1, model.id);
    bindToInsertStatement(sqLiteStatement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, UserCollection model) {
    // Placeholders 1 to 8 are the SET values in table order and 9 is the WHERE key, so model.id
    // appears twice.
    sqLiteStatement.bindLong(1, model.id);
    sqLiteStatement.bindStringOrNull(2, model.uid != null ? model.uid : null);
    sqLiteStatement.bindLong(3, model.type);
    sqLiteStatement.bindLong(4, model.contentId);
    sqLiteStatement.bindStringOrNull(5, model.contentName != null ? model.contentName : null);
    sqLiteStatement.bindStringOrNull(6, model.info != null ? model.info : null);
    sqLiteStatement.bindStringOrNull(7, model.image != null ? model.image : null);
    sqLiteStatement.bindStringOrNull(8, model.imageLocal != null ? model.imageLocal : null);
    sqLiteStatement.bindLong(9, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, UserCollection model) {
    // Binds the single WHERE _id placeholder of getDeleteStatementQuery.
    sqLiteStatement.bindLong(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `user_collection`(`uid`,`type`,`content_id`,`content_name`,`info`,`image`,`image_local`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `user_collection`(`_id`,`uid`,`type`,`content_id`,`content_name`,`info`,`image`,`image_local`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `user_collection` SET `_id`=?,`uid`=?,`type`=?,`content_id`=?,`content_name`=?,`info`=?,`image`=?,`image_local`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `user_collection` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // The UNIQUE(uid, type, content_id) ON CONFLICT REPLACE rule means a repeat save replaces the
    // old row. Inserting book 42 again with type 0 for the same uid deletes the earlier row and,
    // through the plain insert, adds a new row with a fresh _id. A different type or uid gives a
    // separate row. SQLite treats NULLs as distinct, so rows with a null uid never conflict.
    return "CREATE TABLE IF NOT EXISTS `user_collection`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `uid` TEXT, `type` INTEGER, `content_id` INTEGER, `content_name` TEXT, `info` TEXT, `image` TEXT, `image_local` TEXT, UNIQUE(`uid`,`type`,`content_id`) ON CONFLICT REPLACE)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, UserCollection model) {
    // A NULL or missing column yields the cursor's default instead of an exception.
    model.id = cursor.getLongOrDefault("_id");
    model.uid = cursor.getStringOrDefault("uid");
    model.type = cursor.getIntOrDefault("type");
    model.contentId = cursor.getLongOrDefault("content_id");
    model.contentName = cursor.getStringOrDefault("content_name");
    model.info = cursor.getStringOrDefault("info");
    model.image = cursor.getStringOrDefault("image");
    model.imageLocal = cursor.getStringOrDefault("image_local");
  }

  @Override
  public final boolean exists(UserCollection model, DatabaseWrapper wrapper) {
    // A model with id 0 is reported absent at once; otherwise a COUNT query keyed on _id decides.
    return model.id > 0 && SQLite.selectCountOf()
    .from(UserCollection.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(UserCollection model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Matching is by _id alone, not by the unique uid, type and content_id triple.
    clause.and(_id.eq(model.id));
    return clause;
  }
}
