/*
 * Registers the ebook database with the DBFlow library. It builds one model adapter per table,
 * ties each adapter to this definition through the holder, and lists the schema migrations keyed
 * by the version they upgrade to. The fixed settings below describe a file-backed SQLite database
 * named "ebook" at schema version 35, with foreign keys, backups and consistency checks off. The
 * migration keys and getDatabaseVersion work together: the library compares the stored version
 * with 35 and runs the matching migrations on upgrade.
 */
package com.raizlabs.android.dbflow.config;

import com.meizu.media.ebook.data.Author_Table;
import com.meizu.media.ebook.data.AutoBuyBook_Table;
import com.meizu.media.ebook.data.BasicProperty_Table;
import com.meizu.media.ebook.data.BookAuthor_Table;
import com.meizu.media.ebook.data.BookCatalog_Table;
import com.meizu.media.ebook.data.BookChapter_Table;
import com.meizu.media.ebook.data.BookNote_Table;
import com.meizu.media.ebook.data.BookOrderRecord_Table;
import com.meizu.media.ebook.data.BookPage_Table;
import com.meizu.media.ebook.data.BookThoughtData;
import com.meizu.media.ebook.data.BookThoughtData_Table;
import com.meizu.media.ebook.data.BookToClear_Table;
import com.meizu.media.ebook.data.BookUpdateNotification_Table;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.BookshelfRecord_Table;
import com.meizu.media.ebook.data.ChapterContent;
import com.meizu.media.ebook.data.ChapterContent_Table;
import com.meizu.media.ebook.data.ComboItem;
import com.meizu.media.ebook.data.ComboItem_Table;
import com.meizu.media.ebook.data.ContentRecord_Table;
import com.meizu.media.ebook.data.DownloadedBookRecord_Table;
import com.meizu.media.ebook.data.EBookDatabase;
import com.meizu.media.ebook.data.LoadFinishedBookRecord_Table;
import com.meizu.media.ebook.data.LocalChapterPage_Table;
import com.meizu.media.ebook.data.OfflineStats_Table;
import com.meizu.media.ebook.data.ReadingRecord;
import com.meizu.media.ebook.data.ReadingRecord_Table;
import com.meizu.media.ebook.data.SearchHistory_Table;
import com.meizu.media.ebook.data.TxtChapterRecode_Table;
import com.meizu.media.ebook.data.UnPublishComment_Table;
import com.meizu.media.ebook.data.UserAuthentication_Table;
import com.meizu.media.ebook.data.UserCollection_Table;
import com.meizu.media.ebook.data.UserInfo_Table;

public final class EBookDatabaseebook_Database extends DatabaseDefinition {

