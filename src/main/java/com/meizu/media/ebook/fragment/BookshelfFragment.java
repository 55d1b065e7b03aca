/*
 * Shows the shelf as a three-column grid read from an ActiveLoader over BookshelfRecord rows.
 * onDataLoaded replaces records, which the adapter, clicks and the removal mode all index by
 * position. It also keeps a copy in EBookUtils.sBookShelfRecords, which onViewCreated shows before
 * the next load arrives. A long press starts RemoveBooksMode, whose chosen books go through
 * removeBooks and a reload. updatedBookIds is shared by showUpdateBook, item clicks and binding.
 * The static helpers put a store book on the shelf and apply the reading position the server
 * holds.
 */
package com.meizu.media.ebook.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.ActiveLoader;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.BookshelfRecord_Table;
import com.meizu.media.ebook.data.ReadingRecord;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.GridLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The bookshelf, page 0 of the home screen: the signed-in user's store books and the local books on
 * the shelf, newest first. A tap opens the reader, a long press starts choosing books to remove, and
 * books with new chapters carry a badge. An empty shelf points to the store.
 */
public class BookshelfFragment extends LoaderRecyclerViewFragment<List<BookshelfRecord>> {
    private static final int SPAN_COUNT = 3;

    /**
     * Positions in this list are the grid's positions; change it only together with a notify call,
     * or clicks and checks map to the wrong book.
     */
    private final List<BookshelfRecord> records = new ArrayList<>();
    /**
     * Book IDs that carry the update badge, kept only in this instance; showUpdateBook adds to it
     * and opening a book removes that book.
     */
    private final Set<Long> updatedBookIds = new HashSet<>();
    private final ShelfAdapter adapter = new ShelfAdapter();
    /**
     * The running removal mode, so cancelActionMode can end it from outside; null when none is
     * running.
     */
    private ActionMode actionMode;
    /** The user whose shelf the loader reads. */
    private String shelfUid;

    /**
     * Left empty, so this page changes nothing on the action bar.
     */
    @Override
    public void setupActionBar(ActionBar actionBar) {
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        return new GridLayoutManager(getActivity(), SPAN_COUNT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAdapter(adapter);
        // Fills the grid from the last loaded shelf before the loader delivers; done only while
        // records is empty, so a list this instance still holds is not doubled.
        if (EBookUtils.sBookShelfRecords != null && records.isEmpty()) {
            records.addAll(EBookUtils.sBookShelfRecords);
        }
        MzRecyclerView list = getRecyclerView();
        // Modal multi-choice: a long press starts RemoveBooksMode, and the checked positions are
        // read back when the remove item is tapped.
        list.setChoiceMode(MzRecyclerView.CHOICE_MODE_MULTIPLE_MODAL);
        list.setMultiChoiceModeListener(new RemoveBooksMode());
    }

    /**
     * The shelf is read again whenever a shelf record is saved: a book added or read elsewhere, the cloud shelf merged
     * after sign-in.
     */
    @Override
    public Loader<List<BookshelfRecord>> onCreateLoader(int id, Bundle args) {
        // Stores which user's shelf is being queried so onLoginState can tell when the signed-in
        // account has changed.
        shelfUid = ((BaseActivity) getActivity()).getAuthorityManager().getUid();
        return new ActiveLoader<>(getActivity(), BookshelfRecord.class, shelfQuery(shelfUid), false);
    }

    /** The user's books and the local books that are on the shelf, latest added or read first. */
    static Where<BookshelfRecord> shelfQuery(String uid) {
        // on_shelf = 1 AND (uid = given uid OR book_type = 3), ordered by favor_time descending. A
        // local book (type 3) saved under another uid still shows, while another user's store book
        // does not.
        return new Select().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.on_shelf.eq(1))
                .and(OperatorGroup.clause().and(BookshelfRecord_Table.uid.eq(uid))
                        .or(BookshelfRecord_Table.book_type.eq(3)))
                .orderBy(BookshelfRecord_Table.favor_time, false);
    }

