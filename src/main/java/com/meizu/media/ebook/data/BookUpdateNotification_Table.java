/*
 * Maps BookUpdateNotification objects to the book_update_notification table for DBFlow. It holds
 * the column properties used in queries, the SQL for create, insert, update and delete, and
 * binders that fill those statements' placeholders from a model. The user_id and book_id pair is
 * the primary key, and the update, delete and exists paths all find a row by it. The boolean
 * isChecked is stored as INTEGER 0 or 1 and reads back as false when it is absent.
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

public final class BookUpdateNotification_Table extends ModelAdapter<BookUpdateNotification> {
    /**
     * Primary Key
     */
    public static final Property<Long> user_id =
            new Property<>(BookUpdateNotification.class, "user_id");

    /**
     * Primary Key
     */
    public static final Property<Long> book_id =
            new Property<>(BookUpdateNotification.class, "book_id");

    public static final Property<Boolean> is_checked =
            new Property<>(BookUpdateNotification.class, "is_checked");

    /**
     * The order matches the column order of the insert and creation queries.
     */
    public final static IProperty[] ALL_COLUMN_PROPERTIES = {user_id, book_id, is_checked};

    public BookUpdateNotification_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<BookUpdateNotification> getModelClass() {
        return BookUpdateNotification.class;
    }

    @Override
    public final String getTableName() {
        return "`book_update_notification`";
    }

    @Override
    public final BookUpdateNotification newInstance() {
        return new BookUpdateNotification();
    }

    @Override
    public final Property getProperty(String columnName) {
        // quoteIfNeeded wraps a bare name in backticks, so user_id and `user_id` reach the same
        // case; any other name throws.
        switch (QueryBuilder.quoteIfNeeded(columnName)) {
            case "`user_id`":
                return user_id;
            case "`book_id`":
                return book_id;
            case "`is_checked`":
                return is_checked;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values,
                                         BookUpdateNotification model) {
        values.put("`user_id`", model.userId);
        values.put("`book_id`", model.bookId);
        // Booleans are written as 1 or 0 because the column is declared INTEGER.
        values.put("`is_checked`", model.isChecked ? 1 : 0);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement,
                                            BookUpdateNotification model, int start) {
        // start shifts every index; with start 0 the values fill placeholders 1 to 3 of
        // getCompiledStatementQuery in user_id, book_id, is_checked order.
        statement.bindLong(1 + start, model.userId);
        statement.bindLong(2 + start, model.bookId);
        statement.bindLong(3 + start, model.isChecked ? 1 : 0);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement,
                                            BookUpdateNotification model) {
        // Indexes 1 to 3 fill the SET list and 4 to 5 fill the WHERE clause; both use the model's
        // current key, so the row is found by its own user_id and book_id and then rewritten.
        statement.bindLong(1, model.userId);
        statement.bindLong(2, model.bookId);
        statement.bindLong(3, model.isChecked ? 1 : 0);
        statement.bindLong(4, model.userId);
        statement.bindLong(5, model.bookId);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement,
                                            BookUpdateNotification model) {
        // The two key columns are bound in the same order as the WHERE clause in
        // getDeleteStatementQuery.
        statement.bindLong(1, model.userId);
        statement.bindLong(2, model.bookId);
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `book_update_notification`(`user_id`,`book_id`,`is_checked`) VALUES (?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `book_update_notification` SET `user_id`=?,`book_id`=?,`is_checked`=? WHERE `user_id`=? AND `book_id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `book_update_notification` WHERE `user_id`=? AND `book_id`=?";
    }

    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `book_update_notification`(`user_id` INTEGER, `book_id` INTEGER, `is_checked` INTEGER, PRIMARY KEY(`user_id`, `book_id`))";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, BookUpdateNotification model) {
        // getLongOrDefault falls back to 0 when the key column is missing or null.
        model.userId = cursor.getLongOrDefault("user_id");
        model.bookId = cursor.getLongOrDefault("book_id");
        int index_isChecked = cursor.getColumnIndex("is_checked");
        // A missing column (index -1) or a SQL NULL leaves isChecked false instead of failing;
        // getBoolean reads a stored 1 as true.
        if (index_isChecked != -1 && !cursor.isNull(index_isChecked)) {
            model.isChecked = cursor.getBoolean(index_isChecked);
        } else {
            model.isChecked = false;
        }
    }

    @Override
    public final boolean exists(BookUpdateNotification model, DatabaseWrapper wrapper) {
        // Looks for a row with the model's key pair, using the same clause that
        // getPrimaryConditionClause builds.
        return SQLite.selectCountOf()
                .from(BookUpdateNotification.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(BookUpdateNotification model) {
        // Joining both equalities with AND means a row matches only when user and book both match;
        // for example, userId 5 and bookId 9 give user_id=5 AND book_id=9.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(user_id.eq(model.userId));
        clause.and(book_id.eq(model.bookId));
        return clause;
    }

}
