/*
 * Shows the user center screen: a header with the account's avatar, name, account line and three
 * book counts, above a three-row list for coins, coupons and settings. onAuthenticationChanged
 * uses the login state to choose the name and avatar to show, and then either starts a data
 * refresh or clears the counts. loadData runs six loaders with ids 0 to 5. Their callbacks store
 * each result and set a matching loaded flag. updateUserData fills the header counts, the unread
 * dot and the first row's tip and description only after all six flags are set. Clicks on the
 * header and on the rows go through the host BaseActivity, mostly wrapped in
 * requestAutheticatedAction.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.activity.MyCoinsActivity;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.fragment.RecyclerViewFragment;
import com.meizu.media.ebook.event.LoadMessageEvent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.ShapedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import de.greenrobot.event.EventBus;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import javax.inject.Inject;

public class UserCenterFragment extends RecyclerViewFragment {

    /**
     * This argument key is read once by handleJumpType. The value JUMP_TYPE_MY_COINS opens the
     * coins screen right after the fragment is set up.
     */
    public static final String USER_CENTER_JUMP_TYPE = "user_center_jmp_type";
    public static final int JUMP_TYPE_MY_COINS = 1;

    public static final String TAG = "UserCenterFragment";

    /**
     * True until the first authenticated refresh in onAuthenticationChanged. That first refresh
     * loads at once, and later ones are delayed by 300 ms.
     */
    private boolean firstLoad;
    private ImageLoader imageLoader;
    @Inject NetworkManager networkManager;
    @Inject AuthorityManager authorityManager;
    /**
     * Created in onActivityCreated. It carries the delayed refreshRunnable, which onDestroyView
     * removes.
     */
    private Handler handler;
    private Runnable refreshRunnable;

    @InjectView(R.id.user_center_content_container)
    View mContentLayout;
    @InjectView(R.id.icon)
    ShapedImageView mUserHeadImage;
    @InjectView(R.id.title)
    TextView mUserNameView;
    @InjectView(R.id.flyme_email)
    TextView mFlymeEmailView;
    @InjectView(R.id.user_info_purchased_count)
    TextView mPurchasedBookCount;
    @InjectView(R.id.user_info_like_count)
    TextView mFavoriteBookCount;
    @InjectView(R.id.user_info_fav_count)
    TextView mCollectedBookCount;
    @InjectView(R.id.user_center_not_read)
    ImageView mUnReadView;

    private ListAdapter listAdapter;
    private LayoutInflater layoutInflater;
    private MzRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Cached result of authorityManager.isFlymeAuthenticated. loadData and updateUserData use it
     * to decide whether to fetch and show account data.
     */
    private boolean flymeAuthenticated;
    private String avatarUrl;
    private String nickname;
    private String flymeAccount;

    /**
     * Latest loader results. A null count means it has not been loaded since the last
     * clearUserInfo. The three count values decide in loadData whether loaders are started or
     * restarted.
     */
    private ServerApi.UserFavoriteCount.Value favoriteCountValue;
    private ServerApi.UserFavoriteCount.Value collectedCountValue;
    private ServerApi.UserPurchasedCount.Value purchasedCountValue;
    private ServerApi.UserUnReadMessageCount.Value unReadCountValue;
    private String promotionBenefit;
    private ServerApi.BookCoins.Value bookCoinsValue;


    /**
     * One flag per loader, each set by its callback. updateUserData does nothing until all six are
     * true.
     */
    private boolean unReadCountLoaded;
    private boolean purchasedCountLoaded;
    private boolean favoriteCountLoaded;
    private boolean collectedCountLoaded;
    private boolean bookCoinsLoaded = false;
    private boolean promotionLoaded = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                final @Nullable Bundle savedInstanceState) {
        // Inflates only the header layout. The list itself comes from the base class through
        // getRecyclerView.
        return inflater.inflate(R.layout.fragment_user_center_header, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills the @Inject fields, so it must come before authorityManager is read on the next
        // line.
        InjectUtils.injects((BaseActivity) getActivity(), this);

        flymeAuthenticated = authorityManager.isFlymeAuthenticated();
        imageLoader = ImageLoader.getInstance();
        // Created here so that onAuthenticationChanged can post refreshRunnable. That method
        // checks handler for null before posting.
        handler = new Handler();
        hideProgress(true);
        firstLoad = true;
        layoutInflater = getLayoutInflater(savedInstanceState);
        recyclerView = getRecyclerView();
        recyclerView.setEnableHoldPress(true);
        // Positions follow the row order used by ViewHolder.bindItem: 0 is coins, 1 is coupons, 2
        // is settings. Any other position is ignored.
        recyclerView.setOnItemClickListener(new MzRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View v, int position, long id) {
                switch (position) {
                    case 0:
                        onMyCoinsClick();
                        break;
                    case 1:
                        onCouponClick();
                        break;
                    case 2:
                        onSettingClick();
                        break;
                    default:
                        break;
                }
            }
        });
        listAdapter = new ListAdapter();
        recyclerView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();

        handleJumpType();
    }

    /**
     * Reads the jump type, then removes it from the arguments so the jump fires only once, even if
     * onActivityCreated runs again with the same Bundle. A missing key reads as 0, which matches
     * no jump type. The coins screen opens only when the user is already authenticated. The method
     * returns false in every case.
     */
    private boolean handleJumpType() {
        Bundle arguments = getArguments();
        if(arguments != null) {
            int type = arguments.getInt(USER_CENTER_JUMP_TYPE);
            arguments.remove(USER_CENTER_JUMP_TYPE);
            if (type == JUMP_TYPE_MY_COINS && authorityManager.isFlymeAuthenticated()) {
                onMyCoinsClick();
            }
        }
        return false;
    }

    /**
     * Records the statistic at click time, then asks the activity to start MyCoinsActivity through
     * requestAutheticatedAction. The isAdded check skips the start if the fragment is no longer
     * attached when the runnable runs.
     */
    public void onMyCoinsClick(){
        StatsUtils.onMyBookCoinClick(TAG);
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.requestAutheticatedAction(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        startActivity(new Intent(getActivity(), MyCoinsActivity.class));
                    }
                }
            });
        }
    }

    /**
     * Takes the recycler view's child at this index, wraps it in a new ViewHolder (which binds its
     * child views again) and sets the tip badge. When there is no child at that index, for example
     * before the list has been laid out, nothing happens.
     */
    public void setTip(int index, String string){
        if(recyclerView.getChildAt(index)!=null) {
            ViewHolder viewHolder = new ViewHolder(recyclerView.getChildAt(index));
            viewHolder.setTipText(string);
        }
    }

    /**
     * Same lookup as setTip, but for the subtitle line. Null or empty text hides the subtitle.
     */
    public void setDescription(int index, String string){
        if(recyclerView.getChildAt(index)!=null) {
            ViewHolder viewHolder = new ViewHolder(recyclerView.getChildAt(index));
            viewHolder.setSubTitleText(string);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header view fields are null before this call, which is why clearUserInfo,
        // updateUserData and onAuthenticationChanged check them for null.
        ButterKnife.inject(this, view);

        EBookUtils.initActionBarHeight(getActivity());
        int height = EBookUtils.getFakeTitleHeight(getActivity());
        // Keeps the left, right and bottom padding and sets the top padding to the title height
        // from EBookUtils, so the header starts below that area.
        mContentLayout.setPadding(mContentLayout.getPaddingLeft(), height, mContentLayout.getPaddingRight(), mContentLayout.getPaddingBottom());

        // Posts a LoadMessageEvent on the default EventBus each time the view is created, for any
        // subscriber to act on.
        EventBus.getDefault().post(new LoadMessageEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume triggers a refresh. loadData chooses between initLoader and restartLoader.
        loadData();
    }

    /**
     * First resets the avatar to the grey placeholder, then decides what to show from two checks,
     * isLogin and isFlymeAuthenticated. Logged in and authenticated: avatar, nickname and account
     * come from the authentication's user info, and the counts are refreshed. Logged in but not
     * authenticated: with no network or an unknown network, name and account come from the stored
     * user record; otherwise the name shows a logging-in or logged-out string. In both of those
     * cases the counts are cleared. Not logged in: the logged-out string is shown and the counts
     * are cleared. At the end, the avatar, name and account line are written into the header.
     */
    @Override
    protected void onAuthenticationChanged(AuthorityManager.FlymeAuthentication authentication) {
        super.onAuthenticationChanged(authentication);
        boolean mAuthenticated = authorityManager.isLogin();
        flymeAuthenticated = authorityManager.isFlymeAuthenticated();

        if (mUserHeadImage != null) {
            mUserHeadImage.setImageDrawable(getResources().getDrawable(R.drawable.account_grey_80));
        }

        if (mAuthenticated) {
            if (flymeAuthenticated) {
                avatarUrl = authentication.getFlymeUserInfo().getIcon();
                nickname = authentication.getFlymeUserInfo().getNickname();
                flymeAccount = authentication.getFlymeUserInfo().getFlyme();

                LogUtils.d("mAuthenticated --> " + flymeAccount);

                // The delayed post can run after the fragment has left its activity, so loadData
                // is skipped in that case.
                refreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || isDetached()) {
                            return;
                        }
                        loadData();
                    }
                };
                if (handler != null && refreshRunnable != null) {
                    // The first authenticated change loads at once. Later changes post
                    // refreshRunnable on handler with a 300 ms delay.
                    if (firstLoad) {
                        loadData();
                    } else {
                        handler.postDelayed(refreshRunnable, 300L);
                    }
                }

                firstLoad = false;
            } else {
                NetworkManager.NetworkType t = networkManager.getNetworkType();
                if (t == NetworkManager.NetworkType.NONE ||
                        t == NetworkManager.NetworkType.UNKNOWN) {
                    // Offline path reads the stored user record. avatarUrl stays null, so the
                    // placeholder is shown.
                    AuthorityManager.FlymeUserInfo flymeUserInfo = authorityManager.getFlymeInfoByFlymeNameFromDB();
                    avatarUrl = null;
                    nickname = flymeUserInfo.getNickname();
                    flymeAccount = flymeUserInfo.getFlyme();
                } else {
                    // The activity's isAuthenticating picks between the logging-in and logged-out
                    // strings. The account line is emptied in both cases.
                    if (((BaseActivity) getActivity()).isAuthenticating()) {
                        avatarUrl = null;
                        nickname = getResources().getString(R.string.login_ing);
                        flymeAccount = "";
                    } else {
                        avatarUrl = null;
                        nickname = getResources().getString(R.string.logout_status);
                        flymeAccount = "";
                    }
                }

                clearUserInfo();
            }
        } else {
            avatarUrl = null;
            nickname = getResources().getString(R.string.logout_status);
            flymeAccount = "";

            clearUserInfo();
        }

        // The view's tag holds the last URL applied. When the URL differs from the tag, or there
        // is no tag yet, both cache entries for that URL are removed before display, so the image
        // is fetched anew. Example: tag is null and the URL is X, so X is evicted, the tag becomes
        // X and the image downloads. A later call with X keeps the cached copy.
        if (avatarUrl != null) {
            if (mUserHeadImage != null) {
                Object tag = mUserHeadImage.getTag();
                if (tag == null || !avatarUrl.equals(tag)) {
                    DiskCacheUtils.removeFromCache(avatarUrl, imageLoader.getDiskCache());
                    MemoryCacheUtils.removeFromCache(avatarUrl, imageLoader.getMemoryCache());
                    mUserHeadImage.setTag(avatarUrl);
                }
            }

            imageLoader.displayImage(avatarUrl, mUserHeadImage);
        } else {
            if (mUserHeadImage != null) {
                mUserHeadImage.setImageDrawable(getResources().getDrawable(R.drawable.account_grey_80));
            }
        }

        // A null nickname from the user info leaves the previous text in place.
        if (nickname != null) {
            mUserNameView.setText(nickname);
        }

        if (flymeAccount != null) {
            mFlymeEmailView.setText(flymeAccount);
        }
    }

    /**
     * Does nothing unless the three count views and the unread dot are bound. Otherwise it empties
     * the count texts, drops the four cached count values and their loaded flags, and destroys
     * every loader id used by loadData. The next loadData then sees hasLoaded false and starts new
     * loaders with initLoader.
     */
    private void clearUserInfo() {
        if (mFavoriteBookCount == null || mPurchasedBookCount == null || mCollectedBookCount == null
                || mUnReadView == null) {
            return;
        }

        mFavoriteBookCount.setText("");
        mPurchasedBookCount.setText("");
        mCollectedBookCount.setText("");

        collectedCountValue = null;
        purchasedCountValue = null;
        favoriteCountValue = null;
        unReadCountValue = null;
        purchasedCountLoaded = false;
        favoriteCountLoaded = false;
        collectedCountLoaded = false;
        unReadCountLoaded = false;
        // Ids 0 to 5 cover the six loader ids used in loadData.
        for (int id = 0; id <= 5; id++) {
            getLoaderManager().destroyLoader(id);
        }
    }

    /**
     * hasLoaded is true once the three count values are non-null. Because the callbacks store an
     * empty Value in place of null, it becomes true after the first round of those results. Before
     * that, initLoader is used: it reuses a loader that already has the same id and delivers its
     * finished result again. After that, restartLoader replaces the old loaders and sends new
     * requests. Example: the first onResume after login uses initLoader, and the next onResume
     * uses restartLoader, so the counts are fetched again.
     */
    private void loadData() {
        boolean hasLoaded = (purchasedCountValue != null) && (favoriteCountValue != null) && (collectedCountValue != null);

        if (flymeAuthenticated) {
            if (!hasLoaded) {
                // Ids: 5 is coins, 4 is promotion, 2 is purchased, 0 is favorites, 1 is collected,
                // 3 is unread.
                getLoaderManager().initLoader(5, null, bookCoinsCallbacks);
                getLoaderManager().initLoader(4, null, promotionCallbacks);
                getLoaderManager().initLoader(2, null, purchasedCountCallbacks);
                getLoaderManager().initLoader(0, null, favoriteCountCallbacks);
                getLoaderManager().initLoader(1, null, collectedCountCallbacks);
                getLoaderManager().initLoader(3, null, unReadCountCallbacks);
            } else {
                getLoaderManager().restartLoader(5, null, bookCoinsCallbacks);
                getLoaderManager().restartLoader(4, null, promotionCallbacks);
                getLoaderManager().restartLoader(2, null, purchasedCountCallbacks);
                getLoaderManager().restartLoader(0, null, favoriteCountCallbacks);
                getLoaderManager().restartLoader(1, null, collectedCountCallbacks);
                getLoaderManager().restartLoader(3, null, unReadCountCallbacks);
            }
        } else {
            // Without authentication no request is sent. The first row's tip and description are
            // cleared and the unread dot is hidden. This branch needs mUnReadView bound, which
            // onViewCreated does before onResume.
            setTip(0,null);
            setDescription(0,null);
            mUnReadView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        actionBar.removeAllTabs();
        // home-as-up | show-title
        actionBar.setDisplayOptions(12);
        actionBar.setTitle(R.string.title_user_center);
    }

    /**
     * Opens the account screen only through requestAutheticatedAction. The statistic and the start
     * both happen inside the runnable, and both are skipped when the fragment is no longer added.
     */
    @OnClick(R.id.user_info_container)
    public void onUserInfoClick() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.requestAutheticatedAction(new Runnable() {

                @Override
                public void run() {
                    if (isAdded()) {
                        StatsUtils.clickUserInfo();
                        EBookUtils.startAccountCenterActivity(activity);
                    }
                }
            });
        }
    }

    /**
     * Opens the message list through the activity taken before the call. Nothing happens when the
     * fragment has no activity.
     */
    @OnClick(R.id.user_center_message_layout)
    public void onUnReadMessageClick() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.requestAutheticatedAction(new Runnable() {

                @Override
                public void run() {
                    activity.startUserMessageActivity();
                }
            });
        }
    }

    /**
     * Here the statistic is recorded inside the runnable rather than at click time, and the list
     * screen gets its title as a string.
     */
    @OnClick(R.id.user_center_bought)
    public void onPurchasedClick() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.requestAutheticatedAction(new Runnable() {

                @Override
                public void run() {
                    StatsUtils.clickUserPurchased();
                    activity.startUserPurchasedActivity(getResources().getString(R.string.title_purchased));
                }
            });
        }
    }

    /**
     * Same pattern as onPurchasedClick, for the favorites list with its own statistic and title.
     */
    @OnClick(R.id.user_center_like)
    public void onFavoriteClick() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.requestAutheticatedAction(new Runnable() {

                @Override
                public void run() {
                    StatsUtils.clickUserFavorites();
                    activity.startUserFavoriteActivity(getResources().getString(R.string.title_user_favorite));
                }
            });
        }
    }

    /**
     * Same pattern for the collected book lists, with no statistic.
     */
    @OnClick(R.id.user_center_fav)
    public void onCollectedClick() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.requestAutheticatedAction(new Runnable() {

                @Override
                public void run() {
                    activity.startUserCollectedBookListActivity(getResources().getString(R.string.collect_book_list_title));
                }
            });
        }
    }

    /**
     * Handles list row 1. The coupon screen opens through requestAutheticatedAction, and the
     * statistic is recorded inside the runnable.
     */
    public void onCouponClick(){
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.requestAutheticatedAction(new Runnable() {

                @Override
                public void run() {
                    StatsUtils.clickUserCoupon(TAG);
                    activity.startUserCouponActivity(getResources().getString(R.string.coupon_list));
                }
            });
        }
    }

    /**
     * Handles list row 2. Settings open directly, without the authentication wrapper.
     */
    public void onSettingClick(){
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.startSettingActivity();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending delayed refresh held in refreshRunnable, so it does not call
        // loadData after the view is gone.
        if (handler != null && refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity());
        return layoutManager;
    }

    /**
     * Fixed three-row adapter with no header. Rows are inflated from user_center_item and filled
     * by ViewHolder.bindItem.
     */
    class ListAdapter extends HeaderRecyclerViewAdapter {
        @Override
        public boolean useHeader() {
            return false;
        }

        @Override
        public int getBasicItemCount() {
            return 3;
        }

        public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Uses the fragment's layoutInflater, which onActivityCreated sets before it creates
            // this adapter.
            View view = layoutInflater.inflate(R.layout.user_center_item, parent, false);
            return new ViewHolder(view);
        }

        public void bindItemViewHolder(ViewHolder vh, int position) {
            vh.bindItem(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder viewHolder, int position) {
            bindItemViewHolder((ViewHolder)viewHolder, position);
        }
    }

    /**
     * Binds its views in the constructor, so setTip and setDescription can wrap any existing row
     * view in a new holder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.icon)
        ImageView cover;
        @InjectView(R.id.title)
        TextView title;
        @InjectView(R.id.user_center_tip)
        TextView tip;
        @InjectView(R.id.sub_title)
        TextView subTitle;
        @InjectView(R.id.arrow)
        ImageView arrow;
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.inject(this, itemView);
        }

        /**
         * Non-empty text is shown on a red rounded background. Null or empty text removes both the
         * background and the text, so a null promotionBenefit clears the badge.
         */
        public void setTipText(String text){
            if (!TextUtils.isEmpty(text)){
                tip.setBackgroundResource(R.drawable.bg_rounded_rectangle_red);
                tip.setText(text);
            }else {
                tip.setBackground(null);
                tip.setText("");
            }
        }

        /**
         * GONE rather than INVISIBLE, so an empty subtitle takes no space in the row.
         */
        public void setSubTitleText(String text){
            if (!TextUtils.isEmpty(text)){
                subTitle.setVisibility(View.VISIBLE);
                subTitle.setText(text);
            }else {
                subTitle.setVisibility(View.GONE);
            }
        }

        /**
         * Sets the icon and title for rows 0 to 2 and clears the tip background. The tip text and
         * subtitle are left to setTip and setDescription. Positions outside 0 to 2 change nothing.
         */
        public void bindItem(int position) {
            switch (position) {
                case 0:
                    cover.setImageResource(R.drawable.ic_usercenter_purchased);
                    title.setText(R.string.usercenter_coins);
                    tip.setBackground(null);
                    break;
                case 1:
                    cover.setImageResource(R.drawable.ic_usercenter_coupon);
                    title.setText(R.string.coupon_list);
                    tip.setBackground(null);
                    break;
                case 2:
                    cover.setImageResource(R.drawable.setting_pic);
                    title.setText(R.string.setting_fragment_name);
                    tip.setBackground(null);
                    break;
            }
        }
    }

    /**
     * Requests the book coin balance. The value inside the response is passed on, and a null
     * response gives null.
     */
    static class BookCoinsLoader extends AsyncHttpLoader<HttpResult<ServerApi.BookCoins.Value>, ServerApi.BookCoins.Value> {

        public BookCoinsLoader(Context context, AsyncHttpClient client, HttpMethod method) {
            super(context, client, method);
            // setTimeout applies to the client object it is given, not to this one request, so
            // each loader here sets 10000 ms on the client it receives.
            client.setTimeout(10000);
        }

        @Override
        public String getUrl() {
            return ServerApi.BookCoins.getUrl();
        }

        @Override
        public ServerApi.BookCoins.Value convertResponseToTarget(HttpResult<ServerApi.BookCoins.Value> result) {
            return result != null ? result.value : null;
        }
    }

    /**
     * Requests the coin promotion. Its callback builds it with getAsyncHttpClient rather than the
     * user client used by the other loaders.
     */
    static class BookCoinsPromotionLoader extends AsyncHttpLoader<HttpResult<ServerApi.BookCoinsPromotion.Value>, ServerApi.BookCoinsPromotion.Value> {

        public BookCoinsPromotionLoader(Context context, AsyncHttpClient client, HttpMethod method) {
            super(context, client, method);
            client.setTimeout(10000);
        }

        @Override
        public String getUrl() {
            return ServerApi.BookCoinsPromotion.getUrl();
        }

        @Override
        public ServerApi.BookCoinsPromotion.Value convertResponseToTarget(HttpResult<ServerApi.BookCoinsPromotion.Value> result) {
            return result != null ? result.value : null;
        }
    }

    /**
     * Requests the purchased book count, unwrapping the response the same way as the other
     * loaders.
     */
    static class PurchasedBookListLoader extends AsyncHttpLoader<HttpResult<ServerApi.UserPurchasedCount.Value>, ServerApi.UserPurchasedCount.Value> {

        public PurchasedBookListLoader(Context context, AsyncHttpClient client, HttpMethod method) {
            super(context, client, method);
            client.setTimeout(10000);
        }

        @Override
        public String getUrl() {
            return ServerApi.UserPurchasedCount.getUrl();
        }

        @Override
        public ServerApi.UserPurchasedCount.Value convertResponseToTarget(HttpResult<ServerApi.UserPurchasedCount.Value> result) {
            return result != null ? result.value : null;
        }


    }

    /**
     * One class serves two counts, chosen by type: favoriteCountCallbacks passes 1 and
     * collectedCountCallbacks passes 2.
     */
    static class BookFavoriteListLoader extends AsyncHttpLoader<HttpResult<ServerApi.UserFavoriteCount.Value>, ServerApi.UserFavoriteCount.Value> {
        private int type;

        public BookFavoriteListLoader(Context context, AsyncHttpClient client, HttpMethod method, int type, int sortOrder) {
            super(context, client, method);
            client.setTimeout(10000);
            this.type = type;
        }

        @Override
        public String getUrl() {
            return ServerApi.UserFavoriteCount.getUrl();
        }

        @Override
        public ServerApi.UserFavoriteCount.Value convertResponseToTarget(HttpResult<ServerApi.UserFavoriteCount.Value> result) {
            return result != null ? result.value : null;
        }

        @Override
        public void getParams(RequestParams params) {
            params.put("type",String.valueOf(type));
            params.put("sign",EBookUtils.signUserParams(type));
        }
    }

    /**
     * Requests the unread message count that drives the unread dot.
     */
    static class UnReadMessageLoader extends AsyncHttpLoader<HttpResult<ServerApi.UserUnReadMessageCount.Value>, ServerApi.UserUnReadMessageCount.Value> {

        public UnReadMessageLoader(Context context, AsyncHttpClient client, HttpMethod method) {
            super(context, client, method);
            client.setTimeout(10000);
        }

        @Override
        public String getUrl() {
            return ServerApi.UserUnReadMessageCount.getUrl();
        }

        @Override
        public ServerApi.UserUnReadMessageCount.Value convertResponseToTarget(HttpResult<ServerApi.UserUnReadMessageCount.Value> result) {
            return result != null ? result.value : null;
        }
    }

    /**
     * Returns early if the header views are not bound. If the user is not authenticated or the
     * fragment is not added, it only hides the dot. Otherwise it waits for all six flags. Example:
     * five callbacks have finished and unread is still pending, so it returns; the sixth callback
     * calls it again and everything is painted together.
     */
    private void updateUserData() {
        if (mFavoriteBookCount == null || mCollectedBookCount == null || mCollectedBookCount == null || mUnReadView == null) {
            return;
        }
        if (!flymeAuthenticated || !isAdded()){
            mUnReadView.setVisibility(View.INVISIBLE);
            return;
        }

        // Refresh only once every loader has reported back
        boolean loaded = purchasedCountLoaded && favoriteCountLoaded && collectedCountLoaded && unReadCountLoaded && bookCoinsLoaded && promotionLoaded;
        if (!loaded) {
            return;
        }

        // Row 0 gets the promotion text as its tip and the coin total, formatted with
        // user_center_book_coins, as its description. Null coins hide the description.
        setTip(0, promotionBenefit);
        if (bookCoinsValue != null){
            setDescription(0,getString(R.string.user_center_book_coins,bookCoinsValue.total_currency));
        }else {
            setDescription(0,null);
        }

        if (purchasedCountValue != null) {
            // The text is written only when it differs from the total as a string. Example: total
            // is 12 and the view already shows "12", so setText is skipped. A null value empties
            // the text.
            if (mPurchasedBookCount.getText() != null && !mPurchasedBookCount.getText().equals(purchasedCountValue.total + "")) {
                mPurchasedBookCount.setText(purchasedCountValue.total + "");
            }
        } else {
            mPurchasedBookCount.setText("");
        }

        if (favoriteCountValue != null) {
            if (mFavoriteBookCount.getText() != null && !mFavoriteBookCount.getText().equals(favoriteCountValue.total + "")) {
                mFavoriteBookCount.setText(favoriteCountValue.total + "");
            }
        } else {
            mFavoriteBookCount.setText("");
        }

        if (collectedCountValue != null) {
            if (mCollectedBookCount.getText() != null && !mCollectedBookCount.getText().equals(collectedCountValue.total + "")) {
                mCollectedBookCount.setText(collectedCountValue.total + "");
            }
        } else {
            mCollectedBookCount.setText("");
        }

        // The dot is visible only when total is above 0. A null value also hides it.
        if (unReadCountValue != null) {
            if (unReadCountValue.total > 0) {
                mUnReadView.setVisibility(View.VISIBLE);
            } else {
                mUnReadView.setVisibility(View.INVISIBLE);
            }
        } else {
            mUnReadView.setVisibility(View.INVISIBLE);
        }
    }

    private LoaderManager.LoaderCallbacks<ServerApi.UserUnReadMessageCount.Value> unReadCountCallbacks = new LoaderManager.LoaderCallbacks<ServerApi.UserUnReadMessageCount.Value>() {
        @Override
        public Loader<ServerApi.UserUnReadMessageCount.Value> onCreateLoader(int id, Bundle args) {
            // Builds the loader on the activity's user client when initLoader or restartLoader
            // needs a new instance for id 3.
            return new UnReadMessageLoader(getActivity(), ((BaseActivity) getActivity()).getHttpClientManager().getUserAsyncClient(), ServerApi.UserUnReadMessageCount.METHOD);
        }

        @Override
        public void onLoadFinished(Loader<ServerApi.UserUnReadMessageCount.Value> loader, ServerApi.UserUnReadMessageCount.Value data) {
            handleUnReadCount(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<ServerApi.UserUnReadMessageCount.Value> loader) {

        }

        public void handleUnReadCount(Loader<ServerApi.UserUnReadMessageCount.Value> loader, ServerApi.UserUnReadMessageCount.Value data) {
            // A null result is replaced by a new empty Value, so the count is still marked loaded
            // and updateUserData can proceed.
            if (data != null) {
                unReadCountValue = data;
            } else {
                unReadCountValue = new ServerApi.UserUnReadMessageCount.Value();
            }
            unReadCountLoaded = true;
            updateUserData();
        }
    };

    private LoaderManager.LoaderCallbacks<ServerApi.UserPurchasedCount.Value> purchasedCountCallbacks = new LoaderManager.LoaderCallbacks<ServerApi.UserPurchasedCount.Value>() {

        @Override
        public Loader<ServerApi.UserPurchasedCount.Value> onCreateLoader(int id, Bundle args) {
            return new PurchasedBookListLoader(getActivity(), ((BaseActivity) getActivity()).getHttpClientManager().getUserAsyncClient(), ServerApi.UserPurchasedCount.METHOD);
        }

        @Override
        public void onLoadFinished(Loader<ServerApi.UserPurchasedCount.Value> loader, ServerApi.UserPurchasedCount.Value data) {
            handlePurchasedCount(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<ServerApi.UserPurchasedCount.Value> loader) {

        }

        // A null result becomes an empty Value, which also lets hasLoaded in loadData become true
        // on the next refresh.
        public void handlePurchasedCount(Loader<ServerApi.UserPurchasedCount.Value> loader, ServerApi.UserPurchasedCount.Value data) {
            if (data != null) {
                purchasedCountValue = data;
            } else {
                purchasedCountValue = new ServerApi.UserPurchasedCount.Value();
            }
            purchasedCountLoaded = true;
            updateUserData();
        }
    };

    private LoaderManager.LoaderCallbacks<ServerApi.BookCoins.Value> bookCoinsCallbacks = new LoaderManager.LoaderCallbacks<ServerApi.BookCoins.Value>() {

        @Override
        public Loader<ServerApi.BookCoins.Value> onCreateLoader(int id, Bundle args) {
            return new BookCoinsLoader(getActivity(), ((BaseActivity) getActivity()).getHttpClientManager().getUserAsyncClient(), ServerApi.BookCoins.METHOD);
        }

        @Override
        public void onLoadFinished(Loader<ServerApi.BookCoins.Value> loader, ServerApi.BookCoins.Value data) {
            handleBookCoins(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<ServerApi.BookCoins.Value> loader) {

        }

        // Unlike the counts, a null result stays null here, so updateUserData hides the coins
        // description.
        public void handleBookCoins(Loader<ServerApi.BookCoins.Value> loader, ServerApi.BookCoins.Value data) {
            bookCoinsValue = data;
            bookCoinsLoaded = true;
            updateUserData();
        }
    };

    private android.support.v4.app.LoaderManager.LoaderCallbacks<ServerApi.BookCoinsPromotion.Value> promotionCallbacks = new android.support.v4.app.LoaderManager.LoaderCallbacks<ServerApi.BookCoinsPromotion.Value>() {
        @Override
        public android.support.v4.content.Loader<ServerApi.BookCoinsPromotion.Value> onCreateLoader(int id, Bundle args) {
            return new BookCoinsPromotionLoader(getActivity(), ((BaseActivity) getActivity()).getHttpClientManager().getAsyncHttpClient(), ServerApi.BookCoinsPromotion.METHOD);
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader<ServerApi.BookCoinsPromotion.Value> loader, ServerApi.BookCoinsPromotion.Value data) {
            handlePromotion(loader, data);
        }

        @Override
        public void onLoaderReset(android.support.v4.content.Loader<ServerApi.BookCoinsPromotion.Value> loader) {

        }

        // Keeps only the benefit text. A null result clears it, which removes the tip badge.
        public void handlePromotion(android.support.v4.content.Loader<ServerApi.BookCoinsPromotion.Value> loader, ServerApi.BookCoinsPromotion.Value data) {
            if (data != null) {
                promotionBenefit = data.benefit;
            } else {
                promotionBenefit = null;
            }
            promotionLoaded = true;
            updateUserData();
        }
    };

    private LoaderManager.LoaderCallbacks<ServerApi.UserFavoriteCount.Value> collectedCountCallbacks = new LoaderManager.LoaderCallbacks<ServerApi.UserFavoriteCount.Value>() {

        @Override
        public Loader<ServerApi.UserFavoriteCount.Value> onCreateLoader(int id, Bundle args) {
            // Type 2 selects the collected count. The last argument is the sort order.
            return new BookFavoriteListLoader(getActivity(), ((BaseActivity) getActivity()).getHttpClientManager().getUserAsyncClient(), ServerApi.UserFavoriteCount.METHOD, 2, 0);
        }

        @Override
        public void onLoadFinished(Loader<ServerApi.UserFavoriteCount.Value> loader, ServerApi.UserFavoriteCount.Value data) {
            handleCollectedCount(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<ServerApi.UserFavoriteCount.Value> loader) {

        }

        // A null result becomes an empty Value, so hasLoaded and the loaded flag behave as for the
        // other counts.
        public void handleCollectedCount(Loader<ServerApi.UserFavoriteCount.Value> loader, ServerApi.UserFavoriteCount.Value data) {
            if (data != null) {
                collectedCountValue = data;
            } else {
                collectedCountValue = new ServerApi.UserFavoriteCount.Value();
            }
            collectedCountLoaded = true;
            updateUserData();
        }
    };

    private LoaderManager.LoaderCallbacks<ServerApi.UserFavoriteCount.Value> favoriteCountCallbacks = new LoaderManager.LoaderCallbacks<ServerApi.UserFavoriteCount.Value>() {

        @Override
        public Loader<ServerApi.UserFavoriteCount.Value> onCreateLoader(int id, Bundle args) {
            // Type 1 selects the favorite count.
            return new BookFavoriteListLoader(getActivity(), ((BaseActivity) getActivity()).getHttpClientManager().getUserAsyncClient(), ServerApi.UserFavoriteCount.METHOD, 1, 0);
        }

        @Override
        public void onLoadFinished(Loader<ServerApi.UserFavoriteCount.Value> loader, ServerApi.UserFavoriteCount.Value data) {
            handleFavoriteCount(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<ServerApi.UserFavoriteCount.Value> loader) {

        }

        // Same null handling as the collected count, feeding mFavoriteBookCount through
        // updateUserData.
        public void handleFavoriteCount(Loader<ServerApi.UserFavoriteCount.Value> loader, ServerApi.UserFavoriteCount.Value data) {
            if (data != null) {
                favoriteCountValue = data;
            } else {
                favoriteCountValue = new ServerApi.UserFavoriteCount.Value();
            }
            favoriteCountLoaded = true;
            updateUserData();
        }
    };
}
