/*
 * Stores a reader's note or highlight as a DBFlow row whose span runs from a start to an end
 * (paragraph, element, char) position within a chapter. Static loaders query notes by user and
 * book id, optionally narrowed to one chapter, or by local file path, each returning rows in
 * reading order. getStart and getEnd turn the stored triples into text positions, and
 * getOverlapBookNotes runs raw SQL to find stored notes whose span touches a server note's span.
 */
package com.meizu.media.ebook.data;

import android.database.DatabaseUtils;

import com.meizu.media.ebook.model.ServerApi;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.queriable.StringQuery;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class BookNote extends BaseModel {
    /**
     * The book-id loaders and the overlap query only return rows whose status is STATE_NORMAL.
     */
    public static final int STATE_NORMAL = 1;
    public static final int STATE_DELETED = 0;
    public long id;
    public String uid;
    public long bookId;
    public long chapterId;
    public int startParagraph;
    public int startElement;
    public int startChar;
    public int endParagraph;
    public int endElement;
    public int endChar;
    public String originalText;
    public String note;
    public long createTime;
    public String bookPath;
    public String chapterName;
    public int status = STATE_NORMAL;
    public long lastUpdateTime;
    public long noteId;
    public BookNote() {

    }

    /**
     * Within one start paragraph, rows are ordered by create time descending, so the newest note
     * comes first.
     */
    public static List<BookNote> loadMZBookNote(String uid, long bookId) {
        return new Select()
                .from(BookNote.class)
                .where(BookNote_Table.book_id.eq(bookId))
                .and(BookNote_Table.uid.eq(uid))
                .and(BookNote_Table.status.eq(STATE_NORMAL))
                .orderBy(BookNote_Table.chapter_id, true)
                .orderBy(BookNote_Table.start_paragraph,true)
                .orderBy(BookNote_Table.create_time,false)
                .queryList();
    }

    /**
     * Paragraph ties are broken by start element descending, not by create time as in the
     * whole-book loader.
     */
    public static List<BookNote> loadMZBookNote(String uid, long bookId,long chapterId) {
        return new Select()
                .from(BookNote.class)
                .where(BookNote_Table.book_id.eq(bookId))
                .and(BookNote_Table.uid.eq(uid))
                .and(BookNote_Table.status.eq(STATE_NORMAL))
                .and(BookNote_Table.chapter_id.eq(chapterId))
                .orderBy(BookNote_Table.start_paragraph,true)
                .orderBy(BookNote_Table.start_element,false)
                .queryList();
    }

    public static List<BookNote> loadLocalBookNote(String uid, String bookPath) {
        // A null or empty path yields an empty mutable list without touching the database.
        if(bookPath == null || bookPath.isEmpty()){
            return new ArrayList<>();
        }
        return new Select()
                .from(BookNote.class)
                .where(BookNote_Table.uid.eq(uid))
                .and(BookNote_Table.book_path.eq(bookPath))
                .orderBy(BookNote_Table.chapter_id, true)
                .orderBy(BookNote_Table.start_paragraph,true)
                .orderBy(BookNote_Table.start_element,false)
                .queryList();
    }
    /**
     * Builds a new position from the end fields on each call; getStart does the same with the
     * start fields.
     */
    public ZLTextPosition getEnd(){
        return new ZLTextFixedPosition(endParagraph,endElement,endChar);
    }
    public ZLTextPosition getStart(){
        return new ZLTextFixedPosition(startParagraph,startElement,startChar);
    }
    public static List<BookNote> getOverlapBookNotes(ServerApi.ServerBookNote note){
        // A stored note matches when its paragraph range intersects the server note's (stored
        // start <= server end and stored end >= server start). The case expression then checks
        // elements only at boundary paragraphs, and the two trailing cases check chars where an
        // element index equals the server's boundary element. Example: server span 3–5 and stored
        // span 5–7 pass the range test, and the start_paragraph = 5 branch requires stored
        // start_element <= server endElement.
        String format = "select * from book_note where book_id = %d and uid = %s and chapter_id = %d and status = %d and start_paragraph <= %d and end_paragraph >= %d and (  " +
                "case when start_paragraph = %d and end_paragraph = %d then " +
                "(start_paragraph != end_paragraph or (start_element <= %d and end_element >= %d))" +
                " when end_paragraph = %d then (start_paragraph != %d or start_element <= %d)" +
                " when start_paragraph = %d then (end_paragraph != %d or end_element >= %d )" +
                " when start_paragraph = %d then start_element <= %d " +
                "when end_paragraph = %d then end_element >= %d else start_element != -1 end )" +
               " and (case start_element when %d then start_char <= %d else start_char != -1 end) " +
                "and (case end_element when %d then end_char >= %d else end_char != -1 end) " +
                "order by start_paragraph,start_element";
        // uid is inserted as an escaped SQL literal
        String uid = note.uid == null ? "null" : DatabaseUtils.sqlEscapeString(note.uid);
        // Arguments follow the 24 placeholders in order, so adding or moving a clause means
        // reordering this list to match; only uid fills a %s.
        String str = String.format(format,note.bookId,uid,note.chapterId,BookNote.STATE_NORMAL,note.endParagraph,note.startParagraph
                ,note.startParagraph,note.endParagraph
                ,note.endElement,note.startElement
                ,note.endParagraph,note.endParagraph,note.endElement
                ,note.startParagraph,note.startParagraph,note.startElement
                ,note.endParagraph,note.endElement
                ,note.startParagraph,note.startElement
                ,note.endElement,note.endChar
                ,note.startElement,note.startChar);
        // StringQuery runs the built text and maps each row back to a BookNote.
        return new StringQuery<>(BookNote.class,str).queryList();
    }
    @Override
    public String toString() {
        // Omits id and prints lastUpdateTime under the label updateTime.
        return "BookNote{" +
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
                ", note='" + note + '\'' +
                ", createTime=" + createTime +
                ", bookPath='" + bookPath + '\'' +
                ", chapterName='" + chapterName + '\'' +
                ", status=" + status +
                ", updateTime=" + lastUpdateTime +
                ", noteId=" + noteId +
                '}';
    }
}
