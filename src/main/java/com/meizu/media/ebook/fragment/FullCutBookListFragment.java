/*
 * Shows the books of one full-cut discount as a paged list with add-to-cart buttons, and holds the
 * list back until the book data and, for an authenticated user, the cart and purchase records are
 * in. The loader fetches pages by discount id. onDataLoaded, BackgroundTasks (cart sync, plus a
 * purchased-book load reported through SafeHandler) and cart events each set a flag and call
 * refreshContent. refreshContent calls updateEmptyView only once every required flag is set.
 * updateEmptyView then picks an error, not-started, expired or off-shelf message, or rebuilds
 * bookPositions and hands the data to FullCutListAdapter. Cart, purchase and login events update
 * purchasedBookIds, cartBookIds and pendingBookIds, and rebind single rows with a payload so only
 * the button state changes.
 */
package com.meizu.media.ebook.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.common.app.LoadingDialog;
import com.meizu.common.widget.BadgeView;
import com.meizu.common.widget.CompleteToast;
import com.meizu.media.common.widget.FoldableTextView;
import com.meizu.common.widget.LoadingTextView;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.activity.ShoppingCartActivity;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.PaginateAsyncHttpLoader;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.common.fragment.RecyclerViewFragment;
import com.meizu.media.ebook.controller.ActionBarController;
import com.meizu.media.ebook.data.BookOrderRecord;
import com.meizu.media.ebook.data.source.OrderRecordRepository;
import com.meizu.media.ebook.event.BookBuyEvent;
import com.meizu.media.ebook.event.CartEvent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.CartManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.model.purchase.PurchaseManager;
import com.meizu.media.ebook.model.serverapi.Cart;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.ScreenUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The type argument is the loaded value. getHandler, the progress container, the empty view and
 * the recycler view used below all come from LoaderRecyclerViewFragment.
 */
