package org.geometerplus.fbreader.book;

/**
 * Text-engine core: an author of a book.
 */
public final class Author {
    public final String DisplayName;
    public final String SortKey;

    public Author(String displayName, String sortKey) {
        DisplayName = displayName;
        SortKey = sortKey;
    }
}
