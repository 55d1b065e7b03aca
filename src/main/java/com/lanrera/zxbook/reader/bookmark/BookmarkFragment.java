/*
 * Shows the bookmarks of one book, given by bookId and path in the arguments, as a themed list,
 * and lets the user open or delete them. initViews reads the arguments and registers with
 * BookmarkManager. initData loads records on an IO thread and fills the adapter on the main
 * thread, and onBookmarkChanged repeats that load after every stored change. A tap reopens the
 * reader at the saved position; a long press opens a dialog that deletes one or all of this book's
 * bookmarks.
 */
package com.lanrera.zxbook.reader.bookmark;

import com.lanrera.zxbook.R;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.DateUtils;
import com.lanrera.zxbook.base.arch.BaseListFragment;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.book.catalog.CatalogTheme;
import com.lanrera.zxbook.book.catalog.DayCatalogTheme;
import com.lanrera.zxbook.book.catalog.DefaultCatalogTheme;
import com.lanrera.zxbook.book.catalog.NightCatalogTheme;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.utils.ScreenUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读器书签界面
 */
public class BookmarkFragment extends BaseListFragment implements BookmarkManager.BookmarkChangeListener {
    private long bookId;
    private String path;
    private CatalogTheme catalogTheme;
    /**
     * Set by each load in initData and reused by the delete dialog, so deletes target the user the
     * shown list was read for; it stays 0 until the first load runs.
     */
    private long userId;

    /**
     * Only the latest delete dialog is kept, so onDestroy dismisses that one.
     */
    private Dialog dialog;

    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setRefreshEnabled(false);
        final Bundle args = getArguments();
        // Without arguments there is no book to query, so the error state is shown and neither the
        // view holder nor the change listener is registered.
        if (args == null) {
            stateLayout.showError();
            return;
        }
        bookId = args.getLong("bookId");
        path = args.getString("path");
        // The theme code defaults to 1, the day theme, when it is absent.
        catalogTheme = createCatalog(args.getInt("catalogTheme", 1));

        ViewHolderRegistry.getInstance().register(BookmarkItem.class, R.layout.zx_item_bookmark, BookmarkItemViewHolder.class);
        BookmarkManager.getInstance().addListener(this);
    }

    protected void refreshData() {
        initData();
    }

    /**
     * 1 gives the day theme, 2 the night theme, and any other value the default theme.
     */
    private CatalogTheme createCatalog(int type) {
        switch (type) {
            case 1:
                return new DayCatalogTheme();
            case 2:
                return new NightCatalogTheme();
            default:
                return new DefaultCatalogTheme();
        }
    }

    /**
     * 读取书签
     */
    @Override
    public void initData() {
        // The user id is read inside map, so that lookup runs off the main thread just like the
        // query. Each record becomes a BookmarkItem whose ReadPosition copies the four position
        // indices and whose save time is formatted as year-month-day hour:minute.
        addDisposable(Single.just(true)
                .map((Function<Boolean, List>) aBoolean -> {
                    userId = UserManager.getInstance().getUserId();
                    List<BookmarkRecord> result = BookmarkManager.getInstance().findRecords(userId, bookId, path);
                    List tempList = new ArrayList();
                    for (BookmarkRecord record : result) {
                        ReadPosition readPosition = new ReadPosition();
                        readPosition.chapterId = record.chapterId;
                        readPosition.paragraphIndex = record.paragraphIndex;
                        readPosition.elementIndex = record.elementIndex;
                        readPosition.charIndex = record.charIndex;

                        String progress = record.progressText;
                        String mTime = DateUtils.stampToDate(record.saveTime, "yyyy-MM-dd HH:mm");
                        tempList.add(new BookmarkItem(record.markText, record.chapterName, progress, mTime, readPosition, catalogTheme));
                    }
                    return tempList;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bookmarks -> {
                    // A non-empty result replaces the whole adapter content. An empty result
                    // leaves the adapter as it was and shows the empty state instead, light for
                    // the day theme and dark otherwise.
                    if (!bookmarks.isEmpty()) {
                        getAdapter().clear();
                        getAdapter().addAll(bookmarks);
                        getAdapter().notifyDataSetChanged();
                    }
                    if (bookmarks.isEmpty()) {
                        stateLayout.showEmpty(0, ResourceUtils.getString(R.string.zx_no_bookmark_record), R.color.zx_text_color_black_20);
                        if (catalogTheme instanceof DayCatalogTheme) {
                            stateLayout.showLightTheme();
                        } else {
                            stateLayout.showDarkTheme();
                        }
                    }
                }, e -> {
                    // On failure the loading view is hidden and only the state layout's theme is
                    // applied; the list itself is not changed.
                    Logger.e("bookmark fragment initData exception : " + e);
                    stateLayout.hideLoading();
                    if (catalogTheme instanceof DayCatalogTheme) {
                        stateLayout.showLightTheme();
                    } else {
                        stateLayout.showDarkTheme();
                    }
                }));
    }

    @Override
    public void onItemClick(final ItemClickListener.ItemEvent event, final Object value, final int position) {
        BookmarkItem item = (BookmarkItem) value;
        switch (event) {
            case BOOKMARK_ITEM_LONG_CLICK: {
                showDeleteDialog(item);
                break;
            }
            case BOOKMARK_ITEM_CLICK: {
                // The reader is started at the bookmark's position, and this screen's activity is
                // finished.
                ReaderActivity.startWithPosition(mActivity, bookId, path, item.position, 11);
                mActivity.finish();
            }
        }
    }

    private void showDeleteDialog(BookmarkItem item) {
        dialog = new Dialog(mActivity, R.style.Zx_CommonDialogTheme);
        dialog.setContentView(R.layout.zx_bookmark_dialog);
        View rlContainer = dialog.findViewById(R.id.rl_container);
        rlContainer.setBackground(ResourceUtils.getColorDrawable(catalogTheme.getBackgroundColor()));
        TextView tvDelete = dialog.findViewById(R.id.tv_delete);
        tvDelete.setTextColor(catalogTheme.getDeleteColor());
        // Deletes only the record at this item's exact position. The list refreshes through
        // onBookmarkChanged once the manager reports the deletion, not here.
        tvDelete.setOnClickListener(v -> {
            BookmarkManager.getInstance().removeRecord(userId, bookId, path, item.position);
            dismissDialog(dialog);
        });

        TextView tvDeleteAll = dialog.findViewById(R.id.tv_delete_all);
        tvDeleteAll.setTextColor(catalogTheme.getDeleteAllColor());
        tvDeleteAll.setOnClickListener(v -> {
            BookmarkManager.getInstance().removeRecords(userId, bookId, path);
            dismissDialog(dialog);
        });
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(mActivity);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onBookmarkChanged() {
        initData();
    }

    @Override
    public void onDestroy() {
        // The listener is removed so the manager stops holding and calling a destroyed fragment.
        super.onDestroy();
        dismissDialog(dialog);
        BookmarkManager.getInstance().removeListener(this);
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
