/*
 * Maps `BookToClear` objects to rows of the `book_to_clear` table and back, as a DBFlow
 * `ModelAdapter`. The three `Property` constants name the columns, and `getProperty` resolves a
 * column name to one of them. The bind methods fill `ContentValues` or the placeholders of the SQL
 * strings defined here, and `loadFromCursor` reads a row back into a model. `_id` is assigned by
 * SQLite on insert and written back through `updateAutoIncrement`. `book_id` is unique, so at most
 * one row exists for each book.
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

public final class BookToClear_Table extends ModelAdapter<BookToClear> {
    /**
     * Primary Key
     */
    public static final Property<Long> _id = new Property<>(BookToClear.class, "_id");

    public static final Property<Long> book_id = new Property<>(BookToClear.class, "book_id");

    /**
     * The boolean `justBM` is stored in an INTEGER column as 1 for true and 0 for false.
     */
    public static final Property<Boolean> just_bm = new Property<>(BookToClear.class, "just_bm");

    public static final IProperty[] ALL_COLUMN_PROPERTIES = {_id, book_id, just_bm};

    public BookToClear_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<BookToClear> getModelClass() {
        return BookToClear.class;
    }

    @Override
    public final String getTableName() {
        return "`book_to_clear`";
    }

    @Override
    public final BookToClear newInstance() {
        return new BookToClear();
    }

    @Override
    public final Property getProperty(String columnName) {
        final String name = QueryBuilder.quoteIfNeeded(columnName);
        switch (name) {
            case "`_id`": {
                return _id;
            }
            case "`book_id`": {
                return book_id;
            }
            case "`just_bm`": {
                return just_bm;
            }
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final void updateAutoIncrement(BookToClear model, Number id) {
        model.id = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(BookToClear model) {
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
    public final void bindToInsertValues(ContentValues values, BookToClear model) {
        values.put("`book_id`", model.bookId);
        // Converted to 1 or 0 for the INTEGER column.
        values.put("`just_bm`", model.justBM ? 1 : 0);
    }

    @Override
    public final void bindToContentValues(ContentValues values, BookToClear model) {
        values.put("`_id`", model.id);
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, BookToClear model, int start) {
        statement.bindLong(start + 1, model.bookId);
        // With `start` 0 this fills positions 1 and 2 of the insert query; `bindToStatement`
        // passes 1 so they follow `_id` at positions 2 and 3.
        statement.bindLong(start + 2, model.justBM ? 1L : 0L);
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, BookToClear model) {
        statement.bindLong(1, model.id);
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, BookToClear model) {
        // Positions 1 to 3 fill the SET list; position 4 is the WHERE `_id` value, so only this
        // model's row changes.
        statement.bindLong(1, model.id);
        statement.bindLong(2, model.bookId);
        statement.bindLong(3, model.justBM ? 1L : 0L);
        statement.bindLong(4, model.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, BookToClear model) {
        statement.bindLong(1, model.id);
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `book_to_clear`(`book_id`,`just_bm`) VALUES (?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `book_to_clear`(`_id`,`book_id`,`just_bm`) VALUES (?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `book_to_clear` SET `_id`=?,`book_id`=?,`just_bm`=? WHERE `_id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `book_to_clear` WHERE `_id`=?";
    }

    @Override
    public final String getCreationQuery() {
        // `UNIQUE ON CONFLICT REPLACE` on `book_id` makes an insert for a book already present
        // delete the old row first. For example, with row (1, 42, 0) present, inserting book 42
        // with `justBM` true leaves a single row for book 42 under a new `_id` with `just_bm` 1.
        return "CREATE TABLE IF NOT EXISTS `book_to_clear`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `book_id` INTEGER UNIQUE ON CONFLICT REPLACE, `just_bm` INTEGER)";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, BookToClear model) {
        model.id = cursor.getLongOrDefault("_id");
        model.bookId = cursor.getLongOrDefault("book_id");
        // Reads by column index so a missing column (index -1) or a NULL value leaves `justBM`
        // false instead of failing.
        int index_justBM = cursor.getColumnIndex("just_bm");
        if(index_justBM != -1 && !cursor.isNull(index_justBM)) {
            model.justBM = cursor.getBoolean(index_justBM);
        } else {
            model.justBM = false;
        }
    }

    @Override
    public final boolean exists(BookToClear model, DatabaseWrapper wrapper) {
        // An id of 0 or below means the model has no row yet, so the count query is skipped and
        // false is returned.
        return model.id > 0 && SQLite.selectCountOf().from(BookToClear.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(BookToClear model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(_id.eq(model.id));
        return clause;
    }
}
