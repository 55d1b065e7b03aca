/*
 * Supplies an external card with the current user's reading book through a content provider query.
 * query accepts one registered path, checks that ApiServiceFactory is initialised, loads the
 * user's shelf records with reading data and passes the first one to recordCursor. For online
 * books (bookType != 0), recordCursor adds the chapter name and a content excerpt. For local files
 * (bookType 0), it takes the chapter name from the saved reading progress. An empty shelf or any
 * failure falls back to recommendCursor, which fetches recommended books over the network. Every
 * cursor uses the eight-column layout from emptyCursor, and the write methods do nothing.
 */
package com.lanrera.zxbook.common.card;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.bean.BookBean;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.record.ReadProgressManager;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import java.io.File;
import java.util.List;

public class CardProvider extends ContentProvider {

    /**
     * Column names of every returned cursor. emptyCursor lists them in this order, and each addRow
     * array in recommendCursor and recordCursor must supply its values in the same order.
     */
    private final String bookNameColumn = "bookName";
    private final String bookIdColumn = "bookId";
    private final String authorColumn = "author";
    private final String pathColumn = "path";
    private final String imageColumn = "image";
    private final String imageUriColumn = "image_uri";
    private final String chapterNameColumn = "chapterName";
    private final String descColumn = "desc";

    /**
     * onCreate registers this authority and path, so a URI matches only when it has this exact
     * authority and the path bookRecord.
     */
    private final String authority = "com.meizu.media.ebook.card";
    private final String bookRecordPath = "bookRecord";

    /**
     * URIs that were never registered match as NO_MATCH (-1), which query treats as a non-match.
     */
    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        // Code 1 is the only code that query accepts.
        uriMatcher.addURI(authority, bookRecordPath, 1);
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Logger.d("CardProvider", "query uri : " + uri);
        // Unmatched URIs get a cursor that has the columns but no rows, rather than null.
        if (uriMatcher.match(uri) != 1) {
            return emptyCursor();
        }
        // recommendCursor depends on ApiServiceFactory, so this returns an empty cursor instead of
        // trying recommendations.
        if (!ApiServiceFactory.getInstance().hasInit()) {
            Logger.d("CardProvider", "ApiServiceFactory not init");
            return emptyCursor();
        }
        List<BookShelfRecord> records;
        // A failure while reading the user or the shelf does not fail the query; the card shows
        // recommendations instead.
        try {
            long readUid = UserManager.getInstance().getUserId();
            records = BookShelfManager.getInstance().getRecordsWithReadingData(readUid);
        } catch (Exception e) {
            Logger.w("CardProvider", e.toString());
            return recommendCursor();
        }
        if (records == null || records.isEmpty()) {
            return recommendCursor();
        }
        // The card shows whichever record getRecordsWithReadingData puts first.
        BookShelfRecord record = records.get(0);
        Logger.d("CardProvider", "record = " + record);
        return recordCursor(record);
    }

    /**
     * Makes a synchronous network call, hence the worker-thread annotation. It adds one row per
     * recommended book, with empty path and chapter name. If the result is unsuccessful or the
     * call throws, it returns a cursor with no rows. The cover URL fills the image column, and
     * coverUri on that string yields a URI only if it names an existing local file; otherwise the
     * column gets "".
     */
    @WorkerThread
    private Cursor recommendCursor() {
        MatrixCursor cursor = emptyCursor();
        try {
            HttpResultBean<List<BookBean>> result = ApiServiceFactory.getInstance()
                    .create(BookApiService.class)
                    .getCardRecommend();
            if (result.isSuccess()) {
                for (BookBean bookBean : result.getValue()) {
                    cursor.addRow(new Object[]{bookBean.name, bookBean.bookId, bookBean.author, "", bookBean.coverUrl, coverUri(bookBean.coverUrl), "", bookBean.shortDesc});
                }
            }
        } catch (Exception e) {
            Logger.e("CardProvider", "getBooksFromBookList exception : " + e.toString());
        }
        return cursor;
    }

    /**
     * For online books, a positive chapterId fills desc from the chapter content and name from the
     * catalog; a chapterId of zero or less leaves both empty. For local books, the chapter name
     * comes from the reading record. Any exception on either branch returns recommendations
     * instead of a partial row.
     */
    @WorkerThread
    private Cursor recordCursor(BookShelfRecord record) {
        BookShelfRecord shelfRecord = record;
        MatrixCursor cursor = emptyCursor();
        String name = "";
        String desc = "";
        if (shelfRecord.bookType != 0) {
            try {
                if (shelfRecord.chapterId > 0) {
                    // The chapter content becomes desc and is trimmed to 50 characters below.
                    desc = BookManager.getInstance().getChapter(shelfRecord.uid, shelfRecord.bookId, shelfRecord.chapterId, false).getContent();

                    CatalogBean catalog = BookManager.getInstance().getCatalog(shelfRecord.bookId, true);
                    if (catalog != null && catalog.getChaptersIgnoreVolume() != null) {
                        // Linear scan of the flat chapter list. The first chapter whose id matches
                        // and whose name is not empty wins; if none does, name stays "".
                        for (CatalogBean.ChapterBean bean : catalog.getChaptersIgnoreVolume()) {
                            if (bean.id == shelfRecord.chapterId && !TextUtils.isEmpty(bean.name)) {
                                name = bean.name;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e("CardProvider", " update card exception : " + e.toString());
                return recommendCursor();
            }
        } else {
            // Without a path the local book cannot be located, so the card shows recommendations.
            if (TextUtils.isEmpty(shelfRecord.path)) {
                return recommendCursor();
            }
            Logger.d("CardProvider", "chapterId = " + shelfRecord.chapterId);
            try {
                LocalBook localBook = new LocalBook(shelfRecord.path);
                ReadingRecord localRecord = ReadProgressManager.getInstance().getRecord(shelfRecord.uid, localBook);
                if (localRecord != null) {
                    name = localRecord.chapterName;
                }
            } catch (Exception e) {
                Logger.e("CardProvider", e.toString());
                return recommendCursor();
            }
        }

        // Keeps the first 50 UTF-16 units. For example, a 120-character chapter keeps characters 0
        // to 49, and a 30-character one is unchanged.
        if (desc.length() > 50) {
            desc = desc.substring(0, 50);
        }

        cursor.addRow(new Object[]{shelfRecord.bookName, shelfRecord.bookId, shelfRecord.auth, shelfRecord.path, shelfRecord.image, coverUri(shelfRecord.image), name, desc});

        return cursor;
    }

    /**
     * Returns "" when there is no context or the file is absent. For an existing file, it builds a
     * FileProvider URI with authority "<package>.fileprovider" on API 24 and above, or a file URI
     * below that. It then grants the calling package read access so the card can open the cover.
     */
    private String coverUri(String path) {
        if (getContext() == null) {
            return "";
        }
        File card = new File(path);
        if (card.exists()) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", card);
            } else {
                uri = Uri.fromFile(card);
            }
            getContext().grantUriPermission(getCallingPackage(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri.toString();
        }
        return "";
    }

    /**
     * Creates a fresh cursor with the eight columns. The initial capacity of 1 only sizes storage;
     * it grows as rows are added.
     */
    private MatrixCursor emptyCursor() {
        String[] columns = new String[]{bookNameColumn, bookIdColumn, authorColumn, pathColumn, imageColumn, imageUriColumn, chapterNameColumn, descColumn};
        return new MatrixCursor(columns, 1);
    }

    /**
     * The provider is read-only: delete and update report 0 rows changed, and insert and getType
     * return null.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[]
            selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String
            selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
