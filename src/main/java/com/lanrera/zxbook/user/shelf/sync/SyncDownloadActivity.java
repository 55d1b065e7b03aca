/*
 * Shows the books from ShelfSyncManager.getLocalBooks as checkable rows and downloads the checked
 * ones that have no file yet. loadData builds one SyncDownloadItem per book on an io thread and
 * puts those rows into both items and the adapter. Each tick flips the item's checked flag and
 * recomputes whether the download button is enabled. Pressing the button collects every item for
 * which needDownload holds, disables the button and hands the batch to ShelfSyncManager. Its
 * per-book callback either records the new path or rolls it back, then refreshes the list on the
 * main thread.
 */
package com.lanrera.zxbook.user.shelf.sync;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.NetworkUtils;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.view.dialog.LoadingDialogTransformer;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 用于选择下载的列表
 */
public class SyncDownloadActivity extends SyncBaseActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SyncDownloadActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_sync_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Registers the checkbox row holder for SyncDownloadItem before super.initViews creates
        // the adapter.
        ViewHolderRegistry.getInstance().register(SyncDownloadItem.class, R.layout.zx_item_sync_list, SyncDownloadViewHolder.class);
        super.initViews(savedInstanceState);
        downloadButton = findViewById(R.id.btn_download);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setOnClickListener(v -> onDownloadClick());
        // With items still empty at this point, the loop finds nothing and the button starts
        // disabled.
        updateDownloadButton();
    }

    @Override
    public void initData() {
        loadData();
    }

    private void onDownloadClick() {
        StatTracker2.track("click_sync_local_download",
                "sync_local_download",
                null);
        // When offline, only a toast is shown; the button stays enabled and nothing is queued.
        if (!NetworkUtils.isOnline(getApplicationContext())) {
            ToastUtil.showShort(getString(R.string.zx_net_exception_toast));
            return;
        }

        // Only checked rows with an empty filePath that the manager does not report as downloaded
        // are collected; an empty batch is still passed on.
        final ArrayList<SyncDownloadItem> downloadItems = new ArrayList<>();
        for (ListItem item : items) {
            if (item instanceof SyncDownloadItem) {
                SyncDownloadItem downloadItem = (SyncDownloadItem) item;
                if (needDownload(downloadItem)) {
                    downloadItems.add(downloadItem);
                }
            }
        }
        // The callbacks never re-enable the button; only a later toggle re-evaluates it through
        // updateDownloadButton.
        downloadButton.setEnabled(false);
        ShelfSyncManager.getInstance().downloadBooks(downloadItems, createDownloadCallback());
    }

    @NonNull
    private BookDownloader.DownloadCallback createDownloadCallback() {
        return new BookDownloader.DownloadCallback() {
            @Override
            public void onSuccess(SyncDownloadItem item, String filePath) {
                // Storing the path on the item makes needDownload skip it and makes its row show
                // the downloaded label; the path is also persisted under the book key.
                final String bookKey = item.localBook.getBookKey();
                item.localBook.filePath = filePath;
                ShelfSyncManager.getInstance().updateFilePath(filePath, bookKey);
                notifyListChanged();
            }

            @Override
            public void onFail(SyncDownloadItem item) {
                Logger.d(tag, "onDownloadFail() called with: item = [" + item.localBook.getBookKey() + "]");
                // The path is read before being cleared, so rollbackDownload still receives
                // whatever path the item held, along with the name and key; the row is then
                // unchecked.
                String filePath = item.localBook.filePath;
                item.localBook.filePath = null;
                final String bookName = item.localBook.bookName;
                final String bookKey = item.localBook.syncBook.bookKey;
                ShelfSyncManager.getInstance().rollbackDownload(filePath, bookName, bookKey);
                item.checked = false;
                notifyListChanged();
            }
        };
    }

    /**
     * Refreshes the adapter by completing an empty Observable whose subscription runs on the
     * Android main thread.
     */
    private void notifyListChanged() {
        Observable
                .empty()
                .doOnComplete(() -> adapter.notifyDataSetChanged())
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    @NonNull
    protected ItemClickListener createItemListener() {
        // Any SyncItem click toggles its selection; the event kind is not checked.
        return (event, object, position) -> {
            if (object instanceof SyncItem) {
                toggleSelect((SyncItem) object);
            }
        };
    }

    /**
     * Only the button state is recomputed; the checkbox has already changed its own state on
     * click.
     */
    private void toggleSelect(SyncItem item) {
        item.checked = !item.checked;
        updateDownloadButton();
    }

    private void updateDownloadButton() {
        boolean needDownload = false;
        for (ListItem item : items) {
            // Stops at the first row that still needs downloading. For example, with two checked
            // books where one already has a filePath, the other alone enables the button.
            if (item instanceof SyncDownloadItem && needDownload((SyncDownloadItem) item)) {
                needDownload = true;
                break;
            }
        }
        downloadButton.setEnabled(needDownload);
    }

    private boolean needDownload(SyncDownloadItem item) {
        Logger.d(tag, "needDownload: name: " + item.localBook.bookName + " " + item.checked + " " + TextUtils.isEmpty(item.localBook.filePath) + " " + !ShelfSyncManager.getInstance().isDownloaded(item.localBook.getBookKey()));
        return item.checked
                && TextUtils.isEmpty(item.localBook.filePath)
                && !ShelfSyncManager.getInstance().isDownloaded(item.localBook.getBookKey());
    }

    @Override
    protected void loadData() {
        // Loads local books on an io thread while LoadingDialogTransformer drives the state
        // layout.
        Observable.fromCallable(new Callable<List<LocalBook>>() {
            @Override
            public List<LocalBook> call() throws Exception {
                return loadLocalBooks();
            }

            public List<LocalBook> loadLocalBooks() throws Exception {
                return ShelfSyncManager.getInstance().getLocalBooks();
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(new LoadingDialogTransformer(stateLayout))
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // On failure, shows the error page, whose retry calls loadData again, and
                        // empties items.
                        stateLayout.showError();
                        items.clear();
                    }
                })
                .doOnNext(new Consumer<List<LocalBook>>() {
                    @Override
                    public void accept(List<LocalBook> localBooks) throws Exception {
                        Logger.i(tag, "initData: " + localBooks.size());
                        // Each book becomes a SyncDownloadItem with no shared book set. The same
                        // row objects go into items and the adapter, so toggles made through
                        // adapter rows are seen by needDownload.
                        final List<ListItem> newItems = new ArrayList<>();
                        for (LocalBook localBook : localBooks) {
                            newItems.add(new SyncDownloadItem(localBook, null));
                        }
                        items.clear();
                        items.addAll(newItems);
                        adapter.setItems(newItems);
                        adapter.notifyDataSetChanged();
                    }
                })
                .subscribe(localBooks -> { }, e -> Logger.d(tag, "loadData failed: " + e));
    }
}
