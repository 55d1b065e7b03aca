/*
 * Shows one book's detail page and runs its buy, cart, shelf, download, like, share and comment
 * actions. Six loaders (favorites, detail, purchase record, catalog, comments, recommendations)
 * each store their result in a field, set a ready flag and call refreshContentIfReady. That method
 * binds the page only once every flag it waits for is set, then clears the flags; callers that
 * reload a single source preset the other flags so the page rebinds when that one source arrives.
 * Event-bus listeners started in onCreate and stopped in onDestroy patch cart, comment, praise,
 * reply and purchase state in place. SafeHandler carries delayed and cross-thread UI work, and
 * onStop drops everything still pending on it. Purchase results come back through the
 * PurchaseListener callbacks, and bottom-dialog and download-screen results come back through
 * onActivityResult.
 */
package com.meizu.media.ebook.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;

import android.os.AsyncTask;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.common.app.LoadingDialog;
import com.meizu.common.widget.CompleteToast;
import com.meizu.media.common.widget.FoldableTextView;
import com.meizu.common.widget.GuidePopupWindow;
import com.meizu.common.widget.LabelTextView;
import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.DownloadActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.activity.AppealActivity;
import com.meizu.media.ebook.activity.ChapterActivity;
import com.meizu.media.ebook.activity.ShoppingCartActivity;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.CommentTemplate;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.enums.CP;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.fragment.BaseFragment;
import com.meizu.media.ebook.controller.ActionBarController;
import com.meizu.media.ebook.data.BookOrderRecord;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.ReadingRecord;
import com.meizu.media.ebook.data.source.BookCatalogManager;
import com.meizu.media.ebook.data.source.BookOrderSource;
import com.meizu.media.ebook.data.source.OrderRecordRepository;
import com.meizu.media.ebook.event.BookBuyEvent;
import com.meizu.media.ebook.event.CartEvent;
import com.meizu.media.ebook.event.CollectChangeEvent;
import com.meizu.media.ebook.event.CommentChangeEvent;
import com.meizu.media.ebook.event.PraiseChangeEvent;
import com.meizu.media.ebook.event.ReplyChangeEvent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.CartManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.CollectingManager;
import com.meizu.media.ebook.model.CommentManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.model.purchase.PurchaseListener;
import com.meizu.media.ebook.model.purchase.PurchaseManager;
import com.meizu.media.ebook.model.purchase.PurchaseParams;
import com.meizu.media.ebook.model.purchase.PurchaseType;
import com.meizu.media.ebook.model.serverapi.Cart;
import com.meizu.media.ebook.util.DateTimeUtil;
import com.meizu.media.ebook.util.EBookShareUtil;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.ScreenUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.BadgeActionProvider;
import com.meizu.media.ebook.widget.EBTagView;
import com.meizu.media.ebook.widget.EBookScrollView;
import com.meizu.media.ebook.widget.OnMultiClickListener;
import com.meizu.media.ebook.widget.ShapedImageView;
import com.meizu.platform.util.ThreadPool;
import com.meizu.share.utils.ShareToWeChatUtils;
import com.meizu.share.utils.ShareToWeiBoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.view.menu.MenuBuilder;
import flyme.support.v7.view.menu.MenuPresenter;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.geometerplus.fbreader.fbreader.ColorProfile;

/**
 * Shows the details of a single book: price, purchase state, comments and recommendations.
 */
