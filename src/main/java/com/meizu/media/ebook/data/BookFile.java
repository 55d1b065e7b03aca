/*
 * Holds one book file entry with its name, path, size and extension, plus its import, selection
 * and favourite state, and maps an extension to the drawable resources used for its icon and
 * cover.
 */
package com.meizu.media.ebook.data;

import com.meizu.media.ebook.R;

public class BookFile {
    public String name;
    public String path;
    public long size;
    public String ext;
    public boolean imported;
    public boolean isSelected;
    public long favorTime;
    public long bookId;

    public BookFile(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public BookFile(String name, String path, String ext, long size, boolean imported) {
        this(name, path);
        this.size = size;
        this.ext = ext;
        this.imported = imported;
        this.isSelected = false;
    }

    public BookFile(String name, String path, String ext, long size) {
        this(name, path);
        this.size = size;
        this.ext = ext;
    }

    /**
     * Lowercases ext before comparing, so "PDF" and "pdf" both give the PDF icon; any extension
     * other than pdf or doc gets the generic icon, and ext must be non-null.
     */
    public static int getIconRes(String ext){
        return ext.toLowerCase().equals("pdf") ? R.drawable.ic_localfile_pdf : (ext.toLowerCase().equals("doc") ? R.drawable.ic_localfile_doc : R.drawable.ic_localfile);
    }
    public static int getCoverRes(String ext){
        return R.drawable.ic_local_book_cover;
    }
}
