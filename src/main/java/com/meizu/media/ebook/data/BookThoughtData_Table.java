/*
 * Maps `BookThoughtData` objects to rows of the SQLite table `book_thought` and back, as a DBFlow
 * `ModelAdapter`. The static `Property` constants name the 25 columns for typed queries, and
 * `getProperty` resolves a column name string to one of them. The bind methods copy model fields
 * into `ContentValues` or into the `?` placeholders of the insert, update and delete SQL strings
 * defined further down, so each binding order must match its SQL string. `loadFromCursor` reads a
 * row back into a model. The autoincrement `_id` is left out of plain inserts, written back
 * through `updateAutoIncrement`, and then used by `exists`, updates and deletes.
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

public final class BookThoughtData_Table extends ModelAdapter<BookThoughtData> {
    /**
     * Primary Key
     */
    public static final Property<Long> _id = new Property<>(BookThoughtData.class, "_id");

    public static final Property<String> uid = new Property<>(BookThoughtData.class, "uid");

    public static final Property<Long> book_id = new Property<>(BookThoughtData.class, "book_id");

    public static final Property<Long> chapter_id = new Property<>(BookThoughtData.class, "chapter_id");

    /**
     * The column string is spelled exactly as in the creation query and `loadFromCursor`; changing
     * it in one place alone would break lookups, because `getProperty`, the SQL strings and the
     * cursor read all match on this spelling.
     */
    public static final Property<String> cp_chpater_id = new Property<>(BookThoughtData.class, "cp_chpater_id");

    public static final Property<Integer> index_in_book = new Property<>(BookThoughtData.class, "index_in_book");

    public static final Property<Integer> start_paragraph = new Property<>(BookThoughtData.class, "start_paragraph");

    public static final Property<Integer> start_element = new Property<>(BookThoughtData.class, "start_element");

    public static final Property<Integer> start_char = new Property<>(BookThoughtData.class, "start_char");

    public static final Property<Integer> end_paragraph = new Property<>(BookThoughtData.class, "end_paragraph");

    public static final Property<Integer> end_element = new Property<>(BookThoughtData.class, "end_element");

    public static final Property<Integer> end_char = new Property<>(BookThoughtData.class, "end_char");

    public static final Property<String> original_text = new Property<>(BookThoughtData.class, "original_text");

    /**
     * The `content` column is filled from and read into the model field `note`, not a field named
     * `content`.
     */
    public static final Property<String> content = new Property<>(BookThoughtData.class, "content");

    public static final Property<Long> create_time = new Property<>(BookThoughtData.class, "create_time");

    public static final Property<String> book_path = new Property<>(BookThoughtData.class, "book_path");

    public static final Property<String> chapter_name = new Property<>(BookThoughtData.class, "chapter_name");

    /**
     * The `is_deleted` column holds the model field `status`, in both the bind methods and
     * `loadFromCursor`.
     */
    public static final Property<Integer> is_deleted = new Property<>(BookThoughtData.class, "is_deleted");

    public static final Property<Long> last_update_time = new Property<>(BookThoughtData.class, "last_update_time");

    public static final Property<Long> note_id = new Property<>(BookThoughtData.class, "note_id");

    public static final Property<Integer> private_state = new Property<>(BookThoughtData.class, "private_state");

    public static final Property<Integer> high_light = new Property<>(BookThoughtData.class, "high_light");

    public static final Property<String> book_title = new Property<>(BookThoughtData.class, "book_title");

    public static final Property<String> fileId = new Property<>(BookThoughtData.class, "fileId");

    public static final Property<Integer> is_online = new Property<>(BookThoughtData.class, "is_online");

    /**
     * Order matches the column order of `getCreationQuery` and `getCompiledStatementQuery`, with
     * `_id` first; this array is what `getAllColumnProperties` returns.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {_id, uid, book_id, chapter_id, cp_chpater_id, index_in_book, start_paragraph, start_element, start_char, end_paragraph, end_element, end_char, original_text, content, create_time, book_path, chapter_name, is_deleted, last_update_time, note_id, private_state, high_light, book_title, fileId, is_online};

    public BookThoughtData_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<BookThoughtData> getModelClass() {
        return BookThoughtData.class;
    }

    @Override
    public final String getTableName() {
        // Backtick quoting lets the name be used as a SQL identifier as is.
        return "`book_thought`";
    }

    @Override
    public final BookThoughtData newInstance() {
        return new BookThoughtData();
    }

    @Override
    public final Property getProperty(String columnName) {
        // `quoteIfNeeded` wraps a bare name in backticks, so both `uid` and `` `uid` `` reach the
        // same case below; the cases only match the quoted form.
        final String name = QueryBuilder.quoteIfNeeded(columnName);
        switch (name) {
            case "`_id`": {
                return _id;
            }
            case "`uid`": {
                return uid;
            }
            case "`book_id`": {
                return book_id;
            }
            case "`chapter_id`": {
                return chapter_id;
            }
            case "`cp_chpater_id`": {
                return cp_chpater_id;
            }
            case "`index_in_book`": {
                return index_in_book;
            }
            case "`start_paragraph`": {
                return start_paragraph;
            }
            case "`start_element`": {
                return start_element;
            }
            case "`start_char`": {
                return start_char;
            }
            case "`end_paragraph`": {
                return end_paragraph;
            }
            case "`end_element`": {
                return end_element;
            }
            case "`end_char`": {
                return end_char;
            }
            case "`original_text`": {
                return original_text;
            }
            case "`content`": {
                return content;
            }
            case "`create_time`": {
                return create_time;
            }
            case "`book_path`": {
                return book_path;
            }
            case "`chapter_name`": {
                return chapter_name;
            }
            case "`is_deleted`": {
                return is_deleted;
            }
            case "`last_update_time`": {
                return last_update_time;
            }
            case "`note_id`": {
                return note_id;
            }
            case "`private_state`": {
                return private_state;
            }
            case "`high_light`": {
                return high_light;
            }
            case "`book_title`": {
                return book_title;
            }
            case "`fileId`": {
                return fileId;
            }
            case "`is_online`": {
                return is_online;
            }
            default:
                // Any name that is not one of this table's 25 columns ends here, for example a
                // column of another table or a misspelled `cp_chapter_id`.
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final void updateAutoIncrement(BookThoughtData model, Number id) {
        // Stores the row id the database assigned after an insert, so later updates, deletes and
        // `exists` checks find this row.
        model.id = id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(BookThoughtData model) {
        return model.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        // Returned unquoted, unlike the quoted keys used in the bind methods.
        return "_id";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    /**
     * `_id` is left out so SQLite assigns it through AUTOINCREMENT; null strings are stored as SQL
     * NULL.
     */
    @Override
    public final void bindToInsertValues(ContentValues values, BookThoughtData model) {
        values.put("`uid`", model.uid != null ? model.uid : null);
        values.put("`book_id`", model.bookId);
        values.put("`chapter_id`", model.chapterId);
        values.put("`cp_chpater_id`", model.cpChapterId != null ? model.cpChapterId : null);
        values.put("`index_in_book`", model.indexInBook);
        values.put("`start_paragraph`", model.startParagraph);
        values.put("`start_element`", model.startElement);
        values.put("`start_char`", model.startChar);
        values.put("`end_paragraph`", model.endParagraph);
        values.put("`end_element`", model.endElement);
        values.put("`end_char`", model.endChar);
        values.put("`original_text`", model.originalText != null ? model.originalText : null);
        values.put("`content`", model.note != null ? model.note : null);
        values.put("`create_time`", model.createTime);
        values.put("`book_path`", model.bookPath != null ? model.bookPath : null);
        values.put("`chapter_name`", model.chapterName != null ? model.chapterName : null);
        values.put("`is_deleted`", model.status);
        values.put("`last_update_time`", model.lastUpdateTime);
        values.put("`note_id`", model.noteId);
        values.put("`private_state`", model.isPrivate);
        values.put("`high_light`", model.isHighlight);
        values.put("`book_title`", model.bookTitle != null ? model.bookTitle : null);
        values.put("`fileId`", model.fileId != null ? model.fileId : null);
        values.put("`is_online`", model.isOnline);
    }

    @Override
    public final void bindToContentValues(ContentValues values, BookThoughtData model) {
        // Adds `_id` to the insert values for the case where the model already carries its row id.
        values.put("`_id`", model.id);
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, BookThoughtData model, int start) {
        // Positions run from `start + 1` to `start + 24` in the column order of the insert query;
        // with `start` 0 they fill the 24 placeholders of `getInsertStatementQuery`.
        // `bindStringOrNull` binds NULL for a null string.
        statement.bindStringOrNull(start + 1, model.uid);
        statement.bindLong(start + 2, model.bookId);
        statement.bindLong(start + 3, model.chapterId);
        statement.bindStringOrNull(start + 4, model.cpChapterId);
        statement.bindLong(start + 5, model.indexInBook);
        statement.bindLong(start + 6, model.startParagraph);
        statement.bindLong(start + 7, model.startElement);
        statement.bindLong(start + 8, model.startChar);
        statement.bindLong(start + 9, model.endParagraph);
        statement.bindLong(start + 10, model.endElement);
        statement.bindLong(start + 11, model.endChar);
        statement.bindStringOrNull(start + 12, model.originalText);
        statement.bindStringOrNull(start + 13, model.note);
        statement.bindLong(start + 14, model.createTime);
        statement.bindStringOrNull(start + 15, model.bookPath);
        statement.bindStringOrNull(start + 16, model.chapterName);
        statement.bindLong(start + 17, model.status);
        statement.bindLong(start + 18, model.lastUpdateTime);
        statement.bindLong(start + 19, model.noteId);
        statement.bindLong(start + 20, model.isPrivate);
        statement.bindLong(start + 21, model.isHighlight);
        statement.bindStringOrNull(start + 22, model.bookTitle);
        statement.bindStringOrNull(start + 23, model.fileId);
        statement.bindLong(start + 24, model.isOnline);
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, BookThoughtData model) {
        // Fills placeholder 1 of `getCompiledStatementQuery` with `_id`, then passes `start` 1 so
        // the other 24 columns land on positions 2 to 25.
        statement.bindLong(1, model.id);
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, BookThoughtData model) {
        // Positions 1 to 25 follow the SET list of `getUpdateStatementQuery`, which also rewrites
        // `_id` with its own value.
        statement.bindLong(1, model.id);
        statement.bindStringOrNull(2, model.uid);
        statement.bindLong(3, model.bookId);
        statement.bindLong(4, model.chapterId);
        statement.bindStringOrNull(5, model.cpChapterId);
        statement.bindLong(6, model.indexInBook);
        statement.bindLong(7, model.startParagraph);
        statement.bindLong(8, model.startElement);
        statement.bindLong(9, model.startChar);
        statement.bindLong(10, model.endParagraph);
        statement.bindLong(11, model.endElement);
        statement.bindLong(12, model.endChar);
        statement.bindStringOrNull(13, model.originalText);
        statement.bindStringOrNull(14, model.note);
        statement.bindLong(15, model.createTime);
        statement.bindStringOrNull(16, model.bookPath);
        statement.bindStringOrNull(17, model.chapterName);
        statement.bindLong(18, model.status);
        statement.bindLong(19, model.lastUpdateTime);
        statement.bindLong(20, model.noteId);
        statement.bindLong(21, model.isPrivate);
        statement.bindLong(22, model.isHighlight);
        statement.bindStringOrNull(23, model.bookTitle);
        statement.bindStringOrNull(24, model.fileId);
        statement.bindLong(25, model.isOnline);
        // Position 26 is the `WHERE _id=?` placeholder, so only the row with this model's id is
        // updated.
        statement.bindLong(26, model.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, BookThoughtData model) {
        // Sole placeholder of `getDeleteStatementQuery`.
        statement.bindLong(1, model.id);
    }

    @Override
    public final String getInsertStatementQuery() {
        // 24 placeholders, one per column except `_id`, bound by `bindToInsertStatement` with
        // `start` 0.
        return "INSERT INTO `book_thought`(`uid`,`book_id`,`chapter_id`,`cp_chpater_id`,`index_in_book`,`start_paragraph`,`start_element`,`start_char`,`end_paragraph`,`end_element`,`end_char`,`original_text`,`content`,`create_time`,`book_path`,`chapter_name`,`is_deleted`,`last_update_time`,`note_id`,`private_state`,`high_light`,`book_title`,`fileId`,`is_online`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // 25 placeholders, `_id` first, bound by `bindToStatement`.
        return "INSERT INTO `book_thought`(`_id`,`uid`,`book_id`,`chapter_id`,`cp_chpater_id`,`index_in_book`,`start_paragraph`,`start_element`,`start_char`,`end_paragraph`,`end_element`,`end_char`,`original_text`,`content`,`create_time`,`book_path`,`chapter_name`,`is_deleted`,`last_update_time`,`note_id`,`private_state`,`high_light`,`book_title`,`fileId`,`is_online`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // 26 placeholders: 25 for SET and one for the WHERE clause, bound by
        // `bindToUpdateStatement`.
        return "UPDATE `book_thought` SET `_id`=?,`uid`=?,`book_id`=?,`chapter_id`=?,`cp_chpater_id`=?,`index_in_book`=?,`start_paragraph`=?,`start_element`=?,`start_char`=?,`end_paragraph`=?,`end_element`=?,`end_char`=?,`original_text`=?,`content`=?,`create_time`=?,`book_path`=?,`chapter_name`=?,`is_deleted`=?,`last_update_time`=?,`note_id`=?,`private_state`=?,`high_light`=?,`book_title`=?,`fileId`=?,`is_online`=? WHERE `_id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `book_thought` WHERE `_id`=?";
    }

    @Override
    public final String getCreationQuery() {
        // `IF NOT EXISTS` makes this a no-op on an existing table, so a column added here does not
        // appear in a table that was already created.
        return "CREATE TABLE IF NOT EXISTS `book_thought`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `uid` TEXT, `book_id` INTEGER, `chapter_id` INTEGER, `cp_chpater_id` TEXT, `index_in_book` INTEGER, `start_paragraph` INTEGER, `start_element` INTEGER, `start_char` INTEGER, `end_paragraph` INTEGER, `end_element` INTEGER, `end_char` INTEGER, `original_text` TEXT, `content` TEXT, `create_time` INTEGER, `book_path` TEXT, `chapter_name` TEXT, `is_deleted` INTEGER, `last_update_time` INTEGER, `note_id` INTEGER, `private_state` INTEGER, `high_light` INTEGER, `book_title` TEXT, `fileId` TEXT, `is_online` INTEGER)";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, BookThoughtData model) {
        // Each `OrDefault` read falls back to the type default (0 for numbers, null for strings)
        // when the column is missing from the cursor or its value is NULL.
        model.id = cursor.getLongOrDefault("_id");
        model.uid = cursor.getStringOrDefault("uid");
        model.bookId = cursor.getLongOrDefault("book_id");
        model.chapterId = cursor.getLongOrDefault("chapter_id");
        model.cpChapterId = cursor.getStringOrDefault("cp_chpater_id");
        model.indexInBook = cursor.getIntOrDefault("index_in_book");
        model.startParagraph = cursor.getIntOrDefault("start_paragraph");
        model.startElement = cursor.getIntOrDefault("start_element");
        model.startChar = cursor.getIntOrDefault("start_char");
        model.endParagraph = cursor.getIntOrDefault("end_paragraph");
        model.endElement = cursor.getIntOrDefault("end_element");
        model.endChar = cursor.getIntOrDefault("end_char");
        model.originalText = cursor.getStringOrDefault("original_text");
        model.note = cursor.getStringOrDefault("content");
        model.createTime = cursor.getLongOrDefault("create_time");
        model.bookPath = cursor.getStringOrDefault("book_path");
        model.chapterName = cursor.getStringOrDefault("chapter_name");
        model.status = cursor.getIntOrDefault("is_deleted");
        model.lastUpdateTime = cursor.getLongOrDefault("last_update_time");
        model.noteId = cursor.getLongOrDefault("note_id");
        model.isPrivate = cursor.getIntOrDefault("private_state");
        model.isHighlight = cursor.getIntOrDefault("high_light");
        model.bookTitle = cursor.getStringOrDefault("book_title");
        model.fileId = cursor.getStringOrDefault("fileId");
        model.isOnline = cursor.getIntOrDefault("is_online");
    }

    @Override
    public final boolean exists(BookThoughtData model, DatabaseWrapper wrapper) {
        // A model whose id is 0 or below has never received a row id, so this returns false
        // without running the count query; for id 7 it checks whether a row with `_id` 7 is
        // present.
        return model.id > 0 && SQLite.selectCountOf().from(BookThoughtData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(BookThoughtData model) {
        // The condition matches on `_id` alone; `exists` uses it to find the model's row.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(_id.eq(model.id));
        return clause;
    }
}
