/*
 * DBFlow model for a user's highlights and notes. Static query helpers select rows by uid together
 * with book id, book path or chapter. They filter on high_light (1 picks highlights, 0 picks
 * notes), on the deletion flag and on private_state, then order by position in the book. Instances
 * turn their stored start and end fields into ZLTextFixedPosition objects. isLocalBookThought
 * compares isOnline with the ONLINE and LOCAL constants.
 */
package com.meizu.media.ebook.data;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class BookThoughtData extends BaseModel {

    public static final int ONLINE = 1;
    public static final int LOCAL = 0;
    public static final int STATE_DELETED = 1;
    public static final int STATE_NORMAL = 0;
    public long id;
    public String uid;//用户标识
    public long bookId;
    public long chapterId;
    public int startParagraph;
    public int endParagraph;
    public int startElement;
    public int endElement;
    public int startChar;
    public int endChar;
    public String originalText;
    public long noteId;//服务器存储id
    public String note;
    public long createTime;
    public long lastUpdateTime;
    public String bookPath;//文件地址，电子书标识
    public String chapterName;
    /**
     * Starts at STATE_NORMAL; toString prints this value under the label is_deleted.
     */
    public int status = STATE_NORMAL;
    public String bookTitle;
    public int indexInBook;//书中第几个笔记
    public int isHighlight;
    /**
     * Defaults to 0, which equals LOCAL, so a new instance counts as local until this is set.
     */
    public int isOnline;//默认不是网络笔记
    public String cpChapterId;
    public String fileId;
    public int isPrivate;

    /**
     * 指定章节的划线
     * @param uid
     * @param bookId
     * @param chapterId
     * @return
     */
    public static List<BookThoughtData> loadMZBookHighLight(String uid, long bookId, long chapterId) {
        // Highlights of one chapter that are not deleted. The second argument of orderBy is
        // ascending, so paragraphs go up while elements inside one paragraph go down. For example,
        // rows (para 3, elem 5), (para 3, elem 9) and (para 1, elem 2) come back as (1,2), (3,9),
        // (3,5). Sorting by chapter_id has no effect here because only one chapter matches.
        return new Select().from(BookThoughtData.class).where(BookThoughtData_Table.book_id.eq(bookId))
                .and(BookThoughtData_Table.uid.eq(uid))
                .and(BookThoughtData_Table.is_deleted.eq(0))
                .and(BookThoughtData_Table.chapter_id.eq(chapterId))
                .and(BookThoughtData_Table.high_light.eq(1))
                .orderBy(BookThoughtData_Table.chapter_id, true)
                .orderBy(BookThoughtData_Table.start_paragraph, true)
                .orderBy(BookThoughtData_Table.start_element, false)
                .queryList();
    }

    public static List<BookThoughtData> loadDangBookHighLight(String uid, long bookId) {
        // Covers the whole book with no chapter filter, and lists both paragraphs and elements in
        // descending order.
        return new Select().from(BookThoughtData.class).where(BookThoughtData_Table.book_id.eq(bookId))
                .and(BookThoughtData_Table.uid.eq(uid))
                .and(BookThoughtData_Table.is_deleted.eq(0))
                .and(BookThoughtData_Table.high_light.eq(1))
                .orderBy(BookThoughtData_Table.start_paragraph, false)
                .orderBy(BookThoughtData_Table.start_element, false)
                .queryList();
    }

    public static List<BookThoughtData> loadDangCurParaBookThought(String uid, long bookId, int endElement, boolean isShowRemoved){
        // Notes (high_light 0) that end at the given element, newest lastUpdateTime first.
        Where where = new Select().from(BookThoughtData.class).where(BookThoughtData_Table.book_id.eq(bookId))
                .and(BookThoughtData_Table.uid.eq(String.valueOf(uid)))
                .and(BookThoughtData_Table.end_element.eq(endElement))
                .and(BookThoughtData_Table.high_light.eq(0))
                .orderBy(BookThoughtData_Table.last_update_time, false);
        // and() adds the condition to this same Where object, so it still reaches queryList even
        // though it comes after orderBy. When isShowRemoved is true, deleted notes are returned
        // too.
        if(!isShowRemoved){
            where.and(BookThoughtData_Table.is_deleted.eq(0));
        }
        return where.queryList();
    }
    /**
     * dang笔记
     * @param uid
     * @param bookId
     * @return
     */
    public static List<BookThoughtData> loadDangBookThought(String uid, long bookId) {
        // Every undeleted note in the book, from the last paragraph back to the first; private and
        // public notes are both returned.
        return new Select().from(BookThoughtData.class).where(BookThoughtData_Table.book_id.eq(bookId))
                .and(BookThoughtData_Table.uid.eq(uid))
                .and(BookThoughtData_Table.is_deleted.eq(0))
                .and(BookThoughtData_Table.high_light.eq(0))
                .orderBy(BookThoughtData_Table.start_paragraph, false)
                .orderBy(BookThoughtData_Table.start_element, false)
                .queryList();
    }

    /**
     * dang私有笔记
     * @param uid
     * @param bookId
     * @return
     */
    public static List<BookThoughtData> loadDangBookThoughtPrivate(String uid, long bookId,String fileId) {
        // Like loadDangBookThought, but only rows with private_state 1 that also match fileId.
        return new Select().from(BookThoughtData.class).where(BookThoughtData_Table.book_id.eq(bookId))
                .and(BookThoughtData_Table.uid.eq(uid))
                .and(BookThoughtData_Table.is_deleted.eq(0))
                .and(BookThoughtData_Table.high_light.eq(0))
                .and(BookThoughtData_Table.private_state.eq(1))
                .and(BookThoughtData_Table.fileId.eq(fileId))
                .orderBy(BookThoughtData_Table.start_paragraph, false)
                .orderBy(BookThoughtData_Table.start_element, false)
                .queryList();
    }

    /**
     * dang公开笔记
     * @param uid
     * @param bookId
     * @return
     */
    public static List<BookThoughtData> loadDangBookThoughtPublic(String uid, long bookId, String fileId) {
        // The same filters as the private variant, except private_state must be 0.
        return new Select().from(BookThoughtData.class).where(BookThoughtData_Table.book_id.eq(bookId))
                .and(BookThoughtData_Table.uid.eq(uid))
                .and(BookThoughtData_Table.is_deleted.eq(0))
                .and(BookThoughtData_Table.high_light.eq(0))
                .and(BookThoughtData_Table.private_state.eq(0))
                .and(BookThoughtData_Table.fileId.eq(fileId))
                .orderBy(BookThoughtData_Table.start_paragraph, false)
                .orderBy(BookThoughtData_Table.start_element, false)
                .queryList();


    }

    /**
     * 私有和公开笔记
     * @param uid
     * @param bookId
     * @param chapterId
     * @return
     */
    public static List<BookThoughtData> loadMZBookThought(String uid, long bookId, long chapterId) {
        // Sets no private_state condition, so private and public notes of the chapter come back
        // together.
        return new Select().from(BookThoughtData.class).where(BookThoughtData_Table.book_id.eq(bookId))
                .and(BookThoughtData_Table.uid.eq(uid))
                .and(BookThoughtData_Table.is_deleted.eq(0))
                .and(BookThoughtData_Table.high_light.eq(0))
                .and(BookThoughtData_Table.chapter_id.eq(chapterId))
                .orderBy(BookThoughtData_Table.chapter_id, false)
                .orderBy(BookThoughtData_Table.start_paragraph, false)
                .orderBy(BookThoughtData_Table.start_element, false)
                .queryList();
    }

    /**
     * 获得私有笔记
     * @param uid
     * @param bookId
     * @param chapterId
     * @return
     */
    public static List<BookThoughtData> loadMZPrivateBookThought(String uid, long bookId, long chapterId) {
        // private_state 1 limits the chapter's notes to private ones.
        return new Select().from(BookThoughtData.class).where(BookThoughtData_Table.book_id.eq(bookId))
                .and(BookThoughtData_Table.uid.eq(uid))
                .and(BookThoughtData_Table.is_deleted.eq(0))
                .and(BookThoughtData_Table.high_light.eq(0))
                .and(BookThoughtData_Table.private_state.eq(1))
                .and(BookThoughtData_Table.chapter_id.eq(chapterId))
                .orderBy(BookThoughtData_Table.chapter_id, false)
                .orderBy(BookThoughtData_Table.start_paragraph, false)
                .orderBy(BookThoughtData_Table.start_element, false)
                .queryList();
    }

    /**
     * 只读取公开笔记
     * @param uid
     * @param bookId
     * @param chapterId
     * @return
     */
    public static List<BookThoughtData> loadMZPublicBookThought(String uid, long bookId, long chapterId) {
        // private_state 0 limits the chapter's notes to public ones.
        return new Select().from(BookThoughtData.class).where(BookThoughtData_Table.book_id.eq(bookId))
                .and(BookThoughtData_Table.uid.eq(uid))
                .and(BookThoughtData_Table.is_deleted.eq(0))
                .and(BookThoughtData_Table.high_light.eq(0))
                .and(BookThoughtData_Table.private_state.eq(0))
                .and(BookThoughtData_Table.chapter_id.eq(chapterId))
                .orderBy(BookThoughtData_Table.chapter_id, false)
                .orderBy(BookThoughtData_Table.start_paragraph, false)
                .orderBy(BookThoughtData_Table.start_element, false)
                .queryList();
    }

    /**
     * 获得本地电子书划线信息
     * @param uid
     * @param bookUrl
     * @return
     */
    public static List<BookThoughtData> loadLocalBookHighLight(String uid, String bookUrl) {
        // A null or empty path returns a new empty list without querying. Local books are matched
        // by book_path instead of book_id.
        if (bookUrl == null || bookUrl.isEmpty())
            return new ArrayList<>();
        // This query sets no deletion condition, so highlights are returned whatever their
        // deletion flag.
        return new Select().from(BookThoughtData.class).where(BookThoughtData_Table.uid.eq(uid))
                .and(BookThoughtData_Table.book_path.eq(bookUrl))
                .and(BookThoughtData_Table.high_light.eq(1))
                .orderBy(BookThoughtData_Table.chapter_id, false)
                .orderBy(BookThoughtData_Table.start_paragraph, false)
                .orderBy(BookThoughtData_Table.start_element, false)
                .queryList();
    }

    /**
     * 获得本地电子书笔记信息
     * @param uid
     * @param bookUrl
     * @return
     */
    public static List<BookThoughtData> loadLocalBookThought(String uid, String bookUrl) {
        // The same empty-path shortcut as loadLocalBookHighLight, with high_light 0 for notes.
        if (bookUrl == null || bookUrl.isEmpty())
            return new ArrayList<>();
        return new Select().from(BookThoughtData.class).where(BookThoughtData_Table.uid.eq(uid))
                .and(BookThoughtData_Table.book_path.eq(bookUrl))
                .and(BookThoughtData_Table.high_light.eq(0))
                .orderBy(BookThoughtData_Table.chapter_id, false)
                .orderBy(BookThoughtData_Table.start_paragraph, false)
                .orderBy(BookThoughtData_Table.start_element, false)
                .queryList();
    }

    public static List<BookThoughtData> loadMZBookNote(String uid, long bookId) {
        // Highlights and notes together, because high_light is not filtered. Chapters and
        // paragraphs go up while elements within a paragraph go down.
        return new Select().from(BookThoughtData.class).where(BookThoughtData_Table.book_id.eq(bookId))
                .and(BookThoughtData_Table.uid.eq(uid))
                .and(BookThoughtData_Table.is_deleted.eq(0))
                .orderBy(BookThoughtData_Table.chapter_id, true)
                .orderBy(BookThoughtData_Table.start_paragraph, true)
                .orderBy(BookThoughtData_Table.start_element, false)
                .queryList();
    }

    public static List<BookThoughtData> loadDangBookNote(String uid, long bookId) {
        // Sorted by index_in_book descending, with end_element descending breaking ties.
        return new Select().from(BookThoughtData.class).where(BookThoughtData_Table.book_id.eq(bookId))
                .and(BookThoughtData_Table.uid.eq(uid))
                .and(BookThoughtData_Table.is_deleted.eq(0))
                .orderBy(BookThoughtData_Table.index_in_book, false)
                .orderBy(BookThoughtData_Table.end_element, false)
                .queryList();
    }

    public static List<BookThoughtData> loadMZBookNote(String uid, long bookId, long chapterId) {
        // Same filters as the two-argument loadMZBookNote plus one chapter, but sorted in
        // descending order throughout.
        return new Select().from(BookThoughtData.class).where(BookThoughtData_Table.book_id.eq(bookId))
                .and(BookThoughtData_Table.uid.eq(uid))
                .and(BookThoughtData_Table.is_deleted.eq(0))
                .and(BookThoughtData_Table.chapter_id.eq(chapterId))
                .orderBy(BookThoughtData_Table.chapter_id, false)
                .orderBy(BookThoughtData_Table.start_paragraph, false)
                .orderBy(BookThoughtData_Table.start_element, false)
                .queryList();
    }

    public static List<BookThoughtData> loadLocalBookNote(String uid, String bookUrl) {
        // Returns an empty list for a missing path. Unlike the two other local loaders, it drops
        // deleted rows and keeps highlights and notes together.
        if (bookUrl == null || bookUrl.isEmpty())
            return new ArrayList<>();
        return new Select().from(BookThoughtData.class).where(BookThoughtData_Table.uid.eq(uid))
                .and(BookThoughtData_Table.book_path.eq(bookUrl))
                .and(BookThoughtData_Table.is_deleted.eq(0))
                .orderBy(BookThoughtData_Table.chapter_id, false)
                .orderBy(BookThoughtData_Table.start_paragraph, false)
                .orderBy(BookThoughtData_Table.start_element, false)
                .queryList();
    }

    public ZLTextPosition getEnd() {
        // Builds a new position from the end paragraph, element and char on every call; getStart
        // does the same with the start fields.
        return new ZLTextFixedPosition(endParagraph, endElement, endChar);
    }

    public ZLTextPosition getStart() {
        return new ZLTextFixedPosition(startParagraph, startElement, startChar);
    }

    public static BookThoughtData getBookNoteById(long id) {
        // Matches note_id, the server-side id, not the local id field; querySingle returns null
        // when no row matches.
        return new Select().from(BookThoughtData.class).where(BookThoughtData_Table.note_id.eq(id)).querySingle();
    }

    @Override
    public String toString() {
        // Labels differ from the field names: note prints as content, status as is_deleted,
        // lastUpdateTime as updateTime and noteId as id. The local id field is not printed.
        return "BookThoughtData{" +
                "uid='" + uid + '\'' +
                ", bookId=" + bookId +
                ", chapterId=" + chapterId +
                ", startParagraph=" + startParagraph +
                ", startElement=" + startElement +
                ", startChar=" + startChar +
                ", endParagraph=" + endParagraph +
                ", endElement=" + endElement +
                ", endChar=" + endChar +
                ", originalText='" + originalText + '\'' +
                ", content='" + note + '\'' +
                ", createTime=" + createTime +
                ", bookPath='" + bookPath + '\'' +
                ", chapterName='" + chapterName + '\'' +
                ", is_deleted=" + status +
                ", updateTime=" + lastUpdateTime +
                ", id=" + noteId +
                '}';
    }

    public boolean isLocalBookThought() {
        // True only while isOnline equals LOCAL (0); any other value, ONLINE included, gives
        // false.
        return isOnline == LOCAL;
    }
}
