/*
 * Loads a local book's chapter by reading that chapter's character range of the book's file as
 * UTF-8 and passing the text to a text chapter processor. The processor also lays out pages and
 * returns a region's text. load reads and processes on a worker thread, layout runs the
 * processor's page setup again, unload releases the chapter, and getText reads a region through
 * the same processor.
 */
package com.lanrera.zxbook.reader.loader.local;

import android.support.annotation.WorkerThread;

import com.lanrera.zxbook.reader.chapter.processor.TextChapterProcessor;
import com.lanrera.zxbook.reader.exception.ReaderException;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.local.LocalChapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a local chapter's range of its text file and lays it out into pages.
 */
public class ChapterLoader {
    /**
     * The processor gets its text from the [start, end) range the chapter keeps, read from the
     * book's local path; an IOException becomes a ReaderException that carries only its message.
     */
    private final TextChapterProcessor<LocalBook, LocalChapter> processor = new TextChapterProcessor<LocalBook, LocalChapter>() {
        @Override
        protected String loadChapterText(long version, LocalBook model, LocalChapter chapter) throws ReaderException {
            try {
                return read(new File(model.getLocalPath()), chapter.getStart(), chapter.getEnd());
            } catch (IOException e) {
                throw new ReaderException(e.getMessage());
            }
        }

        @Override
        protected boolean isPreview(LocalChapter chapter) {
            // Local chapters are never previews.
            return false;
        }
    };

    @WorkerThread
    public void load(long uid, LocalBook book, LocalChapter chapter) throws ReaderException {
        processor.processChapter(uid, book, chapter);
    }

    public void layout(long uid, LocalBook book, LocalChapter chapter) {
        processor.initChapterPages(uid, book, chapter);
    }

    public void unload(long uid, LocalBook book, LocalChapter chapter) {
        chapter.release();
    }

    public String getText(LocalChapter chapter, TextRegion region) {
        return processor.getPageText(chapter, region);
    }

    /** The characters [start, end) of a UTF-8 text file. */
    static String read(File file, long start, long end) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            // Offsets count decoded characters, not bytes, so they match the offsets
            // LocalBookLoader.split takes from text read by this same method.
            reader.skip(start);
            char[] buf = new char[8192];
            int n;
            // Each read asks for at most what is left of the range, so start 100 and end 150 stop
            // after 50 characters, or earlier at the end of the file; end Long.MAX_VALUE reads to
            // the end of the file.
            while (start + sb.length() < end && (n = reader.read(buf, 0, (int) Math.min(buf.length, end - start - sb.length()))) > 0) {
                sb.append(buf, 0, n);
            }
        }
        return sb.toString();
    }
}
