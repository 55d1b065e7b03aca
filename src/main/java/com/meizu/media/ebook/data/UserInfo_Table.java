/*
 * Maps UserInfo objects to rows of the `user_info` SQLite table for DBFlow. It defines one
 * Property per column and the SQL strings for insert, update, delete and table creation. The bind
 * methods fill each string's `?` placeholders in the string's own column order, and loadFromCursor
 * reads a row back by column name. Rows are keyed by the auto-increment `_id`, which mirrors
 * model.id. Column `userName` is always paired with the field model.flyme.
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

public final class UserInfo_Table extends ModelAdapter<UserInfo> {
  /**
   * Holds this column name to specify a specific SQLProperty
   */
  public static final Property<Long> _id = new Property<Long>(UserInfo.class, "_id");

  /**
   * Holds this column name to specify a specific SQLProperty
   */
  public static final Property<String> uid = new Property<String>(UserInfo.class, "uid");

  /**
   * Holds this column name to specify a specific SQLProperty
   */
  public static final Property<Long> user_id = new Property<Long>(UserInfo.class, "user_id");

  /**
   * Holds this column name to specify a specific SQLProperty
   */
  public static final Property<String> userName = new Property<String>(UserInfo.class, "userName");

  /**
   * Holds this column name to specify a specific SQLProperty
   */
  public static final Property<String> nickname = new Property<String>(UserInfo.class, "nickname");

  /**
   * Holds this column name to specify a specific SQLProperty
   */
  public static final Property<String> icon = new Property<String>(UserInfo.class, "icon");

  /**
   * Holds this column name to specify a specific SQLProperty
   */
  public static final Property<Double> account_deposit = new Property<Double>(UserInfo.class, "account_deposit");

  /**
   * Holds this column name to specify a specific SQLProperty
   */
  public static final Property<Double> account_handsel_deposit = new Property<Double>(UserInfo.class, "account_handsel_deposit");

  /**
   * Holds this column name to specify a specific SQLProperty
   */
  public static final Property<String> email = new Property<String>(UserInfo.class, "email");

  /**
   * Same order as the columns in getCompiledStatementQuery and getCreationQuery, with `_id` first.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,uid,user_id,userName,nickname,icon,account_deposit,account_handsel_deposit,email};

  public UserInfo_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<UserInfo> getModelClass() {
    return UserInfo.class;
  }

  @Override
  public final String getTableName() {
    return "`user_info`";
  }

  @Override
  public final UserInfo newInstance() {
    return new UserInfo();
  }

  @Override
  public final Property getProperty(String name) {
    // Quoting the name first lets both the bare and the backticked form of a column, such as uid
    // and `uid`, reach the same case.
    String columnName = QueryBuilder.quoteIfNeeded(name);
    switch(columnName) {
      case "`_id`":
        return _id;
      case "`uid`":
        return uid;
      case "`user_id`":
        return user_id;
      case "`userName`":
        return userName;
      case "`nickname`":
        return nickname;
      case "`icon`":
        return icon;
      case "`account_deposit`":
        return account_deposit;
      case "`account_handsel_deposit`":
        return account_handsel_deposit;
      case "`email`":
        return email;
      default:
        // Any other name, including a real column of another table, throws instead of returning
        // null.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(UserInfo model, Number id) {
    // Receives the row id that SQLite assigned on insert; longValue narrows any Number type to the
    // long id.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(UserInfo model) {
    // Returns the boxed model.id; exists treats a value of 0 or below as a row that was never
    // stored.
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
  public final void bindToInsertValues(ContentValues values, UserInfo model) {
    // Each ternary passes the field through unchanged, so a null string is stored as SQL NULL.
    // `_id` is left out here so SQLite assigns it.
    values.put("`uid`", model.uid != null ? model.uid : null);
    values.put("`user_id`", model.userId);
    // The `userName` column is filled from model.flyme, and loadFromCursor reads it back into the
    // same field.
    values.put("`userName`", model.flyme != null ? model.flyme : null);
    values.put("`nickname`", model.nickname != null ? model.nickname : null);
    values.put("`icon`", model.icon != null ? model.icon : null);
    values.put("`account_deposit`", model.accountDeposit);
    values.put("`account_handsel_deposit`", model.accountHandselDeposit);
    values.put("`email`", model.email != null ? model.email : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, UserInfo model) {
    // Puts `_id` first, then appends the same eight columns as a plain insert.
    values.put("`_id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, UserInfo model, int start) {
    // With start 0 these fill placeholders 1 to 8 of getInsertStatementQuery. bindToStatement
    // passes start 1, which shifts them to 2 to 9 after `_id`.
    statement.bindStringOrNull(1 + start, model.uid);
    statement.bindLong(2 + start, model.userId);
    statement.bindStringOrNull(3 + start, model.flyme);
    statement.bindStringOrNull(4 + start, model.nickname);
    statement.bindStringOrNull(5 + start, model.icon);
    statement.bindDouble(6 + start, model.accountDeposit);
    statement.bindDouble(7 + start, model.accountHandselDeposit);
    statement.bindStringOrNull(8 + start, model.email);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, UserInfo model) {
    // Index 1 is `_id`, the first column of getCompiledStatementQuery.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, UserInfo model) {
    // Binds ten values: 1 to 9 follow the SET list, which rewrites `_id` with its own value, and
    // 10 is the WHERE key. For example, id 5 gives SET `_id`=5, ... WHERE `_id`=5.
    statement.bindLong(1, model.id);
    statement.bindStringOrNull(2 , model.uid);
    statement.bindLong(3 , model.userId);
    statement.bindStringOrNull(4 , model.flyme);
    statement.bindStringOrNull(5 , model.nickname);
    statement.bindStringOrNull(6 , model.icon);
    statement.bindDouble(7 , model.accountDeposit);
    statement.bindDouble(8 , model.accountHandselDeposit);
    statement.bindStringOrNull(9 , model.email);
    statement.bindLong(10, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, UserInfo model) {
    // Binds the single placeholder of getDeleteStatementQuery.
    statement.bindLong(1, model.id);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `user_info`(`uid`,`user_id`,`userName`,`nickname`,`icon`,`account_deposit`,`account_handsel_deposit`,`email`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `user_info`(`_id`,`uid`,`user_id`,`userName`,`nickname`,`icon`,`account_deposit`,`account_handsel_deposit`,`email`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `user_info` SET `_id`=?,`uid`=?,`user_id`=?,`userName`=?,`nickname`=?,`icon`=?,`account_deposit`=?,`account_handsel_deposit`=?,`email`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `user_info` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // `uid` and `user_id` are each UNIQUE ON CONFLICT REPLACE. Suppose a row with `_id` 3 and
    // user_id 42 exists, and a new row also has user_id 42. Inserting it deletes row 3 and stores
    // the new row under a fresh, larger `_id`, rather than failing.
    return "CREATE TABLE IF NOT EXISTS `user_info`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `uid` TEXT UNIQUE ON CONFLICT REPLACE, `user_id` INTEGER UNIQUE ON CONFLICT REPLACE, `userName` TEXT, `nickname` TEXT, `icon` TEXT, `account_deposit` REAL, `account_handsel_deposit` REAL, `email` TEXT)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, UserInfo model) {
    // A missing or NULL column yields the type's default (0, 0.0 or null) instead of throwing.
    model.id = cursor.getLongOrDefault("_id");
    model.uid = cursor.getStringOrDefault("uid");
    model.userId = cursor.getLongOrDefault("user_id");
    model.flyme = cursor.getStringOrDefault("userName");
    model.nickname = cursor.getStringOrDefault("nickname");
    model.icon = cursor.getStringOrDefault("icon");
    model.accountDeposit = cursor.getDoubleOrDefault("account_deposit");
    model.accountHandselDeposit = cursor.getDoubleOrDefault("account_handsel_deposit");
    model.email = cursor.getStringOrDefault("email");
  }

  @Override
  public final boolean exists(UserInfo model, DatabaseWrapper wrapper) {
    // For an id of 0 or below this returns false without running a query. Otherwise it counts rows
    // whose `_id` matches.
    return model.id > 0 && SQLite.selectCountOf().from(UserInfo.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(UserInfo model) {
    // The key clause holds only `_id`; uid and user_id are not part of it.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model.id));
    return clause;
  }
}
