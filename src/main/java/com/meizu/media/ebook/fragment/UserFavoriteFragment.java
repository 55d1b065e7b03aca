/*
 * Shows the user's favorite books as a paged list and lets the user remove several at once. Two
 * loaders run side by side: one fetches the full list of favorite ids, and the other fetches book
 * details page by page. refreshContent builds the rows only after both have reported, merging in
 * locally cached books and dropping books whose id is not on the id list. CollectChangeEvent
 * updates insert or remove single rows. Removals from the action-mode dialog go through
 * CollectingManager and come back via SafeHandler to updateView. The action-mode callbacks, long
 * clicks and row binding all share the selection state.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.PaginateAsyncHttpLoader;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.common.fragment.RecyclerViewFragment;
import com.meizu.media.ebook.event.CollectChangeEvent;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.CollectingManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.nostra13.universalimageloader.core.ImageLoader;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MultiChoiceView;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;
import flyme.support.v7.widget.RecyclerViewItemAnimator;
import flyme.support.v7.widget.TwoStateTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The base class drives the paged book-list loader from onCreateLoader, while the id loader runs
 * separately under loader id 2 with its own callbacks.
 */
public class UserFavoriteFragment
        extends LoaderRecyclerViewFragment<ServerApi.UserBookCollection.Value> {

    public static final String ARGUMENT_ACTION_BAR_TITLE = "action_bar_title";

    private String actionBarTitle;
    private ActionBar actionBar;
    private AppCompatActivity activity;
    private LinearLayoutManager layoutManager;
    private FavoriteListAdapter adapter;
    /**
     * After the first id load this is the same list object as favoriteList.ids, so edits here also
     * change the filter that refreshContent applies.
     */
    private List<Long> favoriteIds;
    /**
     * Rows the adapter shows; positions in collection.books are the adapter positions used by
     * clicks, binding and item ids.
     */
    private ServerApi.UserBookCollection.Value collection;

    private CollectingManager collectingManager;
    private CollectedBookListLoader bookListLoader;

    /**
     * booksLoaded and idsLoaded gate refreshContent, which acts only once both loaders have
     * delivered; neither flag is cleared again, so later deliveries refresh directly.
     */
    private boolean booksLoaded;
    private boolean idsLoaded;
    /**
     * Set once content is shown; onEmptyViewClick reloads only while it is false, and
     * onNetworkChanged clears it.
     */
    private boolean listLoaded;

    private LayoutInflater inflater;
    private MzRecyclerView listView;

    /**
     * When true, the next onDataLoaded replaces collection with the delivered value; onCreate,
     * loadMore and restartLoader set it, and every delivery clears it.
     */
    private boolean needsReload;

    private MainThreadEventListener<CollectChangeEvent> collectListener;
    private ImageLoader imageLoader;
    /**
     * Static so the static CollectedBookListLoader can write the server's total into it; selection
     * code compares selectedCount with it to decide allSelected.
     */
    private static int bookTotal;
    private SafeHandler handler;
    /**
     * Ids picked for removal in confirmDelete, kept until updateView removes the matching rows
     * after the batch request calls back.
     */
    private long selectedIds[];

    private MultiChoiceView multiChoiceView;// actionbar的多选操作
    private TwoStateTextView selectAllView;
    private int selectedCount;
    private boolean selectAllFlag;
    private final int kind = 1;// 控制类型
    private boolean inActionMode = false;// 判断是否在多选中
    private boolean allSelected = false;// 判断全选是否被选中
    /**
     * Set in onIdsLoaded; when true, refreshContent appends cached books that collection lacks.
     */
    private boolean hasNewBooks;

    /**
     * Starts as an empty value rather than null, so onIdsLoaded can assign an empty id list on it
     * when a load returns nothing.
     */
    private ServerApi.FavoriteList.Value favoriteList = new ServerApi.FavoriteList.Value();
    /**
     * Callbacks for the id loader, which is started in onActivityCreated and restarted from
     * restartLoader and updateView.
     */
    private LoaderManager.LoaderCallbacks<ServerApi.FavoriteList.Value> idsLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<ServerApi.FavoriteList.Value>() {

                @Override
                public void onLoadFinished(Loader<ServerApi.FavoriteList.Value> loader,
                                           ServerApi.FavoriteList.Value value) {
                    onIdsLoaded(loader, value);
                }

                @Override
                public Loader<ServerApi.FavoriteList.Value> onCreateLoader(int id, Bundle args) {
                    // Built with the user HTTP client of the hosting activity, which must be a
                    // BaseActivity, and the fixed kind value.
                    return new CollectedBookIdsLoader(getActivity(),
                            ((BaseActivity) getActivity()).getHttpClientManager()
                                    .getUserAsyncClient(),
                            ServerApi.FavoriteList.METHOD, kind);
                }

                // Keeps the server id list, or an empty list on a null result, then adds the ids
                // of cached books not yet on it. The cached book list is stored back holding only
                // those books, and the cached id list is replaced by an empty one. Example: server
                // ids [1,2] and cached books 2 and 3 give favoriteIds [1,2,3] and a stored cache
                // holding only book 3.
                public void onIdsLoaded(Loader<ServerApi.FavoriteList.Value> loader,
                                        ServerApi.FavoriteList.Value value) {
                    if (value != null && value.ids != null) {
                        favoriteList = value;
                    } else {
                        favoriteList.ids = new ArrayList<Long>();
                    }
                    favoriteIds.clear();
                    favoriteIds = favoriteList.ids;
                    List<ServerApi.Book> cachedBooks = getCachedBooks();
                    List<ServerApi.Book> cachedFiltedBooks = new ArrayList<ServerApi.Book>();
                    if (cachedBooks != null) {
                        // hasNewBooks is rewritten for each cached book, so it ends with the
                        // outcome of the last one checked; in the example above, book 3 leaves it
                        // true.
                        for (ServerApi.Book b : cachedBooks) {
                            if (!favoriteIds.contains(b.id)) {
                                favoriteIds.add(b.id);
                                cachedFiltedBooks.add(b);
                                hasNewBooks = true;
                            } else {
                                hasNewBooks = false;
                            }
                        }
                        ServerApi.UserBookCollection.Value cval =
                                new ServerApi.UserBookCollection.Value();
                        cval.books = new ArrayList<ServerApi.Book>(cachedFiltedBooks);
                        collectingManager.cacheAndStoreBook(BookContentManager.ContentType.COLLECTED_BOOK_LIST, cval);
                        ServerApi.FavoriteList.Value cidsValue =
                                new ServerApi.FavoriteList.Value();
                        cidsValue.ids = new ArrayList<Long>();
                        collectingManager.cacheAndStoreContent(BookContentManager.ContentType.COLLECTED_BOOK_IDS, cidsValue);
                    }
                    // Marks the id half as done; refreshContent still waits for booksLoaded.
                    idsLoaded = true;
                    refreshContent();
                }

                @Override
                public void onLoaderReset(Loader<ServerApi.FavoriteList.Value> arg0) {
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle argsBundle;
        // A recreated fragment reads the title from its saved state and a new one from its
        // arguments, so whichever bundle is chosen must be non-null.
        if (savedInstanceState == null) {
            argsBundle = getArguments();
        } else {
            argsBundle = savedInstanceState;
        }

        actionBarTitle = argsBundle.getString(ARGUMENT_ACTION_BAR_TITLE);
        collectListener = new MainThreadEventListener<CollectChangeEvent>() {
            @Override
            public void onEventMainThread(CollectChangeEvent event) {
                handleCollectChange(event);
            }
        };
        // Started here and stopped in onDestroy, so it follows the fragment's lifetime, not its
        // view's; handleCollectChange returns early while collection is null.
        collectListener.startListening();
        // The first book delivery must build collection from scratch.
        needsReload = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InjectUtils.injects(getActivity(), this);// customized function not in butterknife
        // favoriteIds is created here so handleCollectChange and confirmDelete have a list before
        // the id load finishes.
        adapter = new FavoriteListAdapter();
        favoriteIds = new ArrayList<Long>();
        setAdapter(adapter);
        handler = new SafeHandler(this);
        listView = getRecyclerView();
        listView.setChoiceMode(4);// 设置多选模式
        listView.setEnableDragSelection(true);// 设置拖动模式
        listView.setEnableHoldPress(true);// 设置长按模式
        // Positions index straight into collection.books; the null checks ignore clicks before any
        // books have loaded.
        listView.setOnItemClickListener(new MzRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                if (baseActivity != null && collection != null && collection.books != null
                        && collection.books.get(position) != null)
                    baseActivity.startBookDetailActivity(collection.books.get(position),new ContextParam(ContextParam.EntryType.FAVORITE,0L,((BaseActivity) getActivity()).getAuthorityManager().getUid()),false);
            }
        });
        listView.setMultiChoiceModeListener(new MzRecyclerView.MultiChoiceModeListener() {

            // Counts checks incrementally instead of reading the list, so it relies on
            // onDestroyActionMode resetting selectedCount to 0. Example: with bookTotal 3,
            // checking a third row makes selectedCount 3 and allSelected true, so the next
            // select-all tap unchecks everything.
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                                  boolean checked) {
                handler.sendEmptyMessageDelayed(0, 50);
                if (checked) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
                String temp =
                        getResources().getString(R.string.mz_action_bar_multi_choice_title,
                                selectedCount);
                if (selectedCount == 0) {
                    multiChoiceView.setTitle(getResources().getString(R.string.choose_book));
                } else {
                    multiChoiceView.setTitle(temp);
                }
                if (selectedCount == bookTotal) {
                    allSelected = true;

                } else {
                    allSelected = false;

                }
                selectAllView.setSelectedCount(selectedCount);
                // Here you can do something when items are selected/de-selected,
                // such as update the title in the Action Bar.
                if (selectedCount == 0) {
                    mode.getMenu().findItem(R.id.menu_delete).setEnabled(false);
                } else {
                    mode.getMenu().findItem(R.id.menu_delete).setEnabled(true);
                }
            }

            // inActionMode is set before notifyDataSetChanged so the rebound rows show their check
            // layouts, since bindBook reads the flag.
            @Override
            public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
                inActionMode = true;// 标记多选状态开启
                handler.sendEmptyMessageDelayed(0, 50);
                adapter.notifyDataSetChanged();
                multiChoiceView = new MultiChoiceView(getActivity());
                // multiChoiceView and selectAllView are rebuilt each time action mode starts; the
                // title and count updates elsewhere use these instances.
                selectAllView = (TwoStateTextView) multiChoiceView.getSelectAllView();
                // Item 0 of the multi-choice view closes action mode, and onDestroyActionMode then
                // clears the rest of the selection state.
                multiChoiceView.setOnItemClickListener(0, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        mode.finish();
                        allSelected = false;

                    }
                });
                selectAllView.setTotalCount(bookTotal);
                // Item 1 toggles select all, setting selectedCount directly to 0 or bookTotal
                // rather than counting. Example: with bookTotal 4 and allSelected false, a tap
                // checks every row, shows the title for 4 and enables delete.
                multiChoiceView.setOnItemClickListener(1, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int count = 0;
                        if (allSelected) {
                            listView.unCheckedAll();
                            allSelected = false;
                            selectAllFlag = false;
                            count = 0;
                        } else {
                            count = bookTotal;
                            listView.checkedAll();
                            allSelected = true;
                            selectAllFlag = true;

                        }
                        String temp =
                                getResources()
                                        .getString(R.string.mz_action_bar_multi_choice_title,
                                                count);
                        if (count == 0) {
                            multiChoiceView
                                    .setTitle(getResources().getString(R.string.choose_book));
                            mode.getMenu().findItem(R.id.menu_delete).setEnabled(false);
                        } else {
                            multiChoiceView.setTitle(temp);
                            mode.getMenu().findItem(R.id.menu_delete).setEnabled(true);
                        }
                        selectAllView.setSelectedCount(count);
                        selectedCount = count;
                    }
                });


                // The custom view stands in for the action-mode title; the delete item comes from
                // the inflated menu.
                mode.setCustomView(multiChoiceView);
                getActivity().getMenuInflater().inflate(R.menu.menu_multichoice_operation, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            // Only the delete item does anything, yet every click is reported as handled.
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        confirmDelete(mode);
                        break;
                    default:
                        break;
                }
                return true;

            }

            // Resets all selection state so the next action mode counts from zero, then rebinds
            // rows so their check layouts hide.
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                inActionMode = false;
                allSelected = false;
                selectAllFlag = false;
                selectedCount = 0;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Id 2 must match the id used in restartLoader and updateView so that those calls restart
        // this same loader.
        getLoaderManager().initLoader(2, null, idsLoaderCallbacks);
        collectingManager = ((BaseActivity) getActivity()).getCollectingManager();
        // The list's top margin becomes this height; the cast requires the list's layout params to
        // be margin params.
        int topMargin = EBookUtils.getFakeTitleHeight(getActivity());
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        lp.topMargin = topMargin;
        listView.setLayoutParams(lp);
        RecyclerViewItemAnimator animator = new RecyclerViewItemAnimator(listView);
        listView.setItemAnimator(animator);
        // Kept for the adapter, which inflates rows and the footer with it.
        inflater = getLayoutInflater(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        activity = (AppCompatActivity) (getActivity());
        this.actionBar = activity.getSupportActionBar();
        this.actionBar.setDisplayShowTitleEnabled(true);
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setTitle(getResources().getString(R.string.title_user_favorite));
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity());
        return layoutManager;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (collectListener != null) {
            collectListener.stopListening();
            collectListener = null;
        }
    }

    /**
     * Handles only type-1 events that carry a book, and only after collection exists. Flag 1 puts
     * the book at the top of both the id list and the rows, and any other flag removes it from
     * both. bookTotal follows favoriteIds so that select all keeps matching the full count.
     */
    private void handleCollectChange(CollectChangeEvent event) {
        if (event == null || event.getType() != 1 || collection == null
                || collection.books == null || event.getBook() == null) {
            return;
        }
        ServerApi.Book book = event.getBook();
        if (event.getFlag() == 1) {
            if (favoriteIds != null && !favoriteIds.contains(book.id)) {
                favoriteIds.add(0, book.id);
            }
            if (favoriteIds != null) {
                bookTotal = favoriteIds.size();
            }
            // contains and indexOf use ServerApi.Book equality to decide whether the book is
            // already shown.
            if (!collection.books.contains(book)) {
                collection.books.add(0, book);
                initFavoriteEmptyView();
                adapter.notifyItemInserted(0);
            }
        } else {
            if (favoriteIds != null && favoriteIds.contains(book.id)) {
                favoriteIds.remove(favoriteIds.indexOf(book.id));
            }
            if (favoriteIds != null) {
                bookTotal = favoriteIds.size();
            }
            if (collection.books.contains(book)) {
                int position = collection.books.indexOf(book);
                collection.books.remove(book);
                initFavoriteEmptyView();
                // Removing the last row refreshes the whole adapter instead of a single position.
                if (collection.books.size() == 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyItemRemoved(position);
                }
            }
        }
    }

    /**
     * In action mode, a long press gives the row the selected look opposite to its current checked
     * state. It adjusts the count, title and allSelected the same way onItemCheckedStateChanged
     * does, but leaves the delete item as it is.
     */
    @Override
    public void onItemLongClick(RecyclerView recyclerView, View view, int position, long id) {
        if (inActionMode) {
            if (!(listView.getCheckedItemPositions().get(position))) {
                selectedCount++;
                listView.getChildAtExt(position).setSelected(true);
            } else {
                selectedCount--;
                listView.getChildAtExt(position).setSelected(false);
            }
            String temp =
                    getResources()
                            .getString(R.string.mz_action_bar_multi_choice_title, selectedCount);
            if (selectedCount == 0) {
                multiChoiceView.setTitle(getResources().getString(R.string.choose_book));
            } else {
                multiChoiceView.setTitle(temp);
            }
            if (selectedCount == bookTotal) {
                allSelected = true;

            } else {
                allSelected = false;

            }
            selectAllView.setSelectedCount(selectedCount);
        }
    }


    /**
     * Creates the paged book-list loader with ten books per page; the reference is kept for
     * hasMore and loadMore.
     */
    @Override
    public Loader<ServerApi.UserBookCollection.Value> onCreateLoader(int arg0, Bundle arg1) {
        bookListLoader =
                new CollectedBookListLoader(getActivity(),
                        ((BaseActivity) getActivity()).getHttpClientManager().getUserAsyncClient(),
                        ServerApi.UserBookCollection.METHOD, 10, kind);
        return bookListLoader;
    }

    /**
     * needsReload decides whether this delivery replaces collection; the book list is copied so
     * later row edits leave the delivered value unchanged.
     */
    @Override
    public void onDataLoaded(Loader<ServerApi.UserBookCollection.Value> arg0,
                             ServerApi.UserBookCollection.Value value) {

        setRecyclerViewShown(true, isResumed());
        if (needsReload) {
            collection = new ServerApi.UserBookCollection.Value();
            if (value != null && value.books != null) {
                collection.books = new ArrayList<ServerApi.Book>(value.books);
            }
        }
        // Cleared after every delivery, so a delivery that nothing requested keeps the current
        // rows.
        needsReload = false;
        booksLoaded = true;
        refreshContent();
    }

    /**
     * Only sets the empty view's picture, message, text size and line, and only when there are no
     * books; otherwise it does nothing.
     */
    private void initFavoriteEmptyView() {
        if (collection == null || collection.books == null || collection.books.size() == 0) {
            EBEmptyView emptyView = (EBEmptyView) getEmptyView();
            emptyView.setInfoPic(getResources().getDrawable(R.drawable.no_favorite_book));
            emptyView.setMessage(getResources().getString(R.string.no_favorite_book), getResources().getColor(R.color.text_color_black_40));
            emptyView.setMessageTextSize(getResources().getDimension(R.dimen.text_size_16));
            emptyView.showLine(true, getResources().getColor(R.color.text_color_black_40));
        }

    }

    /**
     * Called when either loader finishes but acts only when both have. Cached books are appended,
     * then books whose id is not in favoriteList.ids are dropped from the rows and from
     * favoriteIds. Because favoriteIds is the same list as favoriteList.ids after onIdsLoaded,
     * cached ids added there pass this filter.
     */
    private void refreshContent() {
        if (idsLoaded && booksLoaded) {
            if (hasNewBooks) {
                if (collection == null) {
                    collection = new ServerApi.UserBookCollection.Value();
                }
                if (collection.books == null) {
                    collection.books = new ArrayList<ServerApi.Book>();
                }
                for (ServerApi.Book b : getCachedBooks()) {
                    if (!collection.books.contains(b)) {
                        collection.books.add(b);
                    }
                }
            }
            if (collection == null || collection.books == null || collection.books.size() == 0) {
                listLoaded = true;
                initFavoriteEmptyView();
                adapter.notifyDataSetChanged();
            } else {
                if (favoriteList != null && favoriteList.ids != null) {
                    ArrayList<ServerApi.Book> temp = new ArrayList<ServerApi.Book>(collection.books);
                    // Iterates over a copy, so removing from collection.books inside the loop does
                    // not disturb the iteration.
                    for (ServerApi.Book book : new ArrayList<ServerApi.Book>(temp)) {
                        if (!favoriteList.ids.contains(book.id)) {
                            if (collection.books.contains(book)) {
                                collection.books.remove(book);
                            }
                            if (favoriteIds.contains(book.id)) {
                                favoriteIds.remove(favoriteIds.indexOf(book.id));
                            }
                        }
                    }
                }
                listLoaded = true;
                setRecyclerViewShown(true, isResumed());
                initFavoriteEmptyView();
                adapter.notifyDataSetChanged();

            }

            // Checks every row again after a refresh while select all is on, so newly loaded rows
            // also show as checked.
            if (allSelected) {
                listView.checkedAll();
            }

        }
    }

    @Override
    public void onEmptyViewClick() {
        // A tap on the empty view reloads both loaders only if no list has been shown since the
        // last network change.
        if (!listLoaded) {
            setRecyclerViewShown(false);
            restartLoader();
        }
    }

    @Override
    protected void onNetworkChanged(NetworkManager.NetworkType networkType) {
        super.onNetworkChanged(networkType);
        listLoaded = false;
    }

    protected boolean hasMore() {
        return !bookListLoader.isFinished();
    }

    /**
     * needsReload is set so that the next delivery replaces collection; no request is made while a
     * page is loading or after the last page.
     */
    protected void loadMore() {
        needsReload = true;
        if (!bookListLoader.isFinished() && !bookListLoader.isLoading()) {
            bookListLoader.loadMore();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        StatsUtils.pageStartFavorite();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopFavorite();
    }

    /**
     * Returns a copy of the cached collected-book list, or an empty list when nothing is cached,
     * so callers never get null.
     */
    private List<ServerApi.Book> getCachedBooks() {
        ServerApi.UserBookCollection.Value cachedBooks = collectingManager
                .getCachedBook(BookContentManager.ContentType.COLLECTED_BOOK_LIST);
        List<ServerApi.Book> cachedFiltedBooks = new ArrayList<ServerApi.Book>();
        if (cachedBooks != null && cachedBooks.books != null) cachedFiltedBooks = new ArrayList<ServerApi.Book>(cachedBooks.books);
        return cachedFiltedBooks;
    }

    /**
     * Offers remove or cancel in a bottom dialog; the remove text is formatted with selectedCount,
     * and the two color lists style the two entries in order.
     */
    private void confirmDelete(final ActionMode mode) {
        int remove = selectedCount;
        String actionString[] = {
                String.format(getString(R.string.remove_books_from_cart), remove),
                getResources().getString(R.string.delete_book_cancel)
        };
        ColorStateList colorCaslist[] = {
                getResources().getColorStateList(R.color.delete_bottom_red),
                getResources().getColorStateList(R.color.mz_theme_color_default)
        };
        AlertDialog alertDialog =
                new AlertDialog.Builder(
                        getActivity(),
                        R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_ShowAtBottom).setItems(
                        actionString, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // which is the index into actionString: 0 removes and 1 cancels.
                                switch (which) {
                                    case 0:
                                        // With select all on, the ids come from favoriteIds, the
                                        // full id list from the id loader, rather than from the
                                        // checked rows. Otherwise the checked item ids are book
                                        // ids, because getBasicItemId returns book.id and the
                                        // adapter uses stable ids.
                                        if (!allSelected) {

                                            selectedIds = listView.getCheckedItemIds();
                                        } else {
                                            selectedIds = new long[favoriteIds.size()];
                                            for (int i = 0; i < favoriteIds.size(); i++) {
                                                selectedIds[i] = favoriteIds.get(i);
                                            }
                                        }
                                        final BaseActivity baseActivity = (BaseActivity) getActivity();
                                        // With no network, nothing is sent and favoriteIds is left
                                        // as it was; action mode still closes below.
                                        if (baseActivity.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE
                                                || baseActivity.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.UNKNOWN) {
                                            EBookUtils.showNetworkNotAvailable(baseActivity);
                                        } else {
                                            for (int i = 0; i < selectedIds.length; i++) {
                                                if (favoriteIds.contains(selectedIds[i])) {

                                                    // Long.valueOf selects List.remove(Object), so the
                                                    // id is removed by value and not treated as an
                                                    // index.
                                                    favoriteIds.remove(Long.valueOf(selectedIds[i]));

                                                }

                                            }
                                            // The batch request runs inside
                                            // requestAutheticatedAction, and batchListener is
                                            // passed along for the follow-up refresh.
                                            baseActivity.requestAutheticatedAction(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (selectedIds != null) {
                                                        collectingManager.batchCollect(selectedIds,
                                                                0,
                                                                1, batchListener);
                                                    }
                                                }
                                            });
                                        }

                                        mode.finish();
                                        break;
                                    case 1:
                                        break;
                                }
                            }
                        }, true, colorCaslist).create();
        alertDialog.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        alertDialog.show();
    }

    /**
     * refreshView goes through the handler as message 1, so updateView runs on the looper of the
     * thread that created the handler in onViewCreated.
     */
    private CollectingManager.BatchCollectListener batchListener =
            new CollectingManager.BatchCollectListener() {

                @Override
                public void refreshView() {
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }

                }
            };

    /**
     * Does nothing unless the fragment is attached; otherwise it marks the next book delivery as a
     * full replacement and restarts both loaders.
     */
    @Override
    public void restartLoader() {
        if (isAdded()) {
            needsReload = true;
            super.restartLoader();
            getLoaderManager().restartLoader(2, null, idsLoaderCallbacks);
        }
    }

    /**
     * Message 1 calls updateView on the fragment read from the weak reference.
     */
    class SafeHandler extends Handler {

        WeakReference<UserFavoriteFragment> fragment;

        SafeHandler(UserFavoriteFragment fragment) {
            this.fragment = new WeakReference<UserFavoriteFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    UserFavoriteFragment fragment = this.fragment.get();
                    fragment.updateView();
                    break;
            }
        }
    }

    /**
     * Runs after a batch removal: it reloads the ids and removes rows whose id is in selectedIds.
     * Each lookup builds a Book with only its id set, so a row matches only if ServerApi.Book
     * equality compares ids. bookTotal takes the size of favoriteIds, which confirmDelete has
     * already pruned.
     */
    public void updateView() {
        if (!isAdded() || isDetached()) {
            return;
        }
        getLoaderManager().restartLoader(2, null, idsLoaderCallbacks);
        if (selectedIds != null && collection != null && collection.books != null) {
            for (long temp : selectedIds) {
                ServerApi.Book book = new ServerApi.Book();
                book.id = temp;
                if (collection.books.contains(book)) {
                    collection.books.remove(book);
                }

            }
            if (favoriteIds != null) {
                bookTotal = favoriteIds.size();
            }
            adapter.notifyDataSetChanged();

        }
    }


    /**
     * Rows come from collection.books, followed by a footer that is always present; stable ids let
     * the list report checked rows by book id.
     */
    class FavoriteListAdapter extends HeaderRecyclerViewAdapter {

        public FavoriteListAdapter() {
            super();
            setHasStableIds(true);
        }

        @Override
        public boolean useFooter() {
            return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return createFooter(parent, viewType);
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder) holder, position);
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
            bindFooter((RecyclerViewFragment.FooterViewHolder) holder, position);
        }

        @Override
        public int getBasicItemCount() {
            // A missing collection or book list counts as zero rows, leaving only the footer.
            return collection == null || collection.books == null ? 0 : collection.books.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent,
                                                                      int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public long getBasicItemId(int position) {
            // Positions at or past the number of books yield id 0.
            return collection == null || collection.books.size() <= position ? 0
                    :
                    collection.books.get(position).id;
        }


        public FooterViewHolder createFooter(ViewGroup parent, int viewType) {
            View rootView = inflater.inflate(R.layout.foooter_holder, parent, false);
            return new FooterViewHolder(rootView);
        }

        /**
         * Binding the footer fetches the next page: while the loader has more, it shows the
         * loading view and requests the next page.
         */
        public void bindFooter(FooterViewHolder holder, int position) {
            if (hasMore()) {
                holder.showLoadingView();
                loadMore();
            } else {
                holder.hideLoadingView();
            }
        }

        public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View rootView = inflater.inflate(R.layout.user_favorite_item, parent, false);
            return new ViewHolder(rootView);
        }

        public void bindItem(ViewHolder holder, int position) {
            ServerApi.Book book = collection.books.get(position);
            holder.bindBook(book,position);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        @InjectView(R.id.image)
        ImageView mBookImage;

        @InjectView(R.id.name)
        TextView mBookName;

        @InjectView(R.id.author)
        TextView mAuthorName;

        @InjectView(R.id.check_layout)
        LinearLayout mCheckLayout;


        /**
         * The generated injector binds the view fields here, so bindBook can use them directly.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ButterKnife.inject(this, rootView);
        }

        /**
         * Tags the root with its position and logs an impression for the book. It shows the check
         * layout only in action mode and resets the cover to the default before loading, because
         * holders are reused across rows.
         */
        public void bindBook(ServerApi.Book book, int position) {
            rootView.setTag(R.id.position_id, position);
            StatsUtils.showBook(book.id, book.rootCategoryId, book.category,
                    new ContextParam(ContextParam.EntryType.FAVORITE,0L,((BaseActivity) getActivity()).getAuthorityManager().getUid()));
            if (inActionMode) {
                mCheckLayout.setVisibility(View.VISIBLE);
            } else {
                mCheckLayout.setVisibility(View.GONE);
            }
            mBookImage.setImageResource(R.drawable.default_drawable);
            if (!TextUtils.isEmpty(book.image)) {
                imageLoader.displayImage(book.image, mBookImage);
            }
            mBookName.setText(book.name);
            mAuthorName.setText(book.author);
        }
    }


    /**
     * Fetches the user's favorite ids; the sign parameter is computed from the same id and type
     * values that are sent.
     */
    static class CollectedBookIdsLoader extends AsyncHttpLoader<HttpResult<ServerApi.FavoriteList.Value>, ServerApi.FavoriteList.Value> {

        private int type;

        public CollectedBookIdsLoader(Context context, AsyncHttpClient client, HttpMethod method,
                                      int type) {
            super(context, client, method);
            this.type = type;
        }

        @Override
        public String getUrl() {
            return ServerApi.FavoriteList.getUrl();
        }

        @Override
        public void getParams(RequestParams params) {
            params.put("id", 0);
            params.put("type", type + "");
            params.put("sign", EBookUtils.signUserParams(0, type));
        }


        @Override
        public ServerApi.FavoriteList.Value convertResponseToTarget(HttpResult<ServerApi.FavoriteList.Value> response) {
            return parseIds(response);
        }

        /**
         * Returns null for a missing response, which onIdsLoaded turns into an empty id list.
         */
        public ServerApi.FavoriteList.Value parseIds(
                HttpResult<ServerApi.FavoriteList.Value> response) {
            if (response != null) {
                return response.value;
            } else {
                return null;
            }
        }
    }


    /**
     * Pages through the user's favorite books; offset and count come from the pager and span
     * values the base class passes in.
     */
    static class CollectedBookListLoader extends PaginateAsyncHttpLoader<HttpResult<ServerApi.UserBookCollection.Value>, ServerApi.UserBookCollection.Value> {

        private int type;

        public CollectedBookListLoader(Context context, AsyncHttpClient client, HttpMethod method,
                                       int span, int type) {
            super(context, client, method, span);
            this.type = type;
        }

        /**
         * Every page uses the same URL; only the params differ.
         */
        @Override
        public String getPaginateUrl(int pager, int span) {
            return ServerApi.UserBookCollection.getUrl();
        }

        @Override
        public void getPaginateParams(RequestParams params, int pager, int span) {
            params.put("type", type + "");
            params.put("offset", pager + "");
            params.put("count", span + "");
            // The signature is computed from the same span, pager and type that are sent.
            params.put("sign", EBookUtils.signUserParams(span, pager, type));
        }

        @Override
        public int getTotal(HttpResult<ServerApi.UserBookCollection.Value> response) {
            return parseTotal(response);
        }

        @Override
        public int getCount(HttpResult<ServerApi.UserBookCollection.Value> response) {
            return parseCount(response);
        }

        /**
         * Also writes the server's total into the static bookTotal so the fragment can compare
         * selections with it; returns -1 when the response has no value.
         */
        public int parseTotal(HttpResult<ServerApi.UserBookCollection.Value> response) {
            if (response != null && response.value != null) {
                bookTotal = response.value.total;
                return response.value.total;
            } else {
                return -1;
            }
        }

        /**
         * A response without books counts as 0.
         */
        public int parseCount(HttpResult<ServerApi.UserBookCollection.Value> response) {
            if (response == null || response.value == null || response.value.books == null) {
                return 0;
            } else {
                return response.value.books.size();
            }
        }

        @Override
        public ServerApi.UserBookCollection.Value convertResponseToTarget(HttpResult<ServerApi.UserBookCollection.Value> response) {
            return parseValue(response);
        }

        @Override
        public ServerApi.UserBookCollection.Value mergeData(ServerApi.UserBookCollection.Value lastData, ServerApi.UserBookCollection.Value newData) {
            return mergeBooks(lastData,
                    newData);
        }

        /**
         * Appends the new page's books after the earlier ones; only books are carried into the
         * result, and other fields of the two values are not copied. When both values are present,
         * both book lists must be non-null. Example: pages of 10 and 4 books give a value holding
         * 14 books.
         */
        public ServerApi.UserBookCollection.Value mergeBooks(
                ServerApi.UserBookCollection.Value value1, ServerApi.UserBookCollection.Value value2) {
            if (value2 != null) {
                if (value1 == null) {
                    return value2;
                }
                ServerApi.UserBookCollection.Value result = new ServerApi.UserBookCollection.Value();
                result.books = new ArrayList<ServerApi.Book>(
                        value1.books.size() + value2.books.size());
                result.books.addAll(value1.books);
                result.books.addAll(value2.books);
                return result;
            } else {
                return value1;
            }
        }

        public ServerApi.UserBookCollection.Value parseValue(
                HttpResult<ServerApi.UserBookCollection.Value> response) {
            if (response == null || response.value == null) {
                return null;
            } else {
                return response.value;
            }
        }
    }

}