    @Override
    public void onDataLoaded(Loader<List<BookshelfRecord>> loader, List<BookshelfRecord> data) {
        // Replaces rather than merges, so books that left the shelf disappear; a null result gives
        // an empty shelf.
        records.clear();
        if (data != null) {
            records.addAll(data);
        }
        // A copy, so clearing records on the next load does not also empty the list onViewCreated
        // reads.
        EBookUtils.sBookShelfRecords = new ArrayList<>(records);
        adapter.notifyDataSetChanged();
        View emptyView = getEmptyView();
        if (emptyView instanceof EBEmptyView) {
            EBEmptyView empty = (EBEmptyView) emptyView;
            empty.showEBookStyle();
            empty.setInfoPic(null);
            empty.setMessage(getString(R.string.bookshelf_empty), getResources().getColor(R.color.text_color_black_40));
            empty.showLine(true, getResources().getColor(R.color.text_color_black_40));
            // The empty view is set up again on each load and shown only when the loaded shelf has
            // no books.
            empty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * With a signed-in account the cloud shelf is merged into this one, with its reading positions,
     * and the local books are uploaded.
     */
    @Override
    protected void onLoginState(boolean loggedIn) {
        super.onLoginState(loggedIn);
        if (!(getActivity() instanceof BaseActivity)) {
            return;
        }
        BaseActivity activity = (BaseActivity) getActivity();
        // shelfUid is the uid the running query was built with; a different current uid means that
        // query belongs to another user, so the shelf is reloaded.
        if (!TextUtils.equals(shelfUid, activity.getAuthorityManager().getUid())) {
            restartLoader(); // the shelf of the user now signed in, or of the guest
        }
        if (loggedIn) {
            // The cloud shelf is fetched only while signed in; a guest keeps just the local shelf.
            activity.getBookShelfManager().pullBookshelfInfos(activity, 1, true, false);
        }
    }

    @Override
    public boolean atBookshelfFragment() {
        return true;
    }

    /** The empty shelf's link opens the first store page. */
    @Override
    public void onEmptyViewClick() {
        // Does nothing unless this page sits inside MainFragment.
        if (getParentFragment() instanceof MainFragment) {
            ((MainFragment) getParentFragment()).gotoBookstore();
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
        BookshelfRecord record = records.get(position);
        BaseActivity activity = (BaseActivity) getActivity();
        // Opening a book clears its badge; only that one cell is rebound, and only if it had a
        // badge.
        if (updatedBookIds.remove(record.bookId)) {
            adapter.notifyItemChanged(position);
        }
        // book_type 3 is a local book and opens from its file; every other type opens in the store
        // book reader.
        if (record.bookType == 3) {
            activity.startBookReadingActivityLocal(record);
        } else {
            activity.startBookReadingActivityMZBook(record);
        }
    }

    public void cancelActionMode() {
        // Does nothing when no removal mode is running.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /** Marks the books with new chapters (from an update notification) and scrolls to the first. */
    public void showUpdateBook(Set<Long> bookIds) {
        // IDs are added, not replaced, so earlier badges stay until those books are opened.
        updatedBookIds.addAll(bookIds);
        adapter.notifyDataSetChanged();
        // Scrolls to the first shelf position, in shelf order, whose book is in bookIds: for a
        // shelf [A, B, C] and IDs {C, B} it goes to position 1. With no match it does not scroll.
        for (int i = 0; i < records.size(); i++) {
            if (bookIds.contains(records.get(i).bookId)) {
                if (getRecyclerView() != null) {
                    getRecyclerView().scrollToPosition(i);
                }
                break;
            }
        }
    }

    /** Takes the chosen books off the shelf and tells the server. */
    private void removeBooks(List<BookshelfRecord> chosen) {
        List<Long> removed = new ArrayList<>();
        long now = EBookUtils.getCurrentTime(getActivity());
        // Records stay in the table, marked off the shelf with favorTime set to now, and the shelf
        // query then leaves them out.
        for (BookshelfRecord record : chosen) {
            record.onShelf = 0;
            record.favorTime = now;
            record.save();
            // Only store books are reported to the server; local books (type 3) are changed only
            // on the device.
            if (record.bookType != 3) {
                removed.add(record.bookId);
            }
        }
        // The IDs go to the server as a JSON array such as [101,205]; if only local books were
        // chosen, no request is sent.
        if (!removed.isEmpty()) {
            ((BaseActivity) getActivity()).getBookShelfManager()
                    .uploadBookshelfDel(EBookUtils.getUnderscoreGson().toJson(removed));
        }
        // Reloads the shelf, because the adapter still holds the removed records.
        restartLoader();
    }

    private class RemoveBooksMode implements MzRecyclerView.MultiChoiceModeListener {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            // The single remove action, always shown; onActionItemClicked acts on this item ID
            // alone.
            menu.add(Menu.NONE, R.id.bookshelf_remove, Menu.NONE, R.string.bookshelf_delete)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False because the menu never changes after it is created.
            return false;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // The title shows the current number of checked books after each check or uncheck.
            mode.setTitle(getString(R.string.bookshelf_selected, getRecyclerView().getCheckedItemCount()));
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() != R.id.bookshelf_remove) {
                return false;
            }
            List<BookshelfRecord> chosen = new ArrayList<>();
            // Checked positions are mapped to records by index, so records must not change while
            // the mode is running.
            for (int i = 0; i < records.size(); i++) {
                if (getRecyclerView().isItemChecked(i)) {
                    chosen.add(records.get(i));
                }
            }
            removeBooks(chosen);
            // Finishing the mode leads to onDestroyActionMode, which clears actionMode.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
        }
    }

    private class ShelfAdapter extends RecyclerView.Adapter<BookHolder> {
        @Override
        public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BookHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bookshelf_item, parent, false));
        }

