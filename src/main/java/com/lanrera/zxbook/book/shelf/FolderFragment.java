/*
 * Shows the books whose shelf record belongs to one named folder, in a three-column grid, and lets
 * the user open, delete, regroup or rename them. The folder name comes from the "title" argument;
 * loadFolderBooks reads the current user's records on an RxJava io thread, filters them by that
 * name in buildFolderItems and toBookItem, and swaps them into the adapter on the main thread.
 * After each load the fragment registers as a BookShelfListener, so every record change reloads
 * the folder. The fields inMultiChoice, multiChoiceView and dialog hold the edit-mode state: the
 * edit button or a long click enters it, and every action or dialog close ends in clearSelection
 * plus exitMultiChoiceMode.
 */
package com.lanrera.zxbook.book.shelf;

import com.lanrera.zxbook.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.FileUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.base.stat.ListStat;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.history.EmptyActivity;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfListener;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.shelf.sync.ShelfSyncManager;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.utils.StatusBarUtils;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.dialog.AlertDialogs;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组详情页
 */
public class FolderFragment extends BaseFragment implements BookShelfListener {

    /**
     * Filled by FolderFragment_ViewBinding from the layout returned by getLayoutId, and set back
     * to null when the binding is unbound.
     */
    @BindView(R.id.title_view)
    CommonTitleView mCommonTitleView;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.fl_root)
    ViewGroup mRoot;

    /**
     * Holds the folder's items. Every loop below casts them to BookItem or GroupItem, so only
     * items from buildFolderItems may be added.
     */
    private ItemAdapter adapter;
    /**
     * Set from the "title" argument and replaced by a rename. When null or empty, initData and the
     * listener callbacks skip loading.
     */
    private String folderName;
    /**
     * Reassigned on the io thread during each load; getUserId falls back to -1 while it is null.
     */
    private User user;
    /**
     * True only between enterMultiChoiceMode and exitMultiChoiceMode; multiChoiceView is non-null
     * over the same span.
     */
    private boolean inMultiChoice;
    private View multiChoiceView;
    /**
     * The one dialog this fragment tracks. Each show method dismisses the previous dialog before
     * replacing it, and onDestroyView dismisses whatever is left.
     */
    private Dialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_group_detail;
    }

    @Override
    public void initViews(View view) {
        // Maps BookItem to its item layout and holder class so the adapter can create views for
        // the items added in refreshItems.
        ViewHolderRegistry.getInstance().register(BookItem.class, R.layout.zx_item_book_shelf, ListViewHolder.class);

        ScreenUtil.setNavigationBarColor(mActivity.getWindow(), ResourceUtils.getColor(R.color.zx_color_white_100).intValue());
        StatusBarUtils.ImmersiveUtil.setStatusBarColor(mActivity, ResourceUtils.getColor(R.color.zx_color_gray_light).intValue());
        StatusBarUtils.ImmersiveUtil.setDarkMode(mActivity, true);

        // Without arguments folderName stays null, so the title is left unset and no books are
        // loaded.
        Bundle arguments = getArguments();
        if (arguments != null) {
            folderName = arguments.getString("title");
            mCommonTitleView.setTitle(folderName);
        }

        adapter = new ItemAdapter();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        // A tap opens the book in normal mode or refreshes the action buttons in multi-choice
        // mode; a long click enters multi-choice mode.
        adapter.setOnItemClickListener((event, item, position) -> {
            switch (event) {
                case CHARGE_TO_BOOK_SHELF_ITEM:
                    if (!inMultiChoice) {
                        BookItem bookItem = (BookItem) item;
                        Logger.d(tag, "click record: {id=" + bookItem.bookId + ", path=" + bookItem.path + "}");
                        // A book with no path is opened by id. Otherwise it is opened by its path,
                        // unless that path cannot be resolved.
                        if (TextUtils.isEmpty(bookItem.path)) {
                            ReaderActivity.start(getActivity(), bookItem.bookId, 2);
                        } else {
                            Uri uri = Uri.parse(bookItem.path);
                            // Only a URI with a scheme is checked. For example, a "content:" URI
                            // that FileUtil cannot map to a file shows the removal prompt, while a
                            // bare path such as "/sdcard/a.txt" has a null scheme and opens
                            // directly.
                            if (uri.getScheme()!=null && FileUtil.getPathFromUri(this.getContext(), uri) == null) { // 错误的path
                                showRemoveErrorDialog(position, bookItem);
                            } else {
                                ReaderActivity.startByPath(getActivity(), bookItem.path, 2);
                            }
                        }
                        // The start-read event is recorded even when the removal prompt was shown
                        // instead of the reader.
                        Map<String, String> statMap = new HashMap<>();
                        statMap.put("book_id", String.valueOf(bookItem.bookId));
                        statMap.put("path", String.valueOf(bookItem.path));
                        statMap.put("book_name", bookItem.bookName);
                        statMap.put("position", String.valueOf(position));
                        statMap.put("type", String.valueOf(bookItem.bookType));
                        StatTracker2.trackEventWithParams("book_shelf_start_read_click", "book_shelf", statMap);
                    } else {
                        // The count is rebuilt by scanning every item's selected flag, so the
                        // button state follows the flags as they are now.
                        int selectedCount = 0;
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            BookItem listItem = (BookItem) adapter.getItem(i);
                            if (listItem.selected) selectedCount++;
                        }
                        updateActionButtons(selectedCount);
                    }
                    break;
                case CHARGE_TO_BOOK_SHELF_ITEM_LONG_CLICK:
                    if (!inMultiChoice) {
                        // Turns on edit mode for every item and pre-selects only the item that was
                        // pressed.
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            GroupItem groupItem = (GroupItem) adapter.getItem(i);
                            groupItem.editMode = true;
                            groupItem.selectable = true;
                            if (position == i) {
                                groupItem.selected = true;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        enterMultiChoiceMode();
                        StatTracker2.trackEvent("book_shelf_group_long_click", "book_shelf_group");
                    }
                    break;
                default:
                    break;
            }

        });

        mCommonTitleView.setRightButton("编辑", v -> {
            // The title button toggles modes: while idle it enters multi-choice mode with nothing
            // selected, so the action buttons start disabled.
            if (!inMultiChoice) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    GroupItem item = (GroupItem) adapter.getItem(i);
                    item.editMode = true;
                    item.selectable = true;
                }
                adapter.notifyDataSetChanged();
                enterMultiChoiceMode();
                updateActionButtons(0);
                StatTracker2.trackEvent("book_shelf_group_edit_click", "book_shelf_group");
            } else {
                // Cancelling clears editMode and selected on every item but leaves selectable
                // true.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    GroupItem bookItem = (GroupItem) adapter.getItem(i);
                    bookItem.editMode = false;
                    bookItem.selectable = true;
                    bookItem.selected = false;
                }
                adapter.notifyDataSetChanged();
                exitMultiChoiceMode();
            }
        });
        mCommonTitleView.setBackListener(v -> mActivity.finish());
    }

    /**
     * Enables the delete, group and move-back buttons and tints them when size is above zero;
     * otherwise it disables and greys them. The rename button is not touched. Does nothing when
     * the multi-choice bar is not shown.
     */
    public void updateActionButtons(int size) {
        if (multiChoiceView != null) {
            TextView tvDelete = multiChoiceView.findViewById(R.id.tv_delete);
            ImageView ivDelete = multiChoiceView.findViewById(R.id.iv_delete);
            TextView tvGroup = multiChoiceView.findViewById(R.id.tv_group);
            ImageView ivGroup = multiChoiceView.findViewById(R.id.iv_group);
            TextView tvMoveBack = multiChoiceView.findViewById(R.id.tv_move_back);
            ImageView ivMoveBack = multiChoiceView.findViewById(R.id.iv_move_back);
            if (size > 0) {
                multiChoiceView.findViewById(R.id.fl_delete).setEnabled(true);
                tvDelete.setTextColor(ResourceUtils.getColor(R.color.zx_color_red_tag_bg));
                ImageLoader.setTint((View) ivDelete, ResourceUtils.getColor(R.color.zx_color_red_100));

                multiChoiceView.findViewById(R.id.fl_group).setEnabled(true);
                tvGroup.setTextColor(ResourceUtils.getColor(R.color.zx_color_black_33));
                ImageLoader.setTint((View) ivGroup, ResourceUtils.getColor(R.color.zx_color_black_33));

                multiChoiceView.findViewById(R.id.fl_move_back).setEnabled(true);
                tvMoveBack.setTextColor(ResourceUtils.getColor(R.color.zx_color_black_33));
                ImageLoader.setTint((View) ivMoveBack, ResourceUtils.getColor(R.color.zx_color_black_33));
            } else {
                multiChoiceView.findViewById(R.id.fl_delete).setEnabled(false);
                tvDelete.setTextColor(ResourceUtils.getColor(R.color.zx_color_black_40));
                ImageLoader.setTint((View) ivDelete, ResourceUtils.getColor(R.color.zx_color_black_40));

                multiChoiceView.findViewById(R.id.fl_group).setEnabled(false);
                tvGroup.setTextColor(ResourceUtils.getColor(R.color.zx_color_black_40));
                ImageLoader.setTint((View) ivGroup, ResourceUtils.getColor(R.color.zx_color_black_40));

                multiChoiceView.findViewById(R.id.fl_move_back).setEnabled(false);
                tvMoveBack.setTextColor(ResourceUtils.getColor(R.color.zx_color_black_40));
                ImageLoader.setTint((View) ivMoveBack, ResourceUtils.getColor(R.color.zx_color_black_40));
            }
        }
    }

    /**
     * Asks the user to drop a record whose path no longer resolves. Confirming removes it from
     * BookShelfManager and from the adapter at the tapped position.
     */
    private void showRemoveErrorDialog(int position, BookItem bookItem) {
        dismissDialog(dialog);
        dialog = new AlertDialogs.AlertDialogBuilder(getActivity())
                .setCancelable(true)
                .setMessage(R.string.zx_remove_error_bookshelfrecord)
                .setPositiveButton(R.string.zx_confirm).setNegativeButton(R.string.zx_cancel)
                .setOnClickListener((dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            // The record is rebuilt from the item, with the book mark and a
                            // trailing 0, the same way as in deleteBooks.
                            BookShelfRecord record = new BookShelfRecord(bookItem.bookId, bookItem.bookName, bookItem.path, bookItem.image, bookItem.bookType, bookItem.bookMark, 0);
                            BookShelfManager.getInstance().removeRecord(record, getUserId());

                            adapter.remove(bookItem);
                            adapter.notifyItemRemoved(position);
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }
                })
                .show();
    }

    @Override
    public void initData() {
        // Loads only when a folder name arrived in the arguments.
        if (!TextUtils.isEmpty(folderName)) {
            loadFolderBooks(folderName);
        }
    }

    /**
     * Each call starts a new one-shot load: it emits one list and never completes, and the
     * subscription is handed to addDisposable. Errors are only logged, so the list keeps its old
     * contents.
     */
    void loadFolderBooks(String folderName) {
        addDisposable(Observable.create((io.reactivex.ObservableOnSubscribe<List<ListItem>>) emitter -> {
            // The user is read again on each load, so getUserId follows the account that is
            // current when the load runs.
            user = UserManager.getInstance().getCurrentUser();
            List<ListItem> items = buildFolderItems(BookShelfManager.getInstance().getRecords(getUserId()), folderName);
            emitter.onNext(items);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(e -> {
            refreshItems(e);
            // Registration happens after every successful load, not only the first one, and comes
            // after refreshItems.
            BookShelfManager.getInstance().addListener(this);
        }, th -> Logger.e(tag, "load data error : " + th)));
    }


    /**
     * Keeps records whose folderName exactly equals name (case-sensitive). Records with an empty
     * folderName, meaning ungrouped books, are never shown. Callers pass a non-empty name.
     */
    private List<ListItem> buildFolderItems(List<BookShelfRecord> localBookShelfRecords, String name) {
        List<ListItem> listItems = new ArrayList<>();
        for (BookShelfRecord record : localBookShelfRecords) {
            if (!TextUtils.isEmpty(record.folderName) && name.equals(record.folderName)) {
                BookItem bookItem = toBookItem(record);
                if (bookItem != null) {
                    listItems.add(bookItem);
                }
            }
        }

        return listItems;
    }

    @Nullable
    private BookItem toBookItem(BookShelfRecord record) {
        // A record is dropped only when both its name and auth are empty; either one being present
        // is enough to show it.
        if (TextUtils.isEmpty(record.bookName) && TextUtils.isEmpty(record.auth)) {
            return null;
        }
        BookItem item = new BookItem();
        item.bookId = record.bookId;
        item.bookName = record.bookName;
        item.image = record.image;
        item.path = record.path;
        item.bookType = record.bookType;
        item.updateChapters = record.updateChapters;
        item.folderName = record.folderName;
        item.bookMark = record.bookMark;

        item.stat = new ListStat(0L, "bookshelf", 0, "bookshelf", "bookshelf");
        return item;
    }

    /**
     * Returns -1 when no user has been loaded yet; this id is passed to every BookShelfManager and
     * ShelfSyncManager call.
     */
    private long getUserId() {
        return user == null ? -1 : user.id;
    }

    /**
     * Replaces the whole list. The new items are fresh objects, so any selection or edit flags on
     * the old items are lost.
     */
    private void refreshItems(List<ListItem> items) {
        adapter.clear();
        adapter.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Inflates a new action bar each time, without attaching it during inflation, then adds it to
     * mRoot. Each action removes the bar first, then runs its action, which later ends in
     * exitMultiChoiceMode.
     */
    public void enterMultiChoiceMode() {
        inMultiChoice = true;
        mCommonTitleView.setRightText("取消");

        multiChoiceView = LayoutInflater.from(mActivity).inflate(R.layout.zx_view_group_multi_choice, mRoot, false);
        mRoot.addView(multiChoiceView);
        multiChoiceView.findViewById(R.id.fl_delete).setOnClickListener(v -> {
            removeMultiChoiceView();
            showDeleteDialog();
        });

        multiChoiceView.findViewById(R.id.fl_move_back).setOnClickListener(v -> {
            removeMultiChoiceView();
            moveBackBooks();
        });

        multiChoiceView.findViewById(R.id.fl_rename_group).setOnClickListener(v -> {
            removeMultiChoiceView();
            showRenameDialog();
        });

        multiChoiceView.findViewById(R.id.fl_group).setOnClickListener(v -> {
            removeMultiChoiceView();
            // Request code 200 must match the case in onActivityResult.
            EmptyActivity.startForResult(mActivity, this, "选择分组", 200);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 200:
                // Any other result code, such as a cancelled picker, skips the move and falls
                // through to resetting the selection.
                if (resultCode == EmptyActivity.RESULT_FOLDER_PICKED) {
                    String name = data.getStringExtra("folder_name");
                    List<BookItem> books = new ArrayList<>();
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        BookItem listItem = (BookItem) adapter.getItem(i);
                        if (listItem.selected) {
                            books.add(listItem);
                        }
                    }

                    // Choosing the current folder moves nothing.
                    if (!TextUtils.equals(name, folderName)) {
                        saveBooksToFolder(name, books);
                    }

                    // When every item is selected, the folder is left empty, so the screen closes.
                    // This happens even if the current folder was chosen. For example, 3 of 3
                    // selected finishes the activity, while 2 of 3 stays.
                    if (books.size() == adapter.getItemCount()) {
                        mActivity.finish();
                        return;
                    }
                }
                // removeMultiChoiceView has already detached the bar but kept the reference, so
                // exitMultiChoiceMode still resets the flag and the title text.
                clearSelection();
                exitMultiChoiceMode();
                break;
            default:
                break;
        }
    }

    /**
     * Renaming moves every book shown, selected or not, into a folder with the new name.
     */
    private void showRenameDialog() {
        dismissDialog(dialog);
        dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.zx_common_commit_dialog);
        EditText editText = dialog.findViewById(R.id.et_input);
        View clearView = dialog.findViewById(R.id.iv_clear);
        clearView.setOnClickListener(v -> {
            editText.setText("");
            showSoftKeyboard();
        });
        dialog.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            // Dismissing first fires the dismiss listener below, which clears selection and leaves
            // multi-choice mode before the move runs.
            dialog.dismiss();
            String inputName = editText.getText().toString().trim();
            Logger.d(tag, "renameFolder : " + inputName);
            // Input that is blank after trimming is ignored, but the dialog still closes and still
            // leaves edit mode.
            if (!TextUtils.isEmpty(inputName)) {
                List<BookItem> books = new ArrayList<>();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    BookItem item = (BookItem) adapter.getItem(i);
                    books.add(item);
                }
                // folderName is updated before the move, so any reload started from the listener
                // callbacks filters by the new name.
                folderName = inputName;
                mCommonTitleView.setTitle(folderName);
                saveBooksToFolder(inputName, books);
            }
        });

        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String novelName = s.toString().trim();
                // The clear icon appears only while the trimmed text is non-empty.
                clearView.setVisibility(TextUtils.isEmpty(novelName) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Covers OK, cancel, back and outside taps, so every close path resets the selection.
        dialog.setOnDismissListener(d -> {
            clearSelection();
            exitMultiChoiceMode();
        });

        dialog.show();
    }

    private void showSoftKeyboard() {
        // Requests the keyboard for whatever view currently has focus in the activity, and does
        // nothing when no view has focus.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        final View viewToFocus = mActivity.getCurrentFocus();
        if (imm != null && viewToFocus != null) {
            imm.showSoftInput(viewToFocus, InputMethodManager.SHOW_IMPLICIT);
        }
    }


    /**
     * Moves the selected books to the empty folder name. buildFolderItems excludes that name, so
     * these books drop out of this folder on reload.
     */
    private void moveBackBooks() {
        List<BookItem> books = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BookItem item = (BookItem) adapter.getItem(i);
            if (item.selected) {
                books.add(item);
                Logger.d(tag, "moveBackBooks folderName : " + item);
            }
        }
        saveBooksToFolder("", books);
        clearSelection();
        exitMultiChoiceMode();
    }

    /**
     * Builds new records with id, name, path, image, type and updateChapters only; the target
     * folder is passed to moveToFolder separately, not set on the records.
     */
    private void saveBooksToFolder(String name, List<BookItem> books) {
        List<BookShelfRecord> records = new ArrayList<>();
        for (BookItem item : books) {
            BookShelfRecord record = new BookShelfRecord(item.bookId, item.bookName, item.path, item.image, item.bookType, item.updateChapters);
            records.add(record);
        }
        BookShelfManager.getInstance().moveToFolder(records, name, getUserId());
    }

    /**
     * Only detaches the bar from mRoot; the flag and the reference stay set until
     * exitMultiChoiceMode.
     */
    private void removeMultiChoiceView() {
        if (multiChoiceView != null) {
            mRoot.removeView(multiChoiceView);
        }
    }

    /**
     * Offers the option to also delete the cache only when a selected book has bookType 0 and a
     * non-empty path. That option shifts the indexes: with it, 0 removes, 1 removes and deletes
     * the cache, and 2 cancels; without it, 1 cancels.
     */
    private void showDeleteDialog() {
        boolean hasLocal = false;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BookItem bookItem = (BookItem) adapter.getItem(i);
            if (bookItem.selected && bookItem.bookType == 0 && !TextUtils.isEmpty(bookItem.path)) {
                hasLocal = true;
                break;
            }
        }
        String[] items = new String[]{ResourceUtils.getString(R.string.zx_bookshelf_remove), ResourceUtils.getString(R.string.zx_cancel)};
        int[] colors = new int[]{ResourceUtils.getColor(R.color.zx_color_red_100), ResourceUtils.getColor(R.color.zx_color_black_40)};
        if (hasLocal) {
            items = new String[]{ResourceUtils.getString(R.string.zx_bookshelf_remove), ResourceUtils.getString(R.string.zx_bookshelf_remove_delete_cache), ResourceUtils.getString(R.string.zx_cancel)};
            colors = new int[]{ResourceUtils.getColor(R.color.zx_color_red_100), ResourceUtils.getColor(R.color.zx_color_red_100), ResourceUtils.getColor(R.color.zx_color_black_40)};
        }
        dismissDialog(dialog);
        // An effectively final copy, so the click lambda can read it.
        boolean finalHasLocal = hasLocal;
        dialog = new AlertDialogs.AlertDialogBuilder(getActivity())
                .setItems(items)
                .setGravity(Gravity.BOTTOM)
                .setItemColors(colors)
                .setOnClickListener((dialog, which) -> {
                    switch (which) {
                        case 0:
                            deleteSelectedBooks(false);
                            break;
                        case 1:
                            if (finalHasLocal) {
                                deleteSelectedBooks(true);
                                break;
                            } else {
                                clearSelection();
                                exitMultiChoiceMode();
                                dismissDialog(this.dialog);
                                break;
                            }
                        case 2:
                            clearSelection();
                            exitMultiChoiceMode();
                            dismissDialog(this.dialog);
                            break;
                        default:
                            break;
                    }
                }).create().showDialog();
        // Both remove choices dismiss the tracked dialog in deleteBooks, so this listener also
        // resets the selection after a deletion.
        dialog.setOnDismissListener(dialog -> {
            clearSelection();
            exitMultiChoiceMode();
        });
    }

    /**
     * Clears selected and editMode on every item but leaves selectable as it is, then redraws the
     * whole list.
     */
    private void clearSelection() {
        int size = adapter.getItemCount();
        for (int i = 0; i < size; i++) {
            GroupItem listItem = (GroupItem) adapter.getItem(i);
            listItem.selected = false;
            listItem.editMode = false;
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Returns true only if it actually left multi-choice mode; calling it again is a no-op that
     * returns false.
     */
    public boolean exitMultiChoiceMode() {
        if (multiChoiceView != null && inMultiChoice) {
            inMultiChoice = false;
            mCommonTitleView.setRightText("编辑");
            mRoot.removeView(multiChoiceView);
            multiChoiceView = null;
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only when it closed multi-choice mode; otherwise returns false.
        boolean isQuit = exitMultiChoiceMode();
        if (isQuit) {
            clearSelection();
        }
        return isQuit;
    }

    /**
     * 删除书籍
     *
     * @param isDeleteLocal 是否删除本地真实文件
     */
    private void deleteBooks(boolean isDeleteLocal, List<BookItem> bookItems) {
        // Each book is recorded with its own tracking event. When isDeleteLocal is set, the cache
        // is deleted and an int preference is reset to 0, keyed by name plus id; for example,
        // "abc" with id 12 gives the key "abc12".
        List<BookShelfRecord> records = new ArrayList<>();
        for (BookItem bookItem : bookItems) {
            BookShelfRecord record = new BookShelfRecord(bookItem.bookId, bookItem.bookName, bookItem.path, bookItem.image, bookItem.bookType, bookItem.bookMark, 0);
            record.folderName = bookItem.folderName;
            Map<String, String> statMap = new HashMap<>();
            statMap.put("book_id", String.valueOf(bookItem.bookId));
            statMap.put("book_name", bookItem.bookName);
            StatTracker2.trackEventWithParams("del_book_shelf_click", "book_shelf", statMap);
            records.add(record);
            if (isDeleteLocal) {
                BookManager.getInstance().deleteBookCache(bookItem.bookId, bookItem.path);
                PreferenceUtil.putInt(bookItem.bookName + bookItem.bookId, 0);
            }
        }
        // The same records and user id are passed to both the local shelf and the sync manager.
        BookShelfManager.getInstance().removeRecords(records, getUserId());
        ShelfSyncManager.getInstance().deleteRecords(records, getUserId());
        dismissDialog(dialog);
        ToastUtil.show("已删除", R.drawable.zx_ic_toast_success);
    }

    /**
     * Collects only items that are selected and are BookItem instances, then deletes them.
     */
    private void deleteSelectedBooks(boolean isDeleteLocal) {
        List<BookItem> bookItems = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            GroupItem groupItem = (GroupItem) adapter.getItem(i);
            if (groupItem.selected && groupItem instanceof BookItem) {
                bookItems.add((BookItem) groupItem);
            }
        }
        deleteBooks(isDeleteLocal, bookItems);
    }

    /**
     * Reloads the whole folder, whatever records changed and whether they were deleted.
     */
    @Override
    public void onRecordsChanged(boolean isDeleted, List<BookShelfRecord> records) {
        if (!TextUtils.isEmpty(folderName)) {
            loadFolderBooks(folderName);
        }
    }

    @Override
    public void onRecordsUpdated(List<BookShelfRecord> records) {
        if (!TextUtils.isEmpty(folderName)) {
            loadFolderBooks(folderName);
        }
    }

    public void onRecordsDeleted(List<BookShelfRecord> records) {

    }

    public void onSyncFinished() {

    }

    /**
     * Works on the dialog passed in, which shadows the field of the same name, and tolerates null.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters so later record changes no longer trigger loads into this view, and closes
        // any open dialog.
        super.onDestroyView();
        BookShelfManager.getInstance().removeListener(this);
        dismissDialog(dialog);
    }
}
