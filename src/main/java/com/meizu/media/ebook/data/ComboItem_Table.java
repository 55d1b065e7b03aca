/*
 * Maps ComboItem objects to rows of the `bookcoin_combo` table through DBFlow's ModelAdapter
 * contract. `_id` is a plain primary key here with no autoincrement handling, so every insert and
 * update binds model.id and the caller is responsible for the id value. Column Property fields,
 * getProperty lookup, the binding methods and loadFromCursor all follow the same column order: id,
 * price, book coins, bonus coins, name. exists and the primary condition both match on `_id`
 * alone.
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

public final class ComboItem_Table extends ModelAdapter<ComboItem> {
  public static final Property<Long> _id = new Property<>(ComboItem.class, "_id");

  public static final Property<Integer> price = new Property<>(ComboItem.class, "price");

  public static final Property<Integer> book_coin_count = new Property<>(ComboItem.class, "book_coin_count");

  public static final Property<Integer> bonus_coin_count = new Property<>(ComboItem.class, "bonus_coin_count");

  public static final Property<String> name = new Property<>(ComboItem.class, "name");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{_id,price,book_coin_count,bonus_coin_count,name};

  public ComboItem_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ComboItem> getModelClass() {
    return ComboItem.class;
  }

  @Override
  public final String getTableName() {
    return "`bookcoin_combo`";
  }

  @Override
  public final ComboItem newInstance() {
    return new ComboItem();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Backticks are added when missing, so "price" and "`price`" both resolve; an unknown name
    // throws.
    String name = QueryBuilder.quoteIfNeeded(columnName);
    switch (name) {
      case "`_id`": {
        return _id;
      }
      case "`price`": {
        return price;
      }
      case "`book_coin_count`": {
        return book_coin_count;
      }
      case "`bonus_coin_count`": {
        return bonus_coin_count;
      }
      case "`name`": {
        // Qualified with the class name because the local variable `name` above hides the static
        // field.
        return ComboItem_Table.name;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ComboItem model) {
    // Unlike the autoincrement adapters, `_id` is part of the insert values, so the caller-set id
    // is stored as given.
    values.put("`_id`", model.id);
    values.put("`price`", model.price);
    values.put("`book_coin_count`", model.bookCoinCount);
    values.put("`bonus_coin_count`", model.bonusCoinCount);
    values.put("`name`", model.name != null ? model.name : null);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ComboItem model,
      int start) {
    // With start 0, positions 1 to 5 line up with the five columns of getCompiledStatementQuery.
    statement.bindLong(1 + start, model.id);
    statement.bindLong(2 + start, model.price);
    statement.bindLong(3 + start, model.bookCoinCount);
    statement.bindLong(4 + start, model.bonusCoinCount);
    statement.bindStringOrNull(5 + start, model.name);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ComboItem model) {
    // Positions 1 to 5 fill the SET list and position 6 repeats the id for the WHERE clause.
    statement.bindLong(1, model.id);
    statement.bindLong(2, model.price);
    statement.bindLong(3, model.bookCoinCount);
    statement.bindLong(4, model.bonusCoinCount);
    statement.bindStringOrNull(5, model.name);
    statement.bindLong(6, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ComboItem model) {
    statement.bindLong(1, model.id);
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `bookcoin_combo`(`_id`,`price`,`book_coin_count`,`bonus_coin_count`,`name`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `bookcoin_combo` SET `_id`=?,`price`=?,`book_coin_count`=?,`bonus_coin_count`=?,`name`=? WHERE `_id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `bookcoin_combo` WHERE `_id`=?";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `bookcoin_combo`(`_id` INTEGER, `price` INTEGER, `book_coin_count` INTEGER, `bonus_coin_count` INTEGER, `name` TEXT, PRIMARY KEY(`_id`))";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ComboItem model) {
    model.id = cursor.getLongOrDefault("_id");
    // Integer columns go through getIntOrDefault, which falls back to a default for a missing or
    // NULL column.
    model.price = cursor.getIntOrDefault("price");
    model.bookCoinCount = cursor.getIntOrDefault("book_coin_count");
    model.bonusCoinCount = cursor.getIntOrDefault("bonus_coin_count");
    model.name = cursor.getStringOrDefault("name");
  }

  @Override
  public final boolean exists(ComboItem model, DatabaseWrapper wrapper) {
    // There is no id guard here, so the count query runs even for an id of 0.
    return SQLite.selectCountOf()
    .from(ComboItem.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ComboItem model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model.id));
    return clause;
  }
}
