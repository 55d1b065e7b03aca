/*
 * Maps the user_authentication SQLite table to UserAuthentication objects for DBFlow. It supplies
 * the SQL to create the table and binds model fields into insert, update and delete statements. It
 * also copies cursor rows back into a model. Static Property constants name each column for typed
 * queries, and getProperty resolves a column name to one of them. The auto-increment _id is left
 * out of plain inserts, written back into model.id afterwards, and used as the key for update,
 * delete and exists. Bind positions in every method must follow the column order of the matching
 * SQL string, so the two change together.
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

public final  class UserAuthentication_Table extends ModelAdapter<UserAuthentication> {
  /**
   * Primary Key
   */
  public static final Property<Long> _id = new Property<Long>(UserAuthentication.class, "_id");

  public static final Property<Long> uid = new Property<Long>(UserAuthentication.class, "uid");

  public static final Property<String> user_state = new Property<String>(UserAuthentication.class, "user_state");

  public static final Property<String> access_token = new Property<String>(UserAuthentication.class, "access_token");

  public static final Property<String> refresh_token = new Property<String>(UserAuthentication.class, "refresh_token");

  public static final Property<String> token_type = new Property<String>(UserAuthentication.class, "token_type");

  public static final Property<Long> expire_time = new Property<Long>(UserAuthentication.class, "expire_time");

  /**
   * Same order as the CREATE TABLE definition, with _id first.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = {_id,uid,user_state,access_token,refresh_token,token_type,expire_time};

  public UserAuthentication_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<UserAuthentication> getModelClass() {
    return UserAuthentication.class;
  }

  @Override
  public final String getTableName() {
    return "`user_authentication`";
  }

  @SuppressWarnings("unchecked")
  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks, so "uid" and "`uid`" reach the same case; any
    // other name, such as a column of another table, falls through to the exception.
    final String quoted = QueryBuilder.quoteIfNeeded(columnName);
    switch (quoted) {
      case "`_id`": {
        return _id;
      }
      case "`uid`": {
        return uid;
      }
      case "`user_state`": {
        return user_state;
      }
      case "`access_token`": {
        return access_token;
      }
      case "`refresh_token`": {
        return refresh_token;
      }
      case "`token_type`": {
        return token_type;
      }
      case "`expire_time`": {
        return expire_time;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(UserAuthentication model, Number id) {
    // Receives the row id SQLite generated on insert, so the in-memory model gains the key that
    // later update, delete and exists calls depend on.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(UserAuthentication model) {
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
  public final void bindToInsertValues(ContentValues contentValues, UserAuthentication model) {
    // _id is left out so SQLite's AUTOINCREMENT assigns it; uid and expire_time are always
    // written, while the four text columns may be stored as NULL.
    contentValues.put("`uid`", model.uid);
    contentValues.put("`user_state`", model.userState != null ? model.userState : null);
    contentValues.put("`access_token`", model.accessToken != null ? model.accessToken : null);
    contentValues.put("`refresh_token`", model.refreshToken != null ? model.refreshToken : null);
    contentValues.put("`token_type`", model.tokenType != null ? model.tokenType : null);
    contentValues.put("`expire_time`", model.expireTime);
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, UserAuthentication model) {
    // Full-row variant: puts _id first, then adds the other six columns through
    // bindToInsertValues.
    contentValues.put("`_id`", model.id);
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, UserAuthentication model, int start) {
    // Positions are offset by start: with start 0 they fill placeholders 1 to 6 of
    // getInsertStatementQuery, and bindToStatement passes 1 so they land on 2 to 7 after _id.
    sqLiteStatement.bindLong(1 + start, model.uid);
    sqLiteStatement.bindStringOrNull(2 + start, model.userState != null ? model.userState : null);
    sqLiteStatement.bindStringOrNull(3 + start, model.accessToken != null ? model.accessToken : null);
    sqLiteStatement.bindStringOrNull(4 + start, model.refreshToken != null ? model.refreshToken : null);
    sqLiteStatement.bindStringOrNull(5 + start, model.tokenType != null ? model.tokenType : null);
    sqLiteStatement.bindLong(6 + start, model.expireTime);
  }

  @Override
  public final void bindToStatement(DatabaseStatement sqLiteStatement, UserAuthentication model) {
    // _id takes placeholder 1 of getCompiledStatementQuery, which is why the remaining columns are
    // shifted by one.
    sqLiteStatement.bindLong(1, model.id);
    bindToInsertStatement(sqLiteStatement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, UserAuthentication model) {
    // Placeholders 1 to 7 are the SET values in table order and 8 is the WHERE key, so model.id is
    // bound twice; an id matching no row updates nothing.
    sqLiteStatement.bindLong(1, model.id);
    sqLiteStatement.bindLong(2, model.uid);
    sqLiteStatement.bindStringOrNull(3, model.userState != null ? model.userState : null);
    sqLiteStatement.bindStringOrNull(4, model.accessToken != null ? model.accessToken : null);
    sqLiteStatement.bindStringOrNull(5, model.refreshToken != null ? model.refreshToken : null);
    sqLiteStatement.bindStringOrNull(6, model.tokenType != null ? model.tokenType : null);
    sqLiteStatement.bindLong(7, model.expireTime);
    sqLiteStatement.bindLong(8, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, UserAuthentication model) {
    sqLiteStatement.bindLong(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `user_authentication`(`uid`,`user_state`,`access_token`,`refresh_token`,`token_type`,`expire_time`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `user_authentication`(`_id`,`uid`,`user_state`,`access_token`,`refresh_token`,`token_type`,`expire_time`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `user_authentication` SET `_id`=?,`uid`=?,`user_state`=?,`access_token`=?,`refresh_token`=?,`token_type`=?,`expire_time`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `user_authentication` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // uid is UNIQUE ON CONFLICT FAIL, so inserting a second row with an existing uid is rejected
    // rather than overwriting the stored tokens.
    return "CREATE TABLE IF NOT EXISTS `user_authentication`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `uid` INTEGER UNIQUE ON CONFLICT FAIL, `user_state` TEXT, `access_token` TEXT, `refresh_token` TEXT, `token_type` TEXT, `expire_time` INTEGER)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, UserAuthentication model) {
    // Each getter falls back to a default when the column is NULL or absent from the projection,
    // so a partial select leaves defaults in those fields instead of failing.
    model.id = cursor.getLongOrDefault("_id");
    model.uid = cursor.getLongOrDefault("uid");
    model.userState = cursor.getStringOrDefault("user_state");
    model.accessToken = cursor.getStringOrDefault("access_token");
    model.refreshToken = cursor.getStringOrDefault("refresh_token");
    model.tokenType = cursor.getStringOrDefault("token_type");
    model.expireTime = cursor.getLongOrDefault("expire_time");
  }

  @Override
  public final boolean exists(UserAuthentication model, DatabaseWrapper wrapper) {
    // The id > 0 test short-circuits: a model with id 0, such as one never inserted, is reported
    // absent without running the COUNT query.
    return model.id > 0 && SQLite.selectCountOf()
    .from(UserAuthentication.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(UserAuthentication model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Keyed on _id only, not uid, so a model whose id was never set from the database will not
    // match its stored row even when its uid is present.
    clause.and(_id.eq(model.id));
    return clause;
  }
}
