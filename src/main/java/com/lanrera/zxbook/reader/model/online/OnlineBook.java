package com.lanrera.zxbook.reader.model.online;

import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.reader.model.Book;
import com.lanrera.zxbook.reader.model.BookFormat;
import com.lanrera.zxbook.reader.model.Chapter;

/**
 * A book of the content server, known by its id; its name, price and kind come from its details
 * once they are loaded (setDetail).
 */
public class OnlineBook extends Book implements OnlineBook2 {
    private final long bookId;
    private BookDetailChargeBean detail;
    /** The book shows no ads while an ad award runs. */
    public boolean adFree;
    /** Chapters may be unlocked by watching a reward video. */
    public boolean adAwardEnabled;
    private boolean vip;
    private boolean skipFirstCheck;
    private boolean firstRead;
    private boolean downloaded;

    public OnlineBook(long bookId) {
        this.bookId = bookId;
    }

    public void setDetail(BookDetailChargeBean detail) {
        this.detail = detail;
    }

    public BookDetailChargeBean getDetail() {
        return detail;
    }

    @Override
    public long getId() {
        return bookId;
    }

    @Override
    public long getBookId() {
        return bookId;
    }

    @Override
    public long getOnlineBookId() {
        return bookId;
    }

    @Override
    public String getName() {
        return detail == null ? "" : detail.name;
    }

    @Override
    public String getBookAuthor() {
        return detail == null ? "" : detail.author;
    }

    @Override
    public String getCpBookId() {
        return String.valueOf(bookId);
    }

    public String getIntroduction() {
        return detail == null ? null : detail.introduction;
    }

    public String getCoverUrl() {
        return detail == null ? null : detail.coverUrl;
    }

    public int getWordCount() {
        return detail == null ? 0 : detail.wordCount;
    }

    public String getCategory() {
        return detail == null ? null : detail.category;
    }

    @Override
    public BookFormat getFormat() {
        return BookFormat.fromBean(detail);
    }

    /** 0 free, 1 by book, 2 by chapter. */
    @Override
    public int getChargeType() {
        if (isFree()) {
            return 0;
        }
        return isChargedByBook() ? 1 : 2;
    }

    @Override
    public int getBookType() {
        return detail == null ? 0 : detail.getBookType();
    }

    @Override
    public String getBookPath() {
        return "";
    }

    @Override
    public boolean isFinished() {
        return detail != null && detail.endStatus == 1;
    }

    public boolean isFree() {
        return detail != null && "free".equals(detail.payType);
    }

    public boolean isFreeBook() {
        return detail != null && detail.isFreeBook();
    }

    public boolean isChargedByBook() {
        return detail != null && "by_book".equals(detail.payType);
    }

    public boolean isChargedByChapter() {
        return detail != null && "by_chapter".equals(detail.payType);
    }

    public int getBookPrice() {
        return detail == null ? 0 : detail.totalPrice;
    }

    /** The price of a chapter is the chapter's own; the book only knows its whole price. */
    public int getChapterPrice(BaseChapter chapter) {
        return chapter.getPrice();
    }

    /** The discount in percent of the price; 100 without a discount. */
    public int getDiscount() {
        return detail == null || detail.discountType == null ? 100 : detail.discountRate;
    }

    public boolean isBuyDisabled() {
        return detail != null && detail.buyDisabled;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setSkipFirstCheck(boolean skip) {
        skipFirstCheck = skip;
    }

    public boolean isSkipFirstCheck() {
        return skipFirstCheck;
    }

    public void setFirstRead(boolean firstRead) {
        this.firstRead = firstRead;
    }

    public boolean isFirstRead() {
        return firstRead;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /** The chapter being read. */
    public Chapter getReadingChapter() {
        return getCurrentChapter();
    }

    /** What the reading history keeps of this book. */
    public OnlineBook getTrackInfo() {
        return this;
    }

    @Override
    public String toString() {
        return "OnlineBook{" + bookId + ", " + getName() + '}';
    }
}
