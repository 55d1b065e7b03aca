/*
 * Shows the thoughts attached to one paragraph of a book in a list, and keeps that list in step
 * with events from elsewhere in the app. Arguments read in onCreateView pick the book, chapter,
 * paragraph and source. onCreateLoader then builds either ThoughtLoader, which sends those
 * arguments to the server, or SimpleLoader, which queries the local database. onDataLoaded hands
 * the result to the adapter or shows the empty view, and listeners started in onViewCreated and
 * stopped in onDestroyView patch the loaded list in place for praise, new replies and deletions.
 * The static totalCount and the two static caches are shared between the loaders and the fragment,
 * and the add button reads the element range of the first cached thought from them.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.EBookApplication;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.activity.ParagraphThoughtsActivity;
import com.meizu.media.ebook.adapter.ParagraphThoughtsAdapter;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.enums.ThemeMode;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.data.BookThought;
import com.meizu.media.ebook.data.BookThoughtData;
import com.meizu.media.ebook.data.BookThoughtData_Table;
import com.meizu.media.ebook.data.Reply;
import com.meizu.media.ebook.event.AddReplyEvent;
import com.meizu.media.ebook.event.DeleteCommentThoughtEvent;
import com.meizu.media.ebook.event.GotoBookThoughtOriginalEvent;
import com.meizu.media.ebook.event.PraiseChangeEvent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.CommentPraiseManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.widget.BookThoughtView;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.raizlabs.android.dbflow.sql.language.Select;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Acting as the BookThoughtView listener lets the adapter route row clicks back here, but only
 * praise clicks do anything; the other callbacks are empty.
 */
