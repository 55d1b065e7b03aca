/*
 * Hosts one screen chosen by the launching intent. Each action constant names a screen, and
 * createWithNetworkPermission reads that screen's arguments from the intent extras and passes them
 * to the matching inherited start... method. A "flyme" scheme link in the intent data is handled
 * first and can open book detail or subject history by itself. Back presses go through the
 * registered OnBackPressedListener objects in registration order before the default handling, so a
 * screen can claim a press by returning true.
 */
package com.meizu.media.ebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;

import java.util.ArrayList;

public class FragmentsActivity extends BaseActivity {

    /**
     * Extra keys that callers put in the intent. Only ARGUMENT_BOOK and ARGUMENT_REPLACE are read
     * in this class; the others are not read here.
     */
    public static final String ARGUMENT_USERID = "user_id";
    public static final String ARGUMENT_SESSIONID = "session_id";
    public static final String ARGUMENT_SEARCHID = "search_id";
    public static final String ARGUMENT_BOOK = "argument_book";
    public static final String ARGUMENT_SEARCH_POSITION = "position";
    public static final String ARGUMENT_REPLACE = "argument_replace";

    /**
     * Intent actions, one per screen. createWithNetworkPermission compares the intent's action
     * against these with TextUtils.equals, so a caller must use the exact string, and an action
     * not listed here is only logged.
     */
    public static final String ACTION_BOOK_LIST = "com.meizu.media.ebook.booklist";
    public static final String Action_USER_CHOICE_SETTING = "com.meizu.media.ebook.userchoice";
    public static final String ACTION_USER_CENTER = "com.meizu.media.ebook.usercenter";
    public static final String ACTION_CATEGORY_DETAIL = "com.meizu.media.ebook.categorydetail";
    public static final String ACTION_CATEGORY = "com.meizu.media.ebook.categories";
    public static final String ACTION_FREES = "com.meizu.media.ebook.frees";
    public static final String ACTION_SPECIALS = "com.meizu.media.ebook.specials";
    public static final String ACTION_CHARTS = "com.meizu.media.ebook.charts";
    public static final String ACTION_BOOK_COMMENTS = "com.meizu.media.ebook.bookcommentsfragment";
    public static final String ACTION_WRITE_COMMENT = "com.meizu.media.ebook.writecommentfragment";
    public static final String ACTION_USER_MESSAGE = "com.meizu.media.ebook.usermessagefragment";
    public static final String ACTION_COMMENTS_DETAIL = "com.meizu.media.ebook.commentdetailfragment";
    public static final String ACTION_CHART_GROUP = "com.meizu.media.ebook.chartgroup";
    public static final String ACTION_SEARCH = "com.meizu.media.ebook.search";
    public static final String ACTION_LOCAL_IMPORT = "com.meizu.media.ebook.localimport";
    public static final String ACTION_NOTIFICATION_SETTING = "com.meizu.media.ebook.notificationsetting";
    public static final String ACTION_SETTING = "com.meizu.media.ebook.setting";
    public static final String ACTION_USER_PURCHASED = "com.meizu.media.ebook.userpurchased";
    public static final String ACTION_USER_FAVORITE = "com.meizu.media.ebook.userfavorite";
    public static final String ACTION_BOOK_DETAIL = "com.meizu.media.ebook.bookdetail";
    public static final String ACTION_AUTHOR_DETAIL = "com.meizu.media.ebook.authordetail";
    public static final String ACTION_BOOK_CATALOG = "com.meizu.media.ebook.bookcatalog";
    public static final String ACTION_SUBJECT_HISTORY = "com.meizu.media.ebook.subjecthistory";
    public static final String ACTION_FREES_BOOKS = "com.meizu.media.ebook.frees.books";
    public static final String ACTION_SPECIAL_BOOKS = "com.meizu.media.ebook.special.books";
    public static final String ACTION_AUTO_DECUCT_BOOKLIST = "com.meizu.media.ebook.autodecuctbooklist";
    public static final String ACTION_CANCEL_AUTO_BUY_BOOK = "com.meizu.media.ebook.autobuy.cancel";
    public static final String ACTION_USER_COUPON = "com.meizu.media.ebook.usercoupon";
    public static final String ACTION_USER_COLLECTED_BOOKLIST = "com.meizi.media.ebook.user_collected_booklist";
    public static final String ACTION_ADD_REPORT = "com.meizu.media.ebook.add_report";
    public static final String ACTION_DISCOUNT = "com.meizu.media.ebook.discount";
    public static final String ACTION_BUY_SUCCEED = "com.meizu.media.ebook.buy_succeed";
    /**
     * Back handlers. The list stays null until the first addOnBackPressedListener call creates it,
     * which is why onBackPressed and removeOnBackPressedListener both check for null.
     */
    private ArrayList<OnBackPressedListener> backPressedListeners;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates only the container layout; which screen fills it is decided in
        // createWithNetworkPermission, not here.
        setContentView(R.layout.activity_ebook);
    }

    /**
     * Left empty, so nothing is started for this activity when the network permission callback
     * fires.
     */
    @Override
    protected void startWithNetworkPermission() {

    }
    /**
     * Left empty, matching the empty start callback.
     */
    @Override
    protected void stopWithNetworkPermission() {

    }
    /**
     * Reads the intent once and starts at most one screen from the action chain, plus possibly one
     * from a "flyme" link before it, because the chain runs whether or not the link was handled.
     * Each branch that needs a Bundle starts no screen when getExtras() returns null.
     */
    @Override
    protected void createWithNetworkPermission(Bundle savedInstanceState, boolean needNetworkPermission) {
        Intent intent = getIntent();
        final String action = intent.getAction();
        Uri data = intent.getData();
        // The scheme check is exact and case sensitive. Stats are recorded for every "flyme" link,
        // even when its path matches neither of the two branches below.
        if(data != null && TextUtils.equals("flyme", data.getScheme())) {
            // Only the book detail branch uses this ContextParam, which tags the launch with
            // EntryType.HTML5; the subject history branch ignores it.
            ContextParam param = new ContextParam(ContextParam.EntryType.HTML5, 0);
            StatsUtils.recordSrcStart(this, intent, "ebook_activity");
            if(TextUtils.equals("/direct/book_detail",data.getPath())){
                // The id and name come from query parameters. For example, id=42 with a non-empty
                // name opens the detail screen with root category 0 and a null category.
                long bookId = EBookUtils.parseLong(data.getQueryParameter("id"));
                String bookName = data.getQueryParameter("name");
                // A zero id, or a missing or empty name, means the link opens nothing.
                if(bookId != 0 && !TextUtils.isEmpty(bookName)){
                    startBookDetailFragment(bookId, bookName, param, 0, null);
                }
            }else if(TextUtils.equals("/direct/subject_history",data.getPath())){
                startSubjectHistoryFragment();
            }
        }
        // Every channel read in this method defaults to -1 when the caller sent no "channel"
        // extra.
        if (TextUtils.equals(action, ACTION_CATEGORY)) {
            startCategoryGroupListFragment(intent.getIntExtra("channel", -1));
        } else if(TextUtils.equals(action, ACTION_CHARTS)) {
            // getIntegerArrayListExtra returns null when "params" is absent, and that null is
            // passed on unchanged.
            startChartFragmentNew(intent.getIntegerArrayListExtra("params"), intent.getIntExtra("channel", -1));
        } else if(TextUtils.equals(action, ACTION_SEARCH)) {
            startSearchFragment();
        } else if(TextUtils.equals(action, ACTION_FREES)) {
            startFreeLimitFragment(intent.getIntExtra("channel", -1));
        } else if(TextUtils.equals(action, ACTION_SPECIALS)) {
            startSpecialPriceFragment(intent.getIntExtra("channel", -1));
        } else if(TextUtils.equals(action, ACTION_BOOK_DETAIL)) {
            Bundle extras = intent.getExtras();
            if(extras != null) {
                // The context param may be absent. Scene and recommendation stats are attached
                // only when it exists; otherwise they are dropped and null is passed on.
                ContextParam param = extras.getParcelable("argument_context_param");
                if(param != null){
                    param.setSceneParams((StatsUtils.SceneParams)extras.getSerializable("scene_params"));
                    param.setRecommendationParam((StatsUtils.RecommendationParams)extras.getSerializable("recommendation_params"));
                }
                // A full Book parcelable takes priority. Without it, the screen is built from
                // separate extras: a missing id reads as 0, a missing root category as 0 and a
                // missing category as null.
                ServerApi.Book book = extras.getParcelable(ARGUMENT_BOOK);
                if(book != null) {
                    startBookDetailFragment(book, param);
                } else {
                    startBookDetailFragment(extras.getLong("book_detail.id"),
                            extras.getString("book_detail.name"),
                            param,
                            extras.getInt("book_detail.rootCategory", 0),
                            extras.getString("book_detail.category"));
                }
            }
        } else if(TextUtils.equals(action, ACTION_AUTHOR_DETAIL)){
            Bundle extras = intent.getExtras();
            if(extras != null) {
                // ARGUMENT_REPLACE defaults to false and the author id to 0 when the keys are
                // absent.
                startAuthorDetailFragment(extras.getLong("author_detail_author_id"), extras.getString("author_detail_author_name"),
                        (ContextParam)extras.getParcelable("argument_context_param"),
                        extras.getBoolean(ARGUMENT_REPLACE));
            }
        } else if(TextUtils.equals(action, ACTION_CATEGORY_DETAIL)) {
            Bundle extras = intent.getExtras();
            if(extras != null) {
                // Missing keys give category id 0, null strings and a null third-category list.
                startCategoryDetailFragment(extras.getInt("category_id"), extras.getString("category_name"), extras.getString("background_image"), extras.getString("background_color"), extras.getParcelableArrayList("third_category"));
            }
        } else if(TextUtils.equals(action, ACTION_BOOK_COMMENTS)) {
            Bundle extras = intent.getExtras();
            if(extras != null) {
                startBookCommentsFragment(extras.getLong("book_id"), extras.getString("book_name"));
            }
        } else if(TextUtils.equals(action, ACTION_WRITE_COMMENT)){
            Bundle extras = intent.getExtras();
            if(extras != null) {
                // "from_reading" defaults to false when absent.
                startWriteCommentFragment(extras.getLong("book_id"), extras.getString("book_name"), extras.getBoolean("from_reading"));
            }
        } else if(TextUtils.equals(action,ACTION_USER_MESSAGE)){
            startUserMessageFragment();
        } else if(TextUtils.equals(action,ACTION_COMMENTS_DETAIL)){
            Bundle extras = intent.getExtras();
            if(extras != null) {
                // All four ids default to 0 when absent, and "show_input" defaults to false.
                startCommentDetailFragment(extras.getLong("book_id"),
                        extras.getLong("comment_id"),
                        extras.getLong("replied_id"),
                        extras.getLong("replied_user_id"),
                        extras.getString("replied_name"),
                        extras.getBoolean("show_input"));
            }
        } else if(TextUtils.equals(action,ACTION_CHART_GROUP)){
            Bundle extras = intent.getExtras();
            if(extras != null) {
                // The channel keeps the same -1 default as the other channel reads, while the
                // group id defaults to 0.
                startChartGroupFragment(extras.getParcelableArrayList("chart_list"),
                        extras.getString("chart_group_name"),
                        extras.getLong("chart_group_id"),
                        extras.getString("background_image"),
                        extras.getString("background_color"),
                        extras.getInt("channel", -1));
            }
        } else if(TextUtils.equals(action,ACTION_BOOK_LIST)){
            Bundle extras = intent.getExtras();
            if(extras != null) {
                long topicId = extras.getLong("book_list.id");
                String topicName = extras.getString("book_list.name");
                String background = extras.getString("book_list.background");
                // Only scene params are attached here; unlike the book detail branch, no
                // recommendation params are added.
                ContextParam param = extras.getParcelable("argument_context_param");
                if(param != null){
                    param.setSceneParams((StatsUtils.SceneParams)extras.getSerializable("scene_params"));
                }
                startBooklistFragment(
                        topicId,
                        topicName,
                        background,
                        param,
                        extras.getBoolean("book_list.show_header"));
            }
        } else if(TextUtils.equals(action,ACTION_USER_CENTER)){
            Bundle extras = intent.getExtras();
            // This is the only branch that passes the Bundle itself, and it passes it without a
            // null check, so the value can be null.
            startUserCenterFragment(extras);
        } else if(TextUtils.equals(action,ACTION_USER_FAVORITE)){
           Bundle extras = intent.getExtras();
           if(extras != null){
               // The action bar title is null when the extra is absent.
               startUserFavoriteFragment(extras.getString("action_bar_title"));
           }
        } else if(TextUtils.equals(action,ACTION_USER_PURCHASED)){
            Bundle extras = intent.getExtras();
            if(extras != null){
                startUserPurchasedFragment(extras.getString("action_bar_title"));
            }
        } else if(TextUtils.equals(action,ACTION_SETTING)){
            startSettingsFragment();
        }else if(TextUtils.equals(action, ACTION_LOCAL_IMPORT)){
            startLocalImportFragment();
        }else if(TextUtils.equals(action, ACTION_NOTIFICATION_SETTING)){
            startUpdateNotifiSettingFragment();
        }else if(TextUtils.equals(action, ACTION_SUBJECT_HISTORY)){
            startSubjectHistoryFragment();
        }else if(TextUtils.equals(action, ACTION_FREES_BOOKS)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The free and special topic branches read the same five keys, including
                // "topic_tile" for the title; each long value defaults to 0.
                long topicId = extras.getLong("topic_id");
                long jet = extras.getLong("topic_jet");
                long beginTime = extras.getLong("topic_time_begin");
                long endTime = extras.getLong("topic_time_end");
                startFreeBooksFragment(topicId, extras.getString("topic_tile"), jet, beginTime, endTime);
            }
        }else if(TextUtils.equals(action, ACTION_SPECIAL_BOOKS)){
            Bundle extras = intent.getExtras();
            if(extras != null){
                long topicId = extras.getLong("topic_id");
                long jet = extras.getLong("topic_jet");
                long beginTime = extras.getLong("topic_time_begin");
                long endTime = extras.getLong("topic_time_end");
                startSpecialBooksFragment(topicId, extras.getString("topic_tile"), jet, beginTime, endTime);
            }
        }else if(TextUtils.equals(action, ACTION_AUTO_DECUCT_BOOKLIST)){
            startAutoDeductBookListFragment();
        }else if(TextUtils.equals(action, ACTION_CANCEL_AUTO_BUY_BOOK)){
            // These values are read straight from the intent, so missing extras give book id 0 and
            // a null name instead of skipping the screen.
            String bookName = intent.getStringExtra("book_name");
            startCancelAutoBuyBookFragment(intent.getLongExtra("book_id", 0), bookName);
        }else if(TextUtils.equals(action, ACTION_USER_COUPON)){
            Bundle extras = intent.getExtras();
            if(extras != null){
                startUserCouponFragment(extras.getString("action_bar_title"));
            }
        }else if(TextUtils.equals(action, ACTION_USER_COLLECTED_BOOKLIST)){
            startUserCollectedBookListFragment();
        }else if(TextUtils.equals(action, Action_USER_CHOICE_SETTING)){
            startUserChoiceSettingFragment();
        }else if(TextUtils.equals(action, ACTION_ADD_REPORT)){
            Bundle extras = intent.getExtras();
            if(extras != null){
                // These keys are camel case, unlike the dotted or underscored keys of the other
                // branches. Missing longs and commentType all read as 0.
                startAddReportFragment(extras.getLong("bookId"),extras.getString("bookTitle"), extras.getInt("commentType"), extras.getLong("routerId"), extras.getLong("refId"));
            }
        } else if(TextUtils.equals(action, ACTION_DISCOUNT)){
            Bundle extras = intent.getExtras();
            if(extras != null){
                // "full_cut.show_header" and "start_from_outside" both default to false.
                startDiscountFragment(extras.getLong("full_cut.id"),
                        extras.getString("full_cut.name"),
                        extras.getString("full_cut.background"),
                        (ContextParam)extras.getParcelable("argument_context_param"),
                        extras.getBoolean("full_cut.show_header"),
                        extras.getBoolean("start_from_outside"));
            }
        } else if (TextUtils.equals(action, ACTION_BUY_SUCCEED)) {
            startBuySucceedFragment();
        } else {
            // Also reached for a null action, and for a "flyme" link whose action matches nothing,
            // even when the link already opened a screen.
            LogUtils.e("createWithNetworkPermission" + " error, action:" + action);
        }
    }

    @Override
    public void onBackPressed() {
        // Dispatch stops at the first listener that returns true, so later listeners never see
        // that press. Null entries are skipped, and the default back handling runs only if no
        // listener consumed the press.
        if(backPressedListeners != null) {
            for (OnBackPressedListener onBackPressedListener : backPressedListeners) {
                if (onBackPressedListener != null && onBackPressedListener.onBackPressed()) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    /**
     * Return true to consume the press; this stops both the remaining listeners and the default
     * back action.
     */
    public interface OnBackPressedListener {

        boolean onBackPressed();
    }

    /**
     * Duplicates are not filtered. A listener added twice gets a second call on the same press if
     * its first call returns false.
     */
    public void addOnBackPressedListener(OnBackPressedListener listener) {
        if (backPressedListeners == null) {
            backPressedListeners = new ArrayList<>();
        }
        backPressedListeners.add(listener);
    }

    /**
     * Removes one occurrence per call. Calling it before any add, or for a listener that was never
     * added, does nothing.
     */
    public void removeOnBackPressedListener(OnBackPressedListener listener) {
        if (backPressedListeners != null) {
            backPressedListeners.remove(listener);
        }
    }

}
