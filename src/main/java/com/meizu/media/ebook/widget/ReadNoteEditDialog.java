/*
 * Declares an empty class with no state or behaviour of its own.
 */
package com.meizu.media.ebook.widget;

public class ReadNoteEditDialog {
}
