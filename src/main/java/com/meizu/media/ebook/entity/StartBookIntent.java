/*
 * Serializable set of parameters for opening a book. It holds the book and chapter identity, the
 * file path, where to start, how the book was entered, and content, context, purchase and file
 * details. Most members are plain accessors. The bookType value, one of the BookType constants, is
 * the only input to getCPType, which maps it to a content provider. The name, chapter and bookmark
 * fields are public as well as exposed by accessors, so direct writes skip the setters.
 */
package com.meizu.media.ebook.entity;

import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.enums.CP;

import java.io.Serializable;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class StartBookIntent implements Serializable {
    public String mBookName;
    public String mChapterName;
    public String mBookMarkId;
    /**
     * Defaults to false.
     */
    private boolean readFromBegin;

    /**
     * Book type codes 1 to 7 stored in bookType; an unset bookType stays 0, which matches none of
     * them.
     */
    public static final int BookTypeChineseAll = 1;
    public static final int BookTypeLocal = 2;
    public static final int BookTypeLocalTxt = 3;
    public static final int BookTypeLocalPdf = 4;
    public static final int BookTypeLocalPdfReflow = 5;
    public static final int BookTypeDangEPub = 6;
    public static final int BookTypeLocalEpub = 7;

    public long mBookId;
    public long mChapterId;
    public String mCPBookId;
    public String mCpChapterId;
    private int bookType;
    private String path;
    /**
     * Java serialization of this object succeeds only if the stored position's class is itself
     * serializable, or if the field is null.
     */
    private ZLTextPosition startPosition;
    private ContextParam.EntryType entryType;
    private String entryName;
    /**
     * Starts at -1 until setEntryId assigns a value, so the default can be told apart from an id
     * of 0.
     */
    private long entryId = -1;
    private int contentType;
    private long contextId;
    private boolean checkFirstRead;
    /**
     * A new intent counts as a full book, not purchased, until the setters say otherwise.
     */
    private boolean fullBook = true;
    private boolean purchased = false;
    private String fileId;

    public void setBookId(long id) {
        mBookId = id;
    }

    public long getBookId() {
        return mBookId;
    }

    public void setBookMarkId(String id) {
        mBookMarkId = id;
    }

    public String getBookMarkId() {
        return mBookMarkId;
    }

    public long getChapterId() {
        return mChapterId;
    }

    public void setChapterId(long id) {
        mChapterId = id;
    }

    public String getBookName() {
        return mBookName;
    }

    public void setBookName(String name) {
        mBookName = name;
    }

    public String getChapterName() {
        return mChapterName;
    }

    public void setChapterName(String name) {
        mChapterName = name;
    }

    public boolean isReadFromBegin() {
        return readFromBegin;
    }

    public void setReadFromBegin(boolean readFromBegin) {
        this.readFromBegin = readFromBegin;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public void setStartPosition(ZLTextPosition position) {
        startPosition = position;
    }

    public ZLTextPosition getStartPosition() {
        return startPosition;
    }

    public void setEntryType(ContextParam.EntryType entryType) {
        this.entryType = entryType;
    }

    public ContextParam.EntryType getEntryType() {
        return entryType;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public String getEntryName() {
        return entryName;
    }


    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public long getContextId() {
        return contextId;
    }

    public void setContextId(long contextId) {
        this.contextId = contextId;
    }

    public boolean isCheckFirstRead() {
        return checkFirstRead;
    }

    public void setCheckFirstRead(boolean checkFirstRead) {
        this.checkFirstRead = checkFirstRead;
    }

    public boolean isFullBook() {
        return fullBook;
    }

    /**
     * Setter for fullBook; note that its name differs from the isFullBook getter.
     */
    public void setIsFullBook(boolean fullBook) {
        this.fullBook = fullBook;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Only two types pick a named provider: 1 gives CP.CHINESEALL and 6 gives CP.DANGDANG. Every
     * other value falls to CP.LOCAL, including the local types 2 to 5 and 7 and an unset 0.
     */
    public CP getCPType() {
        if (bookType == BookTypeChineseAll) {
            return CP.CHINESEALL;
        } else if (bookType == BookTypeDangEPub) {
            return CP.DANGDANG;
        } else {
            return CP.LOCAL;
        }
    }
}
