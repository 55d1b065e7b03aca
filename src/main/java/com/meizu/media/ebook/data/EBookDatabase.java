/*
 * Collects the schema migrations of the ebook database as nested classes, each named after the
 * schema version and table it targets. AlterTableMigration subclasses register new columns in
 * onPreMigrate and take each name from the generated *_Table property, which keeps the names in
 * step with the model. BaseMigration subclasses rewrite existing rows with raw SQL in migrate.
 * Several data steps depend on a column that an earlier version added: version 18 fills on_shelf,
 * which version 17 added, and version 25 fills new_book_id, which version 24 added. They therefore
 * rely on the versions being applied in ascending order. Version 33 also reads shared preferences
 * to seed update notifications.
 */
package com.meizu.media.ebook.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.fragment.UpdateNotificationFragment;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.List;
import java.util.Set;

public class EBookDatabase {

    /**
     * Adds the report_status integer column to the bookshelf table.
     */
    public static class Migration_8_BookShelfRecord extends AlterTableMigration<BookshelfRecord> {

        public Migration_8_BookShelfRecord(Class<BookshelfRecord> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            // getNameAsKey yields the bare column name that addColumn registers for the later
            // ALTER TABLE.
            addColumn(SQLiteType.INTEGER, BookshelfRecord_Table.report_status.getNameAlias().getNameAsKey());
        }
    }

    /**
     * Adds from_type and from_id integer columns to the bookshelf table.
     */
    public static class Migration_7_BookShelfRecord extends AlterTableMigration<BookshelfRecord> {

