package com.meizu.media.ebook.fragment;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.data.TxtChapterRecode;
import com.meizu.media.ebook.entity.EpubCategory;
import com.meizu.media.ebook.kit.ToastKit;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.ServerApi;

import java.util.List;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

/**
 * Loads the list for the type captured at creation, filling the fragment's lists on the worker
 * thread. It returns false only when a catalog book has no local catalog and the pull returns
 * null.
 */
class ChapterFragment$LoadChapterListTask extends AsyncTask<String, Void, Boolean> {
    private int bookType;
    final ChapterFragment fragment;

    public ChapterFragment$LoadChapterListTask(ChapterFragment fragment, int type) {
        this.fragment = fragment;
        this.bookType = type;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Boolean doInBackground(String... params) {
        FBReaderApp fbreader = (FBReaderApp) ZLApplication.Instance();
        if (this.bookType == 1) {
            // The cached detail is tried first and the stored copy second; both may be missing,
            // leaving bookDetail null.
            this.fragment.bookDetail = (ServerApi.BookDetail.Value) this.fragment.bookContentManager.getCachedContent(BookContentManager.ContentType.BOOK_DETAIL, this.fragment.bookId);
            if (this.fragment.bookDetail == null) {
                this.fragment.bookDetail = (ServerApi.BookDetail.Value) this.fragment.bookContentManager.getStoreContent(BookContentManager.ContentType.BOOK_DETAIL, this.fragment.bookId);
            }
            this.fragment.chapters = this.fragment.bookContentManager.getBookCatalog(this.fragment.bookId);
            if (this.fragment.chapters != null) {
                this.fragment.buildChapterWithVolume();
            } else {
                // No local catalog exists, so it is pulled from the server.
                ServerApi.BookCatalog.Value catalog = this.fragment.bookContentManager.pullBookCatalog(this.fragment.bookId, false);
                if (catalog == null) {
                    return Boolean.valueOf(false);
                }
                this.fragment.chapters = this.fragment.bookContentManager.deserializeCatalog(catalog, this.fragment.bookId);
                this.fragment.buildChapterWithVolume();
            }
        } else if (this.bookType == 2) {
            // EPUB entries come from the reader's current model, so that book must be open in the
            // reader.
            EpubCategory category = new EpubCategory(fbreader.Model.TOCTree);
            this.fragment.tocTrees.addAll(category.getItems());
        } else if (this.fragment.bookPath != null && !this.fragment.bookPath.isEmpty()) {
            TxtChapterRecode record = TxtChapterRecode.load(this.fragment.bookPath);
            if (record != null) {
                this.fragment.txtChapters = (List) new Gson().fromJson(record.chapters, new ChapterFragment$LoadChapterListTask$1(this).getType());
            }
        }
        return Boolean.valueOf(true);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Results are dropped once the fragment is detached or has no activity.
        if (this.fragment.isDetached() || this.fragment.getActivity() == null) {
            return;
        }
        if (result.booleanValue()) {
            if (this.bookType == 1) {
                this.fragment.showVolumeChapters();
            } else {
                this.fragment.showChapters();
            }
        } else {
            ToastKit.ShortToast(this.fragment.getResources().getString(R.string.tip_load_chapter_failed));
        }
    }
}