  /**
   * Each adapter receives this definition as its owner. addModelAdapter also records in the holder
   * which database serves that model class, so this holder must be the one the app later looks
   * tables up in.
   */
  public EBookDatabaseebook_Database(DatabaseHolder holder) {
    addModelAdapter(new Author_Table(this), holder);
    addModelAdapter(new AutoBuyBook_Table(this), holder);
    addModelAdapter(new BasicProperty_Table(this), holder);
    addModelAdapter(new BookAuthor_Table(this), holder);
    addModelAdapter(new BookCatalog_Table(this), holder);
    addModelAdapter(new BookChapter_Table(this), holder);
    addModelAdapter(new BookNote_Table(this), holder);
    addModelAdapter(new BookOrderRecord_Table(this), holder);
    addModelAdapter(new BookPage_Table(this), holder);
    addModelAdapter(new BookThoughtData_Table(this), holder);
    addModelAdapter(new BookToClear_Table(this), holder);
    addModelAdapter(new BookUpdateNotification_Table(this), holder);
    addModelAdapter(new BookshelfRecord_Table(this), holder);
    addModelAdapter(new ChapterContent_Table(this), holder);
    addModelAdapter(new ComboItem_Table(this), holder);
    addModelAdapter(new ContentRecord_Table(this), holder);
    addModelAdapter(new DownloadedBookRecord_Table(this), holder);
    addModelAdapter(new LoadFinishedBookRecord_Table(this), holder);
    addModelAdapter(new LocalChapterPage_Table(this), holder);
    addModelAdapter(new OfflineStats_Table(this), holder);
    addModelAdapter(new ReadingRecord_Table(this), holder);
    addModelAdapter(new SearchHistory_Table(this), holder);
    addModelAdapter(new TxtChapterRecode_Table(this), holder);
    addModelAdapter(new UnPublishComment_Table(this), holder);
    addModelAdapter(new UserAuthentication_Table(this), holder);
    addModelAdapter(new UserCollection_Table(this), holder);
    addModelAdapter(new UserInfo_Table(this), holder);

    // Each migration is keyed by the schema version it upgrades to. On upgrade the library runs
    // those with a key above the stored version and no higher than 35, in ascending key order. For
    // example, a device stored at version 33 runs only the 34 and 35 entries. No entry exists for
    // versions 28, 30 or 31, so moving through them changes nothing.
    addMigration(7, new EBookDatabase.Migration_7_BookShelfRecord(BookshelfRecord.class));
    addMigration(8, new EBookDatabase.Migration_8_BookShelfRecord(BookshelfRecord.class));
    // Several migrations can share one version, as 8, 15 and 17 do here. They are kept in a list
    // for that version in the order they are added, so swapping these lines changes which one runs
    // first.
    addMigration(8, new EBookDatabase.Migration_8_ReadingRecord(ReadingRecord.class));
    addMigration(13, new EBookDatabase.Migration_13_BookThoughtData());
    addMigration(15, new EBookDatabase.Migration_15_BookshelfRecord1(BookshelfRecord.class));
    addMigration(15, new EBookDatabase.Migration_15_BookshelfRecord(BookshelfRecord.class));
    addMigration(17, new EBookDatabase.Migration_17_BookThoughtData());
    addMigration(17, new EBookDatabase.Migration_17_BookshelfRecord(BookshelfRecord.class));
    addMigration(18, new EBookDatabase.Migration_18_BookshelfRecord());
    addMigration(19, new EBookDatabase.Migration_19_BookshelfRecord());
    addMigration(20, new EBookDatabase.Migration_20_ReadingRecord());
    addMigration(21, new EBookDatabase.Migration_21_BookThoughtData_Add(BookThoughtData.class));
    addMigration(22, new EBookDatabase.Migration_22_BookThoughtData_Add(BookThoughtData.class));
    addMigration(23, new EBookDatabase.Migration_23_BookshelfRecord());
    addMigration(24, new EBookDatabase.Migration_24_ReadingRecord_Add(ReadingRecord.class));
    addMigration(25, new EBookDatabase.Migration_25_ReadingRecord());
    addMigration(26, new EBookDatabase.Migration_26_BookShelfRecord());
    addMigration(27, new EBookDatabase.Migration_27_ReadingRecord_Add(ReadingRecord.class));
    addMigration(29, new EBookDatabase.Migration_29_BookshelfRecord(BookshelfRecord.class));
    addMigration(32, new EBookDatabase.Migration_32_ComboItem(ComboItem.class));
    addMigration(33, new EBookDatabase.Migration_33_ComboItem());
    addMigration(34, new EBookDatabase.Migration_34_ChapterContent_Add(ChapterContent.class));
    addMigration(35, new EBookDatabase.Migration_35_ChapterContent_UPDATE());
  }

  @Override
  public final Class<?> getAssociatedDatabaseClassFile() {
    return EBookDatabase.class;
  }

  @Override
  public final boolean isForeignKeysSupported() {
    return false;
  }

  @Override
  public final boolean isInMemory() {
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public final int getDatabaseVersion() {
    return 35;
  }

  @Override
  public final String getDatabaseName() {
    // Changing this points the library at a different file, so existing data would no longer be
    // opened.
    return "ebook";
  }
}
