/*
 * Loads the book's catalog off the main thread and collects the ids of chapters from the requested
 * one to the end. The download button is enabled once any were found, and a tap hands the ids with
 * the user and book to DownloadManager. From initViews until onDestroy the activity listens to
 * DownloadManager and shows progress only for its own book. It sets RESULT_DOWNLOADED once no
 * chapter is still downloading.
 */
package com.lanrera.zxbook.book.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads a book's chapters from a chapter on (the whole book without one) for reading offline;
 * chapters still to be bought are left out. Answers RESULT_DOWNLOADED to a caller that waits for it.
 */
public class DownloadActivity extends SwipeBackActivity implements DownloadManager.DownloadListener {
    /**
     * REQUEST_DOWNLOAD is used only by the Fragment start. A caller starting from a Context gets
     * no result back.
     */
    public static final int REQUEST_DOWNLOAD = 3302;
    public static final int RESULT_DOWNLOADED = 3301;
    private long bookId;
    private String bookName;
    private final List<Long> chapterIds = new ArrayList<>();
    private TextView tvInfo;
    private TextView btnDownload;

    /**
     * chapterId 0 means downloading from the first chapter.
     */
    public static void start(Context context, long bookId, int source) {
        start(context, bookId, 0, source);
    }

    public static void start(Context context, long bookId, long chapterId, int source) {
        Intent intent = intent(context, bookId, chapterId, source);
        // Starting from a non-activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Fragment fragment, long bookId, long chapterId, int source) {
        fragment.startActivityForResult(intent(fragment.getContext(), bookId, chapterId, source), REQUEST_DOWNLOAD);
    }

    private static Intent intent(Context context, long bookId, long chapterId, int source) {
        return new Intent(context, DownloadActivity.class).putExtra("bookId", bookId).putExtra("chapterId", chapterId)
                .putExtra("source", source);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_download;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // bookName stays null until the catalog arrives. The button stays disabled until then, so
        // a tap never sends a null name.
        bookId = getIntent().getLongExtra("bookId", 0);
        CommonTitleView titleView = findViewById(R.id.title_view);
        titleView.setBackListener(v -> finish());
        tvInfo = findViewById(R.id.tv_info);
        btnDownload = findViewById(R.id.btn_download);
        btnDownload.setEnabled(false);
        // Disabling the button on tap stops repeat taps from sending the list again. Nothing here
        // enables it again.
        btnDownload.setOnClickListener(v -> {
            btnDownload.setEnabled(false);
            DownloadManager.getInstance().download(UserManager.getInstance().getUserId(), bookId, bookName, chapterIds);
        });
        DownloadManager.getInstance().addListener(this);
    }

    @Override
    public void initData() {
        long from = getIntent().getLongExtra("chapterId", 0);
        addDisposable(Observable.fromCallable(() -> BookManager.getInstance().getCatalog(bookId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(catalog -> {
                    // A catalog without book info gives an empty name.
                    bookName = catalog.book != null ? catalog.book.name : "";
                    // started turns true at the chapter whose id equals from and then stays true,
                    // so that chapter and all after it are taken. For example, from = 12 with ids
                    // 10, 12, 15 collects 12 and 15. If from matches no chapter, nothing is
                    // collected and the button stays disabled.
                    boolean started = from <= 0;
                    for (CatalogBean.ChapterBean chapter : catalog.getChaptersIgnoreVolume()) {
                        started |= chapter.id == from;
                        if (started) {
                            chapterIds.add(chapter.id);
                        }
                    }
                    tvInfo.setText(getString(R.string.zx_download_chapters, bookName, chapterIds.size()));
                    btnDownload.setEnabled(!chapterIds.isEmpty());
                }, error -> {
                    Logger.e(tag, "catalog of " + bookId, error);
                    tvInfo.setText(R.string.zx_state_error);
                }));
    }

    @Override
    public void onDownloadStart(long bookId, String bookName, Set<Long> downloadingChapterIds) {
    }

    @Override
    public void onDownloadProgress(long bookId, String bookName, Set<Long> downloadingChapterIds, Set<Long> downloadedChapterIds,
                                   Set<Long> allCancelChapterIds) {
        // Updates for other books are ignored. The text shows the sizes of the downloaded,
        // cancelled and downloading sets.
        if (bookId != this.bookId) {
            return;
        }
        tvInfo.setText(getString(R.string.zx_download_progress, downloadedChapterIds.size(), allCancelChapterIds.size(),
                downloadingChapterIds.size()));
        // The result is set once nothing is downloading. It reaches only a caller that used
        // startActivityForResult, and it stays set if later events arrive.
        if (downloadingChapterIds.isEmpty()) {
            setResult(RESULT_DOWNLOADED);
        }
    }

    @Override
    public void onChapterPurchaseChanged(long bookId, String message, Set<Long> allBuyId, Set<Long> effectBuyId, Set<Long> allCancelId) {
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before super, so the manager sends no more callbacks to this
        // destroyed activity.
        DownloadManager.getInstance().removeListener(this);
        super.onDestroy();
    }
}
