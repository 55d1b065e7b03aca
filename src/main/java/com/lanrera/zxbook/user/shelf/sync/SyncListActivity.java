/*
 * Lists the books ShelfSyncManager reports as synced and lets the user turn sync on or off per
 * book, open a downloaded book, or go to the download screen. loadData runs on each onResume on an
 * io thread. It records the user id and rebuilds items with one SyncItem per book, all sharing one
 * fresh HashSet. A switch tap checks connectivity first. It then either confirms and removes the
 * book from sync, or uploads the book and then its reading position. Most branches end with an
 * adapter refresh so the switch again shows the item's state. The title-bar download icon appears
 * only after a non-empty list has loaded.
 */
package com.lanrera.zxbook.user.shelf.sync;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.NetworkUtils;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.view.dialog.AlertDialogs;
import com.lanrera.zxbook.view.dialog.LoadingDialogTransformer;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 已经同步的列表
 */
public class SyncListActivity extends SyncBaseActivity {
    /**
     * Created once in initTitleBar and placed on the right of the title bar; it stays invisible
     * until a non-empty load.
     */
    ImageView downloadIcon;
    /**
     * Set on the io thread during loadData and read by deleteBook; before the first load it holds
     * the default 0.
     */
    private long userId;

    TextView moreTips;
    /**
     * Refers to the set shared by the current SyncItems; its size after a load decides whether
     * moreTips is shown.
     */
    private HashSet<LocalBook> downloadedKeys;
    /**
     * Becomes true after the first successful load; before that, load errors leave the state
     * layout untouched.
     */
    boolean loaded;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SyncListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_sync_list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because initData is empty, this is where the first load happens, and returning from the
        // download screen or the reader reloads the list.
        loadData();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Registers the switch row holder for SyncItem before super.initViews creates the adapter.
        ViewHolderRegistry.getInstance().register(SyncItem.class, R.layout.zx_item_sync_list, SyncItemViewHolder.class);
        super.initViews(savedInstanceState);
        moreTips = findViewById(R.id.more_tips);
        // The inherited downloadButton field holds the service agreement link here; it opens a web
        // page with the agreement title.
        downloadButton = findViewById(R.id.tv_service_agreement);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setOnClickListener(v -> {
            WebViewActivity.startWithTitle(this, Config.CLOUD_SYNC_SERVICE_PROTOCOL.getValue(), getString(R.string.zx_sync_service_agreement));
        });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        if (titleView != null) {
            // initTitleBar runs inside super.initViews; the null check keeps a single icon if it
            // is called again.
            if (downloadIcon == null) {
                downloadIcon = new ImageView(this);
                downloadIcon.setImageResource(R.drawable.zx_ic_reader_menu_download);
                downloadIcon.setVisibility(View.INVISIBLE);
                titleView.setRightView(downloadIcon);
                downloadIcon.setOnClickListener(v -> onDownloadIconClick());
            }
        } else {
            ToastUtil.showShort("no title view");
        }
    }

    private void onDownloadIconClick() {
        StatTracker2.track("click_sync_local_open_download",
                "sync_local_list",
                null);
        SyncDownloadActivity.start(SyncListActivity.this);
    }

    @Override
    @NonNull
    protected ItemClickListener createItemListener() {
        return new ItemClickListener() {

            @Override
            public void onItemClick(ItemEvent event, Object object, int position) {
                // Objects other than SyncItem are ignored; COMMON_ITEM_CLICK comes from the switch
                // and TO_READER from the rest of the row.
                if (!(object instanceof SyncItem)) {
                    return;
                }

                if (event == ItemEvent.COMMON_ITEM_CLICK) {
                    SyncListActivity.this.onItemClick((SyncItem) object);
                } else if (event == ItemEvent.TO_READER) {
                    openReader(((SyncItem) object).localBook.filePath);
                }
            }
        };
    }

    private void openReader(String filePath) {
        // A book with no local file path cannot be opened and gets a prompt to download it first.
        if (!TextUtils.isEmpty(filePath)) {
            ReaderActivity.startByPath(this, filePath, 13);
        } else {
            ToastUtil.showShort("请先下载");
        }
    }

    private void onItemClick(SyncItem item) {
        // When offline, the refresh redraws the switch from the item's unchanged state, undoing
        // the visual toggle.
        if (!NetworkUtils.isOnline(getApplicationContext())) {
            ToastUtil.showShort(R.string.zx_net_exception_toast);
            adapter.notifyDataSetChanged();

            return;
        }
        // Synced books need confirmation before sync is closed. Unsynced ones are uploaded unless
        // the limit is reached, in which case the refresh reverts the switch.
        if (item.isSynced()) {
            confirmClose(item);
        } else {
            if (item.isLimitReached()) {
                ToastUtil.showShort("已达上限");
                adapter.notifyDataSetChanged();
            } else {
                // startSync marks the item before the upload starts; the refresh below runs at
                // once, not after the upload completes.
                item.startSync();
                syncBook(item);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Visibility depends only on this one item's needsMoreTips.
     */
    private void updateMoreTips(SyncItem item) {
        if (item.needsMoreTips()) {
            moreTips.setVisibility(View.VISIBLE);
        } else {
            moreTips.setVisibility(View.GONE);
        }
    }

    private void confirmClose(final SyncItem item) {
        // The dialog cannot be dismissed without a button. Confirm resets the item and starts the
        // delete; cancel only refreshes, so the switch returns to the synced state.
        new AlertDialogs.AlertDialogBuilder(this)
                .setMessage(R.string.zx_close_book_sync)
                .setPositiveButton(R.string.zx_confirm)
                .setNegativeButton(R.string.zx_cancel)
                .setOnClickListener((dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Logger.d("SyncListActivity", "onClick() called with: dialog = [" + dialog + "], which = [" + which + "]");
                            // 确认关闭
                            StatTracker2.track("click_sync_local_close",
                                    "sync_local_list",
                                    null);
                            dialog.dismiss();
                            // The item is reset before the delete result is known; deleteBook
                            // flips checked back if the delete fails.
                            item.resetSync();
                            deleteBook(item);
                            adapter.notifyDataSetChanged();
                            updateMoreTips(item);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            Logger.d("SyncListActivity", "onClick() called with: dialog = [" + dialog + "], which = [" + which + "]");
                            dialog.dismiss();
                            adapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                })
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    /**
     * The upload runs on an io thread, and the first doOnError/doOnNext pair runs there too. A
     * false result or an exception resets the item, while true also saves the reading position.
     * After observeOn, the second pair runs on the main thread and refreshes the list.
     */
    private void syncBook(final SyncItem item) {
        StatTracker2.track("click_sync_local_open",
                "sync_local_list",
                null);

        Observable.fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return doSync();
                    }

                    public Boolean doSync() throws Exception {
                        Logger.i("SyncListActivity", "book sync: " + item.localBook.bookName);
                        ToastUtil.showShort("开始同步");
                        final LocalBook localBook = item.localBook;
                        final String bookKey = localBook.getBookKey();
                        final String filePath = localBook.filePath;
                        // Uploads by book key together with the item's current file path.
                        return ShelfSyncManager.getInstance().uploadBook(bookKey, filePath);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger.e("SyncListActivity", "upload file error: ", e);
                        ToastUtil.showShort("同步失败");
                        item.resetSync();
                    }
                })
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            ToastUtil.showShort("同步成功");
                            // The reading position is saved only after a successful upload, under
                            // the same book key.
                            saveReadPosition(item);
                        } else {
                            ToastUtil.showShort("同步失败");
                            item.resetSync();
                        }
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        adapter.notifyDataSetChanged();
                        updateMoreTips(item);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        adapter.notifyDataSetChanged();
                    }
                })
                .subscribe(aBoolean -> { }, e -> { });
    }

    /**
     * Called on the io thread from syncBook; passes the position held on the LocalBook to the
     * manager.
     */
    private void saveReadPosition(SyncItem item) {
        final ReadPosition readPosition = item.localBook.readPosition;
        final String bookKey = item.localBook.getBookKey();
        ShelfSyncManager.getInstance().saveReadPosition(bookKey, readPosition);
    }

    /**
     * Removes the book from sync for the stored userId on an io thread and handles the result on
     * the main thread.
     */
    private void deleteBook(SyncItem item) {
        Observable.fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return doDelete();
                    }

                    public Boolean doDelete() throws Exception {
                        final String bookKey = item.localBook.getBookKey();
                        return ShelfSyncManager.getInstance().deleteBook(bookKey, userId);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // After a successful delete, a row is removed only when the book has
                            // no local file, so downloaded books stay listed.
                            if (TextUtils.isEmpty(item.localBook.filePath)) {
                                // Removes this exact row from items, then hands items to the
                                // adapter again.
                                if (items.remove(item)) {
                                    adapter.setItems(items);
                                    adapter.notifyDataSetChanged();
                                }

                                updateMoreTips(item);
                            }
                        } else {
                            // A false result or an exception flips checked back and shows a
                            // failure toast.
                            item.checked = !item.checked;
                            adapter.notifyDataSetChanged();
                            ToastUtil.showShort("删除失败");
                        }
                    }
                })
                .subscribe(aBoolean -> { }, e -> {
                    Logger.e("SyncListActivity", "delete book error: ", e);
                    item.checked = !item.checked;
                    adapter.notifyDataSetChanged();
                    ToastUtil.showShort("删除失败");
                });
    }

    @Override
    protected void loadData() {
        // Fetches synced books on an io thread while LoadingDialogTransformer drives the state
        // layout.
        Observable.fromCallable(new Callable<List<LocalBook>>() {
            @Override
            public List<LocalBook> call() throws Exception {
                return fetchSyncBooks();
            }

            public List<LocalBook> fetchSyncBooks() throws Exception {
                // The user id is captured on the io thread before fetching, for later deletes.
                userId = UserManager.getInstance().getUserId();
                return ShelfSyncManager.getInstance().getSyncBooks();
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(new LoadingDialogTransformer(stateLayout))
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // After an earlier successful load, an empty list only gets its empty text
                        // updated, while a non-empty list is shown again from memory.
                        if (loaded) {
                            if (items.isEmpty()) {
                                stateLayout.setEmptyText(getString(R.string.zx_no_sync_book));
                            } else {
                                // 本地缓存数据可以显示
                                stateLayout.showContent();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                })
                .doOnNext(new Consumer<List<LocalBook>>() {
                    @Override
                    public void accept(List<LocalBook> localBooks) throws Exception {
                        loaded = true;
                        final ArrayList<ListItem> newItems = new ArrayList<>();
                        // One new set is passed to every SyncItem and also kept as downloadedKeys,
                        // so anything the items put into it is visible here.
                        final HashSet<LocalBook> keys = new HashSet<>();
                        downloadedKeys = keys;
                        for (LocalBook localBook : localBooks) {
                            newItems.add(new SyncItem(localBook, keys));
                        }
                        // An empty result clears items and the adapter, shows the empty page and
                        // hides the download icon.
                        if (newItems.isEmpty()) {
                            items.clear();
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            stateLayout.setEmptyText(getString(R.string.zx_no_sync_book));
                            stateLayout.showEmpty();
                            downloadIcon.setVisibility(View.INVISIBLE);
                        } else {
                            adapter.setItems(newItems);
                            // The size is read right after the items are built: with three entries
                            // moreTips becomes visible, and with two or fewer its visibility is
                            // left as it was.
                            if (downloadedKeys.size() > 2) {
                                moreTips.setVisibility(View.VISIBLE);
                            }
                            // items now refers to newItems instead of being refilled in place.
                            items = newItems;
                            adapter.notifyDataSetChanged();
                            downloadIcon.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .subscribe(localBooks -> { }, e -> { });
    }

    @Override
    public void initData() {
    }
}
