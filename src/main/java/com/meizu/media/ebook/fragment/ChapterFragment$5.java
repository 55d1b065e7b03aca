package com.meizu.media.ebook.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meizu.media.ebook.controller.BookReadingController;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.ServerApi;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.formats.txt.TxtChapter;

/**
 * Opens the tapped row in the reader. Does nothing unless the host activity is a
 * BookReadingController.
 */
class ChapterFragment$5 implements View.OnClickListener {
    final ChapterFragment fragment;

    ChapterFragment$5(ChapterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity ownerActivity = this.fragment.getActivity();
        if (ownerActivity instanceof BookReadingController) {
            BookReadingController controller = (BookReadingController) ownerActivity;
            ServerApi.OrderRecord.Value orderRecord;
            if (this.fragment.bookType == 1) {
                // A standalone catalog book with status 0 opens only if an order record shows a
                // purchase. The stored record is checked first, then the cached one.
                if (!this.fragment.followNightMode && this.fragment.bookDetail != null && this.fragment.bookDetail.status == 0) {
                    orderRecord = (ServerApi.OrderRecord.Value) this.fragment.bookContentManager.getStoreContent(BookContentManager.ContentType.ORDER_INFO, this.fragment.bookId);
                    if (orderRecord == null) {
                        orderRecord = (ServerApi.OrderRecord.Value) this.fragment.bookContentManager.getCachedContent(BookContentManager.ContentType.ORDER_INFO, this.fragment.bookId);
                    }
                    if (orderRecord == null || !orderRecord.purchased) {
                        return;
                    }
                }
                // Volume header rows carry no chapter and are ignored.
                BookContentManager.Chapter chapter = ((ChapterFragment$ChapterWithVolume) v.getTag()).chapter;
                if (chapter != null) {
                    // When the book detail is known, the chapter object is passed. Otherwise the
                    // reader opens by book id and chapter id.
                    if (this.fragment.bookReadingManager.getBookDetail(chapter.getBookId()) != null) {
                        controller.startBookReadingActivity(chapter, this.fragment.contextParam);
                    } else {
                        controller.startBookReadingActivity(chapter.getBookId(), Long.valueOf(chapter.getId()), true, this.fragment.contextParam);
                    }
                }
            } else if (this.fragment.bookType == 2) {
                TOCTree tocTree = (TOCTree) v.getTag();
                if (tocTree != null) {
                    TOCTree.Reference reference = tocTree.getReference();
                    if (reference != null) {
                        controller.startBookReadingActivity(reference);
                        // EPUB and TXT entries jump within the reader, so this list's back stack
                        // entry and its activity are closed.
                        ownerActivity.getSupportFragmentManager().popBackStack();
                        this.fragment.getActivity().finish();
                    }
                }
            } else if (this.fragment.bookType == 3) {
                TxtChapter txtChapter = (TxtChapter) v.getTag();
                if (txtChapter != null) {
                    controller.startBookReadingActivity(txtChapter);
                    ownerActivity.getSupportFragmentManager().popBackStack();
                    this.fragment.getActivity().finish();
                }
            }
        }
    }
}
