/*
 * Maps BookshelfRecord objects to rows of the bookshelf_record SQLite table for DBFlow's
 * ModelAdapter. The Property constants are typed column handles for building queries. Each SQL
 * string returned by the query getters pairs with a bind method that fills its placeholders in the
 * same column order. Rows are read back through loadFromCursor. Exists, update and delete all find
 * a row by the auto-increment _id column, which the model holds in its id field. Column order in
 * the SQL strings and in each bind method must change together, or values land on the wrong
 * columns.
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

public final class BookshelfRecord_Table extends ModelAdapter<BookshelfRecord> {
	/**
	 * Each handle's name string matches a column in getCreationQuery; getProperty returns these
	 * same instances.
	 */
	public static final Property<Long> _id = new Property<>(BookshelfRecord.class, "_id");

	public static final Property<String> uid = new Property<>(BookshelfRecord.class, "uid");

	public static final Property<Long> book_id = new Property<>(BookshelfRecord.class, "book_id");

	public static final Property<String> book_name = new Property<>(BookshelfRecord.class, "book_name");

	public static final Property<Integer> book_type = new Property<>(BookshelfRecord.class, "book_type");

	public static final Property<Long> localid = new Property<>(BookshelfRecord.class, "localid");

	public static final Property<String> image = new Property<>(BookshelfRecord.class, "image");

	public static final Property<String> path = new Property<>(BookshelfRecord.class, "path");

	public static final Property<String> image_online = new Property<>(BookshelfRecord.class, "image_online");

	public static final Property<Integer> serial_count = new Property<>(BookshelfRecord.class, "serial_count");

	public static final Property<Float> read_progress = new Property<>(BookshelfRecord.class, "read_progress");

	public static final Property<Long> touch_time = new Property<>(BookshelfRecord.class, "touch_time");

	public static final Property<Long> favor_time = new Property<>(BookshelfRecord.class, "favor_time");

	public static final Property<Integer> on_shelf = new Property<>(BookshelfRecord.class, "on_shelf");

	public static final Property<Integer> newest_chapter = new Property<>(BookshelfRecord.class, "newest_chapter");

	public static final Property<Long> update_time = new Property<>(BookshelfRecord.class, "update_time");

	public static final Property<Integer> from_type = new Property<>(BookshelfRecord.class, "from_type");

	public static final Property<Long> from_id = new Property<>(BookshelfRecord.class, "from_id");

	public static final Property<Integer> cp_id = new Property<>(BookshelfRecord.class, "cp_id");

	public static final Property<Integer> report_status = new Property<>(BookshelfRecord.class, "report_status");

	public static final Property<String> cp_book_id = new Property<>(BookshelfRecord.class, "cp_book_id");

	public static final Property<Integer> file_size = new Property<>(BookshelfRecord.class, "file_size");

	public static final Property<String> entry_type = new Property<>(BookshelfRecord.class, "entry_type");

	public static final Property<Long> entry_id = new Property<>(BookshelfRecord.class, "entry_id");

	public static final Property<String> entry_name = new Property<>(BookshelfRecord.class, "entry_name");

	/**
	 * Lists all 25 columns, _id included, in the same order as the creation query;
	 * getAllColumnProperties hands out this shared array.
	 */
	public static final IProperty[] ALL_COLUMN_PROPERTIES = {_id, uid, book_id, book_name, book_type, localid, image, path, image_online, serial_count, read_progress, touch_time, favor_time, on_shelf, newest_chapter, update_time, from_type, from_id, cp_id, report_status, cp_book_id, file_size, entry_type, entry_id, entry_name};

	public BookshelfRecord_Table(DatabaseDefinition databaseDefinition) {
		super(databaseDefinition);
	}

	@Override
	public final Class<BookshelfRecord> getModelClass() {
		return BookshelfRecord.class;
	}

	@Override
	public final String getTableName() {
		// The name comes back already wrapped in backticks, the same form the SQL strings below
		// use.
		return "`bookshelf_record`";
	}

	@Override
	public final BookshelfRecord newInstance() {
		return new BookshelfRecord();
	}

	@Override
	public final Property getProperty(String name) {
		// quoteIfNeeded wraps a bare name in backticks, so "uid" and "`uid`" both reach the same
		// case. String switches are case-sensitive, so "UID" falls to the default.
		switch (QueryBuilder.quoteIfNeeded(name)) {
			case "`_id`": {
				return _id;
			}
			case "`uid`": {
				return uid;
			}
			case "`book_id`": {
				return book_id;
			}
			case "`book_name`": {
				return book_name;
			}
			case "`book_type`": {
				return book_type;
			}
			case "`localid`": {
				return localid;
			}
			case "`image`": {
				return image;
			}
			case "`path`": {
				return path;
			}
			case "`image_online`": {
				return image_online;
			}
			case "`serial_count`": {
				return serial_count;
			}
			case "`read_progress`": {
				return read_progress;
			}
			case "`touch_time`": {
				return touch_time;
			}
			case "`favor_time`": {
				return favor_time;
			}
			case "`on_shelf`": {
				return on_shelf;
			}
			case "`newest_chapter`": {
				return newest_chapter;
			}
			case "`update_time`": {
				return update_time;
			}
			case "`from_type`": {
				return from_type;
			}
			case "`from_id`": {
				return from_id;
			}
			case "`cp_id`": {
				return cp_id;
			}
			case "`report_status`": {
				return report_status;
			}
			case "`cp_book_id`": {
				return cp_book_id;
			}
			case "`file_size`": {
				return file_size;
			}
			case "`entry_type`": {
				return entry_type;
			}
			case "`entry_id`": {
				return entry_id;
			}
			case "`entry_name`": {
				return entry_name;
			}
			default:
				// An unknown name throws here instead of returning null.
				throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
		}
	}

	@Override
	public final void updateAutoIncrement(BookshelfRecord model, Number id) {
		// Copies the row id the database assigned back into the model after an insert; longValue
		// lets any Number subtype fill the long field.
		model.id = id.longValue();
	}

	@Override
	public final Number getAutoIncrementingId(BookshelfRecord model) {
		return model.id;
	}

	@Override
	public final String getAutoIncrementingColumnName() {
		// This name is bare, unlike the backtick-quoted keys used in getProperty and the
		// ContentValues methods.
		return "_id";
	}

	@Override
	public final IProperty[] getAllColumnProperties() {
		return ALL_COLUMN_PROPERTIES;
	}

	@Override
	public final void bindToInsertValues(ContentValues values, BookshelfRecord model) {
		// _id is left out so AUTOINCREMENT assigns it. A null String is stored as SQL NULL, but
		// book_name is NOT NULL, so a null bookName makes the insert fail.
		values.put("`uid`", model.uid != null ? model.uid : null);
		values.put("`book_id`", model.bookId);
		values.put("`book_name`", model.bookName != null ? model.bookName : null);
		values.put("`book_type`", model.bookType);
		values.put("`localid`", model.localid);
		values.put("`image`", model.image != null ? model.image : null);
		values.put("`path`", model.path != null ? model.path : null);
		values.put("`image_online`", model.imageOnline != null ? model.imageOnline : null);
		values.put("`serial_count`", model.serialCount);
		values.put("`read_progress`", model.readProgress);
		values.put("`touch_time`", model.touchTime);
		values.put("`favor_time`", model.favorTime);
		values.put("`on_shelf`", model.onShelf);
		values.put("`newest_chapter`", model.newestChapter);
		values.put("`update_time`", model.updateTime);
		values.put("`from_type`", model.fromType);
		values.put("`from_id`", model.fromId);
		values.put("`cp_id`", model.cpId);
		values.put("`report_status`", model.reportStatus);
		values.put("`cp_book_id`", model.cpBookId != null ? model.cpBookId : null);
		values.put("`file_size`", model.fileSize);
		values.put("`entry_type`", model.entryType != null ? model.entryType : null);
		values.put("`entry_id`", model.entryId);
		values.put("`entry_name`", model.entryName != null ? model.entryName : null);
	}

	@Override
	public final void bindToContentValues(ContentValues values, BookshelfRecord model) {
		// The full value set puts _id first and then reuses the insert set for the other 24
		// columns.
		values.put("`_id`", model.id);
		bindToInsertValues(values, model);
	}

	@Override
	public final void bindToInsertStatement(DatabaseStatement statement, BookshelfRecord model, int start) {
		// Binds placeholders start+1 through start+24 in the column order of
		// getInsertStatementQuery. With start 0 that fills the 24 placeholders of that query
		// exactly.
		statement.bindStringOrNull(start + 1, model.uid);
		statement.bindLong(start + 2, model.bookId);
		statement.bindStringOrNull(start + 3, model.bookName);
		statement.bindLong(start + 4, model.bookType);
		statement.bindLong(start + 5, model.localid);
		statement.bindStringOrNull(start + 6, model.image);
		statement.bindStringOrNull(start + 7, model.path);
		statement.bindStringOrNull(start + 8, model.imageOnline);
		statement.bindLong(start + 9, model.serialCount);
		// The float is widened to double for the REAL column; 0.5f binds as 0.5.
		statement.bindDouble(start + 10, model.readProgress);
		statement.bindLong(start + 11, model.touchTime);
		statement.bindLong(start + 12, model.favorTime);
		statement.bindLong(start + 13, model.onShelf);
		statement.bindLong(start + 14, model.newestChapter);
		statement.bindLong(start + 15, model.updateTime);
		statement.bindLong(start + 16, model.fromType);
		statement.bindLong(start + 17, model.fromId);
		statement.bindLong(start + 18, model.cpId);
		statement.bindLong(start + 19, model.reportStatus);
		statement.bindStringOrNull(start + 20, model.cpBookId);
		statement.bindLong(start + 21, model.fileSize);
		statement.bindStringOrNull(start + 22, model.entryType);
		statement.bindLong(start + 23, model.entryId);
		statement.bindStringOrNull(start + 24, model.entryName);
	}

	@Override
	public final void bindToStatement(DatabaseStatement statement, BookshelfRecord model) {
		// _id takes placeholder 1, and start 1 shifts the other columns to 2 through 25. That
		// matches the 25 placeholders of getCompiledStatementQuery: uid lands at 2 and entry_name
		// at 25.
		statement.bindLong(1, model.id);
		bindToInsertStatement(statement, model, 1);
	}

	@Override
	public final void bindToUpdateStatement(DatabaseStatement statement, BookshelfRecord model) {
		// Placeholders 1 to 25 fill the SET list in column order, and id is bound again at 26 for
		// the WHERE clause. The row is therefore found by its current id, and its _id is rewritten
		// with that same value.
		statement.bindLong(1, model.id);
		statement.bindStringOrNull(2, model.uid);
		statement.bindLong(3, model.bookId);
		statement.bindStringOrNull(4, model.bookName);
		statement.bindLong(5, model.bookType);
		statement.bindLong(6, model.localid);
		statement.bindStringOrNull(7, model.image);
		statement.bindStringOrNull(8, model.path);
		statement.bindStringOrNull(9, model.imageOnline);
		statement.bindLong(10, model.serialCount);
		statement.bindDouble(11, model.readProgress);
		statement.bindLong(12, model.touchTime);
		statement.bindLong(13, model.favorTime);
		statement.bindLong(14, model.onShelf);
		statement.bindLong(15, model.newestChapter);
		statement.bindLong(16, model.updateTime);
		statement.bindLong(17, model.fromType);
		statement.bindLong(18, model.fromId);
		statement.bindLong(19, model.cpId);
		statement.bindLong(20, model.reportStatus);
		statement.bindStringOrNull(21, model.cpBookId);
		statement.bindLong(22, model.fileSize);
		statement.bindStringOrNull(23, model.entryType);
		statement.bindLong(24, model.entryId);
		statement.bindStringOrNull(25, model.entryName);
		statement.bindLong(26, model.id);
	}

	@Override
	public final void bindToDeleteStatement(DatabaseStatement statement, BookshelfRecord model) {
		// The only placeholder is the _id in the WHERE clause of getDeleteStatementQuery.
		statement.bindLong(1, model.id);
	}

	@Override
	public final String getInsertStatementQuery() {
		// Has 24 placeholders, one per column except _id, filled by bindToInsertStatement with
		// start 0.
		return "INSERT INTO `bookshelf_record`(`uid`,`book_id`,`book_name`,`book_type`,`localid`,`image`,`path`,`image_online`,`serial_count`,`read_progress`,`touch_time`,`favor_time`,`on_shelf`,`newest_chapter`,`update_time`,`from_type`,`from_id`,`cp_id`,`report_status`,`cp_book_id`,`file_size`,`entry_type`,`entry_id`,`entry_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	}

	@Override
	public final String getCompiledStatementQuery() {
		return "INSERT INTO `bookshelf_record`(`_id`,`uid`,`book_id`,`book_name`,`book_type`,`localid`,`image`,`path`,`image_online`,`serial_count`,`read_progress`,`touch_time`,`favor_time`,`on_shelf`,`newest_chapter`,`update_time`,`from_type`,`from_id`,`cp_id`,`report_status`,`cp_book_id`,`file_size`,`entry_type`,`entry_id`,`entry_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	}

	@Override
	public final String getUpdateStatementQuery() {
		return "UPDATE `bookshelf_record` SET `_id`=?,`uid`=?,`book_id`=?,`book_name`=?,`book_type`=?,`localid`=?,`image`=?,`path`=?,`image_online`=?,`serial_count`=?,`read_progress`=?,`touch_time`=?,`favor_time`=?,`on_shelf`=?,`newest_chapter`=?,`update_time`=?,`from_type`=?,`from_id`=?,`cp_id`=?,`report_status`=?,`cp_book_id`=?,`file_size`=?,`entry_type`=?,`entry_id`=?,`entry_name`=? WHERE `_id`=?";
	}

	@Override
	public final String getDeleteStatementQuery() {
		return "DELETE FROM `bookshelf_record` WHERE `_id`=?";
	}

	@Override
	public final String getCreationQuery() {
		// UNIQUE(uid, book_id, book_type) ON CONFLICT REPLACE means that inserting a record whose
		// triple matches an existing row deletes that row first. The new row then gets its own
		// _id. Only book_name is declared NOT NULL.
		return "CREATE TABLE IF NOT EXISTS `bookshelf_record`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `uid` TEXT, `book_id` INTEGER, `book_name` TEXT NOT NULL, `book_type` INTEGER, `localid` INTEGER, `image` TEXT, `path` TEXT, `image_online` TEXT, `serial_count` INTEGER, `read_progress` REAL, `touch_time` INTEGER, `favor_time` INTEGER, `on_shelf` INTEGER, `newest_chapter` INTEGER, `update_time` INTEGER, `from_type` INTEGER, `from_id` INTEGER, `cp_id` INTEGER, `report_status` INTEGER, `cp_book_id` TEXT, `file_size` INTEGER, `entry_type` TEXT, `entry_id` INTEGER, `entry_name` TEXT, UNIQUE(`uid`,`book_id`,`book_type`) ON CONFLICT REPLACE)";
	}

	@Override
	public final void loadFromCursor(FlowCursor cursor, BookshelfRecord model) {
		// Each getXOrDefault call returns the type's default (0, 0f or null) when the column is
		// missing from the cursor or holds NULL. A cursor with only some of the columns therefore
		// still loads without throwing.
		model.id = cursor.getLongOrDefault("_id");
		model.uid = cursor.getStringOrDefault("uid");
		model.bookId = cursor.getLongOrDefault("book_id");
		model.bookName = cursor.getStringOrDefault("book_name");
		model.bookType = cursor.getIntOrDefault("book_type");
		model.localid = cursor.getLongOrDefault("localid");
		model.image = cursor.getStringOrDefault("image");
		model.path = cursor.getStringOrDefault("path");
		model.imageOnline = cursor.getStringOrDefault("image_online");
		model.serialCount = cursor.getIntOrDefault("serial_count");
		model.readProgress = cursor.getFloatOrDefault("read_progress");
		model.touchTime = cursor.getLongOrDefault("touch_time");
		model.favorTime = cursor.getLongOrDefault("favor_time");
		model.onShelf = cursor.getIntOrDefault("on_shelf");
		model.newestChapter = cursor.getIntOrDefault("newest_chapter");
		model.updateTime = cursor.getLongOrDefault("update_time");
		model.fromType = cursor.getIntOrDefault("from_type");
		model.fromId = cursor.getLongOrDefault("from_id");
		model.cpId = cursor.getIntOrDefault("cp_id");
		model.reportStatus = cursor.getIntOrDefault("report_status");
		model.cpBookId = cursor.getStringOrDefault("cp_book_id");
		model.fileSize = cursor.getIntOrDefault("file_size");
		model.entryType = cursor.getStringOrDefault("entry_type");
		model.entryId = cursor.getLongOrDefault("entry_id");
		model.entryName = cursor.getStringOrDefault("entry_name");
	}

	@Override
	public final boolean exists(BookshelfRecord model, DatabaseWrapper wrapper) {
		// Because of the short-circuit, a model whose id is 0 or negative is reported absent
		// without running the count query.
		return model.id > 0 && SQLite.selectCountOf().from(BookshelfRecord.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
	}

	@Override
	public final OperatorGroup getPrimaryConditionClause(BookshelfRecord model) {
		OperatorGroup clause = OperatorGroup.clause();
		// The primary key condition is the single _id column, matching the WHERE clauses of the
		// update and delete strings.
		clause.and(_id.eq(model.id));
		return clause;
	}
}