public class BookDetailFragment extends BaseFragment
        implements CommentManager.ChangeCommentListener, PurchaseListener {

    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARGUMENT_BOOK_ID = "book_detail.id";
    /**
     * onCreate and onNewIntent read the id and name keys from the arguments, and
     * onSaveInstanceState writes those same two keys back, so a restored fragment gets its book
     * from the saved state.
     */
    public static final String ARGUMENT_BOOK_NAME = "book_detail.name";
    public static final String ARGUMENT_CATEGORY = "book_detail.category";
    public static final String ARGUMENT_BOOK_TYPE = "book_detail.rootCategory";

    private static final String TAG = BookDetailFragment.class.getSimpleName();

    /**
     * Every loader request is built from this id when the loader is created, so onNewIntent must
     * replace it before it restarts the loaders.
     */
    private long mBookId;
    private String mBookName;

    /**
     * Created in onViewCreated, before onActivityCreated starts InitOldDataTask, which posts to
     * it. Background threads and delayed work reach the UI through it, and onStop removes all of
     * its pending messages and callbacks.
     */
    private SafeHandler mSafeHandler;

    /**
     * The injected managers are filled by InjectUtils.injects in onActivityCreated, so any code
     * that runs earlier must not touch them.
     */
    @Inject PurchaseManager mPurchaseManager;
    @Inject BookReadingManager mBookReadingManager;
    @Inject BookContentManager mBookContentManager;
    @Inject ChineseAllDownloadManager mChineseDownloadManager;
    @Inject HttpClientManager mHttpClientManager;
    @Inject AuthorityManager mAuthorityManager;
    @Inject DangDangBookDownloadManager mDangDangDownloadManager;
    @Inject CartManager mCartManager;

    private BaseActivity mBaseActivity;

    private SharedPreferences mStatePreferences;

    private CollectingManager mCollectingManager;

    /**
     * Chapter list read in InitOldDataTask from the stored detail. bindBookDetail's background
     * task compares it with a fresh list to find chapters added since the last visit.
     */
    private List<BookContentManager.Chapter> mChapterList;

    /**
     * The listeners are built and started in onCreate, then stopped and nulled in onDestroy, so
     * events reach the fragment for its whole lifetime, views or not.
     */
    private MainThreadEventListener<BookBuyEvent> mBuyEventListener;
    private MainThreadEventListener<CommentChangeEvent> mCommentEventListener;
    private MainThreadEventListener<PraiseChangeEvent> mPraiseEventListener;
    private MainThreadEventListener<CollectChangeEvent> mCollectEventListener;
    private MainThreadEventListener<ReplyChangeEvent> mReplyEventListener;
    private MainThreadEventListener<CartEvent> mCartEventListener;

    /**
     * Entry context from the arguments. It is attached to reading, download, cart and purchase
     * requests for statistics, and a SEARCH entry also fills the search fields below.
     */
    private ContextParam mContextParam;
    private StatsUtils.SceneParams mSceneParamsSerial;
    private boolean mFromSearch = false;
    /**
     * Set or increased by each bottom-dialog result that leads to buyBook. Cleared by
     * resetBookCoinDepositStatus after success, failure or cancel, so the figures cover one
     * purchase attempt.
     */
    private boolean mBookCoinDeposit = false;
    private boolean mFreeLimitTipIsShowing;
    /**
     * Set when the chapter screen is opened and cleared in onResume, so repeated taps before the
     * page is left open it only once.
     */
    private boolean mChapterOpening;

    private String mSessionId;
    private String mSearchId;
    private String mSearchUserId;
    private int mPosition;

    private LayoutInflater mLayoutInflater;
    private ActionBar mActionBar;
    private Bitmap mCoverBitmap;

    /**
     * Volatile because thread-pool tasks, AsyncTasks and loader results all read or replace it.
     * Null means not loaded yet, loaded as missing, or discarded so that the next reload fetches
     * it again.
     */
    private volatile ServerApi.BookDetail.Value mBookDetail;
    private GuidePopupWindow mPopupWindow;
    /**
     * Kept so that a new add-to-cart toast can cancel the previous one instead of queuing behind
     * it.
     */
    private CompleteToast mAddToCartToast;
    /**
     * Action-bar layout params; onCreate sets their gravity to right and vertical centre and their
     * right margin from a dimension resource.
     */
    final ActionBar.LayoutParams aclp = new ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);

    /**
     * Three recommendation slots. bindRecommend fills them in order and leaves unused ones
     * invisible.
     */
    @InjectViews({R.id.subitem_one, R.id.subitem_two, R.id.subitem_three}) List<View> mSubItemViews;

    @InjectView(R.id.scroll_view) EBookScrollView mScrollView;
    @InjectView(R.id.content_layout) View mContentLayout;
    @InjectView(R.id.progress_container) View mProgressView;
    @InjectView(android.R.id.empty) View mEmptyView;
    @InjectView(R.id.image) ShapedImageView mImage;
    @InjectView(R.id.start_reading_button) Button mStartReading;
    @InjectView(R.id.add_to_bookshelf_button) Button mAddToBookshelf;
    @InjectView(R.id.book_detail_buy) Button mBtnBuyBook;
    @InjectView(R.id.book_off_shelf) TextView mBookOffShelf;
    @InjectView(R.id.button_layout) LinearLayout mButtonLayout;
    @InjectView(R.id.name) TextView mName;
    @InjectView(R.id.author) TextView mAuthor;
    @InjectView(R.id.price) TextView mPrice;
    @InjectView(R.id.price2) TextView mPrice2;
    @InjectView(R.id.old_price) TextView mOldPrice;
    @InjectView(R.id.serialize_info) TextView mSerializeInfo;
    @InjectView(R.id.word_count) TextView mWordCount;
    @InjectView(R.id.copy_right_appeal) TextView mBtnAppeal;
    @InjectView(R.id.copy_right_word_count_parent) ViewGroup mVgCopyRightWordCount;
    @InjectView(R.id.copy_right_word_count) TextView mTvCopyRightWordCount;

    //add to cart
    @InjectView(R.id.add_to_cart_button) Button mAddtoCart;
    /**
     * Null until onCreateOptionsMenu builds the menu, so onCartEvent and bindBookDetail check it
     * first; showFullCutPopup anchors to its view.
     */
    BadgeActionProvider cartBadge;

    @InjectView(R.id.tag_view) EBTagView mTagView;
    @InjectView(R.id.price_layout) View mPriceLayout;
    @InjectView(R.id.related_recommendation_layout) LinearLayout mRelatedRecommendationLayout;
    @InjectView(R.id.related_recommendation_text) RelativeLayout mRelatedRecommendationText;
    @InjectView(R.id.comment_detail_layout) LinearLayout mBookCommentLayout;
    @InjectView(R.id.comment_empty) TextView mBookCommentEmpty;
    @InjectView(R.id.comment_num) TextView mBookCommentNum;
    @InjectView(R.id.all_comment_layout) RelativeLayout mAllCommentTagLayout;

    @InjectView(R.id.show_all_comments) TextView mShowAllComments;
    @InjectView(R.id.write_comment) TextView mWriteComment;

    //full_cut
    @InjectView(R.id.book_detail_fullcut_layout) LinearLayout mFullcutLayout;
    @InjectView(R.id.book_detail_fullcut_label) LabelTextView mFullcutLabel;
    @InjectView(R.id.book_detail_fullcut_text) TextView mFullcutText;

    @InjectView(R.id.summary) FoldableTextView mSummary;

    private Menu mMenu;

    /**
     * Readiness flags, one per loader. A callback sets its flag and calls refreshContentIfReady,
     * which clears them all after binding. Setting a flag ahead of time makes that source count as
     * ready without reloading it.
     */
    private volatile boolean mPurchaseLoaded;
    private volatile boolean mBookDetailLoaded;
    private volatile boolean mFavoriteLoaded;
    private volatile boolean mRecommendLoaded;
    private volatile boolean mCommentLoaded;
    private volatile boolean mCatalogLoaded;

    /**
     * Decides whether refreshContentIfReady also waits for favorites and the purchase record, and
     * whether those two loaders are started at all.
     */
    private boolean mLoggedIn;
    private boolean mSpecialPriceActive;
    private boolean mFreeLimitActive;
    private boolean mIsBookBuyed = false;
    private boolean mIsBuying;
    private boolean mBlockCollect;
    /**
     * Set by onNewIntent so that the next onResume skips its order-record reload, because the
     * purchase loader has just been restarted for the new book.
     */
    private boolean mNeedHandleAuthListener;
    private boolean mLoginStateChanged;
    private boolean mCollectMark;
    private int mDownloadState;
    /**
     * Starts as an empty Book so that click handlers can read status before any load.
     * refreshContentIfReady then points it at the same object as mBookDetail.
     */
    private volatile ServerApi.Book mBookSnapshot = new ServerApi.Book();

    /**
     * True from onActivityCreated until the end of the first onResume. Later resumes recheck the
     * shelf and the order record.
     */
    private boolean mIsFirstResume;

    /**
     * Empty defaults so that binding before a loader returns reads empty data instead of null.
     */
    private ServerApi.FavoriteList.Value mFavoriteList = new ServerApi.FavoriteList.Value();
    private BookOrderRecord mBookOrderRecord = new BookOrderRecord();
    private ServerApi.BookCatalog.Value mBookCatalog = new ServerApi.BookCatalog.Value();
    private ServerApi.BookDetailRecommend.Value mRecommendBooks = new ServerApi.BookDetailRecommend.Value();
    private ServerApi.BookDetailComment.Value mBookComments = new ServerApi.BookDetailComment.Value();

    private ImageLoader mImageLoader;

    private float mDefaultScale = -1.0f;

    /**
     * Written from background threads (the onNewIntent thread, InitOldDataTask, onResume's thread,
     * addToBookshelf's task) and read by bindBookDetail to pick the bookshelf button state.
     */
    private boolean mIsInShelf;
    /**
     * mLoadingDialog is the add-to-cart wait dialog shown by ADDTOCART_LOADING. mLoading is the
     * purchase wait dialog shown by loadingRunnable.
     */
    private LoadingDialog mLoadingDialog = null;
    private LoadingDialog mLoading;
    /**
     * Built in bindBookDetail only when fullcutType is not 1, and set to null otherwise. The buy
     * and add-to-cart paths show it and continue from its dismiss listener.
     */
    private AlertDialog mFullCutDialog;
    /**
     * Creates the purchase wait dialog on first use, not cancellable. buyBook posts this with a
     * delay, and every purchase result removes it.
     */
    Runnable loadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (mLoading == null) {
                mLoading = new LoadingDialog(getActivity());
                mLoading.setCancelable(false);
            }
            mLoading.setMessage(getString(R.string.mzuc_wait_tip));
            mLoading.show();
        }
    };
    /**
     * Cut amount for the book's benefit as last seen. The full-cut popup appears only when a cart
     * change raises the cut above this value.
     */
    private int mFullCutPrice = 0;
    /**
     * Set once the first ADDED event for this book has been handled, so later ADDED events only
     * check whether the cut amount rose. bindBookDetail clears it.
     */
    private boolean mIsFullCutToastShow = false;  //提示购物车更新提示

    /**
     * Called after a purchase succeeds, fails or is cancelled, so the next attempt starts from
     * zero coins and no deposit mark.
     */
    public final void resetBookCoinDepositStatus() {
        mBookCoinCount = 0;
        mBookCoinBonus = 0;
        mBookCoinDeposit = false;
    }

    /**
     * True only when specialType is non-zero and the current time falls strictly inside the
     * begin/end window. The window is in seconds and the current time in milliseconds, hence the
     * division by 1000.
     */
    public static final boolean isSpecialPriceBook(ServerApi.Book book) {
        if (book != null) {
            if (book.specialType != 0) {
                long nowTime = EBookUtils.getCurrentTime(Abase.getContext());
                long endTime = Integer.valueOf(book.specialTimeEnd);
                long startTime = Integer.valueOf(book.specialTimeBegin);

                // For example, begin 1000, end 2000 and a current time of 1500000 ms gives 1500 s,
                // which is inside the window. A current time of exactly 2000 s is not.
                if (endTime > nowTime / 1000 && startTime < nowTime / 1000)
                    return true;
            }
        }

        return false;
    }

    /**
     * Same strict window test as isSpecialPriceBook, but on the limit begin/end fields, and only
     * for freeType 3. Any other freeType returns false without reading the times.
     */
    public static final boolean isFreeLimitBook(ServerApi.Book book) {
        if (book != null) {
            if (book.freeType == 3) {
                long nowTime = EBookUtils.getCurrentTime(Abase.getContext());
                long endTime = Integer.valueOf(book.limitTimeEnd);
                long startTime = Integer.valueOf(book.limitTimeBegin);

                if (endTime > nowTime / 1000 && startTime < nowTime / 1000) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true when logged out. When logged in it returns false if isBookPurchased holds or if
     * the order record owns at least one chapter, and true otherwise.
     */
    private boolean isBookReadable() {
        if (mLoggedIn) {
            if (isBookPurchased()) {
                return false;
            }

            if (mBookOrderRecord != null) {
                if (mBookOrderRecord.getOwnChapters() != null || mBookOrderRecord.isPurchased()) {
                    // Whenever the innermost test passes, the two outer tests also pass, so only
                    // "own chapters present and non-empty" decides the result here.
                    if (mBookOrderRecord.getOwnChapters() == null || mBookOrderRecord.getOwnChapters().size() != 0 || mBookOrderRecord.isPurchased()) {
                        if (mBookOrderRecord.getOwnChapters() != null && mBookOrderRecord.getOwnChapters().size() != 0) {
                            return false;
                        }
                    }
                }
            }

        }
        return true;
    }

    /**
     * Returns true in two cases. First, a whole-book purchase: the record says purchased and lists
     * no chapters. Second, a payType 0 book with endStatus 1 whose owned chapters plus free
     * chapters equal the catalog total. Both cases need a loaded detail and a login.
     */
    private boolean isBookPurchased() {
        if (mBookDetail != null && mLoggedIn) {
            if (mBookOrderRecord != null && mBookOrderRecord.isPurchased()
                    && (mBookOrderRecord.getOwnChapters() == null || mBookOrderRecord.getOwnChapters().isEmpty()))
                return true;
        }

        if (mBookDetail != null && mLoggedIn) {
            // The grouped test reduces to payType 0 and endStatus 1; any other pair skips the
            // chapter count.
            if ( (mBookDetail.payType != 0 || mBookDetail.endStatus != 0) && mBookDetail.payType == 0 && mBookDetail.endStatus == 1) {
                if (mBookOrderRecord != null && mBookCatalog != null && mBookCatalog.catalogs != null) {
                    // For example, total 100 and free 20 need exactly 80 owned chapters; 79 or 81
                    // fail the equality.
                    if (mBookOrderRecord.getOwnChapters() != null && mBookOrderRecord.getOwnChapters().size() + mBookCatalog.free == mBookCatalog.total)
                        return true;
                }
            }

        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = savedInstanceState != null? savedInstanceState : getArguments();

        mBookId = args.getLong(ARGUMENT_BOOK_ID);
        mBookName = args.getString(ARGUMENT_BOOK_NAME);

        mContextParam = (ContextParam) args.getParcelable("argument_context_param");
        mSceneParamsSerial = (StatsUtils.SceneParams) args.getSerializable("scene_params");

        // Search entries copy the session, search, user id and position so that onReadClick and
        // onSuccess can report search events.
        if (mContextParam != null && mContextParam.getEntryType() == ContextParam.EntryType.SEARCH) {
            mFromSearch = true;
            mSessionId = mContextParam.getSessionId();
            mSearchId = mContextParam.getSearchId();
            mSearchUserId = mContextParam.getSearchUserID();
            mPosition = mContextParam.getPosition();
        }

        aclp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // The right margin comes from a dimension resource, so it follows the screen density.
        aclp.rightMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.distance_24);

        mBuyEventListener = new MainThreadEventListener<BookBuyEvent>() {
            @Override
            public void onEventMainThread(BookBuyEvent event) {
                if (mBookDetail != null) {
                    // Only payType 1 purchases of this exact book are counted. The cart is
                    // reloaded only when the bought book sat in it, so the badge and benefit
                    // totals drop it.
                    if (mBookDetail.payType == 1 && event.getBookId() == mBookDetail.id) {
                        mIsBookBuyed = true;
                        // update cart books data when cart books purchased
                        if (mCartManager.isInCart(mBookDetail.id)) {
                            mCartManager.reloadCartBooks();
                        }
                    }
                }
            }
        };
        mBuyEventListener.startListening();

        mCollectEventListener = new MainThreadEventListener<CollectChangeEvent>() {
            @Override
            public void onEventMainThread(CollectChangeEvent event) {
                onCollectChanged(event);
            }
        };
        mCollectEventListener.startListening();

        mCommentEventListener = new MainThreadEventListener<CommentChangeEvent>() {
            @Override
            public void onEventMainThread(CommentChangeEvent event) {
                onCommentChanged(event,event.mId,event.mRootId,event.mType);
            }
        };
        mCommentEventListener.startListening();

        mReplyEventListener = new MainThreadEventListener<ReplyChangeEvent>() {
            @Override
            public void onEventMainThread(ReplyChangeEvent event) {
                onReplyChanged(event);
            }
        };
        mReplyEventListener.startListening();

        mPraiseEventListener = new MainThreadEventListener<PraiseChangeEvent>() {
            @Override
            public void onEventMainThread(PraiseChangeEvent event) {
                if (event != null) {
                    onPraiseChanged(event.mId, event.mAdd);
                }
            }
        };
        mPraiseEventListener.startListening();


        mCartEventListener = new MainThreadEventListener<CartEvent>() {
            @Override
            public void onEventMainThread(CartEvent event) {
                onCartEvent(event);
            }
        };
        mCartEventListener.startListening();
    }


    /**
     * Replaces any open popup with one anchored to the cart badge, showing the tip for the current
     * benefit total. It needs cartBadge and mBookDetail set, so it runs only after the menu is
     * built and the detail is loaded.
     */
    private void showFullCutPopup(Cart.FullCut fullCutById) {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = new GuidePopupWindow(getContext());
        mPopupWindow.getMessageTextView().setSingleLine(true);
        mPopupWindow.getMessageTextView().setEllipsize(TextUtils.TruncateAt.END);
        mPopupWindow.setMessage(fullCutById.getTipMessage(mCartManager.getBenefitTotalPrice(mBookDetail.benefitId)));
        mPopupWindow.setArrowPosition(ScreenUtils.dp2Px(getContext(), 28.0f));
        mPopupWindow.setHorizontalOffset(-ScreenUtils.dp2Px(getContext(), 28.0f));
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.show(cartBadge.getView());
    }

    /**
     * Runs on the main thread for every cart change. It first ends the add-to-cart wait (pending
     * message and open dialog), refreshes the badge count, then handles ADDED, FAILED or REMOVED
     * only when the event lists this book.
     */
    private void onCartEvent(CartEvent event) {
        Cart.FullCut fullCutById = mCartManager.getFullCutById(mBookSnapshot.benefitId);
        // Cancels the wait dialog that addToCart scheduled 500 ms ahead, so a quick answer never
        // shows it.
        mSafeHandler.removeMessages(ADDTOCART_LOADING);
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if (cartBadge != null) {
            cartBadge.setBadge(mCartManager.getCartBooks().size());
        }
        if (event.getEventType() == CartEvent.EventType.ADDED && mBookDetail != null) {
            // Cut amount for the benefit's new cart total, compared against the baseline that
            // addToCart recorded just before adding.
            int cutPrice = fullCutById.getCutPrice(mCartManager.getBenefitTotalPrice(mBookDetail.benefitId));
            if (!mIsFullCutToastShow) {
                for (Cart.CartBook book : event.getChangedBooks()) {
                    if (mBookSnapshot.id == book.id) {
                        // A button already reading "added" means this book was handled before, so
                        // no second toast or popup appears.
                        if (TextUtils.equals(mAddtoCart.getText(), getString(R.string.already_added_to_cart_detail))) {
                            return;
                        } else {
                            mIsFullCutToastShow = true;
                            // For example, a baseline of 0 and a new cut of 10 store 10 and show
                            // the popup; a later event that still gives 10 shows nothing.
                            if (cutPrice > mFullCutPrice) {
                                mFullCutPrice = cutPrice;

                                showFullCutPopup(fullCutById);

                            }
                        }

                        mAddtoCart.setEnabled(false);
                        mAddtoCart.setText(R.string.already_added_to_cart_detail);
                        if(mAddToCartToast != null){
                            mAddToCartToast.cancel();
                        }
                        mAddToCartToast = CompleteToast.makeText(getContext(), R.string.add_to_cart_succeed, Toast.LENGTH_SHORT);
                        mAddToCartToast.show();
                        return;
                    }
                }
            } else {
                //add full_cut
                if (cutPrice > mFullCutPrice) {
                    mFullCutPrice = cutPrice;
                        showFullCutPopup(fullCutById);
                }
            }
        } else if (event.getEventType() == CartEvent.EventType.FAILED) {
            // On failure the button text follows the real cart state, then the error code decides
            // the button and dialog. mIsFullCutAlertShow keeps a second failure from stacking
            // another dialog.
            for (Cart.CartBook book : event.getChangedBooks()) {
                if (mBookSnapshot.id == book.id) {
                    if (mCartManager.isInCart(mBookSnapshot.id)) {//失败了还在购物车
                        mAddtoCart.setText(R.string.already_added_to_cart_detail);
                    } else {
                        mAddtoCart.setText(R.string.book_detail_add_to_cart);
                    }

                    final AlertDialog fullCutAlertDialog = new AlertDialog.Builder(getContext())
                            .setTitle(event.getErrorMessage())
                            .setPositiveButton(R.string.okay, null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mIsFullCutAlertShow = false;
                                }
                            }).create();

                    fullCutAlertDialog.setCanceledOnTouchOutside(false);

                    // 120005 marks the book off shelf locally. 120045 and 120038 treat it as
                    // already bought: both buttons are disabled and the purchase record is
                    // reloaded. 120046 adds a message and re-enables the cart button. Any other
                    // code re-enables it only if the buy button was enabled at the last bind.
                    if (event.getErrorCode() == 120005) {
                        mAddtoCart.setEnabled(false);
                        mBookDetail.status = 0;
                    } else if (event.getErrorCode() == 120045
                            || event.getErrorCode() == 120038) {//已购买，不能加入购物车
                        mBuyEnabledFlagValue = false;
                        mAddtoCart.setEnabled(false);
                        mBtnBuyBook.setText(R.string.purchased_book_list);
                        mBtnBuyBook.setEnabled(false);
                        getLoaderManager().restartLoader(PURCHASE_LOADER_ID, null, mPurchaseRecordLoaderCallbacks);
                    } else if (event.getErrorCode() == 120046) {
                        fullCutAlertDialog.setMessage(getString(R.string.order_may_be_available_later));
                        mAddtoCart.setEnabled(true);
                    } else {
                        if (mBuyEnabledFlagValue) {
                            mAddtoCart.setEnabled(true);
                        }
                    }
                    if (!mIsFullCutAlertShow) {
                        fullCutAlertDialog.show();
                        mIsFullCutAlertShow = true;
                    }
                    // Re-runs the button layout because status may just have been set to 0.
                    updateActionButtons(mBookDetail);
                    return;
                }
            }
        } else if (event.getEventType() == CartEvent.EventType.REMOVED) {
            for (Cart.CartBook book : event.getChangedBooks()) {
                if (mBookSnapshot.id == book.id) {
                    // Rebinding resets the cart button text and enabled state from the cart
                    // manager.
                    bindBookDetail(mBookDetail);
                    return;
                }
            }
        } else if (event.getEventType() == CartEvent.EventType.UPDATE) {
        }

    }

    /**
     * Reuses this fragment for another book. It clears the cover and scroll position, swaps in the
     * new id and entry context, drops the old detail when the id changed, and restarts every
     * loader. The content stays hidden behind the progress view until refreshContentIfReady binds
     * again.
     */
    public void onNewIntent(Bundle args) {
        if (mImage != null) {
            mImage.setImageResource(R.drawable.default_drawable);
        }
        scrollToTop();
        mNeedHandleAuthListener = true;
        mBookId = args.getLong(ARGUMENT_BOOK_ID);

        // The shelf check runs on a plain thread because it reads stored records. Its result is
        // read when the new detail is bound.
        if (mBookDetail != null && mBookId != mBookDetail.id) {
            mBookDetail = null;
            new Thread() {
                @Override
                public void run() {
                    mIsInShelf = isUserMzBookExist(mBookId);
                }
            }.start();
        }

        mBookName = args.getString(ARGUMENT_BOOK_NAME);
        mContextParam = (ContextParam) args.getParcelable("argument_context_param");
        mSceneParamsSerial = (StatsUtils.SceneParams) args.getSerializable("scene_params");

        if (mContextParam != null && mContextParam.getEntryType() == ContextParam.EntryType.SEARCH) {
            mFromSearch = true;
            mSessionId = mContextParam.getSessionId();
            mSearchId = mContextParam.getSearchId();
            mSearchUserId = mContextParam.getSearchUserID();
            mPosition = mContextParam.getPosition();
        }

        // Favorites are reset and, when logged out, never reloaded, because the logged-out path of
        // refreshContentIfReady does not wait for them.
        mFavoriteLoaded = false;
        mFavoriteList = new ServerApi.FavoriteList.Value();
        if(mLoggedIn){
            getLoaderManager().restartLoader(FAVORITE_LOADER_ID, null, mFavoriteLoaderCallbacks);
        }
        getLoaderManager().restartLoader(BOOK_DETAIL_LOADER_ID, null, mBookDetailLoaderCallbacks);
        getLoaderManager().restartLoader(BOOK_CATALOG_LOADER_ID, null, mBookCatalogLoaderCallbacks);
        getLoaderManager().restartLoader(BOOK_RECOMMEND_LOADER_ID, null, mRecommendLoaderCallbacks);
        getLoaderManager().restartLoader(BOOK_COMMENT_LOADER_ID, null, mCommentLoaderCallbacks);

        if(mLoggedIn) {
            getLoaderManager().restartLoader(PURCHASE_LOADER_ID, null, mPurchaseRecordLoaderCallbacks);
        }

        if(mContentLayout != null) {
            mContentLayout.setVisibility(View.GONE);
        }

        if(mProgressView != null) {
            showView(mProgressView, true, 500);
        }

        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }

    }

    /**
     * Coins and bonus added up from bottom-dialog results within one purchase attempt, then
     * reported in purchase statistics.
     */
    private int mBookCoinCount;

    private int mBookCoinBonus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_book_detail, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        mContentLayout.setVisibility(View.GONE);
        mBlockCollect = false;
        mEmptyView.setVisibility(View.GONE);

        showView(mProgressView, true, 500);

        mSafeHandler = new SafeHandler(this);

        final int fakeBarHeight = EBookUtils.getFakeTitleHeight(getActivity());
        ((ViewGroup.MarginLayoutParams) mContentLayout.getLayoutParams()).topMargin = fakeBarHeight;

        if (mImage != null) {
            mImage.setImageResource(R.drawable.default_drawable);
        }

        // Reports an impression for each recommended book the first time the recommendation header
        // is drawn, that is, when it scrolls into view.
        mScrollView.setOnChildFirstDrawListener(new EBookScrollView.OnChildFirstDrawListener(mRelatedRecommendationText) {
            @Override
            public void onFirstDraw() {
                if (mRecommendBooks != null && mRecommendBooks.books != null) {
                    ContextParam param = new ContextParam(ContextParam.EntryType.BOOK_DETAIL_RECOMMEND,
                            mBookId, ((BaseActivity) getActivity()).getAuthorityManager().getUid(),
                            getString(R.string.related_recommendation));
                    for (ServerApi.Book book : mRecommendBooks.books) {
                        StatsUtils.showBook(book.id,book.rootCategoryId,book.category,param,null);
                    }
                }
            }
        });

        // The buy flow runs only after authentication. It rechecks the detail because the page may
        // have changed while login was shown.
        mBtnBuyBook.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                final BaseActivity activity = ((BaseActivity) getActivity());
                // A snapshot status of 0 means the book is off the shelf, and also matches the
                // empty placeholder before any detail is bound.
                if (activity == null || mBookSnapshot.status == 0) {
                    return;
                }
                activity.requestAutheticatedAction(new Runnable() {
                    @Override
                    public void run() {
                        if (mBookDetail != null
                                && mBookDetail.freeType != 1
                                && mBookDetail.currentTotalPrice > 0
                                && !isBookPurchased()
                                && mBookDetail.freeType != 1) {
                            // The special-price or free-limit window was active at bind time but
                            // has ended, so the detail is dropped, everything is reloaded, and the
                            // user is told instead of buying at a stale price.
                            if (mSpecialPriceActive && !isSpecialPriceBook(mBookDetail)) {
                                if (mBookDetail != null) {
                                    mBookDetail = null;
                                }
                                reloadDataInNeed();
                                showTimeExpired(getResources().getString(R.string.special_time_over));
                                return;
                            } else if (mFreeLimitActive && !isFreeLimitBook(mBookDetail)) {
                                if (mBookDetail != null) {
                                    mBookDetail = null;
                                }
                                reloadDataInNeed();
                                showTimeExpired(getResources().getString(R.string.limit_time_over));
                                return;
                            } else {
                                if (!EBookUtils.checkCPIsOk(
                                        mBookDetail.tip, getActivity())) {
                                    return;
                                }

                                // payType 0 books go to the chapter download screen. Other books
                                // go to the bottom buy dialog, shown after the upgrade dialog when
                                // the benefit's fullcutType is not 1.
                                if (mBookDetail.payType == 0) {
                                    showDownloadActivityFor(mBookDetail);
                                } else {
                                    if (mBookDetail.benefitId > 0) {
                                        if (mBookDetail.fullcutType == 1 ) {
                                            startBottomBuyDialog(false);
                                        } else {
                                            // The upgrade dialog's dismiss listener opens the buy
                                            // dialog, so the user reaches the purchase whether or
                                            // not they choose to upgrade.
                                            if (null != mFullCutDialog && !mFullCutDialog.isShowing()) {
                                                mFullCutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        startBottomBuyDialog(false);
                                                    }
                                                });
                                                mFullCutDialog.show();
                                            }
                                        }


                                    } else {
                                        startBottomBuyDialog(false);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final BaseActivity activity = (BaseActivity) getActivity();
        mIsFirstResume = true;
        mNeedHandleAuthListener = false;
        mShareReady = true;
        mCommentNeedsRefresh = false;
        InjectUtils.injects(activity, this);
        mCollectingManager = activity.getCollectingManager();

        mStatePreferences = getActivity().getSharedPreferences("com.meizu.media.ebook.ebook_state_preference",
                Context.MODE_PRIVATE);
        mImageLoader = ImageLoader.getInstance();
        mLayoutInflater = getLayoutInflater(savedInstanceState);
        mBaseActivity = (BaseActivity) getActivity();

        // The login state read here decides whether the favorite and purchase loaders start and
        // which flags refreshContentIfReady waits for.
        mLoggedIn = activity.getAuthorityManager().isFlymeAuthenticated();
        if (mLoggedIn) {
            getLoaderManager().initLoader(FAVORITE_LOADER_ID, null, mFavoriteLoaderCallbacks);
        }

        // Loads the stored chapter list and the shelf state off the main thread, then asks for a
        // refresh. The refresh binds only if the loaders have already delivered.
        new InitOldDataTask(this).execute();

        getLoaderManager().initLoader(BOOK_DETAIL_LOADER_ID, null, mBookDetailLoaderCallbacks);
        getLoaderManager().initLoader(BOOK_RECOMMEND_LOADER_ID, null, mRecommendLoaderCallbacks);
        getLoaderManager().initLoader(BOOK_CATALOG_LOADER_ID, null, mBookCatalogLoaderCallbacks);
        getLoaderManager().initLoader(BOOK_COMMENT_LOADER_ID, null, mCommentLoaderCallbacks);
        if(mLoggedIn) {
            getLoaderManager().initLoader(PURCHASE_LOADER_ID, null, mPurchaseRecordLoaderCallbacks);
        }
        mLoginStateChanged = false;
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setTitle(getResources().getString(R.string.title_book_detail));
        mActionBar.setDisplayOptions(12);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        ((ActionBarController) getActivity()).setActionBarTitleAlpha(1.0f);// 用来改变透明度
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_book_detail, menu);

        final MenuItem cartItem = menu.findItem(R.id.action_cart);
        final View cartActionView = cartItem.getActionView();
        // The menu is built after the window's first frame, and the detail may be bound before it: onCartEvent and
        // bindBookDetail skip cartBadge and the menu items until then, and a detail already bound is shown on them below.
        cartBadge = new BadgeActionProvider(cartActionView);

        mMenu = menu;
        // Gives the menu to the toolbar. Opening a submenu dismisses the full-cut popup, which
        // would otherwise float over it.
        mActionBar.getToolBar().setMenu(mMenu, new MenuPresenter.Callback() {
            @Override
            public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
            }

            @Override
            public boolean onOpenSubMenu(MenuBuilder subMenu) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                return false;
            }
        });

        // The cart item uses a custom action view, so its clicks are sent through
        // onOptionsItemSelected here to share the login check.
        cartActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(mMenu.findItem(R.id.action_cart));
            }
        });
        if (mBookDetail != null && mContentLayout.getVisibility() == View.VISIBLE) {
            cartBadge.setBadge(mCartManager.getCartBooks().size());
            setMenuItemsEnabled(true);
            updateLikeMenuItem(mBookDetail);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_like:
                onLikeClicked(item);
                break;
            case R.id.action_share:
                mShareClickListener.onClick(item.getActionView());
                break;
            case R.id.action_cart:
                requestAuthenticated(new Runnable() {
                    @Override
                    public void run() {
                        //显示购物车页面
                        ShoppingCartActivity.startShoppingCartActivity(getContext());
                    }
                });
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Skips the action when the fragment is detached, since there is no activity to ask for login.
     */
    private void requestAuthenticated(Runnable runnable) {
        BaseActivity activity = ((BaseActivity) getActivity());
        if(activity != null){
            activity.requestAutheticatedAction(runnable);
        }
    }

    @OnClick(R.id.catalog_tag_layout)
    public void onCatalogClick(View view) {
        if (mCatalogClickListener != null) {
            mCatalogClickListener.onClick(view);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Only the id and name survive a restore; the context and scene parameters come back null
        // and the search fields stay unset.
        savedInstanceState.putLong(ARGUMENT_BOOK_ID, mBookId);
        savedInstanceState.putString(ARGUMENT_BOOK_NAME, mBookName);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mScrollView != null)
            mSavedScrollY = mScrollView.getScrollY();
    }

    private int mSavedScrollY;

    @Override
    public void onResume() {
        super.onResume();
        mChapterOpening = false;
        mShareReady = true;
        mSafeHandler.sendEmptyMessageDelayed(0, 50);

        if (mBookDetail != null) {
            if (!mIsFirstResume) {
                new Thread() {
                    @Override
                    public void run() {
                        // Runs on a plain thread because the shelf record is read from storage.
                        // The button change goes back through the handler.
                        if (mBookDetail != null && mSafeHandler != null) {
                            if (mAddToBookshelf != null) {
                                mIsInShelf = isUserMzBookExist(mBookDetail.id);
                                if (mIsInShelf)
                                    mSafeHandler.sendEmptyMessage(IN_SHELF_ACTION);
                            }
                        }

                    }
                }.start();
            }
        }

        // Skipped on the first resume and right after onNewIntent, since the purchase loader
        // supplies the record then. The result only updates the like menu title and cart
        // visibility.
        if (mLoggedIn && !mIsFirstResume && !mNeedHandleAuthListener) {
            OrderRecordRepository.getInstance().loadRecord(mBookId,
                    mAuthorityManager.getUid(), new BookOrderSource.GetRecordCallback() {
                        @Override
                        public void onRecordLoaded(BookOrderRecord orderRecord) {
                            mBookOrderRecord = orderRecord;
                            updateLikeMenuItem(mBookDetail);
                        }

                        @Override
                        public void onDataNotAvailable() {
                            mBookOrderRecord = null;
                            updateLikeMenuItem(mBookDetail);
                        }
                    });
        }

        // A comment added while this page was stopped: its restart bound the kept comments, so they are refreshed now.
        if (mCommentNeedsRefresh) {
            mCommentNeedsRefresh = false;
            onCommentChanged(null, 0, 0, 2);
        }

        mIsFirstResume = false;
        mNeedHandleAuthListener = false;
    }

    private void changeAddToBookshelfLayoutStatus() {
        if (mAddToBookshelf != null) {
            LogUtils.e("changeAddToBookshelfLayoutStatus");
            mAddToBookshelf.setText(R.string.in_bookshelf);
            mAddToBookshelf.setEnabled(false);
        }
    }

    private void onCollectChanged(CollectChangeEvent event) {
        if (event != null && event.getBook() != null) {
            if (event.getType() == 1) {
                if (mBookDetail != null && event.getBook().id == mBookDetail.id) {
                    if (!mBlockCollect && event.getFlag() == 1) {
                    }
                }
            }
        }
    }

    /**
     * Only the comment loader is restarted. Presetting the other flags lets the page rebind once
     * comments arrive. Types other than ADD_COMMENT, DEL_COMMENT and DEL_REPLY are ignored.
     */
    private void onCommentChanged(CommentChangeEvent event, long id, long rootId, int type) {
        // These five flags are preset so that the comment loader's answer alone lets
        // refreshContentIfReady rebind the page.
        mBookDetailLoaded = true;
        mRecommendLoaded = true;
        mCatalogLoaded = true;
        mPurchaseLoaded = true;
        mFavoriteLoaded = true;

        switch (type) {
            case CommentChangeEvent.ADD_COMMENT:
                mCommentNeedsRefresh = true;
                // A page stopped under the write screen refreshes in onResume: posted now too, the two restarts
                // cancelled the first load, and a cancel as its answer ends leaves a shut-down connection in the pool.
                if (mSafeHandler != null && isResumed() && mRefreshCommentsRunnable != null) {
                    mSafeHandler.postDelayed(mRefreshCommentsRunnable, 700);
                }
                break;
            case CommentChangeEvent.DEL_COMMENT:
                if (mSafeHandler != null && isAdded() && mRefreshCommentsRunnable != null) {
                    mSafeHandler.postDelayed(mRefreshCommentsRunnable, 700);
                }
                break;
            case CommentChangeEvent.DEL_REPLY:
                if (mSafeHandler != null && isAdded() && mRefreshCommentsRunnable != null) {
                    mSafeHandler.postDelayed(mRefreshCommentsRunnable, 700);
                }
                break;
        }
    }

    /**
     * Only additions are applied: the matching comment is marked praised and its count goes up by
     * one. The rebind waits 600 ms and is dropped if the fragment leaves meanwhile.
     */
    private void onPraiseChanged(long id,int add){
        if (mBookComments != null && mBookComments.comments != null) {
            for (ServerApi.BookComment comment : mBookComments.comments) {
                if (comment != null && comment.id == id) {
                    if (add == 1) {
                        comment.isPraise = 1;
                        comment.praiseCount += 1;
                    }
                }
            }
            if (isAdded() && mSafeHandler != null) {
                mSafeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && mBookComments != null) {
                            bindComments(mBookComments);
                        }
                    }
                }, 600);
            }
        }
    }

    /**
     * Finds the parent comment by id, creates its reply list if needed, and appends an added reply
     * while raising its count. The comment block is rebound even when no parent matched.
     */
    private void onReplyChanged(ReplyChangeEvent event) {
        if (isAdded() && event != null && event.getReply() != null) {
            ServerApi.BookComment comment = null;
            if (mBookComments != null && mBookComments.comments != null) {
                for (ServerApi.BookComment cmt : mBookComments.comments) {
                    if (cmt.id == event.getParentId()) {
                        comment = cmt;
                        break;
                    }
                }
                if (comment != null) {
                    if (comment.replies == null) {
                        comment.replies = new ArrayList<>();
                    }
                    if (event.getIsAdd() == 1) {
                        comment.replies.add(event.getReply());
                        comment.replyCount++;
                    }
                }
            }
            bindComments(mBookComments);
        }
    }

    /**
     * Opens the first author's page. Only the first entry is checked for null.
     */
    private final View.OnClickListener mAuthorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final BaseActivity activity = ((BaseActivity) getActivity());
            if (mBookDetail != null && mBookDetail.authors != null && mBookDetail.authors.get(0) != null) {
                ContextParam param = new ContextParam(ContextParam.EntryType.AUTHOR, mBookDetail.authors.get(0).id, null,
                        activity.getString(R.string.author_detail_title));
                activity.startAuthorDetailActivity(mBookDetail.authors.get(0).id,
                        mBookDetail.authors.get(0).name, param, true);
            }
        }
    };

    /**
     * Opens the online catalog for this book, once per visit; mChapterOpening is cleared again in
     * onResume.
     */
    private final View.OnClickListener mCatalogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mBookDetail != null
                    && EBookUtils.checkCPIsOk( mBookDetail.tip, getActivity())
                    && !mChapterOpening) {
                mChapterOpening = true;
                Intent intent = new Intent(getActivity(), ChapterActivity.class);
                intent.putExtra("argument_context_param", mContextParam);
                intent.putExtra("ChapterActivity.Follow", false);
                intent.putExtra("open_category_bookid", mBookDetail.id);
                intent.putExtra("open_category_online", true);
                intent.putExtra("open_category_cp_bookid", mBookDetail.cpBookId);

                // Books whose cp_id equals that CP entry's id get book type 6; all others get 1.
                if (mBookDetail.cp_id == CP.DANGDANG.getId()) {
                    intent.putExtra("open_category_booktype", 6);
                } else {
                    intent.putExtra("open_category_booktype", 1);
                }
                startActivity(intent);
            }
        }
    };

    /**
     * Shares once per visit; mShareReady is cleared here and set again in onResume and
     * onActivityCreated. The text is the forward text, else the summary, else empty, and the cover
     * bitmap is whatever the image loader last delivered.
     */
    private final View.OnClickListener mShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mBookDetail != null && mShareReady) {
                mShareReady = false;
                String content = "";
                if (!TextUtils.isEmpty(mBookDetail.forword)) {
                    content = mBookDetail.forword;
                } else if (!TextUtils.isEmpty(mBookDetail.summary)) {
                    content = mBookDetail.summary;
                }

                EBookShareUtil.shareWebpage(mAuthor != null && mAuthor.getText() != null ? mAuthor.getText().toString() : "",
                    mBookDetail.name, mBookDetail.shareLink, content, mCoverBitmap, getActivity());
                StatsUtils.clkBookDetailShare();
            }
        }
    };

    private boolean mShareReady;

    /**
     * Set by an ADD_COMMENT event and consumed in onResume, so a comment written on another screen
     * is fetched when this page returns.
     */
    private boolean mCommentNeedsRefresh;

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopBookDetail();
        // Drops pending delayed work (comment refresh, wait dialogs, handler messages), so none of
        // it runs against a page that is no longer visible.
        mSafeHandler.removeCallbacksAndMessages(null);
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mActionBar.setCustomView(null);
        ShareToWeChatUtils.getInstance().removeDecorActivity();
        ShareToWeiBoUtils.getInstance().removeDecorActivity();
        ButterKnife.reset(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBuyEventListener != null) {
            mBuyEventListener.stopListening();
            mBuyEventListener = null;
        }

        if (mCollectEventListener != null) {
            mCollectEventListener.stopListening();
            mCollectEventListener = null;
        }

        if (mReplyEventListener != null) {
            mReplyEventListener.stopListening();
            mReplyEventListener = null;
        }

        if (mCommentEventListener != null) {
            mCommentEventListener.stopListening();
            mCommentEventListener = null;
        }

        if (mPraiseEventListener != null) {
            mPraiseEventListener.stopListening();
            mPraiseEventListener = null;
        }

        if (mCartEventListener != null) {
            mCartEventListener.stopListening();
            mCartEventListener = null;
        }

        if (mBaseActivity != null && mBaseActivity.getCommentManager() != null) {
            mBaseActivity.getCommentManager().setChangeCommentListener(null);
        }
    }

    @Override
    protected void onLoginStateChanged(boolean login){
        mLoggedIn = login;
        mBookDetailLoaded = true;
        mRecommendLoaded = true;
        mCatalogLoaded = true;
        mCommentLoaded = true;
        mLoginStateChanged = true;
        if(mLoggedIn) {
            getLoaderManager().restartLoader(PURCHASE_LOADER_ID, null, mPurchaseRecordLoaderCallbacks);
            getLoaderManager().restartLoader(FAVORITE_LOADER_ID, null, mFavoriteLoaderCallbacks);
            getLoaderManager().restartLoader(BOOK_COMMENT_LOADER_ID, null, mCommentLoaderCallbacks);
        }
    }

    @Override
    protected void reloadDataInNeed() {
        if (mBookDetail == null) {
            mEmptyView.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
            getLoaderManager().restartLoader(BOOK_DETAIL_LOADER_ID, null, mBookDetailLoaderCallbacks);
            getLoaderManager().restartLoader(BOOK_RECOMMEND_LOADER_ID, null, mRecommendLoaderCallbacks);
            getLoaderManager().restartLoader(BOOK_CATALOG_LOADER_ID, null, mBookCatalogLoaderCallbacks);
            getLoaderManager().restartLoader(BOOK_COMMENT_LOADER_ID, null, mCommentLoaderCallbacks);
            if(mLoggedIn) {
                getLoaderManager().restartLoader(PURCHASE_LOADER_ID, null, mPurchaseRecordLoaderCallbacks);
                getLoaderManager().restartLoader(FAVORITE_LOADER_ID, null, mFavoriteLoaderCallbacks);
            }
        }
    }

    @Override
    protected View getEmptyView() {
        return mEmptyView;
    }

    @Override
    @OnClick(android.R.id.empty)
    public void onEmptyViewClick() {
        reloadDataInNeed();
    }

    public void showTimeExpired( String tips) {

        DialogInterface.OnClickListener listener;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(tips);

        listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        };

        builder.setPositiveButton(getResources().getString(R.string.confirm), listener);

        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dlg.show();
    }

    private void startBottomBuyDialog(boolean reConfirm){
        // Opens the bottom buy dialog for this book. Its result arrives in onActivityResult under
        // REQ_FOR_RESULT. reConfirm is true only when a purchase failed with code 888.
        Intent intent = new Intent(getActivity(),BottomBuyDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("book_title", mBookName);
        bundle.putLong("book_id", mBookId);
        intent.putExtra("data_bundle", bundle);
        bundle.putBoolean("reconfirm", reConfirm);
        startActivityForResult(intent, REQ_FOR_RESULT);
    }

    @OnClick(R.id.image)
    public void onImageClick() {
        if (mBookSnapshot.status != 0 || !isBookReadable()) {
            onReadClick();
        }
    }

    @OnClick(R.id.start_reading_button)
    public void onReadClick() {
        if (mNetworkType != NetworkManager.NetworkType.NONE && mNetworkType != NetworkManager.NetworkType.UNKNOWN) {
            final BaseActivity activity = ((BaseActivity) getActivity());

            if (mFromSearch && mSearchUserId != null && mSearchId != null && mSessionId != null) {
                StatsUtils.reportQuixeyEvent(7, mSearchUserId,
                        mSessionId, mSearchId, mPosition, "");
            }
            if (mBookDetail != null) {
                if (mSceneParamsSerial != null) {
                    mContextParam.setSceneParams(mSceneParamsSerial);
                }
                activity.startBookReadingActivity(mBookDetail, null, mAddToBookshelf.isEnabled(), mContextParam);
            }

        }else{
            networkNotAvailable();
        }
        StatsUtils.clkBookDetailTryReading();
    }

    public BookshelfRecord loadUserMzBook(long bookId) {
        // Looks up the shelf record for this user and book. The shelf checks call it from both the
        // main thread and background threads.
        return BookshelfRecord.loadUserMZBook(bookId, mBaseActivity.getAuthorityManager().getUid());
    }

    public boolean isUserMzBookExist(long bookId) {
        BookshelfRecord bookshelfRecord = loadUserMzBook(bookId);
        if (bookshelfRecord != null) {
            return true;
        } else {
            return false;
        }
    }

    @OnClick(R.id.add_to_bookshelf_button)
    public void onAddClick() {
        if(!isUserMzBookExist(mBookId) && mBookDetail != null){
            if(EBookUtils.checkCPIsOk( mBookDetail.tip, getActivity())){
                addToBookshelf(mBookId);
                StatsUtils.clkBookDetailAddShelf();
            }
        }

    }

    private void checkFreeLimitDownload() {
        // Puts the book on the shelf, then calls markPurchasedRecord when the free-limit window is
        // open.
        if (mBookDetail != null) {
            addToBookshelf(mBookDetail.id);
            if (isFreeLimitBook(mBookDetail)) {
                markPurchasedRecord(mBookDetail.id);
            }
        }
    }

    private void showDownloadActivityFor(ServerApi.BookDetail.Value book) {
        // Opens the chapter download screen through the host activity with
        // DOWNLOAD_ACTIVITY_RESULT; onActivityResult handles that request code.
        if (book != null && mBaseActivity != null) {
            Intent intent = new Intent();
            intent.putExtra(DownloadActivity.ARGUMENT_FOLLOW_NIGHTMODE, false);
            intent.putExtra("open_category_bookid", book.id);
            intent.putExtra("bookname", book.name);

            if (mContextParam != null) {
                intent.putExtra("argument_context_param", mContextParam);
            }
            intent.setClass(mBaseActivity, DownloadActivity.class);
            getActivity().startActivityForResult(intent, DOWNLOAD_ACTIVITY_RESULT);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mBookDetail != null){
            if (requestCode == DOWNLOAD_ACTIVITY_RESULT) {
                if (resultCode == Activity.RESULT_OK) {
                    boolean actionBuy = false;
                    boolean showToast = false;
                    if(data != null){
                        actionBuy = data.getBooleanExtra("action_buy", false);
                        showToast = data.getBooleanExtra("show_download_toast", false);
                    }

                    // Without the buy action, the selected chapter ids are downloaded. An empty or
                    // missing selection downloads only the free chapters (see filterChapters).
                    if(!actionBuy){
                        long[] chapterIds= null;
                        if(data != null){
                            chapterIds = data.getLongArrayExtra("SELECT");
                        }
                        List<Long> longList = new ArrayList<>();

                        if(chapterIds != null) {
                            for (int i = 0; i < chapterIds.length; i++) {
                                longList.add(chapterIds[i]);
                            }
                        }

                        downloadChapterList(mBookDetail.id, longList, showToast);
                    }

                    // A missing shelf record adds the book; an existing one gets its favor time
                    // updated and uploaded.
                    BookshelfRecord recordByLoad = loadUserMzBook(mBookDetail.id);
                    if(recordByLoad == null){
                        addToBookshelf(mBookId);
                    }else{
                        BookshelfRecord.updateFavorTimeAndUpload(mBookReadingManager, recordByLoad, mBaseActivity);
                    }
                }
            } else if (requestCode == REQ_FOR_RESULT && data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    boolean isBookOffShelfByDialog = data.getBooleanExtra("is_offshelf", false);
                    boolean isBuySuccessByDialog = data.getBooleanExtra("is_bought", false);
                    boolean isBookFreeByDialog = data.getBooleanExtra("is_free", false);
                    // The dialog reports off-shelf, bought or free, checked in that order. Off
                    // shelf updates the buttons and reloads the detail; bought locks the buy
                    // button and reloads the purchase record.
                    if (isBookOffShelfByDialog) {
                        mBookDetail.status = 0;
                        updateActionButtons(mBookDetail);
                        getLoaderManager().restartLoader(BOOK_DETAIL_LOADER_ID, null, mBookDetailLoaderCallbacks);
                    } else if (isBuySuccessByDialog) {
                        mBtnBuyBook.setText(R.string.purchased_book_list);
                        mBtnBuyBook.setEnabled(false);
                        getLoaderManager().restartLoader(PURCHASE_LOADER_ID, null, mPurchaseRecordLoaderCallbacks);
                    } else if (isBookFreeByDialog) {
                        // A book that turned free only needs a new detail, so the other five flags
                        // are preset.
                        mRecommendLoaded = true;
                        mCatalogLoaded = true;
                        mCommentLoaded = true;
                        mFavoriteLoaded = true;
                        mPurchaseLoaded = true;
                        getLoaderManager().restartLoader(BOOK_DETAIL_LOADER_ID, null, mBookDetailLoaderCallbacks);
                    } else {
                        // Deposit marks and coin amounts add up across repeated dialog rounds
                        // until the reset after a result. A missing price extra is passed on as
                        // -1.
                        mBookCoinDeposit = mBookCoinDeposit || data.getBooleanExtra("insufficient_balance", false);
                        mBookCoinCount += data.getIntExtra("bookcoin_count", 0);
                        mBookCoinBonus += data.getIntExtra("bookcoin_bonus", 0);

                        int tempReadPrice = data.getIntExtra("read_price", -1);
                        int tempBookPrice = data.getIntExtra("book_price", -1);
                        int tempPayPrice = data.getIntExtra("pay_price", -1);
                        buyBook(tempReadPrice, tempBookPrice, tempPayPrice);
                    }
                } else {
                    // purchase cancelled by user
                    if (mBookDetail.currentTotalPrice > 0 && data != null) {
                        StatsUtils.purchaseOrderCreateAndCancel(1, mBookDetail.id,
                                mBookDetail.currentTotalPrice, 0L, mBookDetail.originalTotalPrice, false, -1, mBookCoinDeposit);
                    }
                    resetBookCoinDepositStatus();
                }
            }
        }


    }

    private void downloadChapterList(final long bookId, final List chapterIds,
                                     final boolean showDownloadStarted) {
        // The detail may have been dropped, so the stored copy is used to build the chapter
        // request.
        if (mBookDetail == null) {
            mBookDetail = (ServerApi.BookDetail.Value) mBookContentManager.getStoreContent(
                    BookContentManager.ContentType.BOOK_DETAIL, bookId);
        }

        BookCatalogManager.getInstance().loadChapterListAsync(bookId,
                mAuthorityManager.getUid(), mBookDetail).subscribe(new Observer<List<BookContentManager.Chapter>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull List<BookContentManager.Chapter> chapters) {
                filterChapters(chapters);
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }

            @Override
            public void onComplete() {
            }

            private void filterChapters(@NonNull List<BookContentManager.Chapter> chapterList) {
                final List<BookContentManager.Chapter> filteredChapters = new ArrayList<>();

                //keep the selected chapters only
                if (chapterIds != null && !chapterIds.isEmpty()) {
                    for (BookContentManager.Chapter chapter : chapterList) {
                        if (chapterIds.contains(chapter.getId())) {
                            filteredChapters.add(chapter);
                        }
                    }
                }
                //filter free chapters only
                else {
                    for (BookContentManager.Chapter chapter : chapterList) {
                        boolean isFreeChapter = chapter.isFree() || !chapter.isNeedPay();
                        if (isFreeChapter) {
                            filteredChapters.add(chapter);
                        }
                    }
                }

                Runnable onDownloadStart = new Runnable() {
                    @Override
                    public void run() {
                        if (showDownloadStarted) {
                            mSafeHandler.sendEmptyMessage(DOWNLOAD_TIPS_ACTION);
                        }
                        downloadBook(bookId, filteredChapters);
                    }
                };

                Runnable onDownloadFailure = new Runnable() {
                    @Override
                    public void run() {
                        mDownloadState = 1;
                    }
                };

                // The word total of the kept chapters, doubled, is the size passed to the download
                // manager's start check.
                long totalWords = 0;
                for (BookContentManager.Chapter chapter : filteredChapters) {
                    totalWords += chapter.getWordCount();
                }

                mChineseDownloadManager.downloadBook(getActivity(), onDownloadStart, onDownloadFailure, totalWords * 2,
                        ColorProfile.getColorProfile("day_theme"),mNetworkType);
            }
        });
    }

    private boolean checkOkToRead() {
        // Asks the reading manager whether this detail and order record allow reading;
        // downloadBook needs that before it starts.
        BookOrderRecord origBotRecord = this.getOrderRecord();
        return mBookReadingManager.isBookOkToRead(mBookDetail, origBotRecord);
    }

    private BookOrderRecord getOrderRecord() {
        // Returns the cached record, or, when there is none and a detail is loaded, loads it
        // through the repository's blocking call and caches it. Returns null when both are
        // missing.
        BookOrderRecord rtvOrderRecord = null;

        if (mBookOrderRecord != null) {
            rtvOrderRecord = mBookOrderRecord;
        } else {
            if (mBookDetail != null) {
                mBookOrderRecord = OrderRecordRepository.getInstance().loadRecordBlock(mBookDetail.id,
                        mAuthorityManager.getUid());

                rtvOrderRecord = mBookOrderRecord;
            }
        }

        return rtvOrderRecord;
    }

    private void downloadBook(long bookId, List chapterList) {
        // Reports the download and starts it only when the detail is loaded and the book may be
        // read.
        if (mBookDetail != null && checkOkToRead()) {
            EBookUtils.reportDownloadEvent(mBookDetail, mContextParam);
            mChineseDownloadManager.downloadBook(bookId, chapterList, 0, mBookDetail.cp_id, true);
        }
    }

    private void buyBook(int readPrice, int bookPrice, int payPrice) {
        // Starts a whole-book purchase with the dialog's prices once logged in and online. The
        // wait dialog is posted 500 ms later so that a quick answer never shows it; every result
        // callback removes it.
        final BaseActivity activity = (BaseActivity) getActivity();
        if (activity.requestAuthenticate() && mBookDetail != null) {
            if (mNetworkType != NetworkManager.NetworkType.NONE
                    && mNetworkType != NetworkManager.NetworkType.UNKNOWN) {
                mIsBuying = true;
                mBtnBuyBook.setEnabled(false);

                mPurchaseManager.buy(PurchaseParams.buyTotalBook(mBookDetail.id, readPrice,
                        this, getActivity(), bookPrice, mBookDetail.originalTotalPrice,payPrice, mContextParam));

                mSafeHandler.postDelayed(loadingRunnable, 500);
            } else {
                networkNotAvailable();
            }
        }
    }

    //避免重复加载 如果都加载完了，直接refreshContent数据
    private void refreshContentIfReady() {
        // Binds the page only when every flag this login state needs is set, and clears the flags
        // afterwards so a later partial reload must set them again. The shelf-update marker,
        // author string, snapshot, detail cache and cover mask are updated on every call that has
        // a detail, even when no bind happens.
        if (!isDetached() && getActivity() != null) {
            if (mBookDetail != null) {
                LogUtils.d(mBookDetail.toString());
            }

            if (mLoggedIn) {
                // Logged in, six sources are awaited. A null detail at that point shows the empty
                // view; otherwise collect is taken from the favorite id list.
                if (mRecommendLoaded && mBookDetailLoaded
                        && mFavoriteLoaded && mPurchaseLoaded
                        && this.mCatalogLoaded && this.mCommentLoaded) {
                    if (mBookDetail == null) {
                        mContentLayout.setVisibility(View.GONE);
                        hideView(mProgressView, true);
                        mEmptyView.setVisibility(View.VISIBLE);
                        return;
                    } else if (mBookDetail != null) {
                        if (mFavoriteList != null && mFavoriteList.ids != null) {
                            if (mFavoriteList.ids.contains(mBookDetail.id)) {
                                mBookDetail.collect = true;
                            } else {
                                mBookDetail.collect = false;
                            }
                        }
                    }
                    mContentLayout.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    hideView(mProgressView, true);

                    bindBookDetail(mBookDetail);

                    // Cleared only after binding, so a loader answering later than the rest starts
                    // a new round instead of binding a half-updated page.
                    mBookDetailLoaded = false;
                    mFavoriteLoaded = false;
                    mRecommendLoaded = false;
                    mPurchaseLoaded = false;
                    mCatalogLoaded = false;
                    mCommentLoaded = false;
                    updateActionButtons(mBookDetail);
                }
            } else {
                // Logged out, favorites and purchase are not awaited and collect is always false.
                if (mRecommendLoaded && mBookDetailLoaded
                        && this.mCatalogLoaded && this.mCommentLoaded) {

                    if (mBookDetail == null) {
                        mContentLayout.setVisibility(View.GONE);
                        hideView(mProgressView, true);
                        mEmptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                    mBookDetail.collect = false;
                    mContentLayout.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    hideView(mProgressView, true);

                    bindBookDetail(mBookDetail);

                    mBookDetailLoaded = false;
                    mFavoriteLoaded = false;
                    mRecommendLoaded = false;
                    mCatalogLoaded = false;
                    mCommentLoaded = false;
                    updateActionButtons(mBookDetail);
                }
            }

            // Opening the detail consumes this book's entry in the update_book_list preferences.
            if(mBookDetail!=null){
                SharedPreferences sp=getActivity().getSharedPreferences("update_book_list", Context.MODE_PRIVATE);
                String isBookUpdate=sp.getString(String.valueOf(mBookDetail.id), null);
                if(isBookUpdate!=null){
                    SharedPreferences.Editor editor=sp.edit();
                    editor.remove(String.valueOf(mBookDetail.id));
                    editor.commit();
                }
            }

            if (mBookDetail != null) {
                // Joins author names with ", ", for example Ann and Bo become "Ann, Bo". Without
                // an author list the single author field is used.
                String author = mBookDetail.authors == null ? mBookDetail.author : Joiner.on(", ").join(Lists.transform(mBookDetail.authors,
                        new Function<ServerApi.BookDetail.Author, String>() {
                            public String toAuthorName(ServerApi.BookDetail.Author author) {
                                return author.name;
                            }

                            @Override
                            public String apply(ServerApi.BookDetail.Author author) {
                                return toAuthorName(author);
                            }
                        }));

                // The snapshot becomes the same object as the detail, so setting its author also
                // changes the detail's author.
                mBookSnapshot = mBookDetail;
                mBookSnapshot.author = author;

                ThreadPool.execute(new ThreadPool.Task() {
                    @Override
                    public void doInBackground() {
                        mBookContentManager.cacheContent(BookContentManager.ContentType.BOOK_DETAIL,
                                mBookDetail.id, mBookDetail);
                    }
                });
            }

            // An off-shelf book that still counts as readable gets no state mask and is bound
            // again; every other book gets the mask.
            if (mImage != null) {
                if (mBookSnapshot.status == 0 && isBookReadable()) {
                    mImage.setStateMaskEnable(false);
                    bindBookDetail(mBookDetail);
                } else {
                    mImage.setStateMaskEnable(true);
                }
            }
        }
    }

    /**
     * True only when bindBookDetail leaves the buy button enabled. The cart failure path uses it
     * to decide whether the cart button may come back on.
     */
    private boolean mBuyEnabledFlagValue = false;

    private void onLikeClicked(final MenuItem item) {
        // Needs a network, then a login. The server call gets the state before the toggle, and the
        // local flag, toast and menu title switch right away without waiting for the server.
        final BaseActivity activity = (BaseActivity) getActivity();

        if (activity != null && mBookDetail != null) {
            if (activity.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE
                    || activity.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.UNKNOWN) {
                EBookUtils.showNetworkNotAvailable(activity);
                return;
            }
            activity.requestAutheticatedAction(new Runnable() {
                @Override
                public void run() {
                    mCollectingManager.collect(mBookId, 1,
                            mBookDetail.collect, mCollectMark, mBookSnapshot);
                    mBookDetail.collect = !mBookDetail.collect;

                    boolean collect = mBookDetail.collect;
                    if (collect) {
                        CompleteToast.makeText(getContext(), R.string.marked_as_like, Toast.LENGTH_SHORT).show();
                        item.setTitle(R.string.unlike);
                    } else {
                        CompleteToast.makeText(getContext(), R.string.marked_as_unlike, Toast.LENGTH_SHORT).show();
                        item.setTitle(R.string.like);
                    }
                }
            });
        }
    }

    private BookshelfRecord addToBookshelf(final long bookId){
        // Runs when there is no detail, no CP tip, or a tip that passes the check. The button
        // turns to "in shelf" at once; a missing record is then saved in the background, and a
        // successful save starts the background book download.
        BookshelfRecord bookshelfRecord = null;
        if (mBookDetail == null || mBookDetail.tip == null || EBookUtils.checkCPIsOk(mBookDetail.tip, getActivity())){
            bookshelfRecord = loadUserMzBook(bookId);
            changeAddToBookshelfLayoutStatus();

            if (bookshelfRecord == null) {
                new AsyncTask<Long, Void, Void>() {
                    @Override
                    protected Void doInBackground(Long... params) {
                            long tempBookId = params[0].longValue();
                            mBookReadingManager.saveToBookshelf(tempBookId, mContextParam, false);
                            mBookReadingManager.finishAddShelfTask(mBaseActivity);
                            BookshelfRecord tempRecord = loadUserMzBook(tempBookId);
                            if (tempRecord != null) {
                                mIsInShelf = true;
                                if (mSafeHandler != null) {
                                    mSafeHandler.sendEmptyMessage(IN_SHELF_ACTION);
                                }

                                BookShelfManager.downloadBookInBackground(mBaseActivity,
                                        mDangDangDownloadManager, tempRecord);
                            } else {
                                mIsInShelf = false;
                            }

                        return null;
                    }
                }.execute(bookId);
            }
        }
        // Returns the record found before saving, so a book added just now returns null.
        return bookshelfRecord;
    }

    private void scrollToTop() {
        // Scrolls to the top and moves focus to the cover. Runs only while views exist and the
        // fragment is added.
        if(mImage != null && mScrollView != null && isAdded()) {
            mScrollView.fullScroll(View.FOCUS_UP);

            mImage.setFocusable(true);
            mImage.setFocusableInTouchMode(true);
            mImage.requestFocus();
        }
    }

    private void bindComments(final ServerApi.BookDetailComment.Value comments) {

        mWriteComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ServerApi.BookDetail.Value book = mBookDetail;
                if(mBaseActivity != null && book != null){
                    if (mBaseActivity.getNetworkManager().getNetworkType() != NetworkManager.NetworkType.NONE
                            && mBaseActivity.getNetworkManager().getNetworkType() != NetworkManager.NetworkType.UNKNOWN) {
                        mBaseActivity.requestAutheticatedAction(new Runnable() {
                            @Override
                            public void run() {
                                if (mBaseActivity != null && mBaseActivity.getAuthorityManager() != null) {
                                    StatsUtils.clickWriteComment(1, mBaseActivity.getAuthorityManager().getUid(), mBookId);
                                }
                                mBaseActivity.startWriteCommentActivity(mBookId,book.name);
                            }
                        });
                    } else {
                        EBookUtils.showNetworkNotAvailable(mBaseActivity);
                    }

                }
            }
        });

        mShowAllComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBaseActivity != null) {
                    if (mBaseActivity.getNetworkManager().getNetworkType() != NetworkManager.NetworkType.NONE
                            && mBaseActivity.getNetworkManager().getNetworkType() != NetworkManager.NetworkType.UNKNOWN) {
                        mBaseActivity.startBookCommentsActivity(mBookId, mBookName);
                    } else {
                        EBookUtils.showNetworkNotAvailable(mBaseActivity);
                    }
                }
            }
        });
        // 16 px times the screen density, so the empty-comment text is about 16 dp.
        mBookCommentEmpty.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * ScreenUtils.getDensity(mBaseActivity));

        if (comments != null && comments.comments != null && comments.comments.size() > 0) {
            mBookCommentNum.setText(getResources().getString(R.string.book_comment_tag) + " " + comments.total);
            mBookCommentLayout.setVisibility(View.VISIBLE);
            mBookCommentEmpty.setVisibility(View.GONE);
            mAllCommentTagLayout.setVisibility(View.VISIBLE);
            mShowAllComments.setText(getString(R.string.show_all_comments, comments.total));
            if (mBookCommentLayout != null) {
                mBookCommentLayout.removeAllViews();
            }
            // Items are rebuilt from scratch each time. The first has no top margin and the rest
            // have the distance_17 margin.
            for (int i = 0; i < comments.comments.size(); i++) {
                final ServerApi.BookComment comment = comments.comments.get(i);
                if (comment != null) {
                    final View commentView = mLayoutInflater.inflate(R.layout.book_comment_item,
                            null);
                    if (commentView != null && mBookCommentLayout != null) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (i == 0) {
                            lp.topMargin = 0;
                        } else {
                            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.distance_17);
                        }
                        commentView.setLayoutParams(lp);
                        mBookCommentLayout.addView(commentView);

                        // A divider follows the last item of a run of dataType 2 or 3. For
                        // example, types [2, 3, 1] put one divider after the second item.
                        if ((comment.dataType == 2||comment.dataType==3) && comments.comments.size() > (i + 1) && comments.comments.get(i + 1) != null
                                && (comments.comments.get(i + 1).dataType != 2)&&(comments.comments.get(i + 1).dataType != 3)) {
                            View divider = mLayoutInflater.inflate(R.layout.comment_list_division,
                                    null);
                            if(divider != null) {
                                LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                dp.topMargin = getResources().getDimensionPixelSize(R.dimen.distance_24);
                                divider.setLayoutParams(dp);
                                mBookCommentLayout.addView(divider);
                            }
                        }

                        // The template binds the item's own content and actions. Tapping the item
                        // opens its detail page.
                        CommentTemplate commentTemplate = new CommentTemplate(mBaseActivity, commentView, mBookId,this, 0);
                        commentTemplate.bindContent(comment);

                        commentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mBaseActivity != null && comment != null) {
                                    mBaseActivity.startCommentDetailActivity(mBookId, comment.id, 0L,
                                            0L, "", false, true);
                                }
                            }

                        });
                    }
                }
            }
        } else {
            mBookCommentEmpty.setVisibility(View.VISIBLE);
            mBookCommentLayout.setVisibility(View.GONE);
            mAllCommentTagLayout.setVisibility(View.GONE);
            mBookCommentNum.setText(getResources().getString(R.string.book_comment_tag));
        }
    }

    private void bindRecommend(final ServerApi.BookDetailRecommend.Value recommends) {
        // Hides the whole recommendation section when the list is empty or null. Otherwise it
        // fills up to three slots, using one title height for all of them.
        if (recommends != null && recommends.books != null && recommends.books.size() != 0) {
            mRelatedRecommendationText.setVisibility(View.VISIBLE);
            mRelatedRecommendationLayout.setVisibility(View.VISIBLE);
        } else {
            LogUtils.e("bindBookDetailRecommend: recommend data is empty.");
            mRelatedRecommendationText.setVisibility(View.GONE);
            mRelatedRecommendationLayout.setVisibility(View.GONE);
            return;
        }

        if (mSubItemViews == null || recommends.books == null) {
            return;
        }
        // All slots start invisible, so with fewer books than slots the extra ones stay hidden.
        for (View current : mSubItemViews) {
            if (current != null) {
                current.setVisibility(View.INVISIBLE);
            }
        }
        // If any shown title is wider than its cover, every title is given two lines so the slots
        // line up. A null slot or book stops the check at one line.
        int lines = 1;
        for (int i = 0; i < mSubItemViews.size() && i < recommends.books.size(); i++) {
            View current = mSubItemViews.get(i);
            ServerApi.Book book = recommends.books.get(i);
            if (current != null && book != null) {
                String name = book.name;
                ImageView image = (ImageView) current.findViewById(R.id.image);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)image.getLayoutParams();
                TextView tv = (TextView) current.findViewById(R.id.title);
                int imageWidth = param.width;
                float nameW = tv.getPaint().measureText(name);
                if (nameW > imageWidth) {
                    lines = 2;
                    break;
                }
            } else {
                lines = 1;
                break;
            }
        }

        String userID = ((BaseActivity) getActivity()).getAuthorityManager().getUid();
        for (int i = 0; i < mSubItemViews.size() && i < recommends.books.size(); i++) {
            View current = mSubItemViews.get(i);
            if (current != null && recommends.books.get(i) != null){
                current.setVisibility(View.VISIBLE);
                final ContextParam param = new ContextParam(ContextParam.EntryType.BOOK_DETAIL_RECOMMEND, mBookId, userID, getString(R.string.related_recommendation));
                // With scene parameters from the caller, each slot gets its own recommendation and
                // scene parameters carrying its 1-based position.
                if (mSceneParamsSerial != null) {
                    StatsUtils.SceneParams sceneParams = new StatsUtils.SceneParams(mSceneParamsSerial, ContextParam.EntryType.BOOK_DETAIL_RECOMMEND.toString(), 0, i + 1, String.valueOf(mBookId), param.getEntryName());
                    StatsUtils.RecommendationParams recommendationParams = new StatsUtils.RecommendationParams(sceneParams, mSceneParamsSerial);
                    param.setRecommendationParam(recommendationParams);
                    param.setSceneParams(recommendationParams.getCurrentParams());
                }
                final int pos = i;
                current.setOnClickListener(new View.OnClickListener() {//相关推荐
                    @Override
                    public void onClick(View v) {
                        BaseActivity baseActivity = (BaseActivity) getActivity();
                        StatsUtils.clickBook(recommends.books.get(pos).id, recommends.books.get(pos).rootCategoryId, recommends.books.get(pos).category, param);
                        // The recommendation and scene parameters are reported with the click,
                        // then cleared before the next page opens.
                        param.setRecommendationParam(null);
                        param.setSceneParams(null);
                        baseActivity.startBookDetailActivity2(recommends.books.get(pos), param, true);
                    }
                });

                ImageView image = (ImageView) current.findViewById(R.id.image);
                if (image != null) {
                    mImageLoader.displayImage(recommends.books.get(i).image, image);
                }

                EBookUtils.setWaterMark(recommends.books.get(i), image);

                TextView tv = (TextView) current.findViewById(R.id.title);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tv.getLayoutParams();
                // For example, a text height of 40, extra spacing of 6 and two lines give 40*2 + 6
                // + 2 = 88 px.
                int titleH = EBookUtils.getTextHeight(tv.getPaint()) * lines +
                        (int)tv.getLineSpacingExtra() * (lines -1) + 2;
                params.height = titleH;
                if (tv != null) {
                    tv.setText(recommends.books.get(i).name);
                }

                tv = (TextView) current.findViewById(R.id.category);
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
                tv = (TextView) current.findViewById(R.id.author);
                if (tv != null) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(recommends.books.get(i).author);
                }
            } else {
                return;
            }
        }
    }

    @Override
    public void onSuccess(PurchaseType purchaseType, List<Long> ids, boolean autoBuy, String message) {
        if (isAdded() && ids != null && !ids.isEmpty()) {
            long id = ids.get(0);
            mIsBuying = false;
            mBtnBuyBook.setText(R.string.purchased_book_list);
            mBtnBuyBook.setEnabled(false);
            if (mFromSearch && mSearchUserId != null && mSearchId != null && mSessionId != null) {
                StatsUtils.reportQuixeyEvent(8, mSearchUserId,
                        mSessionId, mSearchId, mPosition, "");
            }
            // Automatic purchases skip the toast and purchase statistics.
            if (!autoBuy) {
                CompleteToast.makeText(getApplicationContext(), getString(R.string.pay_succeed), Toast.LENGTH_SHORT).show();
                if (mBookDetail != null) {
                    StatsUtils.purchaseBook(id, mBookDetail.rootCategoryId, mBookDetail.category, mBookDetail.currentTotalPrice,
                            1, mContextParam, 1, 0, mBookCoinDeposit, false);
                    EBookUtils.finishBuyBookTask(mBaseActivity);
                }
            }
            mBookOrderRecord = new BookOrderRecord(mBookId, mAuthorityManager.getUid(), true, new ArrayList());
            // This fragment's own buy listener also receives the event and reloads the cart when
            // the book was in it.
            EventBus.getDefault().post(new BookBuyEvent(id));

            if (!mBookReadingManager.isBookFree(mBookId)) {
                mIsInShelf = true;
                changeAddToBookshelfLayoutStatus();
                resetBookCoinDepositStatus();
                // Books with cp_id 3 offer a download dialog when the network is not mobile. Its
                // callback finishes the activity.
                if (mBookDetail != null && mBookDetail.cp_id == 3) {
                    final BaseActivity activity = (BaseActivity) getActivity();
                    if (activity.getNetworkManager().getNetworkType() != NetworkManager.NetworkType.MOBILE) {
                        mDangDangDownloadManager.checkAndShowDialogForDownload(activity,
                                activity.getAuthorityManager(), mBookDetail.id,
                                mBookDetail.cpBookId, activity.getNetworkManager().getNetworkType(),
                                null, new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.finish();
                                    }
                                });
                    }
                }
            }


            if (mLoading != null && mLoading.isShowing()) {
                mLoading.dismiss();
            }
            mSafeHandler.removeCallbacks(loadingRunnable);
            bindBookDetail(mBookDetail);
        }
    }

    @Override
    public void onFailed(int errorCode, String message) {
        mIsBuying = false;
        resetBookCoinDepositStatus();
        if (isAdded() && getActivity() != null) {
            if (mBookDetail != null) {
                mBtnBuyBook.setEnabled(true);
                StatsUtils.purchaseBookFail(mBookId,mBookDetail.rootCategoryId,mBookDetail.category, mBookDetail.currentTotalPrice,
                        1, mContextParam);
            }
            if (mBookDetail != null && mCartManager.isInCart(mBookDetail.id)) {
                mCartManager.reloadCartBooks();
            }

            // 120005 marks the book off shelf and reloads the detail and purchase record so the
            // page shows that state.
            if (errorCode == 120005) {
                EBookUtils.showSingleButtonAlertDialog(getActivity(), null, null,
                        getString(R.string.message_off_the_shelf), null,
                        getString(R.string.ok), false);
                getLoaderManager().restartLoader(BOOK_DETAIL_LOADER_ID, null,
                        mBookDetailLoaderCallbacks);
                getLoaderManager().restartLoader(PURCHASE_LOADER_ID, null,
                        mPurchaseRecordLoaderCallbacks);
                if (mBookDetail != null) {
                    mBookDetail.status = 0;
                    updateActionButtons(mBookDetail);
                }
            } else if (errorCode == 120031) {
                AlertDialog dlg = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.coin_remain_change_err_msg)
                        .setMessage(R.string.msg_into_coin)
                        .setPositiveButton(R.string.okay, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        }).create();
                dlg.setCanceledOnTouchOutside(false);
                dlg.show();
            } else if (errorCode == 888) {
                startBottomBuyDialog(true);
            } else if (errorCode == 123123 || errorCode == 0) {
                LogUtils.d("user cancel order");
            } else if (errorCode == 120024) {
                LogUtils.w("重复订单");
            } else if (errorCode == 120023 || errorCode == 120026) {
                AlertDialog dlg = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.purchase_succed)
                        .setMessage(R.string.order_may_be_available_later)
                        .setPositiveButton(R.string.okay, null)
                        .create();
                dlg.setCanceledOnTouchOutside(false);
                dlg.show();
            } else if (errorCode == 999) {
                AlertDialog dlg = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.title_off_shelf_but_pay)
                        .setMessage(R.string.msg_into_coin)
                        .setPositiveButton(R.string.okay, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                                mCatalogLoaded = true;
                                mCommentLoaded = true;
                                mFavoriteLoaded = true;
                                mRecommendLoaded = true;
                                getLoaderManager().restartLoader(BOOK_DETAIL_LOADER_ID, null,
                                        mBookDetailLoaderCallbacks);
                                getLoaderManager().restartLoader(PURCHASE_LOADER_ID, null,
                                        mPurchaseRecordLoaderCallbacks);
                            }
                        }).create();
                dlg.setCanceledOnTouchOutside(false);
                dlg.show();
            } else if (errorCode == 120043) {
                AlertDialog dlg = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.price_change_try_buy_again)
                        .setPositiveButton(R.string.okay, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                                mCatalogLoaded = true;
                                mCommentLoaded = true;
                                mFavoriteLoaded = true;
                                mPurchaseLoaded = true;
                                mRecommendLoaded = true;
                                getLoaderManager().restartLoader(BOOK_DETAIL_LOADER_ID, null,
                                        mBookDetailLoaderCallbacks);
                            }
                        }).create();
                dlg.setCanceledOnTouchOutside(false);
                dlg.show();
            } else if (errorCode == 120046) {
                AlertDialog dlg = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.order_being_processed)
                        .setMessage(R.string.order_being_processed_info)
                        .setPositiveButton(R.string.okay, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        }).create();
                dlg.setCanceledOnTouchOutside(false);
                dlg.show();
            } else if (errorCode == 120048) {
                AlertDialog dlg = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.server_exception)
                        .setPositiveButton(R.string.okay, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                                mCatalogLoaded = true;
                                mCommentLoaded = true;
                                mFavoriteLoaded = true;
                                mPurchaseLoaded = true;
                                mRecommendLoaded = true;
                                getLoaderManager().restartLoader(BOOK_DETAIL_LOADER_ID, null,
                                        mBookDetailLoaderCallbacks);
                            }
                        }).create();
                dlg.setCanceledOnTouchOutside(false);
                dlg.show();
            } else {
                EBookUtils.showSingleButtonAlertDialog(getActivity(), null, null,
                        getString(R.string.server_exception), new ColorProfile(ColorProfile.ThemeType.DAY), null, false);
            }
            if (mLoading != null && mLoading.isShowing()) {
                mLoading.dismiss();
            }
            mSafeHandler.removeCallbacks(loadingRunnable);
        }
    }

    @Override
    public void onException(String msg) {
        EBookUtils.showSingleButtonAlertDialog(getActivity(), null, null, msg,
                ColorProfile.getColorProfile("day_theme"), null, false);
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
        mSafeHandler.removeCallbacks(loadingRunnable);

    }

    @Override
    public void onAutoBuySuccess(long bookId, long bookPrice, String message) {

    }

    @Override
    public void onAutoBuyFailed(long bookId, long bookPrice, int errorCode) {

    }

    @Override
    public void needConfirm(int readPrice, int bookPrice, int payPrice) {

    }

    /**
     * A null detail resets the like title and disables like and share. payType 0 books hide the
     * cart item. Does nothing before the menu exists.
     */
    private void updateLikeMenuItem(ServerApi.BookDetail.Value bookDetail) {
        // Runs before the detail or the menu is ready and returns early until the menu exists.
        if (mMenu == null) {
            return;
        }
        if (bookDetail == null) {
            mMenu.findItem(R.id.action_like).setTitle(R.string.like);

            setMenuItemsEnabled(false);
            return;
        }

        if (!bookDetail.collect) {
            mMenu.findItem(R.id.action_like).setTitle(R.string.like);
        } else {
            mMenu.findItem(R.id.action_like).setTitle(R.string.unlike);
        }
        if (bookDetail.payType == 0) {
            mMenu.findItem(R.id.action_cart).setVisible(false);
        } else {
            mMenu.findItem(R.id.action_cart).setVisible(true);
        }
    }

    private void setMenuItemsEnabled(boolean enabled) {
        // Only like and share are toggled; the cart item's visibility is set by
        // updateLikeMenuItem.
        if (mMenu != null) {
            MenuItem likeMenuItem = mMenu.findItem(R.id.action_like);
            likeMenuItem.setEnabled(enabled);
            MenuItem shareMenuItem = mMenu.findItem(R.id.action_share);
            shareMenuItem.setEnabled(enabled);
        }
    }

    private void markPurchasedRecord(long bookId){
        // Marks the stored order record as purchased, creating one when none exists, but only for
        // books whose freeType is not 3 and whose payType is not 1.
        if(mBookDetail != null && mBookDetail.freeType != 3 && mBookDetail.payType != 1){
            final OrderRecordRepository orderRecordRepository = OrderRecordRepository.getInstance();
            orderRecordRepository.loadRecord(bookId, mAuthorityManager.getUid(),
                    new BookOrderSource.GetRecordCallback() {
                        @Override
                        public void onRecordLoaded(BookOrderRecord orderRecord) {
                            if(!orderRecord.isPurchased()){
                                orderRecord.setPurchased(true);
                                orderRecordRepository.saveRecord(orderRecord);
                            }
                        }

                        @Override
                        public void onDataNotAvailable() {
                            BookOrderRecord orderRecord = new BookOrderRecord(mBookId,
                                    mAuthorityManager.getUid(), true, new ArrayList());
                            orderRecordRepository.saveRecord(orderRecord);
                        }
                    });
        }
    }

    private void bindBookDetail(final ServerApi.BookDetail.Value bookDetail) {
        // Fills the whole page from the detail. It needs both the argument and the loaded detail,
        // and refreshContentIfReady, cart removal and purchase success all call it again. The
        // cover bitmap is kept for sharing, and a background task caches the detail and moves the
        // reading record past newly added chapters.
        if (bookDetail == null || mBaseActivity == null) {
            return;
        }
        if (mBookDetail == null) {
            return;
        }

        if (cartBadge != null) {
            cartBadge.setBadge(mCartManager.getCartBooks().size());
        }
        // The button text is reset first because an earlier bind may have left it at "in shelf".
        mAddToBookshelf.setText(R.string.add_to_book_shelf);
        if (mIsInShelf) {
            changeAddToBookshelfLayoutStatus();
        } else {
            mAddToBookshelf.setEnabled(true);
        }
        // The name from the server replaces the argument name used by the buy dialog and the
        // comment pages.
        mBookName = bookDetail.name;
        bindComments(mBookComments);
        bindRecommend(mRecommendBooks);

        if (!TextUtils.isEmpty(bookDetail.image)) {
            mImageLoader.displayImage(bookDetail.image, mImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mCoverBitmap = loadedImage;
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

        // These flags record the price windows as they were at bind time; the buy button compares
        // them with the current time to spot an expired window.
        mSpecialPriceActive = isSpecialPriceBook(mBookDetail);
        mFreeLimitActive = isFreeLimitBook(mBookDetail);

        EBookUtils.setWaterMark(bookDetail, mImage);

        //bind other view
        if (mAuthor != null) {
            mAuthor.setOnClickListener(mAuthorClickListener);
        }

        mName.setText(bookDetail.name);

        final List<ServerApi.BookDetail.Author> authors = bookDetail.authors;
        if (authors != null && authors.size() > 0) {
            String author = Joiner.on(", ").join(Lists.transform(authors, new Function<ServerApi.BookDetail.Author, String>() {
                public String toAuthorName(ServerApi.BookDetail.Author author) {
                    return author.name;
                }

                @Override
                public String apply(ServerApi.BookDetail.Author author) {
                    return toAuthorName(author);
                }
            }));
            mAuthor.setText(author);
        }

        // Free-limit, free and purchased books, checked in that order, get a locked button with
        // matching text. Only the last branch enables buying and sets mBuyEnabledFlagValue.
        mBuyEnabledFlagValue = false;
        if (isFreeLimitBook(mBookDetail)) {
            mBtnBuyBook.setText(R.string.limit_free);
            mBtnBuyBook.setEnabled(false);
        } else if (bookDetail.isBookFree()) {
            mBtnBuyBook.setText(R.string.free);
            mBtnBuyBook.setEnabled(false);
        } else if (isBookPurchased()) {
            mBtnBuyBook.setText(R.string.purchased_book_list);
            mBtnBuyBook.setEnabled(false);
        } else {
            mBuyEnabledFlagValue = true;
            mBtnBuyBook.setText(R.string.book_detail_buy);
            mBtnBuyBook.setEnabled(true);
        }

        // The third-level category comes first, falling back to the main category.
        final List<String> tagList = new ArrayList<>();
        String categoryTag = bookDetail.thirdCategory;
        if(TextUtils.isEmpty(categoryTag)){
            categoryTag = bookDetail.category;
        }
        tagList.add(categoryTag);

        if (bookDetail.tags != null) {
            // Splits on runs of punctuation or separator characters; "a, b;c" gives a, b and c.
            // Blank pieces, such as the one before a leading comma, are skipped.
            for (String t : bookDetail.tags.split("(\\p{P}|\\p{Z})+")) {
                if(!TextUtils.isEmpty(t.trim())){
                    tagList.add(t);
                }
            }
        }

        mTagView.setTags(tagList);

        // The old price is hidden first and shown again only by the branches that strike it
        // through.
        mOldPrice.setVisibility(View.GONE);
        mPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Free-limit books show free plus the struck-through original price. freeType 1 and a
        // current price of 0 just show free.
        if (bookDetail.freeType == 3) {
            mPrice.setText(R.string.free);//限免
            mPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            mPrice2.setText("");

            mOldPrice.setVisibility(View.VISIBLE);
            mOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//设置中划线
            mOldPrice.setText("\u00a5" + EBookUtils.money2Chinese(bookDetail.originalTotalPrice));

        } else if (bookDetail.freeType == 1) {
            mPrice.setText(R.string.free);
            mPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            mPrice2.setText("");
        } else if (bookDetail.currentTotalPrice == 0) {
            mPrice.setText(R.string.free);
            mPrice2.setText("");
            mPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        } else {
            mPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            // Discount books with payType 0 show a discount figure over the per-thousand-words
            // coin price. Paying books show the current price with the original price struck
            // through.
            if (bookDetail.specialType != 0) { // Discount Book
                if (bookDetail.payType == 0) {
                    mPrice2.setVisibility(View.VISIBLE);
                    mPrice2.setText(R.string.book_price_thousand);
                    String originalPrice = getResources().getString(R.string.book_price_bookcoin, bookDetail.wordPrice);
                    mOldPrice.setText(originalPrice);
                    mOldPrice.setVisibility(View.VISIBLE);
                    mOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    // specialOffer is divided by 10; for example 85 gives 8.5, and subZeroAndDot
                    // formats the result.
                    mPrice.setText(getResources().getString(R.string.discount_tip_in, EBookUtils.subZeroAndDot(getActivity(), "" + bookDetail.specialOffer / 10f)));
                    mPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                } else {
                    String priceString = "\u00a5" + EBookUtils.money2Chinese(bookDetail.currentTotalPrice);

                    mPrice2.setText("");
                    mPrice.setText(priceString);

                    mOldPrice.setVisibility(View.VISIBLE);
                    mOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    mOldPrice.setText("\u00a5" + EBookUtils.money2Chinese(bookDetail.originalTotalPrice));
                }
            } else {

                // Without a discount, payType 0 books show a coin price per thousand words and
                // other books the current price.
                if (bookDetail.payType == 0) {
                    String priceString = String.format(getString(R.string.combo_coin_amount), bookDetail.wordPrice);
                    mPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    mPrice.setText(priceString);
                    mPrice2.setVisibility(View.VISIBLE);
                    mPrice2.setText(R.string.book_price_thousand);
                } else {
                    mPrice2.setText("");

                    String priceString = "\u00a5" + EBookUtils.money2Chinese(bookDetail.currentTotalPrice);

                    mPrice.setText(priceString);
                }
            }
        }

        // The serial line shows only for books still running (endStatus 0) when both the detail
        // catalog and the loaded catalog are non-empty. It names the last catalog entry and its
        // update time.
        if (mBaseActivity != null && mSerializeInfo != null && bookDetail.catalog != null && bookDetail.catalog.size() > 0 &&
                mBookCatalog != null && mBookCatalog.catalogs != null && mBookCatalog.catalogs.size() > 0) {

            if (bookDetail.endStatus == 0) {
                mSerializeInfo.setVisibility(View.VISIBLE);

                String updateTime = getString(R.string.update_catalog,
                        DateTimeUtil.formatDatetime(bookDetail.time),
                        bookDetail.catalog.get(bookDetail.catalog.size() - 1));
                mSerializeInfo.setText(updateTime);
            } else {
                mSerializeInfo.setVisibility(View.GONE);
            }
        }

        String wordCount = EBookUtils.number2Chinese(bookDetail.wordTotal) + "字";

        if (bookDetail.endStatus == 0) {
            mWordCount.setText(wordCount + " " + getResources().getString(R.string.serializing));
            mTvCopyRightWordCount.setText(wordCount + " " + getResources().getString(R.string.serializing));
        } else {
            mWordCount.setText(wordCount);
            mTvCopyRightWordCount.setText(wordCount);
        }

        if (bookDetail.payType == 1) {
            mWordCount.setVisibility(View.GONE);
            mVgCopyRightWordCount.setVisibility(View.VISIBLE);
        } else {
            mWordCount.setVisibility(View.VISIBLE);
            mVgCopyRightWordCount.setVisibility(View.GONE);
        }

        // Cleared so that the next ADDED event for this book shows the toast again.
        mIsFullCutToastShow = false;
        // The cart button is off for off-shelf, purchased or free books and shown only for payType
        // 1. A book already in the cart is locked with the "added" text.
        if ( bookDetail.status == 0 || isBookPurchased() || bookDetail.isBookFree() ) {
            mAddtoCart.setEnabled(false);
        } else {
            mAddtoCart.setEnabled(true);
        }
        if (bookDetail.payType == 1) {
            mAddtoCart.setVisibility(View.VISIBLE);
        } else {
            mAddtoCart.setVisibility(View.GONE);
        }
        if (mCartManager.isInCart(bookDetail.id)) {
            mAddtoCart.setEnabled(false);
            mAddtoCart.setText(R.string.already_added_to_cart_detail);
        } else {
            mAddtoCart.setText(R.string.book_detail_add_to_cart);
        }

        setMenuItemsEnabled(true);
        updateLikeMenuItem(bookDetail);

        // full_cut
        if (bookDetail.fullcutType == 1) {
            // fullcutType 1 lets the label open the discount page for this benefit and needs no
            // upgrade dialog.
            mFullcutLabel.setText(R.string.full_cut);
            mFullCutDialog = null;
            mFullcutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // go to Discount detail page
                    StatsUtils.cartOfferBookListClick(1, bookDetail.benefitId);
                    ((BaseActivity) getActivity()).startDiscountActivity(bookDetail.benefitId, bookDetail.fullcutName, bookDetail.fullcutBackgroundColor,
                            mContextParam, true, false);
                }
            });
        } else {
            // Any other fullcutType gets a dialog offering an app-store upgrade. Tapping the label
            // shows it with no follow-up action, while the buy and cart paths add their own.
            mFullcutLabel.setText(R.string.label_activity);
            mFullCutDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.upgrade_to_fullcut)
                    .setOnDismissListener(null)
                    .setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("market://details?id=com.meizu.media.ebook");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setPackage("com.meizu.mstore");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.not_upgrade, null).create();
            mFullcutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mFullCutDialog.isShowing()) {
                        mFullCutDialog.setOnDismissListener(null);
                        mFullCutDialog.show();
                    }
                }
            });
        }

        // The full-cut row shows while benefitId is not -1 and the time in seconds lies in [start,
        // end). For example, start 100 and end 200 show it at 100 and hide it at 200.
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        if (bookDetail.benefitId != -1
                && currentTime >= bookDetail.fullcutStartTime
                && currentTime < bookDetail.fullcutEndTime) {
            mFullcutLayout.setVisibility(View.VISIBLE);
            mFullcutText.setText(bookDetail.fullcutName);
        } else {
            mFullcutLayout.setVisibility(View.GONE);
        }

        //summary
        mSummary.setLinkColor(getResources().getColor(R.color.theme_color_f6));

        // Leading tabs and ideographic spaces are removed one by one from the stored detail, then
        // the rest is trimmed for display. An empty summary hides the view.
        if (TextUtils.isEmpty(bookDetail.summary) == false) {
            while (!bookDetail.summary.isEmpty() && (bookDetail.summary.charAt(0) == '\t' || bookDetail.summary.charAt(0) == '\u3000'))
                bookDetail.summary = bookDetail.summary.substring(1);
            mSummary.setText(getString(R.string.book_summary, bookDetail.summary.trim()));
        } else {
            mSummary.setVisibility(View.GONE);
        }

        bindCopyrightInfo(bookDetail);


        // Runs in the background. It caches and stores the detail, then handles books flagged in
        // end_book_list: when the fresh chapter list differs from the old one and matches
        // catalogTotal, the flag is removed and the latest reading record is moved to the first
        // new chapter.
        AsyncTask<ServerApi.BookDetail.Value, Void, Void> task = new AsyncTask<ServerApi.BookDetail.Value, Void, Void>() {
            @Override
            protected Void doInBackground(ServerApi.BookDetail.Value... params) {
                Activity activity = getActivity();
                ServerApi.BookDetail.Value book = mBookDetail;
                if (activity == null || book == null) {
                    return null;
                }
                mBookContentManager.cacheContent(BookContentManager.ContentType.BOOK_DETAIL, book.id, params[0]);
                mBookContentManager.storeCachedContent(BookContentManager.ContentType.BOOK_DETAIL, book.id);

                if (mChapterList != null && !mChapterList.isEmpty()) {
                    SharedPreferences pref = activity.getSharedPreferences("end_book_list", Context.MODE_PRIVATE);
                    if (pref.getBoolean("end" + mBookId, false)) {
                        final List<BookContentManager.Chapter> chapterList = BookCatalogManager.getInstance().loadChapterList(book.id,
                                mAuthorityManager.getUid(), book);
                        if (chapterList.size() != mChapterList.size() && book != null && chapterList.size() == book.catalogTotal) {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.remove("end" + mBookId);
                            editor.commit();
                            ReadingRecord readingRecord = ReadingRecord.loadLatest(mBookId,
                                    mBaseActivity.getAuthorityManager().getUid());
                            if (readingRecord != null && mChapterList.size() < chapterList.size()) {
                                // For example, 50 old chapters and 52 new ones move the record to
                                // index 50, the 51st chapter, at paragraph, element and char 0.
                                BookContentManager.Chapter chapter = chapterList.get(mChapterList.size());
                                if (chapter != null) {
                                    readingRecord.currentChapterId = chapter.getId();
                                    readingRecord.currentChapterName = chapter.getName();
                                    readingRecord.currentParagraph = 0;
                                    readingRecord.currentElement = 0;
                                    readingRecord.currentChar = 0;
                                    readingRecord.save();
                                }
                            }
                        }
                    }
                }
                return null;
            }
        };
        task.execute(bookDetail);
    }

    /**
     * True while a cart failure dialog is open; the dialog's dismiss listener clears it.
     */
    private boolean mIsFullCutAlertShow = false;

    private void updateActionButtons(ServerApi.BookDetail.Value bookDetail) {
        // Only readable off-shelf books swap the three action buttons for the off-shelf label and
        // disable the cart button. Every other case shows the buttons.
        if (isBookReadable()) {
            if (bookDetail.status == 0) {
                mBookOffShelf.setVisibility(View.VISIBLE);
                mBtnBuyBook.setVisibility(View.GONE);
                mAddToBookshelf.setVisibility(View.GONE);
                mStartReading.setVisibility(View.GONE);
                mAddtoCart.setEnabled(false);
            } else {
                mBookOffShelf.setVisibility(View.GONE);
                mBtnBuyBook.setVisibility(View.VISIBLE);
                mAddToBookshelf.setVisibility(View.VISIBLE);
                mStartReading.setVisibility(View.VISIBLE);
            }
        } else {
            mBookOffShelf.setVisibility(View.GONE);
            mBtnBuyBook.setVisibility(View.VISIBLE);
            mAddToBookshelf.setVisibility(View.VISIBLE);
            mStartReading.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.add_to_cart_button)
    public void onAddToCartClick() {
        final BaseActivity activity = ((BaseActivity) getActivity());
        if (activity != null) {
            if (mBookDetail.fullcutType == 1) {
                addToCart(activity);
            } else {
                if (mFullCutDialog != null && !mFullCutDialog.isShowing()) {
                    mFullCutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            addToCart(activity);
                        }
                    });
                    mFullCutDialog.show();
                }
            }
        }
    }

    private void addToCart(final BaseActivity activity) {
        // After login, schedules the wait dialog 500 ms ahead (onCartEvent cancels it), records
        // the current cut amount as the popup baseline, then adds the book with its entry context,
        // or with this page as the entry when there is none.
        if (mBookDetail != null) {
            activity.requestAutheticatedAction(new Runnable() {
                @Override
                public void run() {
                    if (mBookDetail != null) {
                        mSafeHandler.sendEmptyMessageDelayed(BookDetailFragment.ADDTOCART_LOADING, 500);
                        mAddtoCart.setEnabled(false);
                        Cart.FullCut fullCut = mCartManager.getFullCutById(mBookDetail.benefitId);
                        mFullCutPrice = fullCut.getCutPrice(mCartManager.getBenefitTotalPrice(mBookDetail.benefitId));
                        if (mContextParam != null) {
                            mCartManager.addToCart(mBookId, mContextParam.getEntryType().toString(), mContextParam.getEntryName(), mContextParam.getEntryId());
                            StatsUtils.addToCart(mBookDetail.id, mBookDetail.rootCategoryId, mBookDetail.category,
                                    mContextParam.getEntryType().toString(), mContextParam.getEntryName(), mContextParam.getEntryId());
                        } else {
                            mCartManager.addToCart(mBookId, ContextParam.EntryType.BOOK_DETAIL.toString(), null, mBookId);
                            StatsUtils.addToCart(mBookDetail.id, mBookDetail.rootCategoryId, mBookDetail.category,
                                    ContextParam.EntryType.BOOK_DETAIL.toString(), null, mBookId);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onLoginState(boolean login) {
        super.onLoginState(login);
        final boolean logged = login;
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (logged) {
                    mCartManager.reloadCartBooks();
                } else {
                    mCartManager.clearCartBooks();
                }
            }
        }, 500);
    }

    private void bindCopyrightInfo(final ServerApi.BookDetail.Value bookDetail) {
        mBtnAppeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mBaseActivity, AppealActivity.class);
                intent.putExtra("book", bookDetail);
                startActivity(intent);
            }
        });

        TextView bookFrom = (TextView) mBaseActivity.findViewById(R.id.copy_right_book_from);
        TextView bookISBN = (TextView) mBaseActivity.findViewById(R.id.copy_right_book_isbn);
        TextView bookPublisher = (TextView) mBaseActivity.findViewById(R.id.copy_right_book_publisher);
        TextView bookTime = (TextView) mBaseActivity.findViewById(R.id.copy_right_book_time);

        String fromDesc = "";
        if (bookDetail.cp_id == 1) {
            fromDesc = getString(R.string.copyright_info_chinese_all);
        } else if (bookDetail.cp_id == 2) {
            fromDesc = getString(R.string.copyright_info_china_reading);
        }else if (bookDetail.cp_id == 3) {
            fromDesc = getString(R.string.copyright_info_dangdang);
        }

        bookFrom.setText(fromDesc);
        // Without extended info the ISBN, publisher and date rows are hidden. Otherwise each row
        // shows only when its value is present.
        if (bookDetail.book_extend == null) {
            mBaseActivity.findViewById(R.id.copy_right_book_isbn_parent).setVisibility(View.GONE);
            mBaseActivity.findViewById(R.id.copy_right_book_publisher_parent).setVisibility(View.GONE);
            mBaseActivity.findViewById(R.id.copy_right_book_time_parent).setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(bookDetail.book_extend.isbn)) {

                mBaseActivity.findViewById(R.id.copy_right_book_isbn_parent).setVisibility(View.GONE);
            } else {
                mBaseActivity.findViewById(R.id.copy_right_book_isbn_parent).setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(bookDetail.book_extend.publisher)) {
                mBaseActivity.findViewById(R.id.copy_right_book_publisher_parent).setVisibility(View.GONE);
            } else {
                mBaseActivity.findViewById(R.id.copy_right_book_publisher_parent).setVisibility(View.VISIBLE);
            }
            if (bookDetail.book_extend.publish_date == 0) {

                mBaseActivity.findViewById(R.id.copy_right_book_time_parent).setVisibility(View.GONE);
            } else {
                mBaseActivity.findViewById(R.id.copy_right_book_time_parent).setVisibility(View.VISIBLE);
            }

            bookISBN.setText(bookDetail.book_extend.isbn);
            bookPublisher.setText(bookDetail.book_extend.publisher);
            // publish_date is in seconds and is multiplied by 1000 for the formatter; the L keeps
            // the product a long.
            bookTime.setText(
                    EBookUtils.getFormatedDateTime(
                            getString(R.string.copyright_info_time_pattern),
                            bookDetail.book_extend.publish_date * 1000L));
        }

    }

    @Override
    protected void onAuthenticationChanged(AuthorityManager.FlymeAuthentication authen) {
        if (authen.isAuthenticated() && mBookDetail != null && mBookDetail.endStatus == 1) {
            HttpRequestHelper helper = new HttpRequestHelper(ServerApi.OrderRecord.METHOD, false) {
                @Override
                public void onFailure(int statusCode, Object response, Throwable error) {
                    handleFailure(statusCode, (HttpResult) response, error);
                }

                @Override
                public void onSuccess(int statusCode, Object response) {
                    handleSuccess(statusCode, (HttpResult) response);
                }

                @Override
                public String getUrl() {
                    return ServerApi.OrderRecord.getUrl();
                }

                public void handleFailure(int statusCode, HttpResult<ServerApi.OrderRecord.Value> httpResult, Throwable error) {
                }

                @Override
                public void getParams(RequestParams requestParams) {
                    requestParams.put("id", mBookDetail.id);
                    String ts = EBookUtils.signUserParams(mBookDetail.id);
                    requestParams.put("sign", ts);
                }

                public void handleSuccess(int statusCode, HttpResult<ServerApi.OrderRecord.Value> httpResult) {
                    // A purchased answer is saved to the repository. An empty chapter id list
                    // means a whole-book purchase and reloads at once.
                    if (httpResult != null && httpResult.value != null && httpResult.value.purchased) {
                        if (mBookDetail != null && mBookCatalog != null) {
                            if ((BaseActivity)getActivity() != null) {
                                OrderRecordRepository.getInstance()
                                        .saveRecord(new BookOrderRecord(mBookDetail.id, mAuthorityManager.getUid(), true, httpResult.value.ids));
                            }

                            if (httpResult.value.ids == null || httpResult.value.ids.isEmpty()) {
                                mSafeHandler.sendEmptyMessage(RELOAD_PURCHASED_ACTION);
                            } else {
                                // Free means price 0 or an index within the free count. For
                                // example, total 30 with 8 such chapters and 22 owned ids gives 30
                                // >= 30, which triggers a reload.
                                int realFreeCount = 0;
                                for (ServerApi.BookCatalog.Chapter chapter : mBookCatalog.catalogs) {
                                    if (chapter.price == 0 || chapter.idx <= mBookCatalog.free) {
                                        ++realFreeCount;
                                    }
                                }

                                if (httpResult.value.ids.size() + realFreeCount >= mBookCatalog.total) {
                                    mSafeHandler.sendEmptyMessage(RELOAD_PURCHASED_ACTION);
                                }
                            }
                        }
                    }
                }

                @Override
                public AsyncHttpClient getAsyncHttpClient() {
                    return ((BaseActivity)getActivity()).getHttpClientManager().getUserAsyncClient();
                }
            };

            helper.doRequest();
        } else if (!authen.isAuthenticated() && mBookDetail != null && mBookDetail.endStatus == 1) {
            mSafeHandler.sendEmptyMessage(RELOAD_LOGGED_OUT_ACTION);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        StatsUtils.pageStartBookDetail();
    }

    /**
     * Holds the fragment weakly so that a finished fragment can be collected while the task runs.
     * It writes the chapter list and shelf state from the background, then posts a refresh to the
     * main thread.
     */
    static class InitOldDataTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<BookDetailFragment> mWeakReference;

        public InitOldDataTask(BookDetailFragment bookDetailFragment) {
            mWeakReference = new WeakReference<BookDetailFragment>(bookDetailFragment);
        }

        @Override
        protected Void doInBackground(Void... params) {

            final BookDetailFragment fragment = mWeakReference.get();
            if (fragment != null) {
                fragment.mChapterList = BookCatalogManager.getInstance().loadChapterList(fragment.mBookId,
                        fragment.mAuthorityManager.getUid(),
                        (ServerApi.BookDetail.Value) fragment.mBookContentManager.getStoreContent(
                                BookContentManager.ContentType.BOOK_DETAIL, fragment.mBookId));

                fragment.mIsInShelf = fragment.isUserMzBookExist(fragment.mBookId);

                fragment.mSafeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.refreshContentIfReady();
                    }
                });
            }
            return null;
        }
    }

    /**
     * Loader ids must differ within this fragment's LoaderManager; comments use 6 and
     * recommendations 5.
     */
    private static final int FAVORITE_LOADER_ID = 0;
    private static final int BOOK_DETAIL_LOADER_ID = 2;
    private static final int PURCHASE_LOADER_ID = 3;
    private static final int BOOK_CATALOG_LOADER_ID = 4;
    private static final int BOOK_COMMENT_LOADER_ID = 6;
    private static final int BOOK_RECOMMEND_LOADER_ID = 5;
    /**
     * Request codes for the buy dialog and the download screen, matched in onActivityResult.
     */
    private static final int REQ_FOR_RESULT = 999;
    private static final int DOWNLOAD_ACTIVITY_RESULT = 1124;
    /**
     * SafeHandler message codes; each value picks one case in handleMessage.
     */
    private static final int RELOAD_PURCHASED_ACTION = 1;
    private static final int FREE_LIMIT_TIP_ACTION = 2;
    private static final int RELOAD_LOGGED_OUT_ACTION = 3;
    private static final int DOWNLOAD_TIPS_ACTION = 4;
    private static final int IN_SHELF_ACTION = 5;
    private static final int ADDTOCART_LOADING = 6;

    /**
     * Favorites use the user client. A missing answer becomes an empty id list, so the book reads
     * as not liked; the list is also cached in the background.
     */
    private LoaderManager.LoaderCallbacks<ServerApi.FavoriteList.Value> mFavoriteLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<ServerApi.FavoriteList.Value>() {
        @Override
        public Loader<ServerApi.FavoriteList.Value> onCreateLoader(int id, Bundle args) {
            return new BookFavoriteListLoader(getActivity(),
                    ((BaseActivity) getActivity()).getHttpClientManager().getUserAsyncClient(),
                    ServerApi.FavoriteList.METHOD, 1, 0);
        }

        @Override
        public void onLoadFinished(Loader<ServerApi.FavoriteList.Value> loader, ServerApi.FavoriteList.Value data) {
            handleFavorites(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<ServerApi.FavoriteList.Value> loader) {

        }

        public void handleFavorites(Loader<ServerApi.FavoriteList.Value> loader, ServerApi.FavoriteList.Value data) {
            if (data == null || data.ids == null) {
                if (mFavoriteList == null) {
                    mFavoriteList = new ServerApi.FavoriteList.Value();
                }
                mFavoriteList.ids = new ArrayList<>();
            } else {
                mFavoriteList = data;
            }

            ThreadPool.execute(new ThreadPool.Task() {
                @Override
                public void doInBackground() {
                    mCollectingManager.cacheAndStoreContent(BookContentManager.ContentType.COLLECTED_BOOK_IDS, mFavoriteList);
                }
            });
            mFavoriteLoaded = true;
            LogUtils.d("favorite data ready");
            refreshContentIfReady();
        }
    };

    /**
     * The detail loader uses the device client. Like and share stay disabled from loader creation
     * until a bind turns them back on.
     */
    private LoaderManager.LoaderCallbacks<ServerApi.BookDetail.Value> mBookDetailLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServerApi.BookDetail.Value>() {
        @Override
        public Loader<ServerApi.BookDetail.Value> onCreateLoader(int id, Bundle args) {
            setMenuItemsEnabled(false);
            return new BookDetailLoader(getActivity(),
                    ((BaseActivity) getActivity()).getHttpClientManager().getDeviceAsyncClient(),
                    ServerApi.BookDetail.METHOD, mBookId);
        }

        @Override
        public void onLoadFinished(Loader<ServerApi.BookDetail.Value> loader, ServerApi.BookDetail.Value data) {
            handleBookDetail(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<ServerApi.BookDetail.Value> loader) {
            setMenuItemsEnabled(false);
        }

        public void handleBookDetail(Loader<ServerApi.BookDetail.Value> loader, ServerApi.BookDetail.Value data) {
            // A null detail shows the empty view at once. A first valid detail fades the hidden
            // content in from transparent.
            mBookDetail = data;
            if(mBookDetail == null) {
                mEmptyView.setVisibility(View.VISIBLE);
                hideView(mProgressView, true);
            } else if(mContentLayout.getVisibility() != View.VISIBLE) {
                mContentLayout.setAlpha(0f);
                mContentLayout.animate().alpha(1.0f).start();
            }

            mBookDetailLoaded = true;
            LogUtils.d("book detail ready");
            refreshContentIfReady();
        }
    };

    /**
     * Restarts every loader with nothing preset, so the page rebinds once all of them answer. A
     * lost login sets mLoggedIn false so the refresh stops waiting for purchase and favorites.
     */
    private void reloadAllData() {
        getLoaderManager().restartLoader(BOOK_DETAIL_LOADER_ID, null, mBookDetailLoaderCallbacks);
        getLoaderManager().restartLoader(BOOK_RECOMMEND_LOADER_ID, null, mRecommendLoaderCallbacks);
        getLoaderManager().restartLoader(BOOK_CATALOG_LOADER_ID, null, mBookCatalogLoaderCallbacks);
        getLoaderManager().restartLoader(BOOK_COMMENT_LOADER_ID, null, mCommentLoaderCallbacks);
        mBaseActivity = (BaseActivity) getActivity();
        if(mBaseActivity != null && mBaseActivity.getAuthorityManager()!= null&&mBaseActivity.getAuthorityManager().isFlymeAuthenticated()){
            getLoaderManager().restartLoader(PURCHASE_LOADER_ID, null, mPurchaseRecordLoaderCallbacks);
            getLoaderManager().restartLoader(FAVORITE_LOADER_ID, null, mFavoriteLoaderCallbacks);
        } else {
            mLoggedIn = false;
        }
    }

    /**
     * Fetches the detail by id. Like the other loaders here, it returns null for a null response.
     */
    static class BookDetailLoader extends AsyncHttpLoader<HttpResult<ServerApi.BookDetail.Value>, ServerApi.BookDetail.Value> {

        private long mBookId;

        public BookDetailLoader(Context context, AsyncHttpClient client, HttpMethod method, long bookId) {
            super(context, client, method);
            mBookId = bookId;
        }

        @Override
        public String getUrl() {
            return ServerApi.BookDetail.getUrl();
        }

        @Override
        public void getParams(RequestParams params) {
            params.put("id", String.valueOf(mBookId));
        }

        @Override
        public ServerApi.BookDetail.Value convertResponseToTarget(HttpResult<ServerApi.BookDetail.Value> response) {
            return extractValue((HttpResult) response);
        }

        public ServerApi.BookDetail.Value extractValue(HttpResult<ServerApi.BookDetail.Value> response) {
            return response != null ? response.value : null;
        }
    }


    private LoaderManager.LoaderCallbacks<ServerApi.BookCatalog.Value> mBookCatalogLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<ServerApi.BookCatalog.Value>() {
                @Override
                public Loader<ServerApi.BookCatalog.Value> onCreateLoader(int id, Bundle args) {
                    return new BookCatalogLoader(getActivity(),
                            ((BaseActivity) getActivity()).getHttpClientManager().getUserAsyncClient(),
                            ServerApi.BookCatalog.METHOD, mBookId);
                }

                @Override
                public void onLoadFinished(Loader<ServerApi.BookCatalog.Value> loader, ServerApi.BookCatalog.Value data) {
                    handleBookCatalog(loader, data);
                }

                @Override
                public void onLoaderReset(Loader<ServerApi.BookCatalog.Value> loader) {

                }

                // Stores the catalog, saves a non-null copy in the background under the book id as
                // a string, then asks for a refresh. isBookPurchased and the serial line read this
                // catalog.
                public void handleBookCatalog(Loader<ServerApi.BookCatalog.Value> loader, final ServerApi.BookCatalog.Value data) {
                    mCatalogLoaded = true;
                    mBookCatalog = data;
                    LogUtils.d("book catalog ready");
                    new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            return saveCatalog((ServerApi.BookCatalog.Value[]) params);
                        }

                        protected Void saveCatalog(ServerApi.BookCatalog.Value... params) {
                            if (params != null && params.length > 0) {
                                ServerApi.BookCatalog.Value response = data;
                                if (response != null) {
                                    BookCatalogManager.getInstance().save("" + mBookId, data);
                                }
                            }

                            return null;
                        }
                    }.execute(new ServerApi.BookCatalog.Value[]{data});
                    refreshContentIfReady();
                }
            };

    /**
     * Requests the catalog for the id with total set to 0.
     */
    static class BookCatalogLoader extends AsyncHttpLoader<HttpResult<ServerApi.BookCatalog.Value>, ServerApi.BookCatalog.Value> {

        private long mBookId;

        public BookCatalogLoader(Context context, AsyncHttpClient client, HttpMethod method, long bookId) {
            super(context, client, method);
            mBookId = bookId;
        }

        @Override
        public String getUrl() {
            return ServerApi.BookCatalog.getUrl();
        }

        @Override
        public void getParams(RequestParams params) {
            params.put("id", String.valueOf(mBookId));
            params.put("total", String.valueOf(0));
        }

        @Override
        public ServerApi.BookCatalog.Value convertResponseToTarget(HttpResult<ServerApi.BookCatalog.Value> response) {
            return extractValue((HttpResult) response);
        }

        public ServerApi.BookCatalog.Value extractValue(HttpResult<ServerApi.BookCatalog.Value> response) {
            return response != null ? response.value : null;
        }
    }

    /**
     * Requests favorites of the given type from id 0, signed. The constructor's times argument is
     * not stored.
     */
    static class BookFavoriteListLoader extends AsyncHttpLoader<HttpResult<ServerApi.FavoriteList.Value>, ServerApi.FavoriteList.Value> {

        private int id = 0;

        private int type;

        public BookFavoriteListLoader(Context context, AsyncHttpClient client, HttpMethod method, int type, int times) {
            super(context, client, method);
            this.type = type;
        }

        @Override
        public String getUrl() {
            return ServerApi.FavoriteList.getUrl();
        }

        @Override
        public void getParams(RequestParams params) {
            params.put("type", String.valueOf(type));

            params.put("id", String.valueOf(id));

            String ts = EBookUtils.signUserParams(id, type);
            params.put("sign", ts);
        }

        @Override
        public ServerApi.FavoriteList.Value convertResponseToTarget(HttpResult<ServerApi.FavoriteList.Value> response) {
            return extractValue((HttpResult) response);
        }

        public ServerApi.FavoriteList.Value extractValue(HttpResult<ServerApi.FavoriteList.Value> response) {
            return response != null ? response.value : null;
        }
    }

    /**
     * Comments are loaded on every reload path, so the comment flag is the one most often left
     * unpreset.
     */
    private LoaderManager.LoaderCallbacks<ServerApi.BookDetailComment.Value> mCommentLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServerApi.BookDetailComment.Value>() {
        @Override
        public Loader<ServerApi.BookDetailComment.Value> onCreateLoader(int id, Bundle args) {
            return new BookCommentLoader((BaseActivity) getActivity(), ((BaseActivity) getActivity()).getHttpClientManager().getUserAsyncClient(),
                    ServerApi.BookDetailComment.METHOD, mBookId);
        }

        @Override
        public void onLoadFinished(Loader<ServerApi.BookDetailComment.Value> loader, ServerApi.BookDetailComment.Value data) {
            handleComments(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<ServerApi.BookDetailComment.Value> loader) {

        }

        public void handleComments(Loader<ServerApi.BookDetailComment.Value> loader, ServerApi.BookDetailComment.Value data) {
            mCommentLoaded = true;
            mBookComments = data;
            refreshContentIfReady();
        }
    };

    /**
     * Keeps the activity to read the login state when the URL is built, so a request made after
     * login uses the logged-in URL.
     */
    static class BookCommentLoader extends AsyncHttpLoader<HttpResult<ServerApi.BookDetailComment.Value>, ServerApi.BookDetailComment.Value> {

        private long mBookId;
        private BaseActivity mBaseActivity;

        public BookCommentLoader(Context context, AsyncHttpClient client, HttpMethod method, long bookId) {
            super(context, client, method);
            mBookId = bookId;
            mBaseActivity = (BaseActivity) context;
        }

        @Override
        public String getUrl() {
            return ServerApi.BookDetailComment.getUrl(mBaseActivity != null
                && mBaseActivity.getAuthorityManager() != null
                && mBaseActivity.getAuthorityManager().isFlymeAuthenticated());
        }

        @Override
        public void getParams(RequestParams params) {
            params.put("book_id", String.valueOf(mBookId));
        }

        @Override
        public ServerApi.BookDetailComment.Value convertResponseToTarget(HttpResult<ServerApi.BookDetailComment.Value> response) {
            return extractValue((HttpResult) response);
        }

        public ServerApi.BookDetailComment.Value extractValue(HttpResult<ServerApi.BookDetailComment.Value> response) {
            return response != null ? response.value : null;
        }
    }

    /**
     * Recommendations are requested with author id 0, and the result is bound only as part of a
     * full bind.
     */
    private LoaderManager.LoaderCallbacks<ServerApi.BookDetailRecommend.Value> mRecommendLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServerApi.BookDetailRecommend.Value>() {
        @Override
        public Loader<ServerApi.BookDetailRecommend.Value> onCreateLoader(int id, Bundle args) {
            return new BookRecommendLoader(getActivity(), ((BaseActivity) getActivity()).getHttpClientManager().getUserAsyncClient(),
                    ServerApi.BookDetailRecommend.METHOD, mBookId, 0);
        }

        @Override
        public void onLoadFinished(Loader<ServerApi.BookDetailRecommend.Value> loader, ServerApi.BookDetailRecommend.Value data) {
            handleRecommend(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<ServerApi.BookDetailRecommend.Value> loader) {

        }

        public void handleRecommend(Loader<ServerApi.BookDetailRecommend.Value> loader, ServerApi.BookDetailRecommend.Value data) {
            LogUtils.d("BookDetailRecommend onLoadFinished : " + data);
            mRecommendBooks = data;
            mRecommendLoaded = true;
            LogUtils.d("book recommend ready");
            refreshContentIfReady();
        }
    };

    static class BookRecommendLoader extends AsyncHttpLoader<HttpResult<ServerApi.BookDetailRecommend.Value>, ServerApi.BookDetailRecommend.Value> {

        private long mBookId;
        private int mAuthorId;

        public BookRecommendLoader(Context context, AsyncHttpClient client, HttpMethod method, long bookId, int authorId) {
            super(context, client, method);
            mBookId = bookId;
            mAuthorId = authorId;
        }

        @Override
        public String getUrl() {
            return ServerApi.BookDetailRecommend.getUrl();
        }

        @Override
        public void getParams(RequestParams params) {
            params.put("book_id", String.valueOf(mBookId));
            params.put("author_id", String.valueOf(mAuthorId));
        }

        @Override
        public ServerApi.BookDetailRecommend.Value convertResponseToTarget(HttpResult<ServerApi.BookDetailRecommend.Value> response) {
            return extractValue((HttpResult) response);
        }

        public ServerApi.BookDetailRecommend.Value extractValue(HttpResult<ServerApi.BookDetailRecommend.Value> response) {
            return response != null ? response.value : null;
        }
    }

    /**
     * A null answer keeps the previous record. A non-null one replaces it and is saved to the
     * repository before the refresh.
     */
    private LoaderManager.LoaderCallbacks<ServerApi.OrderRecord.Value> mPurchaseRecordLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<ServerApi.OrderRecord.Value>() {
        @Override
        public Loader<ServerApi.OrderRecord.Value> onCreateLoader(int id, Bundle args) {
            return new PurchaseRecordLoader(getActivity(), ((BaseActivity) getActivity()).getHttpClientManager().getUserAsyncClient(),
                    ServerApi.OrderRecord.METHOD, mBookId);
        }

        @Override
        public void onLoadFinished(Loader<ServerApi.OrderRecord.Value> loader, ServerApi.OrderRecord.Value data) {
            handlePurchaseRecord(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<ServerApi.OrderRecord.Value> loader) {

        }

        public void handlePurchaseRecord(Loader<ServerApi.OrderRecord.Value> loader, ServerApi.OrderRecord.Value data) {
            mPurchaseLoaded = true;

            if (data != null) {
                mBookOrderRecord = new BookOrderRecord(mBookId,
                        mAuthorityManager.getUid(), data.purchased, data.ids);
                OrderRecordRepository.getInstance().saveRecord(mBookOrderRecord);
            }
            LogUtils.d("purchase state ready");

            refreshContentIfReady();
        }
    };


    /**
     * Requests the order record for the id, signed with the user parameters.
     */
    static class PurchaseRecordLoader extends AsyncHttpLoader<HttpResult<ServerApi.OrderRecord.Value>, ServerApi.OrderRecord.Value> {

        private long mBookId;

        public PurchaseRecordLoader(Context context, AsyncHttpClient client, HttpMethod method, long bookId) {
            super(context, client, method);
            mBookId = bookId;
        }

        @Override
        public String getUrl() {
            return ServerApi.OrderRecord.getUrl();
        }

        @Override
        public void getParams(RequestParams params) {
            params.put("id", mBookId);
            String ts = EBookUtils.signUserParams(mBookId);
            params.put("sign", ts);
        }

        @Override
        public ServerApi.OrderRecord.Value convertResponseToTarget(HttpResult<ServerApi.OrderRecord.Value> response) {
            return extractValue((HttpResult) response);
        }

        public ServerApi.OrderRecord.Value extractValue(HttpResult<ServerApi.OrderRecord.Value> response) {
            return response != null ? response.value : null;
        }
    }

    @Override
    public void doAddCommentFinish(long cmtId) {
    }

    @Override
    public void onAddCommentFail(long cmtId) {
    }

    /**
     * Non-static inner class: besides the weak reference it can reach the fragment's members
     * directly, which the shelf, tip and loading cases use.
     */
    class SafeHandler extends Handler {
        WeakReference<BookDetailFragment> mFragmentWeakRef;

        SafeHandler(BookDetailFragment fragment) {
            mFragmentWeakRef = new WeakReference<BookDetailFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final BookDetailFragment fragment = mFragmentWeakRef.get();

            switch (msg.what) {
                // Both reload codes run reloadAllData only while the fragment is alive and added.
                case RELOAD_PURCHASED_ACTION:
                    if (fragment != null && isAdded()) {
                        fragment.reloadAllData();
                    }
                    break;
                // Records that the free-limit tip was shown, then adds the book to the shelf on
                // either button of the dialog.
                case FREE_LIMIT_TIP_ACTION: {
                    Runnable onClickRunnable = new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                                    "com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("showed_free_limit_download_tip", true);
                            editor.commit();

                            checkFreeLimitDownload();
                            mFreeLimitTipIsShowing = false;
                        }
                    };
                    EBookUtils.showSingleButtonAlertDialog(getActivity(), onClickRunnable,
                            onClickRunnable, getString(R.string.free_limit_book_download_tip),
                            ColorProfile.getColorProfile("day_theme"),
                            getString(R.string.i_know), true);
                    break;
                }
                case RELOAD_LOGGED_OUT_ACTION:
                    if (fragment != null && isAdded()) {
                        fragment.reloadAllData();
                    }
                    break;
                case DOWNLOAD_TIPS_ACTION:
                    CompleteToast.makeText(getApplicationContext(), getString(R.string.download_started),
                            Toast.LENGTH_SHORT).show();
                    break;
                case IN_SHELF_ACTION:
                    changeAddToBookshelfLayoutStatus();
                    break;
                // Shown 500 ms after an add-to-cart request unless onCartEvent removed the message
                // first.
                case ADDTOCART_LOADING:
                    mLoadingDialog = LoadingDialog.show(getContext(), "", getString(R.string.adding_to_cart),
                            true);
                    mLoadingDialog.show();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Restarts only the comment loader, and only while added. onCommentChanged posts it 700 ms
     * after a comment change, with the other flags preset.
     */
    private Runnable mRefreshCommentsRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                getLoaderManager().restartLoader(BOOK_COMMENT_LOADER_ID, null, mCommentLoaderCallbacks);
            }
        }
    };

}
