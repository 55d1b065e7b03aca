/*
 * Fills an online book from its catalog: details when the catalog has them, one chapter per
 * catalog entry across volumes, and each chapter's purchased flag from the user's purchase record.
 * load builds the list once and refresh only fetches again and re-marks the chapters already
 * there; both end in markPurchased, which must follow the list being filled.
 */
package com.lanrera.zxbook.reader.loader.online;

import android.support.annotation.WorkerThread;

import com.lanrera.zxbook.reader.exception.BookException;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.online.BaseChapter;
import com.lanrera.zxbook.reader.model.online.OnlineBook;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseInfo;
import com.lanrera.zxbook.user.purchase.PurchaseManager;

import java.util.List;

/**
 * Gives an online book its details and its chapters from the catalog, each marked bought when the
 * user's purchase record holds it (or the whole book).
 */
public class ChapterPurchaseLoader {

    @WorkerThread
    public void load(long uid, OnlineBook book) throws BookException {
        CatalogBean catalog = BookManager.getInstance().getCatalog(book.getBookId());
        // A missing catalog and one without chapters fail alike, leaving the book's existing
        // chapters untouched.
        if (catalog == null || catalog.getChaptersIgnoreVolume().isEmpty()) {
            throw new BookException("no catalog: " + book.getBookId());
        }
        if (catalog.book != null) {
            book.setDetail(catalog.book);
        }
        // The purchase record is fetched before the list is cleared, so a slow fetch never leaves
        // the book without chapters.
        PurchaseInfo purchaseInfo = PurchaseManager.getPurchaseInfo(uid, book.getBookId(), true);
        List<CatalogBean.ChapterBean> beans = catalog.getChaptersIgnoreVolume();
        book.getChapters().clear();
        for (int i = 0; i < beans.size(); i++) {
            CatalogBean.ChapterBean bean = beans.get(i);
            // Chapters are numbered from 1 in catalog order, with volumes flattened away.
            BaseChapter chapter = new BaseChapter(bean.id, bean.name, i + 1);
            // A free book shows every chapter at price 0 whatever the catalog says.
            chapter.setPrice(book.isFree() ? 0 : bean.price);
            book.addChapter(chapter);
        }
        markPurchased(book, purchaseInfo);
    }

    /**
     * Fetches the details and the purchase record again; false when the server gave none.
     */
    @WorkerThread
    public boolean refresh(OnlineBook book) {
        // Unlike load, an empty catalog is accepted here, and the chapter list is not rebuilt.
        CatalogBean catalog = BookManager.getInstance().getCatalog(book.getBookId(), true);
        if (catalog == null) {
            return false;
        }
        if (catalog.book != null) {
            book.setDetail(catalog.book);
        }
        // The user comes from UserManager rather than from a parameter, and the third argument
        // differs from load's.
        markPurchased(book, PurchaseManager.getPurchaseInfo(UserManager.getInstance().getUserId(), book.getBookId(), false));
        return true;
    }

    public void release() {
    }

    private static void markPurchased(OnlineBook book, PurchaseInfo info) {
        for (Chapter chapter : book.getChapters()) {
            if (chapter instanceof BaseChapter) {
                BaseChapter baseChapter = (BaseChapter) chapter;
                // A missing record marks every chapter unbought; a whole-book purchase marks every
                // chapter bought. Chapters that are not BaseChapter are left as they are.
                baseChapter.setPurchased(info != null && (info.isWholeBuy() || info.hasBuyChapter(baseChapter.getChapterId())));
            }
        }
    }
}