        @Override
        public void onBindViewHolder(BookHolder holder, int position) {
            BookshelfRecord record = records.get(position);
            holder.name.setText(record.bookName);
            // Truncated to a whole percentage: 37.9 shows as 37, and anything under 1 (such as
            // 0.6) counts as not read.
            int percent = (int) record.readProgress; // a percentage, as BookReadingManager stores it
            holder.progress.setText(percent > 0 ? getString(R.string.bookshelf_progress, percent)
                    : getString(R.string.bookshelf_not_read));
            holder.updated.setVisibility(updatedBookIds.contains(record.bookId) ? View.VISIBLE : View.GONE);
            // The placeholder is set first so a recycled cell does not show the previous book's
            // cover while the new one loads.
            holder.cover.setImageResource(R.drawable.bookshelf_cover_placeholder);
            String cover = !TextUtils.isEmpty(record.image) ? "file://" + record.image : record.imageOnline;
            if (!TextUtils.isEmpty(cover)) {
                EBookUtils.initImageLoader(holder.cover.getContext()).displayImage(cover, holder.cover);
            }
        }

        @Override
        public long getItemId(int position) {
            // The book ID is the item id, so choice and click callbacks receive bookId rather than
            // a position.
            return records.get(position).bookId;
        }

        @Override
        public int getItemCount() {
            return records.size();
        }
    }

    /**
     * Holds the four views of a shelf cell, found once when the cell is created.
     */
    static class BookHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView progress;
        final TextView updated;

        BookHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.bookshelf_cover);
            name = (TextView) itemView.findViewById(R.id.bookshelf_name);
            progress = (TextView) itemView.findViewById(R.id.bookshelf_progress);
            updated = (TextView) itemView.findViewById(R.id.bookshelf_updated);
        }
    }

    /**
     * Puts a store book on the shelf: its detail is kept as the book's stored content, then it is
     * saved like any added book, {@code position} steps behind the newest. Recommended books (not
     * added by the user) may leave the shelf again at sign-in if they were never read.
     */
    public static BookshelfRecord cacheAndSaveToBookShelf(Activity activity, ServerApi.BookDetail.Value detail,
                                                         boolean silence, boolean addedByUser, int position) {
        // Returns null and stores nothing when the activity is not a BaseActivity or there is no
        // detail.
        if (!(activity instanceof BaseActivity) || detail == null) {
            return null;
        }
        BaseActivity baseActivity = (BaseActivity) activity;
        BookContentManager contentManager = baseActivity.getBookContentManager();
        // Cache before store: storeCachedContent persists what is cached under this ID, so the
        // detail must be cached first.
        contentManager.cacheContent(BookContentManager.ContentType.BOOK_DETAIL, detail.id, detail);
        contentManager.storeCachedContent(BookContentManager.ContentType.BOOK_DETAIL, detail.id);
        // addedByUser is passed on as 1 or 0.
        return baseActivity.getBookReadingManager().saveToBookshelf(detail.id, position, silence, addedByUser ? 1 : 0);
    }

    /** Keeps the reading position the server has for a shelf book, and its progress. */
    public static void saveReadingRecord(ServerApi.BookDetail.Value book, BookshelfRecord record) {
        // A chapterId of 0 means the server has no position for the book, so only its progress is
        // updated.
        if (book.chapterId != 0) {
            // Reuses the latest reading record for this book and user, or starts one carrying the
            // same book and uid.
            ReadingRecord reading = ReadingRecord.loadLatest(record.bookId, record.uid);
            if (reading == null) {
                reading = new ReadingRecord();
                reading.bookId = record.bookId;
                reading.uid = record.uid;
            }
            reading.bookName = record.bookName;
            reading.currentChapterId = book.chapterId;
            reading.currentParagraph = book.paragraphIdx;
            reading.currentElement = book.wordIdx;
            reading.currentChar = book.charIdx;
            reading.fileId = book.fileId;
            reading.save();
        }
        // Divided by 100: a bookProgress of 3750 is stored as 37.5.
        record.readProgress = book.bookProgress / 100f;
        record.save();
    }
}
