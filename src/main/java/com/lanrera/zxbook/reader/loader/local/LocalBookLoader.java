/*
 * Builds a local book's chapter list. The first load reads the whole file, splits it at heading
 * lines into character ranges and stores them in the database under the book's path. Later loads
 * use the stored rows without reading the file again. Either way, the book's chapter list is
 * rebuilt from those rows, so ChapterLoader can later read each chapter's range.
 */
package com.lanrera.zxbook.reader.loader.local;

import android.support.annotation.WorkerThread;

import com.lanrera.zxbook.reader.exception.BookException;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.local.LocalChapter;
import com.lanrera.zxbook.reader.model.local.LocalTextChapter;
import com.lanrera.zxbook.reader.model.local.LocalTextChapterDao;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a text file into chapters at its chapter headings (a file without any is one chapter;
 * a heading is its chapter's title, which the page shows above the chapter's text)
 * and keeps them in local_text_chapter, so a file is split only once.
 */
public class LocalBookLoader {
    /**
     * A heading is a whole line: optional spaces, tabs or ideographic spaces, then either a
     * numbered Chinese-style heading ending in one of the four listed characters or "Chapter" with
     * a number; MULTILINE lets ^ and $ match at each line.
     */
    private static final Pattern HEADING = Pattern.compile("^[ \\t\\u3000]*(第[0-9零一二三四五六七八九十百千万]+[章回节卷].*|Chapter\\s+\\d+.*)$",
            Pattern.MULTILINE);

    @WorkerThread
    public void load(long uid, LocalBook book) throws BookException {
        File file = new File(book.getLocalPath());
        // The file is checked before the cache, so a stored split never outlives a missing file.
        if (!file.isFile()) {
            throw new BookException("no file: " + file);
        }
        LocalTextChapterDao dao = AppDatabase.getInstance().getLocalTextChapterDao();
        // Rows are keyed by book.getPath(), while the text is read from book.getLocalPath().
        List<LocalTextChapter> chapters = dao.findByPath(book.getPath());
        if (chapters.isEmpty()) {
            try {
                chapters = split(book.getPath(), ChapterLoader.read(file, 0, Long.MAX_VALUE), book.getName());
            } catch (IOException e) {
                throw new BookException(e);
            }
            dao.insert(chapters);
        }
        // Clearing first means loading again replaces the chapters instead of appending a second
        // copy.
        book.getChapters().clear();
        for (LocalTextChapter c : chapters) {
            // Each row becomes a chapter numbered from 1 (chapterIndex + 1, passed twice) with its
            // saved character range.
            book.addChapter(new LocalChapter(c.chapterIndex + 1, c.title, c.chapterIndex + 1, c.start, c.end));
        }
    }

    /**
     * For "Intro\nChapter 1 A\nbody", the heading matches at 6..17, giving chapter 0 titled with
     * the book's name over [0, 6) and chapter 1 titled "Chapter 1 A" over [17, 22). The heading
     * line itself belongs to no range.
     */
    static List<LocalTextChapter> split(String path, String text, String bookName) {
        List<LocalTextChapter> chapters = new ArrayList<>();
        Matcher m = HEADING.matcher(text);
        int start = 0;
        String title = bookName;
        while (m.find()) {
            // Text before a heading that is empty or only whitespace makes no chapter, so the
            // book's name is dropped when the file opens with a heading, and a heading with a
            // blank body gives way to the next one.
            if (m.start() > start && !text.substring(start, m.start()).trim().isEmpty()) {
                chapters.add(chapter(path, chapters.size(), title, start, m.start()));
            }
            start = m.end();
            title = m.group(1).trim();
        }
        // The last heading's chapter, or the whole text when nothing matched, is always added,
        // even if blank.
        chapters.add(chapter(path, chapters.size(), title, start, text.length()));
        return chapters;
    }

    private static LocalTextChapter chapter(String path, int index, String title, long start, long end) {
        LocalTextChapter c = new LocalTextChapter();
        c.path = path;
        c.chapterIndex = index;
        c.title = title;
        c.start = start;
        c.end = end;
        return c;
    }
}
