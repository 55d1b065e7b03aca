/*
 * Drives a whole note round trip through ReaderScreen and ProgramStart on a Robolectric device.
 * The reader, signed in, writes a note on a long-pressed word and moves to a later page. The test
 * then opens the notes list from the more menu and jumps to the note's page from a note's actions
 * dialog. Finally it uses the progress panel to return to the later page. Each step waits on what
 * is shown, not on timing, and writes a screenshot where a screen settles.
 */
package com.meizu.media.ebook.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.common.enums.FBViewState;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.meizu.media.ebook.start.ReaderScreen.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in reader long-presses a paragraph: the options popup offers to write a note; the note
 * written is listed among the book's notes (BookNoteActivity, from the reader's more menu), whose
 * "go to" opens the reader on the note's page; the progress panel's "undo jump" returns to where the
 * user was.
 */
@RunWith(ProgramStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotesTest {
    @Test
    public void noteWrittenOnSelectedTextIsListedAndOpensItsPage() throws Exception {
        // Opens shelf book 1001 and waits for its title and author line to show.
        ReaderScreen reader = ReaderScreen.openShelfBook(new ProgramStart(), 1001, "The Lantern Road");
        waitUntil(() -> reader.shows("The Lantern Road Mara Vell"));
        reader.turnTo("The ferry left at dusk");
        reader.signIn("7373");
        reader.longPress("counted");
        reader.option("reading_note");
        ProgramStart.idle();
        // The note dialog can appear after this idle, so the wait checks that the newest dialog
        // shows and holds the edit field, not merely that some dialog exists.
        int editId = ReaderScreen.id(reader.activity, "edit_note_edit_text");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(editId) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(ReaderScreen.id(reader.activity, "edit_note_edit_text"));
        edit.setText("Six lanterns, then seven.");
        dialog.findViewById(ReaderScreen.id(reader.activity, "save_note_button")).performClick();
        ProgramStart.idle();
        // Moves away from the note's page, so the later jump and the undo each land on a different
        // page that the test can tell apart.
        reader.turnTo("The seventh lantern burned green.");

        reader.menu("more_menu");
        View notesButton = reader.activity.findViewById(ReaderScreen.id(reader.activity, "book_note_menu"));
        waitUntil(notesButton::isShown);
        notesButton.performClick();
        // The notes screen is the activity that the menu button started.
        Activity notes = reader.followStarted();
        // find compares text with all whitespace stripped, so "Six lanterns, then seven." is
        // searched for as "Sixlanterns,thenseven.".
        waitUntil(() -> find(notes.getWindow().getDecorView(), "Sixlanterns,thenseven.") != null);
        reader.start.screenshot(notes);
        find(notes.getWindow().getDecorView(), "Sixlanterns,thenseven.").performLongClick();
        ProgramStart.idle();
        Dialog actions = ShadowDialog.getLatestDialog();
        // The second action of the note's dialog starts the reader; the intent is checked to name
        // ReadingActivity before the test follows it.
        actions.findViewById(ReaderScreen.id(notes, "book_note_action_two")).performClick();
        ProgramStart.idle();
        Intent jump = shadowOf(notes).getNextStartedActivity();
        assertEquals(ReadingActivity.class.getName(), jump.getComponent().getClassName());
        reader.start.follow(jump);
        // reads also requires the loading cover to be gone, so the test does not go on while the
        // page text shows under the cover.
        waitUntil("the note's page, loaded", () -> reads(reader, "Nell counted the lanterns"));
        reader.start.screenshot(reader.activity);

        reader.menu("progress_menu");
        View back = reader.activity.findViewById(ReaderScreen.id(reader.activity, "revoke_jump_container"));
        // The undo control is clicked only once it is both visible and enabled.
        waitUntil(() -> back.isShown() && back.isEnabled());
        back.performClick();
        waitUntil("back where the user was", () -> reads(reader, "The seventh lantern burned green."));
        reader.start.screenshot(reader.activity);
    }

    /** The reader shows the text with its loading cover gone (the engine out of its LOADING state). */
    private static boolean reads(ReaderScreen reader, String text) {
        return reader.shows(text) && FBReaderApp.Instance().getTextView().getViewState() == FBViewState.NORMAL
                && ((ReadingActivity) reader.activity).mBookLoadingFragment == null;
    }

    private static View find(View view, String words) {
        // Whitespace is removed, so text that wraps or breaks lines still matches; for example
        // "Six lanterns,\nthen seven." becomes "Sixlanterns,thenseven.".
        if (view instanceof TextView && ((TextView) view).getText().toString().replaceAll("\\s", "").contains(words)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