public class FullCutBookListFragment extends
        LoaderRecyclerViewFragment<ServerApi.FullCutBookList.Value> {
    /**
     * Argument and saved-state keys. onCreate reads them from saved state when there is one,
     * otherwise from the fragment arguments.
     */
    public static final String START_FROM_H5 = "start_from_outside";
    public static final String ARGUMENT_DISCOUNT_ID = "full_cut.id";
    public static final String ARGUMENT_DISCOUNT_NAME = "full_cut.name";
    public static final String ARGUMENT_DISCOUNT_BACKGROUND = "full_cut.background";
    public static final String ARGUMENT_SHOW_HEADER = "full_cut.show_header";

    /**
     * The only what code SafeHandler acts on. It is sent once the purchased-book records have been
     * read into purchasedBookIds.
     */
    public static final int MESSAGE_PURCHASE_DATA_READY = 1;

    /**
     * Readiness gates for refreshContent and setRecyclerViewShown. mDataLoaded is required in both
     * cases; mCartLoaded and mPurchasedLoaded are required only while mFlymeAuthenticated is true.
     */
    private boolean mFlymeAuthenticated;
    private boolean mDataLoaded;
    private boolean mCartLoaded;
    private boolean mPurchasedLoaded;

    private long discountId;
    private String discountBackground;
    private String discountName;
    /**
     * Controls the header row, the light action bar icons and the action bar colour set in
     * onActivityCreated.
     */
    private boolean showHeader;
    private boolean startFromOutside;

    /**
     * Set by a cart REMOVED event. onResume then resyncs the cart through startBackgroundTasks.
     */
    private boolean cartRemoved;

    private FullCutBookListLoader loader;
    private FullCutListAdapter listAdapter;
    private LoadingDialog loadingDialog;

    private ActionBar actionBar;
    private View actionView;
    private ImageView cartIcon;
    private ImageView backIcon;
    private CompleteToast toast;

    /**
     * Number shown on badgeView. It is taken from the size of cartManager's cart list during sync
     * and on every cart event.
     */
    private int cartCount;
    private BadgeView badgeView;

    /**
     * Ids of books the user owns. Filled from purchase records and BookBuyEvent; cleared when
     * authentication turns on.
     */
    private List<Long> purchasedBookIds = new ArrayList<>();
    /**
     * Cart book ids are kept as strings, so every lookup converts book.id with String.valueOf.
     */
    private List<String> cartBookIds = new ArrayList<>();
    /**
     * Maps a book id to its index in fullCut.books and is rebuilt by updateEmptyView. Event
     * handlers use it to find the row to rebind; a book missing from the map gets no row refresh.
     */
    private HashMap<Long, Integer> bookPositions = new HashMap<>();
    /**
     * Books whose add-to-cart was started from this screen and has no result yet. It lets the cart
     * listener tell its own requests from cart changes made elsewhere.
     */
    private List<Long> pendingBookIds = new ArrayList<>();
    private LayoutInflater inflater;

    private ImageLoader imageLoader;

    /**
     * Replaced by a new handler on each startBackgroundTasks call.
     */
    private Handler safeHandler;

    private ContextParam contextParam;

    private MainThreadEventListener<CartEvent> cartListener;

    private MainThreadEventListener<AuthorityManager.FlymeAuthentication> authListener;

    /**
     * Set when the fragment was opened from outside and the cart was still empty after the
     * background sync. The next cart event that reaches the end of cartListener clears it, marks
     * the cart loaded and refreshes.
     */
    private boolean waitingForCart;

    /**
     * Posted 500 ms after an add-to-cart request. Cart events that settle the request remove it
     * first, so a result within 500 ms shows no dialog at all.
     */
    private Runnable showAddingDialogTask =  new Runnable() {
        @Override
        public void run() {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setMessage(getString(R.string.adding_to_cart));
            loadingDialog.show();
        }
    };

    /**
     * Posted with a 500 ms delay. updateEmptyView removes it, so data that arrives sooner never
     * flashes the progress view.
     */
    private Runnable showProgressTask = new Runnable() {
        public void run() {
            showView(getProgressContainer(), isResumed());
        }
    };

    private MainThreadEventListener<BookBuyEvent> bookBuyListener;
    private EBEmptyView emptyView;
    @Inject
    CartManager cartManager;
    @Inject
    BookContentManager bookContentManager;
    @Inject
    PurchaseManager purchaseManager;
    @Inject
    AuthorityManager authorityManager;
    @Inject
    HttpClientManager httpClientManager;

    /**
     * The value first delivered by the loader. Later loads replace only its books list, so
     * benefitInfo and serverTime stay as first loaded.
     */
    private ServerApi.FullCutBookList.Value fullCut;
    private LinearLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @Inject fields. startBackgroundTasks returns early while authorityManager is
        // still null.
        InjectUtils.injects(getApplicationContext(), this);
        // Saved state takes precedence over the arguments, so the values written by
        // onSaveInstanceState are the ones used after recreation.
        Bundle arguments = savedInstanceState == null ? getArguments() : savedInstanceState;

        discountId = arguments.getLong(ARGUMENT_DISCOUNT_ID);
        discountBackground = arguments.getString(ARGUMENT_DISCOUNT_BACKGROUND);
        // Defaults to an empty string. onDataLoaded overwrites it with the benefit name from the
        // server when one arrives.
        discountName = arguments.getString(ARGUMENT_DISCOUNT_NAME, "");
        showHeader = arguments.getBoolean(ARGUMENT_SHOW_HEADER);
        startFromOutside = arguments.getBoolean(START_FROM_H5);
        StatsUtils.enterFullCutBookList(1, discountId);

    }

    /**
     * Inflates the shared list layout and runs ButterKnife injection for the fragment against it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_booklist_base, container, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    /**
     * Builds the adapter and event listeners, starts listening, starts the first background sync,
     * then moves the list below the title bar. The adapter is created before the listeners start
     * because the cart and purchase listeners rebind its rows.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final BaseActivity activity = (BaseActivity) getActivity();
        listAdapter = new FullCutListAdapter();
        inflater = LayoutInflater.from(getContext());
        imageLoader = ImageLoader.getInstance();

        // Runs on the main thread for each cart change. It refreshes the count, keeps cartBookIds
        // in line, rebinds affected rows and settles add-to-cart requests pending from this
        // screen.
        cartListener = new MainThreadEventListener<CartEvent>() {
            @Override
            public void onEventMainThread(CartEvent event) {
                if (event == null) {
                    return;
                }
                // cartCount follows the manager's whole cart, not just the changed books; a null
                // list keeps the previous count.
                List<Cart.CartBook> books = cartManager.getCartBooks();
                if (books != null) {
                    cartCount = books.size();
                }
                List<Cart.CartBook> changedBooks = event
                        .getChangedBooks();
                if (changedBooks != null && !changedBooks.isEmpty()) {
                    switch (event.getEventType()) {
                        case ADDED:
                            // An id is added only if absent, so repeated ADDED events for the same
                            // book leave a single entry.
                            for (Cart.CartBook book : changedBooks) {
                                if (!cartBookIds.contains(String.valueOf(book.id))) {
                                    cartBookIds.add(String.valueOf(book.id));
                                }
                            }
                            // Only a single-book ADDED event is treated as the answer to a button
                            // press; bulk additions just update the ids.
                            if (changedBooks.size() == 1) {
                                Cart.CartBook book = changedBooks.get(0);
                                if (bookPositions.get(book.id) != null) {
                                    // The row is rebound if the book was pending from this screen
                                    // or the fragment is not resumed. When resumed and the book
                                    // was not pending, the listener returns at once, which also
                                    // skips the badge update and the waitingForCart check below.
                                    if (!isResumed() || pendingBookIds.contains(book.id)) {
                                        int whichPosition = bookPositions.get(book.id);
                                        // The adapter position used is the book's fullCut.books
                                        // index plus one. Passing a payload makes bindBook take
                                        // its button-only path.
                                        listAdapter.notifyItemChanged(whichPosition + 1, 111);
                                        // The success toast appears only while resumed, and any
                                        // previous toast is cancelled so toasts do not queue up.
                                        if (isResumed()) {
                                            if (toast != null) {
                                                toast.cancel();
                                            }
                                            toast = CompleteToast.makeText(getApplicationContext(),
                                                    R.string.add_to_cart_succeed,
                                                    Toast.LENGTH_SHORT);
                                            toast.show();
                                        }
                                        // Cancels the delayed loading dialog if it has not shown
                                        // yet, and dismisses it if it has.
                                        getHandler().removeCallbacks(showAddingDialogTask);
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                        pendingBookIds.remove(book.id);
                                    } else {
                                        return;
                                    }
                                }
                            }
                            break;
                        // Every removed book loses its cart id and pending mark, and its row is
                        // rebound so the button is rebuilt from the remaining state.
                        case REMOVED:
                            cartRemoved = true;
                            for (Cart.CartBook book : changedBooks) {
                                cartBookIds.remove(String.valueOf(book.id));
                                if (bookPositions.get(book.id) != null) {
                                    int whichPosition = bookPositions.get(book.id);
                                    listAdapter.notifyItemChanged(whichPosition + 1, 111);
                                }
                                pendingBookIds.remove(book.id);
                            }
                            break;
                        // Only a single-book failure for a book pending from this screen is
                        // handled; other failures are ignored.
                        case FAILED:
                            if (changedBooks.size() == 1) {
                                Cart.CartBook book = changedBooks.get(0);
                                if (bookPositions.get(book.id) != null
                                        && pendingBookIds.contains(book.id)) {
                                    int whichPosition = bookPositions.get(book.id);
                                    String title = null;
                                    String content = event
                                            .getErrorMessage();
                                    boolean showDialog = true;
                                    // These codes change the book's fields in fullCut before the
                                    // row is rebound, so bindBook picks a different button state.
                                    // status 0 shows the book as off the shelf; freeType 1 or
                                    // payType 0 leave the add button disabled.
                                    if (event.getErrorCode() == 120005) {
                                        // 标记为下架
                                        fullCut.books.get(whichPosition).status = 0;
                                    } else if (event
                                            .getErrorCode() == 120045) {
                                        // 已购买，不弹窗
                                        purchasedBookIds.add(book.id);
                                        // The book now counts as purchased, so the row rebinds as
                                        // purchased and no dialog is shown.
                                        showDialog = false;
                                    } else if (event
                                            .getErrorCode() == 120046) {
                                        // 正在处理订单
                                        title = getString(R.string.order_being_processed);
                                        // Only this case sets a title; the dialog below then shows
                                        // the title with this content as its message.
                                        content = getString(R.string.order_being_processed_info);
                                    } else if (event
                                            .getErrorCode() == 120048) {
                                        // 标记为免费
                                        fullCut.books.get(whichPosition).freeType = 1;
                                    } else if (event
                                            .getErrorCode() == 120004) {
                                        // 标记为不可购买
                                        fullCut.books.get(whichPosition).payType = 0;
                                    }
                                    getHandler().removeCallbacks(showAddingDialogTask);
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    // The error dialog appears only while resumed. The row rebind
                                    // and pending cleanup below happen either way.
                                    if (isResumed()) {
                                        if (showDialog) {
                                            AlertDialog dialog = new AlertDialog.Builder(getContext())
                                                    .setPositiveButton(R.string.okay, null)
                                                    .create();
                                            // Without a title, the server's error message becomes
                                            // the dialog title and the dialog has no message body.
                                            if (title != null) {
                                                dialog.setTitle(title);
                                                dialog.setMessage(content);
                                            } else {
                                                dialog.setTitle(content);
                                            }
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.show();
                                        }
                                    }
                                    listAdapter.notifyItemChanged(whichPosition + 1, 111);
                                    pendingBookIds.remove(book.id);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // The badge is updated only for events that carried changed books.
                    badgeView.setBadgeNum(cartCount);
                }
                // Checked on every non-null event that gets this far, so the first such cart event
                // after an empty-cart sync completes the cart load.
                if (waitingForCart) {
                    waitingForCart = false;
                    mCartLoaded = true;
                    refreshContent();
                }
            }
        };

        // Marks a bought book as purchased and rebinds its button. A book not on this list returns
        // early, so its id is not added.
        bookBuyListener = new MainThreadEventListener<BookBuyEvent>() {
            @Override
            public void onEventMainThread(BookBuyEvent event) {
                if (bookPositions.get(event.getBookId()) == null) {
                    return;
                }
                purchasedBookIds.add(event.getBookId());
                int whichPosition = bookPositions.get(event.getBookId());
                listAdapter.notifyItemChanged(whichPosition + 1, 111);
            }
        };
        bookBuyListener.startListening();

        cartListener.startListening();
        // Tracks login state. On becoming authenticated it drops cart and purchase state and
        // resyncs both. On losing authentication only the flag changes, so refreshContent then
        // needs just mDataLoaded.
        authListener = new MainThreadEventListener<AuthorityManager.FlymeAuthentication>() {
            @Override
            public void onEventMainThread(AuthorityManager.FlymeAuthentication authentication) {
                mFlymeAuthenticated = authentication.isAuthenticated();
                if (authentication.isAuthenticated()) {
                    mCartLoaded = false;
                    mPurchasedLoaded = false;
                    purchasedBookIds.clear();
                    cartBookIds.clear();
                    startBackgroundTasks();
                }
            }
        };
        authListener.startListening();


        // First sync. For an authenticated user it must finish before refreshContent lets the list
        // appear.
        startBackgroundTasks();

        EBookUtils.initActionBarHeight(getActivity());
        MzRecyclerView recyclerView = getRecyclerView();
        // The list's top margin is set to the title height from EBookUtils, so rows start below
        // the custom action bar.
        int actionBarHeight = EBookUtils.getFakeTitleHeight(getActivity());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView
                .getLayoutParams();
        layoutParams.topMargin = actionBarHeight;
        recyclerView.setLayoutParams(layoutParams);

        // With a header and a non-empty colour string, the action bar takes that colour. The
        // seagreen theme colour is the fallback passed to parseColor.
        if (!TextUtils.isEmpty(discountBackground) && showHeader) {
            activity.replaceActionBarBackground(new ColorDrawable(EBookUtils.parseColor(
                    discountBackground, getResources().getColor(R.color.mz_theme_color_seagreen))));
        }
        setAdapter(listAdapter);
    }

    /**
     * Re-reads the authentication state, creates a SafeHandler on the calling thread and runs one
     * BackgroundTasks. Callers clear whichever load flags they need redone before calling. Returns
     * early until injection has supplied authorityManager.
     */
    private void startBackgroundTasks() {
        if (authorityManager == null) {
            return;
        }
        mFlymeAuthenticated = authorityManager.isFlymeAuthenticated();
        safeHandler = new SafeHandler(this);

        BackgroundTasks backgroundTasks = new BackgroundTasks(httpClientManager,
                mFlymeAuthenticated);
        backgroundTasks.execute();
    }

    /**
     * Acts only when nothing, or no benefit info, was loaded. With network available, or when
     * detached, it clears all three flags and reloads both the data and the background state;
     * otherwise it opens the system settings.
     */
    @Override
    public void onEmptyViewClick() {
        if (fullCut == null || fullCut.benefitInfo == null) {
            // !isAdded() short-circuits before getActivity is cast, so a detached fragment goes
            // straight to the retry branch.
            if (!isAdded() || ((BaseActivity) getActivity()).isNetworkAvailable()) {
                hideView(emptyView, true);
                // Called before the flags are cleared, so the gate in setRecyclerViewShown still
                // lets the hide request through. Progress then appears after 500 ms unless data
                // arrives first.
                setRecyclerViewShown(false, isResumed());
                getHandler().postDelayed(showProgressTask, 500);
                mCartLoaded = false;
                mPurchasedLoaded = false;
                mDataLoaded = false;
                startBackgroundTasks();
                loader.forceLoad();
            } else {
                Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(settingsIntent);
            }
        }
    }

    /**
     * Starts in a waiting state: the list is not yet shown, progress is hidden and
     * showProgressTask is queued. The empty view is kept for updateEmptyView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a fresh fragment every load flag is false, so this call does not reach the
        // superclass.
        setRecyclerViewShown(false, isResumed());
        // Progress is hidden now and shown after 500 ms by showProgressTask, unless
        // updateEmptyView cancels it first.
        hideView(getProgressContainer(), isResumed());
        getHandler().postDelayed(showProgressTask, 500);

        final EBEmptyView emptyView = (EBEmptyView) getEmptyView();
        this.emptyView = emptyView;
    }

    /**
     * After a cart removal, and once data and the adapter exist, resyncs the cart. Only
     * mCartLoaded is reset here; mPurchasedLoaded keeps its value.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (fullCut != null && listAdapter != null && cartRemoved) {
            mCartLoaded = false;
            startBackgroundTasks();
        }
    }

    /**
     * Stops the three event listeners started in onActivityCreated. Each is null-checked in case
     * onActivityCreated never ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cartListener != null) {
            cartListener.stopListening();
        }
        if (bookBuyListener != null) {
            bookBuyListener.stopListening();
        }
        if (authListener != null) {
            authListener.stopListening();
        }
    }

    /**
     * Keeps the first loaded value object and afterwards swaps only its books in place, so the
     * adapter, which holds the same object, sees the change. Example: the first load stores a
     * 10-book value; a later 20-book merge clears those 10 and copies in all 20.
     */
    @Override
    public void onDataLoaded(Loader<ServerApi.FullCutBookList.Value> loader,
            ServerApi.FullCutBookList.Value data) {
        if (data != null && data.books != null) {
            if (fullCut == null) {
                fullCut = data;
            } else if (fullCut.books != null) {
                fullCut.books.clear();
                fullCut.books.addAll(data.books);
            } else {
                fullCut.books = new ArrayList<>(data.books);
            }
            if (fullCut != null && fullCut.benefitInfo != null) {
                discountName = fullCut.benefitInfo.name;
            }
        }
        // Set even when data or its books are null, so refreshContent can still reach
        // updateEmptyView and show the network-error view.
        mDataLoaded = true;
        refreshContent();
    }

    /**
     * Every page request carries a page size of 10 and this discount id. When a further page
     * fails, the last adapter item (the footer) is rebound with loadFailed set so it can show the
     * retry view.
     */
    @Override
    public Loader<ServerApi.FullCutBookList.Value> onCreateLoader(int id, Bundle args) {
        loader = new FullCutBookListLoader(getApplicationContext(),
                httpClientManager.getUserAsyncClient(), ServerApi.HomePage.METHOD, 10, discountId);
        loader.setLoadMoreFailedListener(new FullCutBookListLoader.LoadMoreFailedListener() {
            @Override
            public void onLoadMoreFailed() {
                if (listAdapter != null) {
                    listAdapter.setLoadFailed(true);
                    listAdapter.notifyItemChanged(listAdapter.getItemCount() - 1);
                }
            }
        });
        return loader;
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity());
        return layoutManager;
    }

    @Override
    public void onStart() {
        super.onStart();
        StatsUtils.pageStartFullCutBookList();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopFullCutBookList();
    }

    /**
     * Writes the discount values that onCreate prefers over the arguments on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(ARGUMENT_DISCOUNT_ID, discountId);
        outState.putString(ARGUMENT_DISCOUNT_NAME, discountName);
        outState.putString(ARGUMENT_DISCOUNT_BACKGROUND, discountBackground);
        outState.putBoolean(START_FROM_H5, startFromOutside);
    }

    /**
     * Ignores the bar argument and configures the activity's support action bar with a custom
     * view. That view holds a back icon and a cart icon with a count badge.
     */
    @Override
    public void setupActionBar(ActionBar bar) {
        this.actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTabEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setScrollTabAllowCollapse(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setTitle(null);
        actionBar.setActionBarTabPadding(0, 0);
        actionBar.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.mz_titlebar_background_bottom_white));
        actionView = LayoutInflater.from(getActivity()).inflate(R.layout.full_cut_action, null);
        cartIcon = (ImageView) actionView.findViewById(R.id.ic_cart);
        backIcon = (ImageView) actionView.findViewById(R.id.ic_back);
        // With the coloured header, the icons switch to their white and light drawables.
        if (showHeader) {
            cartIcon.setImageResource(R.drawable.mz_content_ic_shop_white);
            backIcon.setImageResource(R.drawable.mz_titlebar_ic_back_light);
        }
        // Opening the cart goes through the activity's authenticated-action request, which skips
        // the network check.
        cartIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity())
                        .requsetAutheticatedActionWithoutCheckNetwork(new Runnable() {
                            @Override
                            public void run() {
                                openShoppingCart();
                            }
                        });
            }
        });
        badgeView = new BadgeView(getContext());
        badgeView.setTargetView(cartIcon);
        badgeView.setState(BadgeView.Stage.SHOWNUM);
        // Opaque red badge background.
        badgeView.setBackgroundColor(0xFFFF0000);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setBadgeGravity(Gravity.TOP | Gravity.END);
        // Starts from the current cartCount. Cart events and updateEmptyView update it later.
        badgeView.setBadgeNum(cartCount);
        backIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        actionBar.setCustomView(actionView);
    }

    private void openShoppingCart() {
        ShoppingCartActivity.startShoppingCartActivity(getContext());
    }

    /**
     * Paged loader for one discount's books. PaginateAsyncHttpLoader calls these overrides to
     * build each request and to unpack, count and merge the responses. mergeBooks also reports a
     * failed page to failedListener.
     */
    static class FullCutBookListLoader extends PaginateAsyncHttpLoader<HttpResult<ServerApi.FullCutBookList.Value>, ServerApi.FullCutBookList.Value> {

        interface LoadMoreFailedListener {
            public void onLoadMoreFailed();
        }

        private LoadMoreFailedListener failedListener;
        private long discountId;

        @Override
        public ServerApi.FullCutBookList.Value convertResponseToTarget(HttpResult<ServerApi.FullCutBookList.Value> response) {
            return extractValue((HttpResult) response);
        }

        @Override
        public int getCount(HttpResult<ServerApi.FullCutBookList.Value> response) {
            return extractCount((HttpResult) response);
        }

        @Override
        public int getTotal(HttpResult<ServerApi.FullCutBookList.Value> response) {
            return extractTotal((HttpResult) response);
        }

        @Override
        public ServerApi.FullCutBookList.Value mergeData(ServerApi.FullCutBookList.Value oldData, ServerApi.FullCutBookList.Value newData) {
            return mergeBooks(oldData,
                    newData);
        }

        public FullCutBookListLoader(Context context, AsyncHttpClient asyncHttpClient,
                HttpMethod method, int pageSize, long discountId) {
            super(context, asyncHttpClient, method, pageSize);
            this.discountId = discountId;
        }

        public void setLoadMoreFailedListener(LoadMoreFailedListener failedListener) {
            this.failedListener = failedListener;
        }

        /**
         * The URL is the same for every page; offset and count travel as request parameters
         * instead.
         */
        @Override
        public String getPaginateUrl(int offset, int count) {
            return ServerApi.FullCutBookList.getUrl();
        }

        /**
         * For offset 20 and count 10, the request carries offset=20, count=10 and id set to the
         * discount id.
         */
        @Override
        public void getPaginateParams(RequestParams params, int offset, int count) {
            params.put("offset", offset);
            params.put("count", count);
            params.put("id", discountId);
        }

        /**
         * Returns -1 when the response or its value is missing.
         */
        public int extractTotal(HttpResult<ServerApi.FullCutBookList.Value> data) {
            if (data != null && data.value != null) {
                return data.value.total;
            }
            return -1;
        }

        public int extractCount(HttpResult<ServerApi.FullCutBookList.Value> data) {
            if (data != null && data.value != null && data.value.books != null) {
                return data.value.books.size();
            }
            return -1;
        }

        /**
         * Appends a page by inserting the old books at the front of the new list and returning the
         * new value. Example: 10 old books plus a 10-book page give 20 books, old ones first, with
         * the new page's other fields. If either side lacks books, the new value is returned when
         * present. A null new value calls failedListener and keeps the old data.
         */
        public ServerApi.FullCutBookList.Value mergeBooks(ServerApi.FullCutBookList.Value oldData,
                ServerApi.FullCutBookList.Value newData) {
            if (oldData == null || oldData.books == null || newData == null
                    || newData.books == null) {
                if (newData != null) {
                    return newData;
                } else {
                    if (failedListener != null) {
                        failedListener.onLoadMoreFailed();
                    }
                    return oldData;
                }
            }
            newData.books.addAll(0, oldData.books);
            return newData;
        }

        public ServerApi.FullCutBookList.Value extractValue(
                HttpResult<ServerApi.FullCutBookList.Value> data) {
            if (data != null && data.value != null) {
                return data.value;
            } else {
                return null;
            }
        }

    }

    /**
     * Row for one book. Row clicks open the book and button clicks add it to the cart; both
     * listeners read the book from the view tag set in bindBook.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.image) ImageView cover;
        @InjectView(R.id.title) TextView title;
        @Optional @InjectView(R.id.summary) TextView summary;
        @InjectView(R.id.price_text) TextView price;
        @InjectView(R.id.add_to_cart_button) Button button;
        @InjectView(R.id.divider) View divider;
        View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            ButterKnife.inject(this, itemView);
            itemView.setOnClickListener(bookClickListener);
            if (button != null) {
                button.setOnClickListener(addToCartListener);
            }
        }

        /**
         * With a non-empty payloads list, only the tags and button state are refreshed, as
         * requested by the event listeners' row rebinds; otherwise the full row is bound. showTop
         * and showBottom pick the padding and divider.
         */
        public void bindBook(ServerApi.Book book, boolean showBottom, boolean showTop, int position,
                List payloads) {
            if (book == null) {
                return;
            }
            // The payload contents are never read; any non-empty list means a button-only bind.
            // This path checks in-cart before off-shelf, the reverse of the full bind below.
            if (payloads != null && !payloads.isEmpty()) {
                if (button != null) {
                    button.setTag(book);
                    button.setTag(R.id.store_position, position);
                }
                if (purchasedBookIds.contains(book.id)) {
                    button.setText(R.string.title_purchased);
                    button.setTextColor(
                            getResources().getColor(R.color.button_disabled));
                    button.setBackgroundResource(R.drawable.strock_button_disable_background);
                    button.setEnabled(false);
                } else if (cartBookIds.contains(String.valueOf(book.id))) {
                    button.setText(R.string.already_added_to_cart);
                    button.setTextColor(
                            getResources().getColor(R.color.button_disabled));
                    button.setBackgroundResource(R.drawable.strock_button_disable_background);
                    button.setEnabled(false);
                } else if (book.status == 0) {
                    button.setText(R.string.off_the_shelf);
                    button.setTextColor(
                            getResources().getColor(R.color.button_disabled));
                    button.setBackgroundResource(R.drawable.strock_button_disable_background);
                    button.setEnabled(false);
                } else {
                    // This path also rewrites the price to 0.00 when payType is 0, whereas the
                    // full bind below keeps the normal price in that case.
                    if (book.currentTotalPrice == 0
                            || book.freeType == 1
                            || book.payType == 0) {
                        button.setText(R.string.add_to_cart);
                        button.setTextColor(
                                getResources()
                                        .getColor(R.color.button_disabled));
                        button.setBackgroundResource(R.drawable.strock_button_disable_background);
                        button.setEnabled(false);
                        price.setText(getString(R.string.mark_cny) + "0.00");
                    } else {
                        button.setText(R.string.add_to_cart);
                        button.setTextColor(
                                getResources().getColor(R.color.full_cut_price_text_color));
                        button.setBackgroundResource(R.drawable.strock_button_background);
                        button.setEnabled(true);
                    }
                }
                rootView.setTag(book);
                return;
            }
            // Example for a 5-book list: position 0 gets no padding and a visible divider.
            // Position 4 gets top distance_4 and bottom distance_16 with the divider invisible.
            // Positions 1 to 3 get only top distance_4. In a 1-book list the only row counts as
            // top, so no bottom padding is added.
            if (showTop) {
                rootView.setPadding(0, 0, 0, 0);
                divider.setVisibility(View.VISIBLE);
            } else if (showBottom) {
                rootView.setPadding(0,
                        getResources().getDimensionPixelOffset(R.dimen.distance_4),
                        0,
                        getResources().getDimensionPixelOffset(R.dimen.distance_16));
                divider.setVisibility(View.INVISIBLE);
            } else {
                rootView.setPadding(0,
                        getResources().getDimensionPixelOffset(R.dimen.distance_4),
                        0,
                        0);
                divider.setVisibility(View.VISIBLE);
            }
            // A new ContextParam is built on each bind unless the fragment holds one. It carries
            // this discount and the current user id into the show-book statistics and the button's
            // context_param tag, which addToCartListener reads.
            ContextParam contextParam;
            if (FullCutBookListFragment.this.contextParam == null) {
                contextParam = new ContextParam(ContextParam.EntryType.OFFER_BOOKLIST, discountId, 2,
                        discountId);
            } else {
                contextParam = FullCutBookListFragment.this.contextParam;
            }
            contextParam.setEntryName(discountName);
            contextParam.setEntryId(discountId);
            contextParam.setUserId(authorityManager.getUid());
            StatsUtils.showBook(book.id, book.rootCategoryId, book.category, contextParam);
            EBookUtils.setWaterMark(book, cover);
            rootView.setTag(book);
            if (button != null) {
                button.setTag(book);
                button.setTag(R.id.store_position, position);
                button.setTag(R.id.context_param, contextParam);
            }
            // Checked in order: purchased, off the shelf, already in cart, then free, zero-priced
            // or not payable. Any other book gets an enabled add button.
            if (purchasedBookIds.contains(book.id)) {
                button.setText(R.string.title_purchased);
                button.setTextColor(
                        getResources().getColor(R.color.button_disabled));
                button.setBackgroundResource(R.drawable.strock_button_disable_background);
                button.setEnabled(false);
            } else if (book.status == 0) {
                button.setText(R.string.off_the_shelf);
                button.setTextColor(
                        getResources().getColor(R.color.button_disabled));
                button.setBackgroundResource(R.drawable.strock_button_disable_background);
                button.setEnabled(false);
            } else if (cartBookIds.contains(String.valueOf(book.id))) {
                button.setText(R.string.already_added_to_cart);
                button.setTextColor(
                        getResources().getColor(R.color.button_disabled));
                button.setBackgroundResource(R.drawable.strock_button_disable_background);
                button.setEnabled(false);
            } else {
                if (book.currentTotalPrice == 0
                        || book.freeType == 1
                        || book.payType == 0) {
                    button.setText(R.string.add_to_cart);
                    button.setTextColor(
                            getResources()
                                    .getColor(R.color.button_disabled));
                    button.setBackgroundResource(R.drawable.strock_button_disable_background);
                    button.setEnabled(false);
                } else {
                    button.setText(R.string.add_to_cart);
                    button.setTextColor(
                            getResources().getColor(R.color.full_cut_price_text_color));
                    button.setBackgroundResource(R.drawable.strock_button_background);
                    button.setEnabled(true);
                }
            }
            // Example: currentTotalPrice 0 or freeType 1 shows the currency mark followed by 0.00;
            // any other price is formatted by EBookUtils.money2Chinese.
            if (book.freeType == 1
                    || book.currentTotalPrice == 0) {
                price.setText(getString(R.string.mark_cny) + "0.00");
            } else {
                price.setText(getString(R.string.mark_cny)
                        + EBookUtils.money2Chinese(book.currentTotalPrice));
            }
            // The placeholder is set first so a recycled row does not keep the previous book's
            // cover while the new image loads.
            cover.setImageResource(R.drawable.default_drawable);
            imageLoader.displayImage(book.image, cover);
            title.setText(book.name);
            if (summary != null) {
                summary.setText(book.summary);
            }
            rootView.setTag(book);
        }
    }

    /**
     * Header row showing the discount's colour, banner and summary. bgImage shows the default
     * drawable until bindFullCut runs.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.bg_image)
        ImageView bgImage;
        @InjectView(R.id.image)
        ImageView image;
        @InjectView(R.id.summary)
        FoldableTextView summary;
        View rootView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            this.rootView = itemView;
            ButterKnife.inject(this, itemView);

            bgImage.setImageDrawable(getResources().getDrawable(R.drawable.default_drawable));
        }

        /**
         * Applies the discount's backgroundColor to bgImage, as both background and image, and to
         * the action bar, with default_actionbar_bg_color as the fallback. Does nothing when
         * fullCut is null.
         */
        public void bindFullCut(Cart.FullCut fullCut) {
            if (fullCut != null) {
                bgImage.setBackgroundColor(EBookUtils.parseColor(fullCut.backgroundColor,
                        getResources()
                                .getColor(R.color.default_actionbar_bg_color)));

                bgImage.setImageDrawable(new ColorDrawable(EBookUtils.parseColor(
                        fullCut.backgroundColor,
                        getResources()
                                .getColor(R.color.default_actionbar_bg_color))));
                // The action bar is recoloured only when the activity can be cast to
                // ActionBarController. Any exception here is swallowed, so the rest of the header
                // still binds.
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(
                            EBookUtils.parseColor(fullCut.backgroundColor, getResources()
                                    .getColor(R.color.default_actionbar_bg_color)));
                    ((ActionBarController) getActivity()).replaceActionBarBackground(colorDrawable);
                } catch (Exception e) {

                }

                // The banner is loaded only for a non-empty URL; otherwise image keeps whatever it
                // already showed.
                if (!TextUtils.isEmpty(fullCut.banner)) {
                    imageLoader.displayImage(fullCut.banner, image, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (!isDetached() && getActivity() == null) {
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                }
                // Example: density 3 gives a text size of 36 px.
                if (summary != null && getActivity() != null) {
                    float density = ScreenUtils.getDensity(getActivity());
                    summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * density);
                    summary.setText(fullCut.summary);
                }
            }
        }
    }

    /**
     * Footer row that shows either a loading text or a tappable error. Tapping the error switches
     * back to loading and asks for the next page.
     */
    class LoadMoreFootHolder extends RecyclerViewFragment.FooterViewHolder {
        private LoadingTextView loadingView;
        private View errorView;

        public LoadMoreFootHolder(View itemView) {
            super(itemView);
            loadingView = (LoadingTextView) itemView.findViewById(R.id.footer_loading_view);
            errorView = itemView.findViewById(R.id.tv_load_more_error);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingView();
                    loadMore();
                }
            });
        }

        /**
         * Clearing loadFailed means the next footer bind tries to load again instead of showing
         * the error.
         */
        @Override
        public void showLoadingView() {
            hideErrorView();
            listAdapter.setLoadFailed(false);
            loadingView.setVisibility(View.VISIBLE);
        }

        /**
         * Shows the error view and clears loadFailed as well, so a later rebind of the footer
         * shows loading and retries.
         */
        public void showErrorView() {
            hideLoadingView();
            listAdapter.setLoadFailed(false);
            errorView.setVisibility(View.VISIBLE);
        }

        public void hideErrorView() {
            errorView.setVisibility(View.GONE);
        }

        @Override
        public void hideLoadingView() {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter over the books of fullCut, with a header when showHeader is set and a load-more
     * footer while the loader has pages left. setData is only called with the fragment's fullCut,
     * so data and fullCut are the same object.
     */
    class FullCutListAdapter extends HeaderRecyclerViewAdapter {
        ServerApi.FullCutBookList.Value data;
        boolean loadFailed;

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            return createBasicItemHolder(parent, viewType);
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder,
                int position) {
            bindBasicItem((ViewHolder) holder, position);
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder,
                int position, List payloads) {
            bindBasicItemWithPayloads((ViewHolder) holder, position, payloads);
        }

        @Override
        public boolean useFooter() {
            return hasMorePages();
        }

        public LoadMoreFootHolder createFooterHolder(ViewGroup parent, int viewType) {
            View root = inflater.inflate(
                    R.layout.bookstore_footer_setting, parent,
                    false);
            return new LoadMoreFootHolder(root);
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(
                ViewGroup parent, int viewType) {
            return createFooterHolder(parent, viewType);
        }

        /**
         * Binding the footer is what drives paging. While pages remain, it shows the retry view
         * after a failure, or shows loading and schedules loadMore. With no pages left, both views
         * are hidden.
         */
        public void bindFooterHolder(LoadMoreFootHolder holder, int position) {
            if (holder instanceof LoadMoreFootHolder) {
                if (hasMorePages()) {
                    if (loadFailed) {
                        holder.showErrorView();
                    } else {
                        holder.showLoadingView();
                        loadMore();
                    }
                } else {
                    holder.hideLoadingView();
                    holder.hideErrorView();
                }
            }
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder,
                int position) {
            bindFooterHolder((LoadMoreFootHolder) holder, position);
        }

        public void setLoadFailed(boolean failed) {
            this.loadFailed = failed;
        }

        @Override
        public boolean useHeader() {
            return showHeader;
        }

        public HeaderViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
            View root = inflater.inflate(
                    R.layout.booklist_header, parent,
                    false);
            return new HeaderViewHolder(root);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(
                ViewGroup parent, int viewType) {
            return createHeaderHolder(parent, viewType);
        }

        /**
         * Reads benefitInfo from the fragment's fullCut, not from the adapter's data field.
         */
        public void bindHeaderHolder(HeaderViewHolder holder, int position) {
            holder.bindFullCut(fullCut.benefitInfo);
        }

        @Override
        public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
            bindHeaderHolder((HeaderViewHolder) holder, position);
        }

        @Override
        public int getBasicItemCount() {
            if (data != null && data.books != null) {
                return data.books.size();
            } else {
                return 0;
            }
        }

        public ViewHolder createBasicItemHolder(ViewGroup parent, int viewType) {
            View root = inflater.inflate(R.layout.fullcut_book_item, parent, false);
            return new ViewHolder(root);
        }

        /**
         * Position 0 is bound as top, the last position as bottom and the rest as middle. Nothing
         * is bound before data is set.
         */
        public void bindBasicItem(ViewHolder holder, int position) {
            if (data == null || data.books == null) {
                return;
            }
            if (position == 0) {
                holder.bindBook(data.books.get(position), false, true, position, null);
            } else {
                if (data.books.size() - 1 == position) {
                    holder.bindBook(data.books.get(position), true, false, position, null);
                } else {
                    holder.bindBook(data.books.get(position), false, false, position, null);
                }
            }
        }

        public void bindBasicItemWithPayloads(ViewHolder holder, int position, List payloads) {
            if (data == null || data.books == null) {
                return;
            }
            if (position == 0) {
                holder.bindBook(data.books.get(position), false, true, position, payloads);
            } else {
                if (data.books.size() - 1 == position) {
                    holder.bindBook(data.books.get(position), true, false, position, payloads);
                } else {
                    holder.bindBook(data.books.get(position), false, false, position, payloads);
                }
            }
        }

        /**
         * Notifies through the fragment's listAdapter field, which refers to this adapter.
         */
        public void setData(ServerApi.FullCutBookList.Value data) {
            this.data = data;
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handler bound to the looper of the thread that constructs it, holding the fragment only
     * through a weak reference. On MESSAGE_PURCHASE_DATA_READY it sets mPurchasedLoaded and asks
     * the referenced fragment to refresh; other what codes are ignored.
     */
    class SafeHandler extends Handler {
        WeakReference<FullCutBookListFragment> fragmentRef;

        SafeHandler(FullCutBookListFragment fragment) {
            fragmentRef = new WeakReference<FullCutBookListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            FullCutBookListFragment fragment = fragmentRef.get();
            int what = message.what;
            switch (what) {
                case MESSAGE_PURCHASE_DATA_READY:
                    mPurchasedLoaded = true;
                    fragment.refreshContent();
                    break;
            }
        }
    }

    /**
     * When authenticated, syncs cart ids and starts the purchased-book load off the main thread,
     * then calls refreshContent on the main thread. When opened from outside with an empty cart,
     * it defers to the next cart event through waitingForCart.
     */
    public class BackgroundTasks extends AsyncTask {

        HttpClientManager clientManager;
        boolean authenticated;

        public BackgroundTasks(HttpClientManager clientManager, boolean authenticated) {
            this.clientManager = clientManager;
            this.authenticated = authenticated;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // An unauthenticated run does nothing here; refreshContent then needs only
            // mDataLoaded.
            if (authenticated) {
                syncCartBooks();
                loadPurchasedBooks();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Opened from outside with an empty cart, the refresh waits. The cart listener later
            // turns the next event into mCartLoaded and a refresh.
            if (startFromOutside) {
                if (cartManager.getCartBooks().isEmpty()) {
                    waitingForCart = true;
                } else {
                    refreshContent();
                }
            } else {
                refreshContent();
            }
        }

        /**
         * Replaces cartBookIds and cartCount with the manager's current cart. With a null list
         * both keep their old values, but mCartLoaded is still set.
         */
        private void syncCartBooks() {
            List<Cart.CartBook> books = cartManager.getCartBooks();
            if (books != null) {
                cartBookIds.clear();
                for (Cart.CartBook book : books) {
                    cartBookIds.add(String.valueOf(book.id));
                }
                cartCount = books.size();
            }

            mCartLoaded = true;
        }

        /**
         * Asks the purchase manager to load purchase records. Its callback adds the owned ids for
         * the current uid from the repository, then signals SafeHandler. If the fragment is no
         * longer added, the callback stops and mPurchasedLoaded stays unset.
         */
        private void loadPurchasedBooks() {
            purchaseManager.loadFullPurchasedBooks(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    Map<Long, BookOrderRecord> results = OrderRecordRepository.getInstance()
                            .loadUserFullPurchasedBooks(authorityManager.getUid());
                    if (results != null && !results.isEmpty()) {
                        // Ids are added, not replaced. A fresh set needs purchasedBookIds cleared
                        // first, as authListener does.
                        purchasedBookIds.addAll(results.keySet());
                    }
                    // SafeHandler was created on the thread that called startBackgroundTasks, so the
                    // refresh runs there.
                    safeHandler.sendEmptyMessage(MESSAGE_PURCHASE_DATA_READY);
                }
            });
        }
    }

    /**
     * Each call cancels any pending loadMoreTask and reposts it 260 ms out, so several footer
     * binds in quick succession start a single page load.
     */
    protected void loadMore() {
        getHandler().removeCallbacks(loadMoreTask);
        getHandler().postDelayed(loadMoreTask, 260);
    }

    /**
     * Takes new discount values, clears the three load flags and restarts the background sync.
     * mDataLoaded stays false until onDataLoaded runs again.
     */
    public void onNewIntent(long discountId, String discountBackground, String discountName,
            boolean showHeader, boolean startFromOutside) {
        this.discountId = discountId;
        this.discountBackground = discountBackground;
        this.discountName = discountName;
        this.showHeader = showHeader;
        this.startFromOutside = startFromOutside;
        mCartLoaded = false;
        mPurchasedLoaded = false;
        mDataLoaded = false;
        startBackgroundTasks();
    }

    /**
     * Passes show and hide requests to the superclass only once the needed loads are done: all
     * three flags when authenticated, only mDataLoaded otherwise. Example: authenticated with data
     * and cart loaded but purchases pending, the call is dropped.
     */
    @Override
    protected void setRecyclerViewShown(boolean shown, boolean animate) {
        if (mFlymeAuthenticated) {
            if (mDataLoaded && mCartLoaded && mPurchasedLoaded) {
                super.setRecyclerViewShown(shown, animate);
            }
        } else {
            if (mDataLoaded) {
                super.setRecyclerViewShown(shown, animate);
            }
        }
    }

    /**
     * Uses the same gate as setRecyclerViewShown. Each load, sync or event that sets a flag calls
     * this, and whichever finishes last triggers updateEmptyView.
     */
    private void refreshContent() {
        if (mFlymeAuthenticated) {
            if (mDataLoaded && mCartLoaded && mPurchasedLoaded) {
                updateEmptyView();
            }
        } else {
            if (mDataLoaded) {
                updateEmptyView();
            }
        }
    }

    /**
     * Skips when the loader is missing, finished or already loading, so a page in flight is not
     * requested again from here.
     */
    private Runnable loadMoreTask = new Runnable() {
        @Override
        public void run() {
            if (loader == null || loader.isFinished() || loader.isLoading()) {
                return;
            }
            loader.loadMore();
        }
    };

    /**
     * The footer, and the paging it triggers, stay on until the loader reports that it is
     * finished.
     */
    private boolean hasMorePages() {
        return loader != null && !loader.isFinished();
    }

    /**
     * Ends the progress state and chooses what to show. A network error appears when nothing
     * loaded, when benefit info is missing, or when the period holds but there are no books.
     * Status 0 gives an off-shelf notice; outside the period it is not started or expired;
     * otherwise the list.
     */
    private void updateEmptyView() {
        getHandler().removeCallbacks(showProgressTask);
        hideView(getProgressContainer(), isResumed());
        if (fullCut == null) {
            // Picks network_exception when the network is available or the fragment is detached,
            // and no_network_to_setting otherwise.
            if (!isAdded() || ((BaseActivity) getActivity()).isNetworkAvailable()) {
                emptyView.setMessage(getString(R.string.network_exception),
                        getResources().getColor(R.color.text_color_black_40));
            } else {
                emptyView.setMessage(getString(R.string.no_network_to_setting),
                        getResources().getColor(R.color.text_color_black_40));
            }
            emptyView.showLine(true, getResources().getColor(R.color.text_color_black_40));
            emptyView.setInfoPic(getResources().getDrawable(R.drawable.network_exception));
            emptyView.setClickable(true);
            showView(emptyView, true);
        } else if (fullCut.benefitInfo != null) {
            long startTime = fullCut.benefitInfo.startTime;
            int endTime = fullCut.benefitInfo.endTime;
            long serverTime = fullCut.serverTime;
            if (fullCut.benefitInfo.status == 0) {
                emptyView.setMessage(getString(R.string.discount_off_shelf),
                        getResources().getColor(R.color.text_color_black_40));
                emptyView.showLine(true, getResources().getColor(R.color.text_color_black_40));
                emptyView.setInfoPic(getResources().getDrawable(R.drawable.mz_full_cut_off_shelf));
                emptyView.setClickable(false);
                showView(emptyView, true);
            } else {
                // The period excludes both ends. Example with startTime 100 and endTime 200:
                // serverTime 150 shows the list, 50 shows not_start, and 250 shows expire. At
                // exactly 100 or 200 neither message is set, but the off-shelf picture and the
                // empty view are still shown.
                if (serverTime > startTime && serverTime < endTime) {
                    if (fullCut.books == null || fullCut.books.isEmpty()) {
                        emptyView.setMessage(getString(R.string.network_exception),
                                getResources().getColor(R.color.text_color_black_40));
                        emptyView.showLine(true,
                                getResources().getColor(R.color.text_color_black_40));
                        emptyView
                                .setInfoPic(getResources().getDrawable(R.drawable.network_exception));
                        emptyView.setClickable(true);
                        showView(emptyView, true);
                    } else {
                        hideView(emptyView, true);
                        // Badge and list visibility are set first; bookPositions is then rebuilt
                        // and the data handed over, so later events find current indexes.
                        badgeView.setBadgeNum(cartCount);
                        setRecyclerViewShown(true, isResumed());
                        // Rebuilt from scratch so indexes match the current books list, including
                        // books appended by later pages.
                        bookPositions.clear();
                        for (int i = 0; i < fullCut.books.size(); i++) {
                            ServerApi.Book book = fullCut.books.get(i);
                            bookPositions.put(book.id, i);
                        }
                        listAdapter.setData(fullCut);
                    }
                } else {
                    emptyView.showLine(true, getResources().getColor(R.color.text_color_black_40));
                    emptyView.setInfoPic(getResources().getDrawable(R.drawable.mz_full_cut_off_shelf));
                    if (serverTime < startTime) {
                        emptyView.setMessage(getString(R.string.not_start),
                                    getResources().getColor(R.color.text_color_black_40));
                    } else if (serverTime > endTime) {
                        emptyView.setMessage(getString(R.string.expire),
                                getResources().getColor(R.color.text_color_black_40));
                    }
                    emptyView.setClickable(false);
                    showView(emptyView, true);
                }
            }
        } else {
            emptyView.setMessage(getString(R.string.network_exception),
                    getResources().getColor(R.color.text_color_black_40));
            emptyView.showLine(true, getResources().getColor(R.color.text_color_black_40));
            emptyView.setInfoPic(getResources().getDrawable(R.drawable.network_exception));
            emptyView.setClickable(true);
            showView(emptyView, true);
        }
    }

    /**
     * Opens the book taken from the row tag. The ContextParam built here carries the discount
     * name, unlike the one built in bindBook.
     */
    private View.OnClickListener bookClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final ServerApi.Book book = (ServerApi.Book) v.getTag();
            ContextParam contextParam;
            if (FullCutBookListFragment.this.contextParam == null) {
                contextParam = new ContextParam(ContextParam.EntryType.OFFER_BOOKLIST, discountId, null,
                        discountName);
            } else {
                contextParam = FullCutBookListFragment.this.contextParam;
            }
            ((BaseActivity) getActivity()).startBookDetailActivity(book, contextParam, false);
        }
    };

    /**
     * Runs the add only through the activity's authenticated-action request. The button is
     * disabled at once, and the loading dialog follows after 500 ms unless a cart result cancels
     * it.
     */
    private View.OnClickListener addToCartListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            ((BaseActivity) getActivity())
                    .requestAutheticatedAction(new Runnable() {
                        @Override
                        public void run() {
                            ServerApi.Book book = (ServerApi.Book) view.getTag();
                            view.setEnabled(false);
                            Object object = view.getTag(R.id.context_param);
                            if (object instanceof ContextParam) {
                                ContextParam contextParam = (ContextParam) object;
                                // Marked pending before addToCart so the cart listener can match
                                // the result to this screen.
                                pendingBookIds.add(book.id);
                                cartManager.addToCart(book.id, contextParam.getEntryType().toString(), contextParam.getEntryName(), contextParam.getEntryId());
                                StatsUtils.addToCart(book.id, book.rootCategoryId, book.category, contextParam.getEntryType().toString(), contextParam.getEntryName(), contextParam.getEntryId());
                            }
                            getHandler().postDelayed(showAddingDialogTask, 500);
                        }
                    });
        }
    };

    /**
     * Changes the cart only while waiting for it or while it is empty: logging in reloads it,
     * logging out clears it.
     */
    @Override
    protected void onLoginStateChanged(boolean loggedIn) {
        if (waitingForCart || cartManager.getCartBooks()
                .isEmpty()) {
            if (loggedIn) {
                cartManager.reloadCartBooks();
            } else {
                cartManager.clearCartBooks();
            }
        }
    }

    /**
     * Ignored before the loader and injected managers exist, and when the new type is NONE or
     * UNKNOWN. Any other change hides the empty view and list, shows progress, clears the three
     * flags and reloads both the data and the background state.
     */
    @Override
    protected void onNetworkChanged(NetworkManager.NetworkType type) {
        super.onNetworkChanged(type);
        if (authorityManager == null || loader == null) {
            return;
        }
        if (mNetworkType == NetworkManager.NetworkType.NONE
                || mNetworkType == NetworkManager.NetworkType.UNKNOWN) {
            return;
        }
        hideView(emptyView, true);
        // Called while the flags still hold their previous values, so the gate in
        // setRecyclerViewShown passes the hide request on.
        setRecyclerViewShown(false, isResumed());
        showView(getProgressContainer(), isResumed());
        mCartLoaded = false;
        mPurchasedLoaded = false;
        mDataLoaded = false;
        startBackgroundTasks();
        loader.forceLoad();
    }
}
