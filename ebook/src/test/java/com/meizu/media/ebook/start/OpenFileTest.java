package com.meizu.media.ebook.start;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import static com.meizu.media.ebook.start.ReaderScreen.waitUntil;

/**
 * A TXT file that another app opens (VIEW, file:// URI, text/plain) reaches the reader through the
 * manifest's filter and shows its text, the loading screen gone.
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
}
