/*
 * Hosts the home screen as a ViewPager: page 0 is the bookshelf and pages 1 to n are the bookstore
 * channels the user has checked in stored preferences, with one action bar tab per page. The tab
 * listener and the page-change listener keep the pager and the tabs in step, and the shared
 * channels list is indexed as position - 1 by the adapter, the tab builder, the search box and
 * fragment lookup. One main-thread Handler runs hint rotation over hot words, delayed page reloads
 * and the updated-books jump. The current page is saved to default shared preferences on stop and
 * when the view is destroyed. It is restored in onStart unless an import or a pending request
 * picks another page. setupActionBar and onCreateView must both run before onActivityCreated,
 * because that method needs the action bar and the injected pager.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.AsyncHttpClient;
import com.meizu.common.app.SlideNotice;
import com.meizu.common.widget.BadgeView;
import com.meizu.common.widget.ContentToastLayout;
import com.meizu.compaign.floatwidget.FloatWidget;
import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.activity.ShoppingCartActivity;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.adapter.FragmentPagerAdapter;
import com.meizu.media.ebook.common.enums.Channel;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.event.BackgroundEventListener;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.fragment.BaseFragment;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.entity.UserPreferenceItem;
import com.meizu.media.ebook.event.BookStoreDataLoadedEvent;
import com.meizu.media.ebook.event.CartEvent;
import com.meizu.media.ebook.event.LocalImportedEvent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.CartManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.model.purchase.PurchaseManager;
import com.meizu.media.ebook.model.serverapi.Cart;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.util.StatusbarColorUtils;
import com.meizu.media.ebook.util.UserPreferenceUtils;
import com.meizu.media.ebook.widget.HintAnimEditText;
import com.meizu.media.ebook.widget.ShapedImageView;

import flyme.support.v7.app.ActionBar;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class MainFragment extends BaseFragment {

    /**
     * Key under which the current page index is saved in the default shared preferences by onStop
     * and onDestroyView and read back by onStart.
     */
    public static final String KEY_PAGE_INDEX = "page_index";
    /**
     * Means no page was requested: onStart then leaves the pager where it is, and refreshTabs
     * selects no tab explicitly because no tab position equals -1.
     */
    public static final int MAINPAGE_DEFAULT_POSITION = -1;
    public static final int BOOKSHELF_POSITION = 0;
    /**
     * Channel i of channels sits at page i + 1, so the first bookstore channel is page 1, directly
     * after the bookshelf.
     */
    public static final int BOOKSTORE_FIRST_POSITION = 1;
    @InjectView(R.id.viewpager)
    ViewPager mViewPager;
    @Inject
    CartManager cartManager;
    @Inject
    PurchaseManager purchaseManager;
    @Inject
    AuthorityManager authorityManager;
    private ActionBar actionBar;
    private Drawable stackActionBarBg;
    private Drawable actionBarBg;
    private HintAnimEditText searchEdit;
    private List<Channel> channels;
    private MainPageAdapter pageAdapter;
    /**
     * The single handler behind hint rotation, delayed reloads and showUpdatedBooks;
     * removeCallbacksAndMessages(null) on it cancels all of them at once.
     */
    private Handler handler = new Handler();
    /**
     * Position in the first channel's hot word list of the next hint to show; reset to 0 when the
     * channel set changes.
     */
    private int hintIndex = 0;
    private MainThreadEventListener<BookStoreDataLoadedEvent> bookStoreLoadedListener;
    private MainThreadEventListener<CartEvent> cartEventListener;
    /**
     * Hot words keyed by channel id, replaced as a whole when the loader delivers a new map.
     */
    private HashMap<Integer, List<String>> hotWords = new HashMap<>();
    private HotWordBundleLoader hotWordLoader;
    /**
     * Page to show at the next onStart, or MAINPAGE_DEFAULT_POSITION when none; onStart consumes
     * it once and resets it.
     */
    private int pendingPosition = MAINPAGE_DEFAULT_POSITION;
    private BookshelfFragment bookshelfFragment;
    private ShapedImageView userIconView;
    private View redDotView;
    private FloatWidget floatWidget;
    /**
     * Last page reported by onPageSelected; used to find the visible bookstore page on resume and
     * on network loss.
     */
    private int currentPosition = BOOKSHELF_POSITION;
    private ImageView cartIconView;
    private BadgeView cartBadge;
    private int cartCount;
    private BackgroundEventListener<LocalImportedEvent> localImportedListener =
            new BackgroundEventListener<LocalImportedEvent>() {
        // Runs on a background thread and only raises a flag, so the switch to the bookshelf
        // happens on the main thread at the next onStart.
        @Override
        public void onEventBackgroundThread(LocalImportedEvent event) {
            openBookshelfOnStart = true;
        }
    };
    private boolean openBookshelfOnStart;
    /**
     * Read preference in force when channels were last loaded; onResume reloads channels when the
     * authority manager reports a different value.
     */
    private String readPreference = null;
    /**
     * Shared pref file
     */
    private SharedPreferences prefs;
    /**
     * TabListener
     */
    private ActionBar.TabListener tabListener = new ActionBar.TabListener() {
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // While action mode has disabled the pager, any tap on a tab other than the bookshelf
            // is sent back to the bookshelf tab and the pager stays put.
            if (mViewPager == null || !mViewPager.isEnabled()) {
                ActionBar.Tab bookshelfTab = actionBar.getTabAt(BOOKSHELF_POSITION);
                if (bookshelfTab != tab) {
                    actionBar.selectTab(bookshelfTab);
                }
                return;
            }
            int position = tab.getPosition();
            // The float widget is hidden on the bookshelf and shown on every bookstore page.
            if (position == BOOKSHELF_POSITION) {
                if (floatWidget != null) {
                    floatWidget.close(true);
                }
            } else {
                if (floatWidget != null) {
                    floatWidget.open(true);
                }
            }
            mViewPager.setCurrentItem(position, true);
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    };
    /**
     * Hint currently shown in the search box; it is passed to the search screen when the box is
     * tapped.
     */
    private String hintText = "";
    private Runnable hintRotateRunnable = new Runnable() {
        @Override
        public void run() {
            // Always shows hot words of the first channel, whatever page is visible, and re-posts
            // itself every 5000 ms while words exist.
            if (mViewPager == null || channels == null || channels.isEmpty()) {
                return;
            }
            Channel channel = channels.get(0);
            List<String> hotWordList = hotWords.get(channel.getId());
            // A missing or empty list clears the hint and ends the cycle until
            // scheduleHintRotation is called again.
            if (hotWordList == null || hotWordList.isEmpty()) {
                hintText = "";
                searchEdit.setHint("");
                return;
            }
            hintText = hotWordList.get(hintIndex);
            searchEdit.changeHintWithAnim(hintText);
            hintIndex += 1;
            // The index wraps at the list end: with three words it runs 0, 1, 2 and goes back to 0
            // after the third hint.
            if (hintIndex == hotWordList.size() || hintIndex < 0) {
                hintIndex = 0;
            }
            scheduleHintRotation(true);
        }
    };
    /**
     * True only between onCreate and the first onStart, so the float widget is not opened on the
     * very first start.
     */
    private boolean justCreated;
    private Runnable showUpdatedBooksRunnable;

    private LoaderManager.LoaderCallbacks<HashMap<Integer, List<String>>> hotWordLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<HashMap<Integer, List<String>>>() {
        @Override
        public Loader<HashMap<Integer, List<String>>> onCreateLoader(int id, Bundle args) {
            // Uses the host activity's user HTTP client, so the host must be a BaseActivity or
            // this cast fails.
            hotWordLoader = new HotWordBundleLoader(getActivity(),
                    ((BaseActivity) getActivity()).getHttpClientManager()
                            .getUserAsyncClient(),
                    ServerApi.HotWordBundle.METHOD);
            return hotWordLoader;
        }

        @Override
        public void onLoadFinished(Loader<HashMap<Integer, List<String>>> loader,
                                   HashMap<Integer, List<String>> data) {
            applyHotWords(loader, data);
        }

        public void applyHotWords(Loader<HashMap<Integer, List<String>>> loader,
                                  HashMap<Integer, List<String>> data) {
            hotWords = data;
            // false queues the first hint at once instead of waiting the usual 5000 ms.
            scheduleHintRotation(false);
        }

        @Override
        public void onLoaderReset(Loader<HashMap<Integer, List<String>>> arg0) {
        }
    };

    private SlideNotice networkNotice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so channels, hot words, prefs and the
        // listeners started here survive while the view is rebuilt.
        setRetainInstance(true);
        InjectUtils.injects(getContext(), this);
        // Started with the fragment rather than the view, so an import reported while the view is
        // gone still selects the bookshelf at the next start.
        localImportedListener.startListening();
        justCreated = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localImportedListener.stopListening();
        if (bookStoreLoadedListener != null) {
            bookStoreLoadedListener.stopListening();
        }
        if (cartEventListener != null) {
            cartEventListener.stopListening();
        }
        // Drops hint rotation and any pending reload or updated-books runnable so none runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        bookshelfFragment = null;
        EBookUtils.watch(getActivity(), this);
        hideNetworkNotice();
        networkNotice = null;
    }

    /**
     * Creates the widget at most once per view; after that the bookstore-loaded listener has done
     * its job and is stopped.
     */
    private void createFloatWindow() {
        if (floatWidget == null) {
            LogUtils.d("createFloatWindow");
            floatWidget = new FloatWidget(getActivity());
            if (bookStoreLoadedListener != null) {
                bookStoreLoadedListener.stopListening();
                bookStoreLoadedListener = null;
            }
            refreshFloatWidget();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Only FULLSCREEN is in the mask, so this call clears that flag and leaves every other
        // window flag unchanged.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        prefs = getApplicationContext().getSharedPreferences("com.meizu.media.ebook.ebook_state_preference",
                Context.MODE_PRIVATE);

        // prefs must be assigned first because loadUserPreferences reads the channel list from it.
        loadUserPreferences();

        // Reports channel ids in tab order as a JSON array; channels with ids 3 and 7 give
        // "[3,7]".
        int[] ids = new int[channels.size()];
        for (int i = 0, len = ids.length; i < len; i++) {
            ids[i] = channels.get(i).getId();
        }
        String userPreference = EBookUtils.getIdentityGson().toJson(ids);
        StatsUtils.reportUserPreference(userPreference);

        // setupViewPager needs channels from loadUserPreferences, and refreshTabs needs the action
        // bar stored by setupActionBar.
        setupViewPager();
        refreshTabs(MAINPAGE_DEFAULT_POSITION);
        runBackgroundTasks();

        if (bookStoreLoadedListener != null) {
            bookStoreLoadedListener.stopListening();
        }
        // Replaces any listener left from an earlier view; the first successful bookstore load
        // creates the float widget.
        bookStoreLoadedListener = new MainThreadEventListener<BookStoreDataLoadedEvent>() {
            @Override
            public void onEventMainThread(BookStoreDataLoadedEvent event) {
                LogUtils.d("BookStoreDataLoadedEvent:" + event.isSucessed());
                if (event.isSucessed()) {
                    createFloatWindow();
                }
            }
        };
        bookStoreLoadedListener.startListening();

        if (cartEventListener != null) {
            cartEventListener.stopListening();
        }
        // Recounts the cart on every non-null cart event; cartBadge must already exist from
        // setupActionBarView.
        cartEventListener = new MainThreadEventListener<CartEvent>() {
            @Override
            public void onEventMainThread(CartEvent event) {
                if (event == null) {
                    return;
                }
                List<Cart.CartBook> books = cartManager.getCartBooks();
                cartCount = books.size();
                cartBadge.setBadgeNum(cartCount);
            }
        };
        cartEventListener.startListening();
    }

    /**
     * When the stored item list is null, channels and readPreference keep their previous values.
     */
    private void loadUserPreferences() {
        List<UserPreferenceItem> channelAllList =
                UserPreferenceUtils.getUserPreferenceItems(prefs);

        if (channelAllList != null) {
            if (channels == null) {
                channels = new ArrayList<>();
            } else {
                // The same list instance is reused, so the adapter, which reads channels on each
                // call, sees the new contents.
                channels.clear();
            }

            for (UserPreferenceItem item : channelAllList) {
                // Only checked items become pages, in stored order, which fixes the tab and page
                // order.
                if (item.isChecked) {
                    channels.add(item.getChannel());
                }
            }

            readPreference = authorityManager.getReadPreference();
        }
    }

    private void setupViewPager() {
        // The child fragment manager makes each page fragment a child of this fragment.
        FragmentManager fm = getChildFragmentManager();
        pageAdapter = new MainPageAdapter(fm);

        mViewPager.setAdapter(pageAdapter);
    }

    public void setCurrentChannel(Channel channel) {
        if (channels != null) {
            // indexOf + 1 turns a channel into its page; a channel not in the list gives 0 and is
            // ignored, and a match only records a pending page for onStart.
            int index = channels.indexOf(channel) + 1;
            if (index > 0) {
                navigateToPosition(index, true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        StatusbarColorUtils.setStatusBarDarkIcon(getActivity().getWindow(), true);
        // Order of choice: the bookshelf after a local import, then pendingPosition, then the
        // saved index; the first two are consumed once.
        int pageIndex = MAINPAGE_DEFAULT_POSITION;
        if (openBookshelfOnStart) {
            openBookshelfOnStart = false;
            pageIndex = BOOKSHELF_POSITION;
        } else if (pendingPosition != MAINPAGE_DEFAULT_POSITION) {
            pageIndex = pendingPosition;
            pendingPosition = MAINPAGE_DEFAULT_POSITION;
        } else {
            pageIndex = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getInt(MainFragment.KEY_PAGE_INDEX, MAINPAGE_DEFAULT_POSITION);
        }
        if (pageIndex != MAINPAGE_DEFAULT_POSITION) {
            mViewPager.setCurrentItem(pageIndex, false);
        }
        // The float widget is shown for a bookstore page on every start except the first one after
        // creation.
        if (this.floatWidget != null && mViewPager.getCurrentItem() != BOOKSHELF_POSITION
                && !justCreated) {
            this.floatWidget.open(false);
        }
        justCreated = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshFloatWidget();
        setupUsrReddot();
        if (readPreference != null) {
            // A changed read preference reloads the channels. With 4 channels before and 3 after,
            // invalidatePages(4) lets every live bookstore page be rebuilt because channel
            // positions have shifted. loadUserPreferences also updates readPreference, so this
            // branch runs once per change.
            if (!TextUtils.equals(authorityManager.getReadPreference(), readPreference)) {
                int oldLength = channels.size();
                loadUserPreferences();
                int newLength = channels.size();
                pageAdapter.invalidatePages(Math.max(oldLength, newLength));
                refreshTabs(BOOKSTORE_FIRST_POSITION);
                hintIndex = 0;
                scheduleHintRotation(false);
            } else if (currentPosition != BOOKSHELF_POSITION) {
                BookstoreFragment fragment = findBookstoreFragment(currentPosition);
                if (fragment != null && fragment.isAdded()) {
                    fragment.tryReload();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.floatWidget != null) {
            this.floatWidget.close(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.floatWidget != null) {
            this.floatWidget.close(true);
        }
        // mViewPager is null once onDestroyView has reset the injected views, so the save is
        // skipped then.
        if (mViewPager != null) {
            final int pageIndex = mViewPager.getCurrentItem();
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .edit()
                    .putInt(MainFragment.KEY_PAGE_INDEX, pageIndex)
                    .apply();
        }
    }



    @Override
    @DebugLog
    public void setupActionBar(ActionBar actionBar) {
        // Stores the action bar used by refreshTabs, the tab listener, the page listener and
        // updateActionMode, so this must run before any of them; it ends by building the custom
        // search bar.
        this.actionBar = actionBar;
        this.actionBar.setDisplayShowTabEnabled(false);
        this.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        this.actionBar.setScrollTabAllowCollapse(false);

        this.actionBar.setDisplayHomeAsUpEnabled(false);

        this.actionBar.setDisplayShowCustomEnabled(true);
        this.actionBar.setTitle(null);
        // Both backgrounds are kept in fields so page scrolling can change their alpha.
        actionBarBg = getResources()
                .getDrawable(R.drawable.mz_titlebar_background_bottom_white);
        stackActionBarBg = getResources()
                .getDrawable(R.drawable.mz_titlebar_background_bottom_divide_white_fixed);
        this.actionBar.setStackedBackgroundDrawable(stackActionBarBg);
        this.actionBar.setBackgroundDrawable(actionBarBg);
        this.actionBar.setActionBarTabPadding(0,0);
        this.actionBar.setAdaptTabWith(true);
        setupActionBarView();
    }

    @DebugLog
    private void setupActionBarView() {
        View customNav = LayoutInflater.from(getActivity())
                .inflate(R.layout.recommend_search_view, null);
        final FrameLayout userIconArea = (FrameLayout) customNav
                                                .findViewById(R.id.user_icon_area);
        userIconView = (ShapedImageView) customNav.findViewById(R.id.iv_user_icon);
        redDotView = customNav.findViewById(R.id.iv_icon_red_dot);
        searchEdit = (HintAnimEditText) customNav.findViewById(R.id.mc_search_edit);
        // Not focusable, so a tap opens the search screen through the click listener instead of
        // editing in place.
        searchEdit.setFocusable(false);
        actionBar.setCustomView(customNav);
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity activity = (BaseActivity) getActivity();
                // getCurrentChannelId gives -1 on the bookshelf; that case is replaced by the
                // first channel's id when channels is non-empty.
                int channelId = getCurrentChannelId();
                if (mViewPager.getCurrentItem() == BOOKSHELF_POSITION
                        && channels != null
                        && !channels.isEmpty()) {
                    // On the bookshelf, search with the first bookstore channel
                    channelId = channels.get(0).getId();
                }
                activity.startSearchActivity(channelId, hintText, true);
            }
        });

        userIconArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity())
                        .startUserCenterActivity();
            }
        });

        cartIconView = (ImageView) customNav.findViewById(R.id.iv_cart);
        cartIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity())
                        .requsetAutheticatedActionWithoutCheckNetwork(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        openShoppingCart();
                                    }
                                });
            }
        });
        cartBadge = new BadgeView(getContext());
        cartBadge.setState(BadgeView.Stage.SHOWNUM);
        cartBadge.setTargetView(cartIconView);
        cartBadge.setGravity(Gravity.CENTER);
        cartBadge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        // Initial badge count comes from the cart manager; a null list leaves the previous count.
        List<Cart.CartBook> books = cartManager.getCartBooks();
        if (books != null) {
            cartCount = books.size();
        }
        cartBadge.setBadgeNum(cartCount);
    }

    private void openShoppingCart() {
        ShoppingCartActivity.startShoppingCartActivity(getContext());
    }

    @DebugLog
    private void refreshTabs(int index) {

        actionBar.removeAllTabs();

        ActionBar.Tab bookshelfTab = actionBar.newTab()
                .setText(R.string.tab_bookshelf)
                .setTabListener(tabListener);
        actionBar.addTab(bookshelfTab);
        bookshelfTab.setMinWidth(170);
        if (channels != null) {
            int position = BOOKSTORE_FIRST_POSITION;
            int width;
            for (Channel c : channels) {
                ActionBar.Tab tab = actionBar.newTab()
                        .setText(c.getResID())
                        .setTabListener(tabListener);
                if (position == index) {
                    actionBar.addTab(tab, true);
                } else {
                    actionBar.addTab(tab);
                }
                // Minimum width follows the label's character count: 2 gives 170, 3 gives 210, 4
                // gives 249, and other lengths keep the default width.
                width = getResources().getString(c.getResID()).length();
                if (width == 2) {
                    tab.setMinWidth(170);
                } else if (width == 3) {
                    tab.setMinWidth(210);
                } else if (width == 4) {
                    tab.setMinWidth(249);
                }
                position++;
            }
        }

    }

    private int getTabAlpha(int tabPosition) {
        // The bookshelf and any page without a live bookstore fragment are fully opaque (255);
        // otherwise the bookstore page supplies its own value.
        if (tabPosition != BOOKSHELF_POSITION) {
            BookstoreFragment bookstoreFragment = findBookstoreFragment(tabPosition);
            if (bookstoreFragment != null) {
                return bookstoreFragment.dealTabScroll();
            }
        }
        return 255;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainFragmentContent = inflater.inflate(R.layout.fragment_main, container, false);

        ButterKnife.inject(this, mainFragmentContent);
        // Keeps up to four pages on each side of the current one alive, so nearby channel
        // fragments keep their state.
        mViewPager.setOffscreenPageLimit(MainPageAdapter.MAX_INACTIVE_PAGES);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int scrollState;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                actionBar.setTabScrolled(position, positionOffset, scrollState);
                // Linear blend of the two neighbouring pages by scroll offset. At page 0 with
                // offset 0.25, if page 1 reports 0, alpha is 255 * 0.75 + 0 * 0.25 = 191.25, cast
                // down to 191.
                int alphaCurrent = (int) (getTabAlpha(position) * (1 - positionOffset)
                        + getTabAlpha(position + 1) * positionOffset);
                // actionBarBg is set together with stackActionBarBg in setupActionBar, so one null
                // check covers both.
                if (stackActionBarBg != null) {
                    stackActionBarBg.setAlpha(alphaCurrent);
                    actionBarBg.setAlpha(alphaCurrent);
                }
            }

            @Override
            public void onPageSelected(int position) {
                ActionBar.Tab tab = actionBar.getTabAt(position);
                // Keeps the tab selection in step with swipes; selecting the tab runs tabListener,
                // which points the pager at this same page.
                actionBar.selectTab(tab);
                currentPosition = position;
                // Leaving the bookshelf ends any action mode it has open.
                if (position != BOOKSHELF_POSITION && bookshelfFragment != null) {
                    bookshelfFragment.cancelActionMode();
                }
                // Cancels everything pending on the handler, including a queued showUpdatedBooks
                // runnable, then restarts hint rotation after the 5000 ms delay.
                handler.removeCallbacksAndMessages(null);
                scheduleHintRotation(true);
                if (position != BOOKSHELF_POSITION) {
                    final BookstoreFragment fragment = findBookstoreFragment(position);
                    if (fragment != null && fragment.isAdded()) {
                        // The reload runs 200 ms later on a fragment captured now; it must be
                        // attached at selection time.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fragment.tryReload();
                            }
                        }, 200);
                    }
                } else {
                    hideNetworkNotice();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                this.scrollState = state;
            }
        });
        // Starts or reuses the hot word loader under ID 100; its callbacks store the words and
        // show the first hint.
        getLoaderManager().initLoader(MainPageAdapter.MAIN_HOT_WORDS_LOADER_ID, null,
                hotWordLoaderCallbacks);
        return mainFragmentContent;
    }

    private BookstoreFragment findBookstoreFragment(int position) {
        // Maps a pager position to its bookstore fragment, or null. Position 2 reads
        // channels.get(1), and a position past the last channel returns null. The tag format and
        // the hashCode match the names the adapter gives page fragments through getItemId.
        if (channels == null || channels.size() < position) {
            return null;
        }
        final Channel channel = channels.get(position - 1);
        final String tag = "android:switcher:" + mViewPager.getId() + ":"
                + channel.hashCode();
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment instanceof BookstoreFragment) {
            return (BookstoreFragment) fragment;
        }
        return null;
    }

    public boolean isCurrentPage(BookstoreFragment fragment) {
        Channel channel = fragment.getChannel();
        // A channel missing from channels yields 0, which is the bookshelf position.
        int index = channels.indexOf(channel) + 1;
        return index == currentPosition;
    }

    public int getPagePosition(BookstoreFragment fragment) {
        return channels.indexOf(fragment.getChannel()) + 1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        boolean show = false;
        if (args != null) {
            // The "show_updated_book" argument makes the next onStart open the bookshelf.
            show = args.getBoolean("show_updated_book", false);
        }
        if (show) {
            pendingPosition = 0;
        }
    }

    @Override
    public void onDestroyView() {
        if (mViewPager != null) {
            final int pageIndex = mViewPager.getCurrentItem();
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .edit()
                    .putInt(KEY_PAGE_INDEX, pageIndex)
                    .apply();
            // The adapter goes with the view; setupViewPager builds a new one for the next view.
            pageAdapter = null;
        }
        handler.removeCallbacksAndMessages(null);
        // Sets mViewPager to null through the injector, so later callbacks must null-check it.
        ButterKnife.reset(this);
        if (floatWidget != null) {
            floatWidget.close(false);
            floatWidget.onDestroy();
            floatWidget = null;
        }
        super.onDestroyView();

    }

    public void gotoBookstore() {
        // Without a view, the request waits in pendingPosition for the next onStart.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(BOOKSTORE_FIRST_POSITION, true);
        } else {
            pendingPosition = BOOKSTORE_FIRST_POSITION;
        }
    }

    public void navigateToPosition(int position, boolean smoothScroll) {
        // Only records the page for the next onStart; smoothScroll is not used.
        pendingPosition = position;
    }

    public void showUpdatedBooks(final Set<Long> bookIds) {
        // After 500 ms it switches to the bookshelf and passes the ids to it, provided the
        // fragment is still attached. A page change before then clears the handler and drops this
        // runnable.
        showUpdatedBooksRunnable = new Runnable() {
            @Override
            public void run() {
                if(isAdded() && !isDetached()) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(BOOKSHELF_POSITION, false);
                    } else {
                        pendingPosition = BOOKSHELF_POSITION;
                    }
                    if (bookshelfFragment != null) {
                        bookshelfFragment.showUpdateBook(bookIds);
                    }
                }
            }
        };
        if(handler != null && showUpdatedBooksRunnable != null){
            handler.postDelayed(showUpdatedBooksRunnable,500);
        }

    }
    /**
     * 检查用户是否登录状态，登录且有新消息时显示小红点，否则隐藏小红点
     */
    public void setupUsrReddot() {
        // Does nothing until onActivityCreated has set prefs and setupActionBarView has found the
        // red dot.
        if (prefs != null && redDotView != null) {
            boolean flag = prefs.getBoolean("have_new_message", false);
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null
                    && activity.getAuthorityManager() != null
                    && activity.getAuthorityManager().isFlymeAuthenticated()) {

                if (flag) {
                    redDotView.setVisibility(View.VISIBLE);
                } else {
                    redDotView.setVisibility(View.INVISIBLE);
                }

            } else {
                redDotView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 根据是否有新消息设置小红点
     * @param hasNewMsg 是否有新消息
     */
    public void updateUsrRedDot(boolean hasNewMsg) {
        if (redDotView != null) {
            if (hasNewMsg) {
                redDotView.setVisibility(View.VISIBLE);
            } else {
                redDotView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        final BaseActivity activity = (BaseActivity) getActivity();
        // The result from super is returned for every item, handled here or not.
        switch (itemId) {
            case R.id.over_flow:
                activity.startUserCenterActivity();
                break;

            case R.id.action_search:
                activity.startSearchActivity(getCurrentChannelId(), null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private int getCurrentChannelId() {
        if (mViewPager != null) {
            // Page p maps to channels.get(p - 1), so page 3 gives index 2; the bookshelf gives -1
            // and the method returns -1.
            final int position = mViewPager.getCurrentItem() - 1;
            if (position >= 0 && position < channels.size()) {
                return channels.get(position).getId();
            }
        }
        return -1;
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();

    }

    public void refreshFloatWidget() {
        // Only opens the widget on bookstore pages and never closes it; mViewPager must be
        // non-null here.
        if (mViewPager.getCurrentItem() != BOOKSHELF_POSITION
                && floatWidget != null) {
            floatWidget.open(true);
        }

    }

    private void scheduleHintRotation(boolean postDelayed) {
        // Removing first keeps at most one copy queued. true waits 5000 ms; false puts it at the
        // front of the queue so it runs next.
        handler.removeCallbacks(hintRotateRunnable);
        if (postDelayed) {
            handler.postDelayed(hintRotateRunnable, 5000);
        } else {
            handler.postAtFrontOfQueue(hintRotateRunnable);
        }

    }

    private void runBackgroundTasks() {
        // The host must be a BaseActivity; each call starts a new one-shot AsyncTask.
        BaseActivity activity = (BaseActivity) getActivity();
        HttpClientManager httpClientManager = activity.getHttpClientManager();
        boolean flymeAuthenticated = activity.getAuthorityManager().isFlymeAuthenticated();
        new BackgroundTasks(httpClientManager, prefs, flymeAuthenticated, handler).execute();
    }

    /**
     * Loads the hot word bundle from the ServerApi.HotWordBundle URL and turns the response into a
     * map from channel id to word list.
     */
    static class HotWordBundleLoader extends AsyncHttpLoader {
        public HotWordBundleLoader(Context context, AsyncHttpClient client, HttpMethod method) {
            super(context, client, method);
        }

        @Override
        public String getUrl() {
            return ServerApi.HotWordBundle.getUrl();
        }

        public HashMap<Integer, List<String>> parseHotWords(HttpResult<ServerApi.HotWordBundle.Value> data) {
            HashMap<Integer, List<String>> hotWords = new HashMap<>();
            // A missing response, value or channel list gives an empty map; a repeated channel id
            // keeps the last list.
            if (data != null && data.value != null && data.value.channels != null) {
                for (ServerApi.HotWordBundle.HotWordList channelData : data.value.channels) {
                    hotWords.put(channelData.channel, channelData.words);
                }
            }
            return hotWords;
        }

        @Override
        public Object convertResponseToTarget(Object data) {
            return parseHotWords((HttpResult<ServerApi.HotWordBundle.Value>) data);
        }
    }

    /**
     * Page 0 is the bookshelf and page i is channel i - 1; as an inner class it reads the
     * fragment's live channels list and writes bookshelfFragment.
     */
    class MainPageAdapter extends FragmentPagerAdapter {

        public static final int MAX_INACTIVE_PAGES = 4;
        public static final int MAIN_HOT_WORDS_LOADER_ID = 100;
        private int extraCount = 0;

        public MainPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * 根据position来获取书架或频道fragment
         */
        @Override
        public Fragment getItem(int position) {
            LoaderRecyclerViewFragment fragment;
            if (position == BOOKSHELF_POSITION) {
                // Each new bookshelf replaces the reference used to cancel action mode and to show
                // updated books.
                bookshelfFragment = new BookshelfFragment();
                fragment = bookshelfFragment;
            } else {
                Channel channel = channels.get(position - 1);

                fragment = new BookstoreFragment();
                Bundle args = new Bundle();

                args.putSerializable("bookstore_channel", channel);
                fragment.setArguments(args);
            }

            return fragment;
        }

        // The next count bookstore pages are reported as changed so they get recreated
        protected void invalidatePages(int count) {
            this.extraCount = count;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getItemPosition(Object object) {
            int pos;
            // Each bookstore fragment queried while the counter is positive is reported as
            // POSITION_NONE, so the pager removes it and calls getItem again. The counter drops by
            // one per such answer, so invalidatePages(3) with three live bookstore fragments marks
            // all three.
            if (object instanceof BookstoreFragment && extraCount > 0) {
                pos = POSITION_NONE;
                extraCount--;
            } else {
                pos = super.getItemPosition(object);
            }
            return pos;
        }

        @Override
        public long getItemId(int position) {
            long id;
            // Bookshelf id 0, bookstore id the channel hashCode; findBookstoreFragment rebuilds
            // fragment tags from the same hashCode.
            if (position == BOOKSHELF_POSITION) {
                id = BOOKSHELF_POSITION;
            } else {
                id = channels.get(position - 1).hashCode();
            }
            return id;
        }

        @Override
        protected String makeFragmentName(int viewId, long id) {
            return super.makeFragmentName(viewId, id);
        }

        /**
         * @return the number of pages to display
         */
        @Override
        public int getCount() {
            // One page per checked channel plus the bookshelf; only the bookshelf when channels is
            // null.
            return channels != null ? channels.size() + 1 : 1;
        }

    }

    public Drawable getStackActionBarBG() {
        return stackActionBarBg;
    }

    public Drawable getActionBarBG() {
        return actionBarBg;
    }

    /**
     * Runs once per onActivityCreated off the main thread: it stores a clock offset, then reloads
     * cart and purchases for signed-in users.
     */
    class BackgroundTasks extends AsyncTask<Object, Void, Object> {
        HttpClientManager httpClient;
        SharedPreferences prefs;
        boolean loggedIn;
        Handler handler;

        public BackgroundTasks(HttpClientManager httpClient,
                               SharedPreferences prefs,
                               boolean loggedIn,
                               Handler handler) {
            this.httpClient = httpClient;
            this.prefs = prefs;
            this.loggedIn = loggedIn;
            this.handler = handler;

        }

        @Override
        protected Object doInBackground(Object[] params) {
            long stantartTime = -1;
            try {
                stantartTime = EBookUtils.getStantartTime(this.httpClient);
            } catch (Exception exp) {
                // fall back to the local clock below
            } finally {
                // A failed or non-positive server time falls back to the local clock. Server time
                // 1,000,000 with elapsedRealtime 200,000 stores 800,000; adding elapsedRealtime
                // later gives a server-based time unaffected by changes to the device clock.
                long timeMills = stantartTime > 0 ? stantartTime : System.currentTimeMillis();
                long standardDiff = timeMills - SystemClock.elapsedRealtime();

                if (prefs == null) {
                    // Same named file that onActivityCreated opens.
                    prefs = Abase.getContext().getApplicationContext()
                            .getSharedPreferences(
                                    "com.meizu.media.ebook.ebook_state_preference",
                                    Context.MODE_PRIVATE);
                }
                prefs.edit()
                        .putLong("standard_time_diff", standardDiff)
                        .apply();

            }
            // Uses the fragment's injected managers; cart and purchases reload only when the user
            // is authenticated at this moment.
            if (authorityManager.isFlymeAuthenticated()) {
                cartManager.reloadCartBooks();
                purchaseManager.loadFullPurchasedBooks();
            }
            return null;
        }
    }

    public void showNetworkNotice() {
        // At most one notice exists at a time, and none is created while detached from an
        // activity.
        if (networkNotice == null && getActivity() != null) {
            networkNotice = new SlideNotice(getActivity());
            ContentToastLayout customContentToast = new ContentToastLayout(getActivity());
            // 设置样式，图标或纯文本
            customContentToast.setToastType(0);
            customContentToast.setText(getResources().getString(R.string.mz_wif_setting_dialog_message));
            // 设置自定义视图
            networkNotice.setCustomView(customContentToast);
            networkNotice.setOnClickNoticeListener(new SlideNotice.OnClickNoticeListener() {
                @Override
                public void onClick(SlideNotice slideNotice) {
                    // A tap opens system settings in a new task, but only while still attached.
                    if (!isDetached() && getActivity() != null) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
            networkNotice.showNotice(true);
        }
    }

    public void hideNetworkNotice() {
        if (networkNotice != null) {
            networkNotice.cancelNotice();
            networkNotice = null;
        }
    }

    @Override
    protected void onNetworkChanged(NetworkManager.NetworkType networkType) {
        super.onNetworkChanged(networkType);
        // On loss of network, the visible bookstore page is asked to reload on the next main-loop
        // pass; any other network type dismisses the notice.
        if (networkType == NetworkManager.NetworkType.NONE) {
            if (currentPosition != BOOKSHELF_POSITION) {
                final BookstoreFragment fragment = findBookstoreFragment(currentPosition);
                if (fragment != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.tryReload();
                        }
                    });
                }
            }
        } else {
            hideNetworkNotice();
        }
    }

    public void updateActionMode(boolean actionMode) {
        // Dims the tab strip to 0.3 and disables the pager and every bookstore tab from position 1
        // on; the bookshelf tab stays enabled, and tabListener keeps selection on it.
        View tabScroller = getActivity().findViewById(R.id.mz_action_bar_tab_scroll_view);
        tabScroller.setAlpha(actionMode ? 0.3f : 1f);
        if (mViewPager != null) {
            mViewPager.setEnabled(!actionMode);
        }
        if (actionBar != null) {
            final int count = actionBar.getTabCount();
            for (int i = BOOKSTORE_FIRST_POSITION; i < count; i++) {
                actionBar.getTabAt(i).setEnabled(!actionMode);
            }
        }
    }

    @Override
    protected void onLoginStateChanged(boolean state) {
        super.onLoginStateChanged(state);
        // Logging in reloads the cart; logging out clears it.
        if (state) {
            cartManager.reloadCartBooks();
        } else {
            cartManager.clearCartBooks();
        }
    }
}
