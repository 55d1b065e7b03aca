package com.lanrera.zxbook.book.shelf;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder on the shelf; its name is the folder name its books carry.
 */
public class FolderItem extends GroupItem {
    public final List<BookItem> books = new ArrayList<>();

    public void addBook(BookItem book) {
        books.add(book);
    }

    public String getFolderName() {
        return books.isEmpty() ? "" : books.get(0).folderName;
    }
}
