/*
 * Maps BookAuthor records, each linking a book id to an author id, to and from the `book_author`
 * SQLite table for DBFlow's ModelAdapter. Column Property objects built in the static block serve
 * queries. The bind methods fill the placeholders of the fixed SQL strings in the same column
 * order those strings list. `_id` is the autoincrement key: it is read back into model.id after an
 * insert and used alone to update, delete and test for existence. The table keeps one row per book
 * and author pair, and a duplicate insert replaces the older row.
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

public final class BookAuthor_Table extends ModelAdapter<BookAuthor> {
    public static final Property<Long> _id;

    public static final Property<Long> book_id;

    public static final Property<Long> author_id;

    public static final IProperty[] ALL_COLUMN_PROPERTIES;

    public BookAuthor_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<BookAuthor> getModelClass() {
        return BookAuthor.class;
    }

    @Override
    public final String getTableName() {
        return "`book_author`";
    }

    @Override
    public final BookAuthor newInstance() {
        return new BookAuthor();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Property getProperty(String name) {
        // quoteIfNeeded wraps an unquoted name in backticks, so "book_id" and "`book_id`" reach
        // the same case; any other name, including a column from another table, throws.
        String nameRemoved = QueryBuilder.quoteIfNeeded(name);
        switch(nameRemoved) {
            case "`_id`":
            return _id;
            case "`book_id`":
            return book_id;
            case "`author_id`":
            return author_id;
            default:
            throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final void updateAutoIncrement(BookAuthor model, Number id) {
        // Receives the key the database assigned on insert, so the model can later be updated or
        // deleted by `_id`.
        model.id = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(BookAuthor model) {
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
    public final void bindToInsertValues(ContentValues values, BookAuthor model) {
        // `_id` is left out so SQLite's AUTOINCREMENT picks the key, matching the two columns of
        // getInsertStatementQuery.
        values.put("`book_id`", model.bookId);
        values.put("`author_id`", model.authorId);
    }

    @Override
    public final void bindToContentValues(ContentValues values, BookAuthor model) {
        values.put("`_id`", model.id);
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, BookAuthor model, int start) {
        // Positions are offset by start: with start 0 they fill the two placeholders of
        // getInsertStatementQuery, and bindToStatement passes 1 so they land at 2 and 3 after the
        // id.
        statement.bindLong(start + 1, model.bookId);
        statement.bindLong(start + 2, model.authorId);
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, BookAuthor model) {
        statement.bindLong(1, model.id);
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, BookAuthor model) {
        // Position 1 is the SET `_id` value and position 4 the WHERE `_id` key, both from
        // model.id, so the row keeps its id; positions 2 and 3 follow the SET column order.
        statement.bindLong(1, model.id);
        statement.bindLong(2, model.bookId);
        statement.bindLong(3, model.authorId);
        statement.bindLong(4, model.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, BookAuthor model) {
        statement.bindLong(1, model.id);
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `book_author`(`book_id`,`author_id`) VALUES (?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `book_author`(`_id`,`book_id`,`author_id`) VALUES (?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `book_author` SET `_id`=?,`book_id`=?,`author_id`=? WHERE `_id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `book_author` WHERE `_id`=?";
    }

    @Override
    public final String getCreationQuery() {
        // Because the pair is UNIQUE with ON CONFLICT REPLACE, inserting book 5 with author 9 when
        // that pair already exists deletes the old row and stores a new one, which can receive a
        // new `_id`.
        return "CREATE TABLE IF NOT EXISTS `book_author`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `book_id` INTEGER, `author_id` INTEGER, UNIQUE(`book_id`,`author_id`) ON CONFLICT REPLACE)";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, BookAuthor model) {
        model.id = cursor.getLongOrDefault("_id");
        model.bookId = cursor.getLongOrDefault("book_id");
        model.authorId = cursor.getLongOrDefault("author_id");
    }

    @Override
    public final boolean exists(BookAuthor model, DatabaseWrapper wrapper) {
        // An id of 0 or less marks a model never saved, so the count query is skipped and false is
        // returned.
        return model.id > 0
    && SQLite.selectCountOf()
    .from(BookAuthor.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(BookAuthor model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(_id.eq(model.id));
        return clause;
    }

    static {
        _id = new Property<Long>(BookAuthor.class, "_id");
        book_id = new Property<Long>(BookAuthor.class, "book_id");
        author_id = new Property<Long>(BookAuthor.class, "author_id");
        // Lists the columns in table order, the same order the compiled insert binds them.
        ALL_COLUMN_PROPERTIES = new IProperty[]{_id,book_id,author_id};
    }
}
