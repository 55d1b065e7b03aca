/*
 * Holds one chapter's text per row, found by chapterId and grouped by bookId, with static helpers
 * that query or delete rows through DBFlow's Select and Delete builders. encode encrypts content
 * in place under a key built by appending bookId to MSecurity.getSK for the app context.
 * getContent reverses this when encoded is set.
 */
package com.meizu.media.ebook.data;

import android.text.TextUtils;

import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.MSecurity;
import com.meizu.media.ebook.util.CipherUtils;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

public class ChapterContent extends BaseModel {
    public long id;
    public long bookId;
    public long chapterId;
    public String content;
    public long updateTime;
    /**
     * Set by encode; getContent reads it to decide whether to decrypt.
     */
    public boolean encoded;

    public static ChapterContent loadByChapterId(long chapterId) {
        return new Select().from(ChapterContent.class).
                where(ChapterContent_Table.chapter_id.eq(chapterId))
                .querySingle();
    }

    /**
     * A row whose content is null does not count as downloaded.
     */
    public static boolean isChapterDownloaded(long chapterId) {
        return new Select().from(ChapterContent.class).
                where(ChapterContent_Table.chapter_id.eq(chapterId))
                .and(ChapterContent_Table.content.isNotNull())
                .querySingle() != null;
    }

    // Get all downloaded chapters without content.
    public static List<ChapterContent> loadByBookId(long bookId) {
        // Only these four columns are selected, so content and encoded keep their defaults in the
        // returned objects.
        return new Select(ChapterContent_Table._id, ChapterContent_Table.book_id,
                ChapterContent_Table.chapter_id, ChapterContent_Table.update_time)
                .from(ChapterContent.class)
                .where(ChapterContent_Table.book_id.eq(bookId))
                .queryList();
    }

    /**
     * Counts every row for the book, including rows whose content is null.
     */
    public static int downloadChapterCount(long bookId) {
        return (int) new Select().from(ChapterContent.class).
                where(ChapterContent_Table.book_id.eq(bookId))
                .count();
    }

    public static void deleteByBookId(long bookId) {
        new Delete().from(ChapterContent.class).where(ChapterContent_Table.book_id.eq(bookId)).execute();
    }

    public static void deleteByBookIds(List<Long> bookIds) {
        new Delete().from(ChapterContent.class).where(ChapterContent_Table.book_id.in(bookIds)).execute();
    }

    public String getContent() {
        // The key depends on bookId, so bookId must equal its value at encode time.
        return encoded ? decryptContent(content) : content;
    }

    public void encode() {
        if (!TextUtils.isEmpty(content)) {
            // encoded is not consulted, so content must still be plaintext; null or empty content
            // is left as is.
            content = CipherUtils.encrypt(MSecurity.getSK(Abase.getContext()) + bookId, content);
            encoded = true;
        }
    }

    private String decryptContent(String encryptedContent) {
        return CipherUtils.decrypt(MSecurity.getSK(Abase.getContext()) + bookId, encryptedContent);
    }
}
