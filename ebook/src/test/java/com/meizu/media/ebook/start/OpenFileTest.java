package com.meizu.media.ebook.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import static com.meizu.media.ebook.start.ReaderScreen.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A TXT file that another app opens (VIEW, file:// URI, text/plain) reaches the reader through the
 * manifest's filter and shows its text, the loading screen gone; a chapter picked in its catalog
 * shows a page that starts with the chapter's heading, also one whose heading starts a 1 MiB block
 * of the file, and one whose heading the block edge cuts inside a character; a passage shared as a
 * picture keeps the card's brand line clear of it under a title that wraps; a file put on the shelf
 * and bookmarked keeps its bookmark when the file manager opens it again (content:// URI).
 */
@RunWith(ProgramStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenFileTest {
    @Test
    public void txtFileFromAnotherAppOpensInTheReader() throws Exception {
        ProgramStart start = new ProgramStart();
        File txt = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "harbour-notes.txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write("The tide came in twice that night.\nNobody on the quay could say why.\n".getBytes(StandardCharsets.UTF_8));
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/plain");
        Activity reader = start.follow(view);
        ReaderScreen screen = ReaderScreen.of(start, reader);
        waitUntil(() -> screen.shows("The tide came in twice that night."));
        View loading = reader.findViewById(ReaderScreen.id(reader, "book_loading_container"));
        waitUntil(() -> ((ViewGroup) loading).getChildCount() == 0);
        start.screenshot(reader);
    }

    /** A chapter picked in such a file's catalog shows a page that starts with the chapter's heading. */
    @Test
    public void txtChapterPickedInTheCatalogStartsItsPage() throws Exception {
        ProgramStart start = new ProgramStart();
        File txt = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "six-queens.txt");
        StringBuilder text = new StringBuilder("A preface about the six queens.\n");
        String[] numbers = {"一", "二", "三", "四", "五", "六"};
        for (int chapter = 1; chapter <= 6; chapter++) {
            text.append("第").append(numbers[chapter - 1]).append("章 The Queen Who Ruled ").append(chapter).append('\n');
            for (int line = 1; line <= 14; line++) {
                text.append("Queen ").append(chapter).append(" walked the long river road at dawn, line ").append(line).append(".\n");
            }
            if (chapter == 4) { // chapter 4 runs on to the reader's 1 MiB block edge, where chapter 5's heading starts
                int left = (1 << 20) - text.toString().getBytes(StandardCharsets.UTF_8).length;
                for (int width = left % 64 + 64; left > 0; left -= width, width = 64) {
                    text.append(String.format("%-" + (width - 1) + "s\n", "Queen 4 walked on along the water, " + left + " steps."));
                }
            }
        }
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
        ReaderScreen reader = ReaderScreen.of(start, start.follow(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/plain")));
        waitUntil(() -> reader.shows("A preface about the six queens."));
        reader.menu("category_menu");
        Activity chapters = reader.followStarted();
        RecyclerView list = chapters.findViewById(ReaderScreen.id(chapters, "chapter_list_content"));
        waitUntil("the chapter list", () -> row(list, "第五章") != null);
        ProgramStart.touch(row(list, "第五章"));
        waitUntil("chapter 5's heading", () -> reader.shows("第五章 The Queen Who Ruled 5"));
        start.screenshot(reader.activity);
        assertFalse("chapter 4's end on chapter 5's page", reader.shows("Queen 4 walked"));
        assertTrue(reader.shows("Queen 5 walked the long river road at dawn, line 1."));
    }

    /** A chapter of a Chinese UTF-8 file whose heading's second character the 1 MiB block edge cuts is listed and shows its heading. */
    @Test
    public void txtChapterCutByTheBlockEdgeInACharacterKeepsItsHeading() throws Exception {
        ProgramStart start = new ProgramStart();
        File txt = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "river-queens.txt");
        StringBuilder text = new StringBuilder("六位女王的序言。\n");
        String[] numbers = {"一", "二", "三", "四", "五", "六"};
        for (int chapter = 1; chapter <= 6; chapter++) {
            text.append("第").append(numbers[chapter - 1]).append("章 江边的女王").append('\n');
            for (int line = 1; line <= 14; line++) {
                text.append("女王").append(chapter).append("在黎明沿着长河走，第").append(line).append("行。\n");
            }
            if (chapter == 4) { // chapter 5's heading starts 4 bytes before the 1 MiB block edge, which cuts its 五 (3 bytes)
                int left = (1 << 20) - 4 - text.toString().getBytes(StandardCharsets.UTF_8).length;
                for (int width = left % 64 + 64; left > 0; left -= width, width = 64) {
                    text.append("女王四在水边走着").append(String.format("%-" + (width - 25) + "s\n", left));
                }
            }
        }
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
        ReaderScreen reader = ReaderScreen.of(start, start.follow(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/plain")));
        waitUntil(() -> reader.shows("六位女王的序言。"));
        reader.menu("category_menu");
        Activity chapters = reader.followStarted();
        RecyclerView list = chapters.findViewById(ReaderScreen.id(chapters, "chapter_list_content"));
        waitUntil("the chapter list", () -> row(list, "第六章") != null);
        assertTrue("chapter 5 listed", row(list, "第五章") != null);
        ProgramStart.touch(row(list, "第五章"));
        waitUntil("chapter 5's heading", () -> reader.shows("第五章 江边的女王"));
        assertTrue(reader.shows("女王5在黎明沿着长河走，第1行。"));
    }

    /**
     * A passage of such a file shared as a picture: a title that wraps onto the card's second title
     * line (past 15 text characters) leaves the footer's brand line as far below the passage as the
     * passage's own text size, not run down onto it.
     */
    @Test
    public void sharedPassageCardMakesRoomForAWrappedTitle() throws Exception {
        ProgramStart start = new ProgramStart();
        File txt = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "The Lanterns of the Harbour Rd.txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write("Nell counted the lanterns on the quay.\nThe ferry left at dusk.\n".getBytes(StandardCharsets.UTF_8));
        }
        ReaderScreen reader = ReaderScreen.of(start, start.follow(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/plain")));
        waitUntil(() -> reader.shows("Nell counted the lanterns on the quay."));
        reader.longPress("counted");
        reader.option("reading_share");
        Activity shared = reader.followStarted();
        View card = shared.findViewById(ReaderScreen.id(shared, "share_view"));
        waitUntil("the card drawn", () -> card.getHeight() > 0);
        start.screenshot(shared);
        Bitmap picture = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(picture));
        float density = shared.getResources().getDisplayMetrics().density;
        boolean[] black = new boolean[picture.getHeight()];
        boolean[] ink = new boolean[picture.getHeight()];
        int passageEnd = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = picture.getWidth() / 6; x < picture.getWidth() * 5 / 6; x++) {
                int red = Color.red(picture.getPixel(x, y));
                black[y] |= red < 60; // the passage and the title are black; the author and the brand line grey
                ink[y] |= red < 200;
            }
            passageEnd = black[y] ? y : passageEnd;
        }
        while (ink[passageEnd + 1]) {
            passageEnd++;
        }
        int brandTop = passageEnd + 1;
        while (brandTop < picture.getHeight() - 1 && !ink[brandTop]) {
            brandTop++;
        }
        assertTrue("the brand line " + (brandTop - passageEnd - 1) + " px below the passage",
                brandTop - passageEnd - 1 >= 14 * density);
    }

    /** A TXT file put on the shelf and bookmarked, opened again from the file manager (its content:// URI), is the shelf's book with its bookmark. */
    @Test
    public void shelfTxtOpenedFromTheFileManagerKeepsItsBookmark() throws Exception {
        ProgramStart start = new ProgramStart();
        File txt = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "quay-letters.txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write("Dear Nell, the quay is quiet tonight.\n".getBytes(StandardCharsets.UTF_8));
        }
        ReaderScreen reader = ReaderScreen.of(start, start.follow(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/plain")));
        waitUntil(() -> reader.shows("Dear Nell, the quay is quiet tonight."));
        reader.menu("menu_add_to_bookshelf");
        reader.menu("more_menu");
        View mark = reader.activity.findViewById(ReaderScreen.id(reader.activity, "bookmark_menu"));
        waitUntil(() -> mark.isShown() && mark.isEnabled());
        mark.performClick();
        ProgramStart.idle();
        reader.activity.onBackPressed();
        ProgramStart.idle();
        Uri fromFileManager = Uri.parse("content://com.meizu.filemanager.fileprovider/files" + txt.getAbsolutePath());
        ReaderScreen again = ReaderScreen.of(start, start.follow(new Intent(Intent.ACTION_VIEW).setDataAndType(fromFileManager, "text/plain")));
        waitUntil(() -> again.shows("Dear Nell, the quay is quiet tonight."));
        again.menu("more_menu");
        TextView shown = again.activity.findViewById(ReaderScreen.id(again.activity, "bookmark_menu"));
        waitUntil("the page's bookmark", () -> shown.isShown() && "Delete bookmark".contentEquals(shown.getText()));
    }

    private static View row(RecyclerView list, String words) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ReaderScreen.words(list.getChildAt(i)).contains(words)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
