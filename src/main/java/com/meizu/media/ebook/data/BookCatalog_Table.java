/*
 * Maps BookCatalog records to the `book_catalog` SQLite table for DBFlow. Model fields are turned
 * into bound statement values or ContentValues, and cursor rows are turned back into fields.
 * Column Property objects made in the static block serve queries such as BookCatalog.load. The
 * bind methods fill placeholders in the exact column order of the SQL strings returned below.
 * `_id` is the autoincrement key used for update, delete and existence checks, while `book_id` is
 * unique, so each book keeps at most one catalog row and saving another catalog for the same book
 * replaces the earlier one.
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

public final class BookCatalog_Table extends ModelAdapter<BookCatalog> {
    public static final Property<Long> _id;

    public static final Property<Long> book_id;

    public static final Property<Integer> total_count;

    public static final Property<Integer> free_count;

    public static final Property<String> catalog;

    public static final IProperty[] ALL_COLUMN_PROPERTIES;

    public BookCatalog_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    public final Class<com.meizu.media.ebook.data.BookCatalog> getModelClass() {
        return com.meizu.media.ebook.data.BookCatalog.class;
    }

    public final String getTableName() {
        return "`book_catalog`";
    }

    public final com.meizu.media.ebook.data.BookCatalog newInstance() {
        return new com.meizu.media.ebook.data.BookCatalog();
    }

    @SuppressWarnings("unchecked")
    public final Property getProperty(String name) {
        // quoteIfNeeded adds backticks to a bare name, so quoted and unquoted spellings of a
        // column both match; a name not in this table throws IllegalArgumentException.
        final String nameRemoved = QueryBuilder.quoteIfNeeded(name);
        switch (nameRemoved) {
            case "`_id`":
                return _id;
            case "`book_id`":
                return book_id;
            case "`total_count`":
                return total_count;
            case "`free_count`":
                return free_count;
            case "`catalog`":
                return catalog;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    /**
     * Copies the key SQLite assigned on insert into model.id, narrowing the Number with longValue.
     */
    public final void updateAutoIncrement(com.meizu.media.ebook.data.BookCatalog model,
            Number id) {
        model.id = id.longValue();
    }

    public final Number getAutoIncrementingId(com.meizu.media.ebook.data.BookCatalog model) {
        return model.id;
    }

    public final String getAutoIncrementingColumnName() {
        return "_id";
    }

    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    /**
     * Only `_id` identifies a row here, not book_id, so a model whose id is still 0 matches no
     * stored row.
     */
    public final OperatorGroup getPrimaryConditionClause(com.meizu.media.ebook.data.BookCatalog model) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(_id.eq(model.id));
        return clause;
    }

    public final void bindToInsertValues(ContentValues values,
            com.meizu.media.ebook.data.BookCatalog model) {
        // `_id` is left out so the database assigns it; bindToContentValues adds it on top for
        // writes that need the full row.
        values.put("`book_id`", model.bookId);
        values.put("`total_count`", model.totalCount);
        values.put("`free_count`", model.freeCount);
        values.put("`catalog`", model.catalog != null ? model.catalog : null);
    }

    public final void bindToContentValues(ContentValues values,
            com.meizu.media.ebook.data.BookCatalog model) {
        values.put("`_id`", model.id);
        bindToInsertValues(values, model);
    }

    public final void bindToInsertStatement(DatabaseStatement statement,
            com.meizu.media.ebook.data.BookCatalog model, int i) {
        // Offset i shifts every position: i = 0 fits the four placeholders of
        // getInsertStatementQuery, and bindToStatement passes 1 so the id sits at 1 and these land
        // at 2 through 5.
        statement.bindLong(1+i, model.bookId);
        statement.bindLong(2+i, model.totalCount);
        statement.bindLong(3+i, model.freeCount);
        // A null catalog is bound as SQL NULL, which the TEXT column accepts.
        statement.bindStringOrNull(4+i, model.catalog);
    }

    public final void bindToStatement(DatabaseStatement statement,
            com.meizu.media.ebook.data.BookCatalog model) {
        statement.bindLong(1, model.id);
        bindToInsertStatement(statement, model, 1);
    }

    public final void bindToUpdateStatement(DatabaseStatement statement,
            com.meizu.media.ebook.data.BookCatalog model) {
        // There are six placeholders: 1 to 5 follow the SET list and 6 is the WHERE key, both
        // taken from model.id, so an update never moves a row to another id.
        statement.bindLong(1, model.id);
        statement.bindLong(2, model.bookId);
        statement.bindLong(3, model.totalCount);
        statement.bindLong(4, model.freeCount);
        statement.bindStringOrNull(5, model.catalog);
        statement.bindLong(6, model.id);
    }

    public final void bindToDeleteStatement(DatabaseStatement statement,
            com.meizu.media.ebook.data.BookCatalog model) {
        statement.bindLong(1, model.id);
    }

    public final String getInsertStatementQuery() {
        return "INSERT INTO `book_catalog`(`book_id`,`total_count`,`free_count`,`catalog`) VALUES (?,?,?,?)";
    }

    public final String getCompiledStatementQuery() {
        return "INSERT INTO `book_catalog`(`_id`,`book_id`,`total_count`,`free_count`,`catalog`) VALUES (?,?,?,?,?)";
    }

    public final String getUpdateStatementQuery() {
        return "UPDATE `book_catalog` SET `_id`=?,`book_id`=?,`total_count`=?,`free_count`=?,`catalog`=? WHERE `_id`=?";
    }

    public final String getDeleteStatementQuery() {
        return "DELETE FROM `book_catalog` WHERE `_id`=?";
    }

    public final String getCreationQuery() {
        // With `book_id` UNIQUE ON CONFLICT REPLACE, inserting a second catalog for book 42
        // deletes the existing row for 42 and inserts the new one instead of failing.
        return "CREATE TABLE IF NOT EXISTS `book_catalog`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `book_id` INTEGER UNIQUE ON CONFLICT REPLACE, `total_count` INTEGER, `free_count` INTEGER, `catalog` TEXT)";
    }

    /**
     * Fills the {@param model} from the {@param cursor}.
     */
    public final void loadFromCursor(FlowCursor cursor,
            com.meizu.media.ebook.data.BookCatalog model) {
        // Columns are read by name, so cursor column order does not matter; the OrDefault getters
        // yield a default value instead of failing when a column is absent or null.
        model.id = cursor.getLongOrDefault("_id");
        model.bookId = cursor.getLongOrDefault("book_id");
        model.totalCount = cursor.getIntOrDefault("total_count");
        model.freeCount = cursor.getIntOrDefault("free_count");
        model.catalog = cursor.getStringOrDefault("catalog");
    }

    /**
     * Checks a {@link com.meizu.media.ebook.data.BookCatalog} by querying the database with a known primary key.
     */
    public final boolean exists(com.meizu.media.ebook.data.BookCatalog model, DatabaseWrapper wrapper) {
        // The id > 0 test short-circuits, so an unsaved model answers false without touching the
        // database.
        return model.id > 0 && SQLite.selectCountOf()
                .from(com.meizu.media.ebook.data.BookCatalog.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    static {
        _id = new Property<Long>(com.meizu.media.ebook.data.BookCatalog.class,"_id");

        book_id = new Property<Long>(com.meizu.media.ebook.data.BookCatalog.class,"book_id");

        total_count = new Property<Integer>(com.meizu.media.ebook.data.BookCatalog.class,"total_count");

        free_count = new Property<Integer>(com.meizu.media.ebook.data.BookCatalog.class,"free_count");

        catalog = new Property<String>(com.meizu.media.ebook.data.BookCatalog.class,"catalog");

        // Lists the columns in table order, the same order the compiled insert binds them.
        ALL_COLUMN_PROPERTIES = new IProperty[]{_id, book_id, total_count, free_count, catalog};
    }
}