public class ParagraphThoughtFragment extends LoaderRecyclerViewFragment<List<BookThought>> implements
        BookThoughtView.EventListener {
    /**
     * Argument keys; most of them also serve as server request parameter names in
     * ThoughtLoader.getParams, so renaming one changes the request too.
     */
    public static final String PARAM_BOOK_ID = "book_id";
    public static final String PARAM_CP_BOOK_ID = "cp_book_id";
    public static final String PARAM_CHAPTER_ID = "chapter_id";
    public static final String PARAM_PARAGRAPH_INDEX = "paragraph";
    public static final String PARAM_HIDE_OTHERS = "hide_others";
    public static final String PARAM_IS_ONLINE_BOOK = "online_book";
    public static final String PARAM_FILE_ID = "file_id";

    /**
     * Extra name and keys for the bundle attached to the add-thought broadcast.
     */
    public static final String BUNDLE_NAME = "bookThought";
    public static final String KEY_START_ELEM = "startElement";//开始索引
    public static final String KEY_END_ELEM = "endElement";//结束索引

    private long bookId;
    private long chapterId;
    private int paragraphIndex;
    private int hideOthers;
    private boolean onlineBook;
    private String fileId;
    private String cpBookId;
    View rootView;

    private List<BookThought> thoughts;
    /**
     * Server total, written by ThoughtLoader.parseThoughts on the loader thread and read by
     * onDataLoaded; it is static so the static loader class can set it. It is reset to 0 in
     * onViewCreated and lowered when a non-private thought is deleted.
     */
    private static int totalCount;

    RecyclerView thoughtList;
    ParagraphThoughtsAdapter adapter;

    @Inject
    HttpClientManager httpClientManager;
    @Inject
    NetworkManager networkManager;
    @Inject
    AuthorityManager authorityManager;

    TextView addThoughtButton;

    ThemeMode themeMode;

    @Inject
    CommentPraiseManager commentPraiseManager;

    /**
     * Local rows collected by SimpleLoader in its isReadingDangEpubBook branch, added off the main
     * thread and read by the add button. Both caches are static, so they persist past this
     * fragment until onDestroyView clears them.
     */
    private static List<BookThoughtData> cachedBookThoughtData =
            Collections.synchronizedList(new ArrayList<BookThoughtData>());
    /**
     * Filled by onDataLoaded; the add button reads it only when cachedBookThoughtData is empty.
     */
    private static List<BookThought> cachedBookThoughts = new ArrayList<BookThought>();

    private MainThreadEventListener<AddReplyEvent> addReplyListener;
    private MainThreadEventListener<DeleteCommentThoughtEvent> deleteThoughtListener;
    private MainThreadEventListener<GotoBookThoughtOriginalEvent> gotoOriginalListener;
    private MainThreadEventListener<PraiseChangeEvent> praiseListener;

    /**
     * Kept as a field so onDestroyView can remove a pending post of it.
     */
    private Runnable refreshTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((EBookApplication) getActivity().getApplication()).getEBookComponent().inject(this);
        // Must run before onViewCreated, which reads the themeMode set here.
        readArguments();
        rootView = inflater.inflate(R.layout.fragment_paragraph_thought, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View container, Bundle savedInstanceState) {
        super.onViewCreated(container, savedInstanceState);
        ButterKnife.inject(this, container);
        thoughtList = getRecyclerView();
        adapter = new ParagraphThoughtsAdapter(getActivity(), this);
        // themeMode comes from the arguments and stays null when none was passed.
        if (themeMode != null && themeMode == ThemeMode.Night) {
            adapter.setNightMode();
        }
        // Clears the shared count left by an earlier instance before any load reports a new one.
        totalCount = 0;
        thoughtList.setAdapter(adapter);

        addThoughtButton = (TextView) rootView.findViewById(R.id.add_paragraph_though);
        addThoughtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Broadcasts a local add-thought request and closes the screen. The first cached
                // thought supplies the start and end element range, with local database rows
                // taking priority over loaded thoughts; when both caches are empty, the intent
                // carries no bundle.
                Intent intent = new Intent();
                intent.setAction("action_add_paragraph_thought");
                if (cachedBookThoughtData != null && cachedBookThoughtData.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(KEY_START_ELEM, cachedBookThoughtData.get(0).startElement);
                    bundle.putInt(KEY_END_ELEM, cachedBookThoughtData.get(0).endElement);
                    intent.putExtra(BUNDLE_NAME, bundle);
                } else if (cachedBookThoughts != null && cachedBookThoughts.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(KEY_START_ELEM, cachedBookThoughts.get(0).startElement);
                    bundle.putInt(KEY_END_ELEM, cachedBookThoughts.get(0).endElement);
                    intent.putExtra(BUNDLE_NAME, bundle);
                }
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                getActivity().finish();
            }
        });

        refreshTask = new Runnable() {
            @Override
            public void run() {
                // The task runs 800 ms after it is posted, so by then the fragment may already be
                // detached.
                if (ParagraphThoughtFragment.this.isAdded() && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // Praise events only ever move a thought from not praised to praised. An event with mAdd
        // other than 1, or one for an already praised thought, leaves the counts alone, but a
        // refresh is still posted for the matching id.
        praiseListener = new MainThreadEventListener<PraiseChangeEvent>() {
            @Override
            public void onEventMainThread(PraiseChangeEvent event) {
                if (ParagraphThoughtFragment.this.thoughts == null || event == null) {
                    return;
                }
                // Stops at the first thought with the event id; null entries are skipped.
                for (BookThought thought : ParagraphThoughtFragment.this.thoughts) {
                    if (thought != null && thought.id == event.mId) {

                        if (thought.isPraise == 0 && event.mAdd == 1) {
                            thought.isPraise = 1;
                            thought.praiseCount++;
                        }
                        if (getHandler() != null && refreshTask != null && isAdded()) {
                            getHandler().postDelayed(refreshTask, 800);
                        }
                        return;
                    }
                }
            }
        };
        praiseListener.startListening();

        // Appends the new reply to its parent thought, creating the reply list if it is absent,
        // and raises replyCount; events for thoughts not in this list are ignored.
        addReplyListener = new MainThreadEventListener<AddReplyEvent>() {
            @Override
            public void onEventMainThread(AddReplyEvent event) {
                if (ParagraphThoughtFragment.this.thoughts == null || event == null) {
                    return;
                }
                for (BookThought thought : ParagraphThoughtFragment.this.thoughts) {
                    if (thought.id == event.getParentId()) {
                        if (thought.replies == null) {
                            thought.replies = new ArrayList<>();
                        }
                        thought.replies.add(event.getReply());
                        thought.replyCount++;
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        };
        addReplyListener.startListening();

        deleteThoughtListener = new MainThreadEventListener<DeleteCommentThoughtEvent>() {
            @Override
            public void onEventMainThread(DeleteCommentThoughtEvent event) {
                // Type 3 removes the whole thought with the event id, and type 4 removes one reply
                // from the thought whose id equals the event's router id; other types are ignored.
                if (event.getType() == 3) {
                    if (ParagraphThoughtFragment.this.thoughts == null) {
                        return;
                    }
                    // The match is found first and removed after the loop, since removing inside a
                    // for-each would throw ConcurrentModificationException.
                    BookThought delete = null;
                    for (BookThought thought : ParagraphThoughtFragment.this.thoughts) {
                        if (thought.id == event.getId()) {
                            delete = thought;
                            break;
                        }
                    }
                    if (delete != null) {
                        ParagraphThoughtFragment.this.thoughts.remove(delete);
                        // Only non-private thoughts lower the server total; SimpleLoader marks
                        // every local thought with isPrivate 1.
                        if (delete.isPrivate != 1) {
                            totalCount--;
                        }
                        adapter.setData(ParagraphThoughtFragment.this.thoughts, totalCount);
                        adapter.notifyDataSetChanged();
                        // Removing the last thought switches to the same empty state that
                        // onDataLoaded shows, with the click listener cleared.
                        if (ParagraphThoughtFragment.this.thoughts.size() == 0) {
                            thoughtList.setVisibility(View.GONE);
                            getEmptyView().setVisibility(View.VISIBLE);
                            ((EBEmptyView) getEmptyView()).showNormalStyle();
                            ((EBEmptyView) getEmptyView()).setTitle(getString(R.string.paragraph_thought_no_item));
                            getEmptyView().setOnClickListener(null);
                        }
                    }
                } else if (event.getType() == 4) {
                    if (ParagraphThoughtFragment.this.thoughts == null) {
                        return;
                    }
                    boolean find = false;
                    for (BookThought thought : ParagraphThoughtFragment.this.thoughts) {
                        if (thought.id == event.getRouterId()) {
                            // replyCount drops by one as soon as the parent matches, whether or
                            // not the reply is in the loaded replies; a null reply list is walked
                            // as if it were empty.
                            thought.replyCount--;
                            for (Reply reply : thought.replies != null ? thought.replies : new ArrayList<Reply>()) {
                                if (reply.id == event.getId()) {
                                    // Breaking out right after the remove keeps the for-each from
                                    // touching the changed list again.
                                    thought.replies.remove(reply);
                                    break;
                                }
                            }
                            find = true;
                        }
                        // Leaves the outer loop after the first matching parent.
                        if (find) {
                            break;
                        }
                    }
                    if (find) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        deleteThoughtListener.startListening();

        // Jumping to the original text closes this screen.
        gotoOriginalListener = new MainThreadEventListener<GotoBookThoughtOriginalEvent>() {
            @Override
            public void onEventMainThread(GotoBookThoughtOriginalEvent event) {
                getActivity().finish();
            }
        };
        gotoOriginalListener.startListening();

        // Taps on the background view also close the screen.
        rootView.findViewById(R.id.bg_click_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        if (this.themeMode == ThemeMode.Night) {
            rootView.findViewById(R.id.divider)
                    .setBackgroundColor(getResources().getColor(R.color.text_color_white_10));
        }
    }

    private Bundle getArgumentBundle() {
        return getArguments();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys fall back to the Bundle defaults of 0, false or null.
            bookId = bundle.getLong(PARAM_BOOK_ID);
            chapterId = bundle.getLong(PARAM_CHAPTER_ID);
            paragraphIndex = bundle.getInt(PARAM_PARAGRAPH_INDEX);
            hideOthers = bundle.getInt(PARAM_HIDE_OTHERS);
            onlineBook = bundle.getBoolean(PARAM_IS_ONLINE_BOOK);
            fileId = bundle.getString(PARAM_FILE_ID);
            // The theme key is a literal, not one of the PARAM_ constants, and themeMode stays
            // null when the key is absent.
            themeMode = (ThemeMode) bundle.getSerializable("prams_theme");
            cpBookId = bundle.getString(PARAM_CP_BOOK_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows on return to the screen; adapter is null until the view has been created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These listeners are assumed non-null because onViewCreated started them, and stopping
        // them here keeps them from reacting after the view is gone. The static caches are cleared
        // too, so the next instance starts empty.
        addReplyListener.stopListening();
        addReplyListener = null;
        deleteThoughtListener.stopListening();
        deleteThoughtListener = null;
        gotoOriginalListener.stopListening();
        gotoOriginalListener = null;
        if (praiseListener != null) {
            praiseListener.stopListening();
            praiseListener = null;
        }
        cachedBookThoughtData.clear();
        cachedBookThoughts.clear();
        // Drops any refresh still pending from praiseListener.
        if (getHandler() != null && refreshTask != null) {
            getHandler().removeCallbacks(refreshTask);
        }
    }

    /**
     * 对BookThoughtView的响应事件
     */
    @Override
    public void onBookThoughtContentLongClick(BookThought thought) {

    }

    @Override
    public void onScroll() {

    }

    @Override
    public void onReplyLongClick(Reply reply) {

    }

    @Override
    public void onPraiseClick(long thoughtId, long rid, int replyCount, long thoughtUserId) {
        // The cast assumes the host is ParagraphThoughtsActivity; the call is skipped when there
        // is no activity or no manager.
        ParagraphThoughtsActivity activity = (ParagraphThoughtsActivity) getActivity();
        if (activity != null && commentPraiseManager != null) {
            commentPraiseManager.praiseStatusChange(2, thoughtId, rid,
                    1, thoughtUserId, activity);
        }
    }

    @Override
    public void onReplyClick(Reply reply) {

    }

    @Override
    public void onDeleteClick() {

    }

    @Override
    public void goToOriginalText() {

    }

    @Override
    public void onDataLoaded(Loader<List<BookThought>> loader, List<BookThought> data) {
        // A null result shows only the empty view, for example when ThoughtLoader gets no response
        // value. An empty list also hides the list and shows the no-item title.
        this.thoughts = data;
        if (this.thoughts == null) {
            getEmptyView().setVisibility(View.VISIBLE);
            return;
        }
        if (this.thoughts.size() == 0) {
            thoughtList.setVisibility(View.GONE);
            getEmptyView().setVisibility(View.VISIBLE);
            ((EBEmptyView) getEmptyView()).showNormalStyle();
            ((EBEmptyView) getEmptyView()).setTitle(getString(R.string.paragraph_thought_no_item));
            getEmptyView().setOnClickListener(null);
        } else {
            // totalCount was set by parseThoughts for online loads and is still 0 for local ones.
            adapter.setData(this.thoughts, totalCount);
            adapter.notifyDataSetChanged();
            //添加数据到list
            cachedBookThoughts.addAll(thoughts);
        }
    }

    @Override
    public Loader<List<BookThought>> onCreateLoader(int id, Bundle args) {
        Loader<List<BookThought>> loader;
        // Online mode picks the user client when authenticated and the device client otherwise;
        // offline mode reads the local thoughts of the current user.
        if (isOnlineMode()) {
            AsyncHttpClient client;
            if (authorityManager.isFlymeAuthenticated()) {
                client = httpClientManager.getUserAsyncClient();
            } else {
                client = httpClientManager.getDeviceAsyncClient();
            }
            // getArgumentBundle hands over the same arguments that readArguments read, so the
            // request names the same book, chapter and paragraph.
            loader = new ThoughtLoader(getApplicationContext(), client, ServerApi.ParagraphThoughts.METHOD,
                    getArgumentBundle(), authorityManager.isFlymeAuthenticated());
        } else {

            AuthorityManager.FlymeUserInfo flymeUserInfo = authorityManager.getFlymeInfoByFlymeNameFromDB();
            // getUid must parse as a long or this throws NumberFormatException; stored user info,
            // when present, replaces the id, the fixed default name and the null icon.
            long userId = Long.parseLong(authorityManager.getUid());
            String userName = "无名氏";
            String icon = null;
            if (flymeUserInfo != null) {
                userId = flymeUserInfo.getUserId();
                icon = flymeUserInfo.getIcon();
                userName = flymeUserInfo.getNickname();
            }

            //构造数据
            loader = new SimpleLoader(getActivity(), bookId, userId, chapterId, paragraphIndex, fileId, userName, cpBookId, icon);
        }
        return loader;
    }

    private boolean isOnlineMode() {
        // Both conditions are needed: an online book without network, or any book not marked
        // online, falls back to local data.
        return networkManager.getNetworkType() != NetworkManager.NetworkType.NONE && onlineBook;
    }

    /**
     * Declared static, so it reaches the fragment only through the static totalCount.
     */
    static class ThoughtLoader extends AsyncHttpLoader<HttpResult<ServerApi.ParagraphThoughts.Value>, List<BookThought>> {
        Bundle bundle;
        private boolean flymeAuthenticated;

        public ThoughtLoader(Context context, AsyncHttpClient client, HttpMethod method, Bundle bundle, boolean
                flymeAuthenticated) {
            super(context, client, method);
            this.bundle = bundle;
            this.flymeAuthenticated = flymeAuthenticated;
        }

        @Override
        public String getUrl() {
            return ServerApi.ParagraphThoughts.getUrl(flymeAuthenticated);
        }

        public List<BookThought> parseThoughts(HttpResult<ServerApi.ParagraphThoughts.Value> httpResult) {
            // Resets the shared total first, so a null response or value leaves 0 rather than a
            // stale count. Example: a value with total 12 and 5 thoughts sets totalCount to 12 and
            // returns the 5.
            totalCount = 0;
            if (httpResult != null && httpResult.value != null) {
                totalCount = httpResult.value.total;
            }
            return httpResult != null && httpResult.value != null ? httpResult.value.thoughts : null;
        }

        @Override
        public void getParams(RequestParams params) {
            super.getParams(params);
            // Sends five argument values under the same names used as bundle keys; the cp book id
            // and online flag are not sent.
            params.put(PARAM_BOOK_ID, bundle.getLong(PARAM_BOOK_ID));
            params.put(PARAM_CHAPTER_ID, bundle.getLong(PARAM_CHAPTER_ID));
            params.put(PARAM_PARAGRAPH_INDEX, bundle.getInt(PARAM_PARAGRAPH_INDEX));
            params.put(PARAM_HIDE_OTHERS, bundle.getInt(PARAM_HIDE_OTHERS));
            params.put(PARAM_FILE_ID, bundle.getString(PARAM_FILE_ID));
        }

        @Override
        public List<BookThought> convertResponseToTarget(HttpResult<ServerApi.ParagraphThoughts.Value> response) {
            return parseThoughts(response);
        }
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {

    }

    @Override
    protected void initLoader() {
        super.initLoader();
    }


    /**
     * A raw AsyncTaskLoader, so loadInBackground returns Object and the list reaches onDataLoaded
     * without a type check.
     */
    static class SimpleLoader extends AsyncTaskLoader {
        private long bookId;

        private long userId;

        private long chapterId;

        private int paragraphIndex;

        private String icon;

        private String userName;

        private String fileId;

        private String cpBookId;

        @Override
        public Object loadInBackground() {
            return queryLocalThoughts();
        }

        public SimpleLoader(Context context, long bookId, long userId, long chapterId, int paragraphIndex,
                            String fileId, String userName, String cpBookId, String icon) {
            super(context);
            this.bookId = bookId;
            this.userId = userId;
            this.chapterId = chapterId;
            this.paragraphIndex = paragraphIndex;
            this.icon = icon;
            this.userName = userName;
            this.fileId = fileId;
            this.cpBookId = cpBookId;
        }

        /**
         * When isReadingDangEpubBook is true, rows come from loadDangCurParaBookThought, called
         * once with true to fill cachedBookThoughtData and once with false for the shown list.
         * Otherwise the database query selects this user's non-deleted, non-highlight rows for the
         * book, chapter and ending paragraph, newest update first.
         */
        public List<BookThought> queryLocalThoughts() {

            List<BookThoughtData> data;
            if (FBReaderApp.Instance().BookTextView.isReadingDangEpubBook()) {
                List<BookThoughtData> thoughtData = BookThoughtData.loadDangCurParaBookThought(String.valueOf(userId), bookId, paragraphIndex, true);
                cachedBookThoughtData.addAll(thoughtData);
                data = BookThoughtData.loadDangCurParaBookThought(String.valueOf(userId), bookId, paragraphIndex, false);
            } else {
                data = new Select().from(BookThoughtData.class)
                        .where(BookThoughtData_Table.book_id.eq(bookId))
                        .and(BookThoughtData_Table.uid.eq(String.valueOf(userId)))
                        .and(BookThoughtData_Table.chapter_id.eq(chapterId))
                        .and(BookThoughtData_Table.end_paragraph.eq(paragraphIndex))
                        .and(BookThoughtData_Table.is_deleted.eq(0))
                        .and(BookThoughtData_Table.high_light.eq(0))
                        .orderBy(BookThoughtData_Table.last_update_time, false).queryList();
            }
            List<BookThought> thoughts = new ArrayList<>();
            if (data != null) {
                for (BookThoughtData thoughtData : data) {
                    BookThought thought = EBookUtils.convertBookNote(thoughtData);
                    // isOnLine is set false for rows with a book path and then forced true for any
                    // row that is not a local thought, so the second check wins when both apply.
                    if (!TextUtils.isEmpty(thoughtData.bookPath)) {
                        thought.isOnLine = false;
                    }
                    if (!thoughtData.isLocalBookThought()) {
                        thought.isOnLine =true;
                    }
                    // Every local thought takes the current user's name and icon and is marked
                    // private, which keeps its deletion from lowering totalCount.
                    thought.userName = userName;
                    thought.icon = icon;
                    thought.isPrivate = 1;
                    thought.cpBookId = cpBookId;
                    thoughts.add(thought);
                }
            }
            return thoughts;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // Loads again on every start instead of delivering an earlier result.
            forceLoad();
        }
    }
}