        public Migration_7_BookShelfRecord(Class<BookshelfRecord> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, BookshelfRecord_Table.from_type.getNameAlias().getNameAsKey());
            addColumn(SQLiteType.INTEGER, BookshelfRecord_Table.from_id.getNameAlias().getNameAsKey());
        }
    }

    /**
     * Adds three integer position columns (paragraph, element, char) to the reading record table.
     */
    public static class Migration_8_ReadingRecord extends AlterTableMigration<ReadingRecord> {

        public Migration_8_ReadingRecord(Class<ReadingRecord> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, ReadingRecord_Table.current_paragraph.getNameAlias().getNameAsKey());
            addColumn(SQLiteType.INTEGER, ReadingRecord_Table.current_element.getNameAlias().getNameAsKey());
            addColumn(SQLiteType.INTEGER, ReadingRecord_Table.current_char.getNameAlias().getNameAsKey());
        }
    }

    /**
     * Copies every book_note row into book_thought with its _id kept, mapping note to content and
     * status to is_deleted. It then sets default privacy and highlight values, and the highlight
     * step depends on content having been copied first.
     */
    public static class Migration_13_BookThoughtData extends BaseMigration {
        @Override
        public void migrate(DatabaseWrapper database) {
            //将每一条thought都重新迁移为一个thought
            database.execSQL("INSERT INTO book_thought(_id,book_id,chapter_id,chapter_name,end_char,end_element,"
                    + "end_paragraph,last_update_time,content,original_text,start_char,start_element,start_paragraph,"
                    + "is_deleted,uid,note_id,book_path,create_time) "
                    + "SELECT _id,book_id,chapter_id,chapter_name,end_char,end_element,end_paragraph,last_update_time,"
                    + "note,original_text,start_char,start_element,start_paragraph,status,uid,note_id,book_path,create_time "
                    + "FROM book_note");
            //将所有的thought设置为隐私
            database.execSQL("UPDATE book_thought SET private_state = 1");
            //将所有的高亮设置为标准样式
            database.execSQL("UPDATE book_thought SET high_light = 0");
            //再将没有评论内容的设置为无评论高亮
            database.execSQL("UPDATE book_thought SET high_light = 1"
                    + " WHERE content = \"\" OR content IS NULL");
            //交换 is_deleted 的 0 和 1（以 2 作中间值）
            database.execSQL("UPDATE book_thought SET is_deleted = 2 WHERE is_deleted = 0");
            // Traced: a row that started at 0 was set to 2 above and ends at 1, while a row that
            // started at 1 becomes 0 here; running the three statements in any other order would
            // merge the two groups.
            database.execSQL("UPDATE book_thought SET is_deleted = 0 WHERE is_deleted = 1");
            database.execSQL("UPDATE book_thought SET is_deleted = 1 WHERE is_deleted = 2");
        }
    }

    /**
     * Adds the cp_id integer column; it shares version 15 with the cp_book_id migration below.
     */
    public static class Migration_15_BookshelfRecord1 extends AlterTableMigration<com.meizu.media.ebook.data.BookshelfRecord> {

        public Migration_15_BookshelfRecord1(Class<com.meizu.media.ebook.data.BookshelfRecord> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, BookshelfRecord_Table.cp_id.getNameAlias().getNameAsKey());
        }
    }

    /**
     * Adds the cp_book_id integer column at the same version 15.
     */
    public static class Migration_15_BookshelfRecord extends AlterTableMigration<BookshelfRecord> {

        public Migration_15_BookshelfRecord(Class<BookshelfRecord> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();

            addColumn(SQLiteType.INTEGER, BookshelfRecord_Table.cp_book_id.getNameAlias().getNameAsKey());
        }
    }

    public static class Migration_17_BookThoughtData extends BaseMigration {
        @Override
        public void migrate(DatabaseWrapper database) {
            // The pattern matches any path whose last four characters are epub, and SQLite's
            // default LIKE ignores ASCII case, so a path ending in .EPUB is removed as well.
            database.execSQL("DELETE FROM book_thought WHERE book_path  LIKE '%epub';");
        }
    }

    /**
     * Adds the on_shelf integer column, which the version 18 step then fills.
     */
    public static class Migration_17_BookshelfRecord extends AlterTableMigration<BookshelfRecord> {

        public Migration_17_BookshelfRecord(Class<BookshelfRecord> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, BookshelfRecord_Table.on_shelf.getNameAlias().getNameAsKey());
        }
    }

    public static class Migration_18_BookshelfRecord extends BaseMigration {
        @Override
        public void migrate(DatabaseWrapper database) {
            //表升级完成后所有的数据都是null,所以都设置为on_shelf
            database.execSQL("UPDATE bookshelf_record SET on_shelf = 1"
                    + " WHERE on_shelf = 0 OR on_shelf IS NULL");
        }
    }

    public static class Migration_19_BookshelfRecord extends BaseMigration {
        @Override
        public void migrate(DatabaseWrapper database) {
            // When touch_time is an integer, SQLite divides with truncation: 12345678 becomes
            // 12345. The version 26 step later multiplies by 1000, which gives 12345000, so the
            // dropped remainder does not come back.
            database.execSQL("UPDATE bookshelf_record SET favor_time"
                    + " = touch_time / 1000");
        }
    }

    public static class Migration_20_ReadingRecord extends BaseMigration {
        @Override
        public void migrate(DatabaseWrapper database) {
            // Removes reading progress for every book whose shelf path ends in .epub; the next
            // statement then zeroes those books' read_progress to match.
            database.execSQL("delete from reading_record where book_id in (select book_id from bookshelf_record where path like '%.epub')");
            database.execSQL("update bookshelf_record set read_progress = 0 where path like '%.epub'");
        }
    }

    /**
     * Adds fileId as text and is_online as an integer to the thought table.
     */
    public static class Migration_21_BookThoughtData_Add extends AlterTableMigration<BookThoughtData> {
        public Migration_21_BookThoughtData_Add(Class<BookThoughtData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, BookThoughtData_Table.fileId.getNameAlias().getNameAsKey());
            addColumn(SQLiteType.INTEGER,BookThoughtData_Table.is_online.getNameAlias().getNameAsKey());
        }
    }

    /**
     * Adds cp_chpater_id as text and index_in_book as an integer to the thought table.
     */
    public static class Migration_22_BookThoughtData_Add extends AlterTableMigration<BookThoughtData> {
        public Migration_22_BookThoughtData_Add(Class<BookThoughtData> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, BookThoughtData_Table.cp_chpater_id.getNameAlias().getNameAsKey());
            addColumn(SQLiteType.INTEGER,BookThoughtData_Table.index_in_book.getNameAlias().getNameAsKey());
        }
    }

    public static class Migration_23_BookshelfRecord extends BaseMigration {
        @Override
        public void migrate(DatabaseWrapper database) {
            // Adds the column with raw SQL instead of addColumn, then clears uid on every row
            // whose book_type is 3.
            database.execSQL("ALTER TABLE bookshelf_record ADD COLUMN file_size integer");
            database.execSQL("update bookshelf_record set uid = null where book_type = 3");
        }
    }

    /**
     * Adds uid as text and new_book_id as an integer to the reading record table.
     */
    public static class Migration_24_ReadingRecord_Add extends AlterTableMigration<ReadingRecord> {
        public Migration_24_ReadingRecord_Add(Class<ReadingRecord> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, ReadingRecord_Table.uid.getNameAlias().getNameAsKey());
            addColumn(SQLiteType.INTEGER, ReadingRecord_Table.new_book_id.getNameAlias().getNameAsKey());
        }
    }

    public static class Migration_25_ReadingRecord extends BaseMigration {
        @Override
        public void migrate(DatabaseWrapper database) {
            // Seeds the column added at version 24 with each row's existing book_id.
            database.execSQL("UPDATE reading_record SET new_book_id"
                    + " = book_id");
        }
    }

    public static class Migration_26_BookShelfRecord extends BaseMigration {
        @Override
        public void migrate(DatabaseWrapper database) {
            // Scales every favor_time by 1000, the inverse factor of the version 19 division.
            database.execSQL("UPDATE bookshelf_record SET favor_time"
                    + " = favor_time * 1000");
        }
    }

    /**
     * Adds the file_id text column to the reading record table.
     */
    public static class Migration_27_ReadingRecord_Add extends AlterTableMigration<ReadingRecord> {
        public Migration_27_ReadingRecord_Add(Class<ReadingRecord> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, ReadingRecord_Table.file_id.getNameAlias().getNameAsKey());
        }
    }

    /**
     * Adds entry_type and entry_name as text and entry_id as an integer to the bookshelf table.
     */
    public static class Migration_29_BookshelfRecord extends AlterTableMigration<BookshelfRecord> {
        public Migration_29_BookshelfRecord(Class<BookshelfRecord> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, BookshelfRecord_Table.entry_type.getNameAlias().getNameAsKey());
            addColumn(SQLiteType.INTEGER, BookshelfRecord_Table.entry_id.getNameAlias().getNameAsKey());
            addColumn(SQLiteType.TEXT, BookshelfRecord_Table.entry_name.getNameAlias().getNameAsKey());
        }
    }

    /**
     * Adds the name text column to the combo item table.
     */
    public static class Migration_32_ComboItem extends AlterTableMigration<ComboItem> {
        public Migration_32_ComboItem(Class<ComboItem> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, ComboItem_Table.name.getNameAlias().getNameAsKey());
        }
    }

    /**
     * For the last signed-in user, creates one unchecked BookUpdateNotification for each serial
     * shelf book whose id is not in the stored accepted set, and then drops that set.
     */
    public static class Migration_33_ComboItem extends BaseMigration {
        @Override
        public void migrate(@NonNull DatabaseWrapper database) {
            Context context = Abase.getContext();
            final String last_useid_key = "last_user_id";
            SharedPreferences pref = context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference",
                    Context.MODE_PRIVATE);
            String lastUser = pref.getString(last_useid_key, "");
            if (TextUtils.isEmpty(lastUser)) {
                // Falling back to the text of Long.MAX_VALUE keeps Long.valueOf below from
                // receiving an empty string; the fallback is also used as the user id passed to
                // the shelf query.
                lastUser = String.valueOf(Long.MAX_VALUE);
            }

            List<BookshelfRecord> serialRecords = UpdateNotificationFragment.getSerialBookshelfRecord
                    (lastUser, database);
            // Opens the same preferences file that pref already points to.
            SharedPreferences sp = context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference",
                    Context.MODE_PRIVATE);
            final String key = "accepted_book_id_set";//记录已经接受了的更新消息的关注书籍id
            // Null when the key was never written, which is why the check below tests for null
            // before calling contains.
            Set<String> ids = sp.getStringSet(key, null);
            for (BookshelfRecord book : serialRecords) {
                if (ids != null && ids.contains(String.valueOf(book.bookId))) {
                    continue;
                }
                BookUpdateNotification due = new BookUpdateNotification();
                due.bookId = book.bookId;
                due.isChecked = false;
                // Requires lastUser to hold a decimal long; the stored value is parsed again on
                // each pass through the loop.
                due.userId = Long.valueOf(lastUser);
                // Saves through the migration's own database wrapper, not through a separately
                // opened connection.
                due.save(database);
            }
            // Writing null for a string set removes the key in SharedPreferences, so the accepted
            // ids are discarded after they have been turned into notification rows. apply writes
            // the change asynchronously.
            sp.edit().putStringSet(key, null).apply();

        }
    }

    /**
     * Adds the encoded integer column to the chapter content table.
     */
    public static class Migration_34_ChapterContent_Add extends AlterTableMigration<ChapterContent> {
        public Migration_34_ChapterContent_Add(Class<ChapterContent> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, ChapterContent_Table.encoded.getNameAlias().getNameAsKey());
        }
    }

    public static class Migration_35_ChapterContent_UPDATE extends BaseMigration {
        @Override
        public void migrate(@NonNull DatabaseWrapper database) {
            // Sets encoded to 0 on every existing chapter row, so no existing row is left null.
            database.execSQL("update chapter_content set encoded = 0");
        }
    }
}
