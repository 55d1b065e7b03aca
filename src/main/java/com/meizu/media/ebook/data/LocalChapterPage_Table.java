/*
 * Maps each LocalChapterPage object to one row of the local_chapter_page table for DBFlow's
 * ModelAdapter, covering binding values into SQL statements or ContentValues, building the table,
 * and reading rows back through loadFromCursor. Inserts leave _id out so SQLite assigns it, and
 * updateAutoIncrement then writes the new key into model.id. The column order in each query string
 * must match the placeholder positions used by the matching bind method. Because of the
 * UNIQUE(book_id, text_size) rule, a book has at most one row per text size.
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

public final class LocalChapterPage_Table extends ModelAdapter<LocalChapterPage> {

    /**
     * Column _id is stored in the model field id, not in a field named _id.
     */
    public static final Property<Long> _id = new Property<>(LocalChapterPage.class, "_id");

    public static final Property<Long> book_id = new Property<>(LocalChapterPage.class, "book_id");

    public static final Property<Integer> text_size = new Property<>(LocalChapterPage.class, "text_size");

    /**
     * Despite its name, this column holds model.pageIndex, as the bind methods and loadFromCursor
     * show.
     */
    public static final Property<String> chapter_index = new Property<>(LocalChapterPage.class, "chapter_index");

    /**
     * Same order as the columns in getCompiledStatementQuery: _id, book_id, text_size,
     * chapter_index.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {_id,book_id,text_size,chapter_index};

    public LocalChapterPage_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<LocalChapterPage> getModelClass() {
        return LocalChapterPage.class;
    }

    @Override
    public final String getTableName() {
        return "`local_chapter_page`";
    }

    @Override
    public final LocalChapterPage newInstance() {
        return new LocalChapterPage();
    }

    @Override
    public final Property getProperty(String columnName) {
        // quoteIfNeeded adds backticks to a bare name, so both "book_id" and "`book_id`" match a
        // case; any other name throws.
        switch (QueryBuilder.quoteIfNeeded(columnName)) {
            case "`_id`": {
                return _id;
            }
            case "`book_id`": {
                return book_id;
            }
            case "`text_size`": {
                return text_size;
            }
            case "`chapter_index`": {
                return chapter_index;
            }
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    @Override
    public final void updateAutoIncrement(LocalChapterPage model, Number id) {
        // Receives the row id SQLite generated for an insert that left _id out.
        model.id = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(LocalChapterPage model) {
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
    public final void bindToInsertValues(ContentValues contentValues, LocalChapterPage model) {
        // _id is omitted so AUTOINCREMENT picks the key; these three keys match
        // getInsertStatementQuery.
        contentValues.put("`book_id`", model.bookId);
        contentValues.put("`text_size`", model.textSize);
        // The conditional passes pageIndex through unchanged, so a null pageIndex is stored as SQL
        // NULL.
        String refValue0 = model.pageIndex != null ? model.pageIndex : null;
        contentValues.put("`chapter_index`", refValue0);
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, LocalChapterPage model) {
        // Full-row form: _id first, then the same three values the insert form adds.
        contentValues.put("`_id`", model.id);
        bindToInsertValues(contentValues, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, LocalChapterPage model, int start) {
        // start shifts every position: with start 0 this fills 1 to 3 of the insert query, and
        // with start 1 (from bindToStatement) it fills 2 to 4 after _id.
        databaseStatement.bindLong(start + 1, model.bookId);
        databaseStatement.bindLong(start + 2, model.textSize);
        String refValue0 = model.pageIndex != null ? model.pageIndex : null;
        databaseStatement.bindStringOrNull(start + 3, refValue0);
    }

    @Override
    public final void bindToStatement(DatabaseStatement databaseStatement, LocalChapterPage model) {
        databaseStatement.bindLong(1, model.id);
        bindToInsertStatement(databaseStatement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, LocalChapterPage model) {
        // Five placeholders: four SET values, then the WHERE key at 5; both 1 and 5 get model.id,
        // so the row keeps its key.
        databaseStatement.bindLong(1, model.id);
        databaseStatement.bindLong(2, model.bookId);
        databaseStatement.bindLong(3, model.textSize);
        String refValue0 = model.pageIndex != null ? model.pageIndex : null;
        databaseStatement.bindStringOrNull(4, refValue0);
        databaseStatement.bindLong(5, model.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, LocalChapterPage model) {
        databaseStatement.bindLong(1, model.id);
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `local_chapter_page`(`book_id`,`text_size`,`chapter_index`) VALUES (?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `local_chapter_page`(`_id`,`book_id`,`text_size`,`chapter_index`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `local_chapter_page` SET `_id`=?,`book_id`=?,`text_size`=?,`chapter_index`=? WHERE `_id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `local_chapter_page` WHERE `_id`=?";
    }

    @Override
    public final String getCreationQuery() {
        // ON CONFLICT REPLACE means saving a row whose book_id and text_size already exist deletes
        // the old row and inserts the new one, which gets a fresh _id.
        return "CREATE TABLE IF NOT EXISTS `local_chapter_page`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `book_id` INTEGER, `text_size` INTEGER, `chapter_index` TEXT, UNIQUE(`book_id`,`text_size`) ON CONFLICT REPLACE)";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, LocalChapterPage model) {
        // Each getXOrDefault call falls back to a default value when the column is absent or NULL.
        model.id = cursor.getLongOrDefault("_id");
        model.bookId = cursor.getLongOrDefault("book_id");
        model.textSize = cursor.getIntOrDefault("text_size");
        model.pageIndex = cursor.getStringOrDefault("chapter_index");
    }

    @Override
    public final boolean exists(LocalChapterPage model, DatabaseWrapper wrapper) {
        // An id of 0 or less counts as not yet inserted, so no count query runs.
        return model.id > 0 && SQLite.selectCountOf()
                .from(LocalChapterPage.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(LocalChapterPage model) {
        OperatorGroup clause = OperatorGroup.clause();
        // Rows are matched on _id alone, not on the book_id and text_size pair.
        clause.and(_id.eq(model.id));
        return clause;
    }
}
