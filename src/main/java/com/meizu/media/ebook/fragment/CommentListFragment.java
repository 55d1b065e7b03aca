/*
 * Shows a book's comments in a paged recycler list and keeps that list in step with comment, reply
 * and praise events. A CommentListLoader fetches pages of 20 from the book comments endpoint,
 * joins the pages and keeps the selected comments from its first response. onDataLoaded then puts
 * those selected comments ahead of the latest ones in the shared comments list that the adapter
 * reads. Binding the footer asks the loader for the next page while it reports more. Event
 * listeners run from onCreate until onDestroy; they either patch comments in place and refresh the
 * adapter, or restart the loader after a short delay. After a reload, the list scrolls to a newly
 * added comment.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.CommentTemplate;
import com.meizu.media.ebook.common.PaginateAsyncHttpLoader;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.event.CommentChangeEvent;
import com.meizu.media.ebook.event.PraiseChangeEvent;
import com.meizu.media.ebook.event.ReplyChangeEvent;
import com.meizu.media.ebook.model.CommentManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.model.ServerApi.BookComment;
import com.meizu.media.ebook.model.ServerApi.BookComments;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表页
 */
public class CommentListFragment extends LoaderRecyclerViewFragment<List<BookComment>> implements CommentManager.ChangeCommentListener {
    /**
     * These keys serve both the fragment arguments and the saved state, so onCreate reads either
     * bundle the same way.
     */
    public final static String ARGUMENT_BOOK_ID = "book_id";//书iD
    public final static String ARGUMENT_BOOK_NAME = "book_name";//书名
    @InjectView(R.id.write_comment)
    Button mWriteCommentButton;
    @InjectView(R.id.business_empty)
    TextView mBusinessEmpty;
    private BaseActivity activity;
    /**
     * Rebuilt on every load from the selected comments followed by the latest ones. It stays null
     * until the first delivery, and the write button and the adapter count depend on that.
     */
    private List<BookComment> comments;
    private CommentListAdapter adapter;
    private LayoutInflater inflater;
    private LinearLayoutManager layoutManager;
    private CommentListLoader loader;
    private ImageLoader imageLoader;
    private long bookId;
    private long scrollToCommentId;//加载完成后要定位到的评论id, -1表示不定位
    private String bookName;
    /**
     * Set when the text empty message is shown; onDestroyView checks it before posting a change
     * event.
     */
    private boolean showingEmpty;
    private MainThreadEventListener<CommentChangeEvent> commentChangeListener;
    private MainThreadEventListener<ReplyChangeEvent> replyChangeListener;
    private MainThreadEventListener<PraiseChangeEvent> praiseChangeListener;
    /**
     * Taken from the base fragment in onActivityCreated. Every delayed refresh, reload, scroll and
     * hide step is posted here.
     */
    private Handler handler;
    private Runnable scrollToPositionRunnable;
    /**
     * Position of the first row bound with dividerCommentId, or -1 until that row is bound. It is
     * reset on each load so that only one row shows the divider.
     */
    private int dividerPosition = -1;
    private long dividerCommentId;

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        // The reference is kept in a field as well as returned to the base fragment.
        layoutManager = new LinearLayoutManager(getActivity());
        return layoutManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments. One of the two must be present, and a missing book
        // id key reads as 0.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        bookId = savedInstanceState.getLong(ARGUMENT_BOOK_ID);
        bookName = savedInstanceState.getString(ARGUMENT_BOOK_NAME);
        // This value is not saved, so a recreated fragment starts with no comment to scroll to.
        scrollToCommentId = -1;
        commentChangeListener = new MainThreadEventListener<CommentChangeEvent>() {
            @Override
            public void onEventMainThread(CommentChangeEvent event) {
                onCommentChanged(event.mId, event.mRootId, event.mType);
            }
        };
        // Listeners start here and stop only in onDestroy, so events can arrive while no view
        // exists. Each handler guards on isAdded, the adapter or the list before touching
        // anything.
        commentChangeListener.startListening();
        replyChangeListener = new MainThreadEventListener<ReplyChangeEvent>() {
            @Override
            public void onEventMainThread(ReplyChangeEvent event) {
                onReplyChanged(event);
            }
        };
        replyChangeListener.startListening();
        praiseChangeListener = new MainThreadEventListener<PraiseChangeEvent>() {
            @Override
            public void onEventMainThread(PraiseChangeEvent event) {
                if (event != null) {
                    onPraiseChanged(event.mId, event.mAdd);
                }
            }
        };
        praiseChangeListener.startListening();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(ARGUMENT_BOOK_ID, bookId);
        outState.putString(ARGUMENT_BOOK_NAME, bookName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_comment_list, container, false);
        // Fills mWriteCommentButton and mBusinessEmpty through the generated injector before any
        // listener is attached to them.
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (BaseActivity) getActivity();
        // Each view gets a new adapter. It reads the fragment's comments list directly, so no data
        // is passed in.
        adapter = new CommentListAdapter();
        if (activity != null && activity.getAuthorityManager() != null) {
            StatsUtils.visiteCommentList(activity.getAuthorityManager().getUid(),
                    bookId);
        }
        setAdapter(adapter);
        // A fresh view starts with the text empty message not counted as shown.
        showingEmpty = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page start stat here is paired with the page stop stat in onStop.
        StatsUtils.pageStartChartDetail();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopChartDetail();
    }

    @Override
    public void setupActionBar(ActionBar actionbar) {
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(R.string.comment_list);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept for the adapter, which inflates its item and footer layouts with it.
        inflater = getLayoutInflater(savedInstanceState);
        handler = getHandler();
        imageLoader = ImageLoader.getInstance();

        final MzRecyclerView recyclerView = getRecyclerView();
        // for fake title bar
        int fakeTitleHeight = EBookUtils.getFakeTitleHeight(getActivity());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView
                .getLayoutParams();
        // The top margin keeps the list below the fake title bar, and the bottom margin leaves
        // distance_54 free under the list.
        layoutParams.topMargin = fakeTitleHeight;
        layoutParams.bottomMargin = getResources().getDimensionPixelOffset(
                R.dimen.distance_54);
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setLongClickable(false);
        mWriteCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the first load has set comments. With no network or an
                // unknown network type, it only shows the network message and does not run the
                // authenticated action.
                if (activity != null && comments != null) {
                    if (activity.getNetworkManager().getNetworkType() != NetworkManager.NetworkType.NONE
                            && activity.getNetworkManager().getNetworkType() != NetworkManager.NetworkType.UNKNOWN) {
                        activity.requestAutheticatedAction(new Runnable() {
                            @Override
                            public void run() {
                                StatsUtils.clickWriteComment(
                                        2,
                                        activity.getAuthorityManager().getUid(),
                                        bookId);
                                activity.startWriteCommentActivity(bookId,
                                        bookName);
                            }
                        });
                    } else {
                        EBookUtils.showNetworkNotAvailable(activity);
                    }
                }
            }
        });
        scrollToPositionRunnable = new Runnable() {
            @Override
            public void run() {
                // Scans every comment and scrolls to each index whose id matches
                // scrollToCommentId. The index is into comments, and exceptions from
                // scrollToPosition are dropped.
                if (isAdded() && comments != null) {
                    for (int i = 0; i < comments.size(); i++) {
                        if (comments.get(i) != null && comments.get(i).id == scrollToCommentId) {
                            try {
                                if (recyclerView != null) {
                                    recyclerView.scrollToPosition(i);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        };

    }

    /**
     * Shows the text empty message, then 50 ms later hides the base fragment's empty view through
     * hideEmptyRunnable.
     */
    private void showBusinessEmpty() {
        showingEmpty = true;

        if (mBusinessEmpty != null)
            mBusinessEmpty.setVisibility(View.VISIBLE);

        if (isAdded() && handler != null
                && hideEmptyRunnable != null) {
            handler.postDelayed(hideEmptyRunnable, 50);
        }
    }

    @Override
    protected void onNetworkChanged(NetworkManager.NetworkType networkType) {
        // After the base handling, makes the empty view's line_layout clickable and enabled again,
        // when both views exist.
        super.onNetworkChanged(networkType);
        EBEmptyView emptyView = (EBEmptyView) getEmptyView();
        if (emptyView != null) {
            View line = emptyView.findViewById(R.id.line_layout);
            if (line != null) {
                line.setClickable(true);
                line.setEnabled(true);
            }
        }
    }

    /**
     * This field is created with the fragment, so the null check in showBusinessEmpty always
     * passes. It is removed in onDestroyView along with the other shared runnables.
     */
    private Runnable hideEmptyRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded() && getEmptyView() != null) {
                getEmptyView().setVisibility(View.GONE);
            }
        }
    };

    /**
     * It checks isAdded and the adapter before refreshing, and onDestroyView removes it from the
     * handler.
     */
    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded() && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Left empty here: list updates for new comments arrive through CommentChangeEvent in
     * onCommentChanged instead.
     */
    @Override
    public void doAddCommentFinish(long commentId) {
    }

    @Override
    public void onAddCommentFail(long commentId) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners stop only in onDestroy, which runs after this, so this fragment's own comment
        // listener is still registered when this event is posted.
        if (showingEmpty) {
            EventBus.getDefault().post(new CommentChangeEvent(0L, 1));
        }
        // The shared runnables are removed so that none runs against the destroyed view. The
        // anonymous reload and refresh runnables are not removed here; they rely on their own
        // isAdded checks.
        if (handler != null && notifyRunnable != null) {
            handler.removeCallbacks(notifyRunnable);
        }
        if (handler != null && scrollToPositionRunnable != null) {
            handler.removeCallbacks(scrollToPositionRunnable);
        }
        if (handler != null && hideEmptyRunnable != null) {
            handler.removeCallbacks(hideEmptyRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and drops each listener. The null checks make a repeated call do nothing.
        if (commentChangeListener != null) {
            commentChangeListener.stopListening();
            commentChangeListener = null;
        }
        if (replyChangeListener != null) {
            replyChangeListener.stopListening();
            replyChangeListener = null;
        }
        if (praiseChangeListener != null) {
            praiseChangeListener.stopListening();
            praiseChangeListener = null;
        }
    }

    /**
     * Added comments and deleted replies reload the whole list after a delay, while a deleted
     * comment is removed from the loaded list in place. Other types are ignored.
     */
    private void onCommentChanged(long commentId, long rootId, int type) {
        switch (type) {
            case CommentChangeEvent.ADD_COMMENT:
                if (handler != null && isAdded()) {
                    // The reload runs 700 ms later and only if the fragment is still added.
                    // scrollToCommentId is set right away, so onDataLoaded for that reload
                    // schedules the scroll.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                restartLoader();
                            }
                        }
                    }, 700);
                }
                scrollToCommentId = commentId;
                break;
            case CommentChangeEvent.DEL_COMMENT:
                // The probe comment carries only the id, so contains and remove find the entry
                // only if BookComment equality matches on id.
                if (comments != null && adapter != null) {
                    BookComment comment = new BookComment();
                    comment.id = commentId;
                    if (comments.contains(comment)) {
                        comments.remove(comment);
                    }
                    // Deleting the last comment switches to the text empty message.
                    if (comments != null && comments.size() == 0) {
                        showBusinessEmpty();
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case CommentChangeEvent.DEL_REPLY:
                // A deleted reply is not removed locally; the list is fetched again from the
                // server 500 ms later.
                if (handler != null && isAdded()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                restartLoader();
                            }
                        }
                    }, 500);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only type 1 changes data: the matching comment is marked praised and its count goes up by
     * one, so 4 becomes 5. Any type still schedules a refresh 600 ms later.
     */
    private void onPraiseChanged(long commentId, int type) {
        if (!isAdded() || adapter == null) {
            return;
        }
        if (comments != null) {
            for (BookComment comment : comments) {
                // Every entry with this id is updated. This matters because the list joins the
                // selected and latest comments, which may share ids.
                if (comment.id == commentId) {
                    if (type == 1) {
                        comment.isPraise = 1;
                        comment.praiseCount = comment.praiseCount + 1;
                    }
                }
            }
        }
        if (handler != null && isAdded()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }, 600);
        }
    }

    /**
     * Appends the reply to each comment whose id equals the event's parent id and bumps
     * replyCount, but only when getIsAdd is 1. Other values change no counts, yet the adapter
     * still refreshes at once.
     */
    private void onReplyChanged(ReplyChangeEvent event) {
        if (!isAdded() || adapter == null || event == null
                || event.getReply() == null) {
            return;
        }
        if (comments != null) {
            for (BookComment comment : comments) {
                if (comment.id == event.getParentId()) {
                    if (comment.replies == null) {
                        comment.replies = new ArrayList<>();
                    }
                    if (event.getIsAdd() == 1) {
                        comment.replies.add(event.getReply());
                        comment.replyCount++;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    protected boolean hasMore() {
        // Needs loader, which is assigned in onCreateLoader.
        return !loader.isFinished();
    }

    protected void loadMore() {
        // Skips the request while a page is in flight, so repeated footer binds don't start
        // duplicate page loads.
        if (!loader.isFinished() && !loader.isLoading()) {
            loader.loadMore();
        }
    }

    @Override
    public Loader<List<BookComment>> onCreateLoader(int i, Bundle bundle) {
        // Loads pages of 20 comments for bookId with the user client. getActivity must be a
        // BaseActivity.
        this.loader = new CommentListLoader((BaseActivity) getActivity(),
                ((BaseActivity) getActivity()).getHttpClientManager()
                        .getUserAsyncClient(), ServerApi.BookComments.METHOD,
                20, bookId);
        return this.loader;
    }

    @Override
    public Bundle onInitLoaderArgs() {
        // No loader arguments are needed, because the loader reads bookId from the fragment field.
        return null;
    }

    @Override
    public void onLoaderReset(Loader<List<BookComment>> arg0) {
    }

    /**
     * Row holder for one comment: template binding, a click that opens the detail view, top
     * spacing and the single divider row.
     */
    class CommentSimpleItem extends CommentTemplate {
        private View rootView;
        public CommentSimpleItem(BaseActivity activity, View rootView) {
            super(activity, rootView, CommentListFragment.this.bookId, CommentListFragment.this, 0);
            ButterKnife.inject(this, rootView);
            this.rootView = rootView;
        }

        public void bindComment(final ServerApi.CommentTemplate comment,int position) {
            // Rows bound after the fragment is detached keep their previous content.
            if (comment == null || !CommentListFragment.this.isAdded()) {
                return;
            }
            super.bindContent(comment);
            // Cleared first because holders are recycled and may still carry a divider from
            // another row.
            setItemDivisionShow(false);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity activity = (BaseActivity) CommentListFragment.this.getActivity();
                    if (activity != null) {
                        activity.startCommentDetailActivity(CommentListFragment.this.bookId, comment.id, 0,
                                0, "", false, false);
                    }
                }
            });
            // The first row gets no top margin and every later row gets distance_17. Both branches
            // set the margin, since a recycled view may carry either value.
            if (position != 0) {
                ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                if (layoutParams != null) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) layoutParams;
                    params.topMargin = CommentListFragment.this.getResources().getDimensionPixelSize(R.dimen.distance_17);
                    rootView.setLayoutParams(params);
                }
            } else {
                ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                if (layoutParams != null) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) layoutParams;
                    params.topMargin = 0;
                    rootView.setLayoutParams(params);
                }
            }
            // The divider goes on the row of dividerCommentId. The first position bound with that
            // id is remembered, so only that position shows it. Example: id 7 at positions 2 and
            // 9; binding 2 first stores 2, and binding 9 leaves the divider off.
            if(comment.id == dividerCommentId) {
                if(dividerPosition == -1){
                    dividerPosition = position;
                    setItemDivisionShow(true);
                } else if(dividerPosition == position){
                    setItemDivisionShow(true);
                }
            }
        }
    }

    /**
     * Serves comments as basic items plus a footer that drives paging. It reads the fragment's
     * comments, inflater and activity fields.
     */
    class CommentListAdapter extends HeaderRecyclerViewAdapter {

        public CommentListAdapter() {
            // Stable ids come from getBasicItemId.
            setHasStableIds(true);
        }

        @Override
        public boolean useFooter() {
            return true;
        }

        public FooterViewHolder createFooterHolder(ViewGroup parent, int type) {
            View view = inflater.inflate(R.layout.foooter_holder, parent, false);
            return new FooterViewHolder(view);
        }

        public void bindFooterHolder(FooterViewHolder holder, int position) {
            // Binding the footer is the paging trigger: while more pages remain, it shows the
            // loading view and asks for the next page.
            if (hasMore()) {
                holder.showLoadingView();
                loadMore();
            } else {
                holder.hideLoadingView();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return createFooterHolder(parent, viewType);
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            return createBasicItemHolder(parent, viewType);
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
            CommentSimpleItem item = (CommentSimpleItem) holder;
            bindBasicItemHolder(item, position);
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
            bindFooterHolder((FooterViewHolder) holder, position);
        }

        public CommentSimpleItem createBasicItemHolder(ViewGroup parent, int type) {
            View view = inflater.inflate(R.layout.book_comment_item, parent,
                    false);
            return new CommentSimpleItem(activity, view);
        }

        public void bindBasicItemHolder(CommentSimpleItem holder, int position) {
            // Positions index comments directly, and each item is cast to the template type that
            // bindComment takes.
            holder.bindComment((ServerApi.CommentTemplate) comments.get(position),position);
        }

        @Override
        public int getBasicItemCount() {
            return comments != null ? comments.size() : 0;
        }

        @Override
        public long getBasicItemId(int position) {
            if (comments != null && comments.size() > position) {
                // Adding the position to the id shifted into the high bits keeps two rows with the
                // same comment id apart under stable ids. Id 100 at position 2 gives (100 << 32) + 2.
                return ((long) comments.get(position).id << 32) + (long) position;
            }
            // Positions past the end of the list fall back to the superclass id.
            return super.getItemId(position);
        }
    }

    /**
     * 评论列表数据转化
     */
    static class CommentListLoader extends
            PaginateAsyncHttpLoader<HttpResult<BookComments.Value>, List<BookComment>> {

        private long bookId;
        private BaseActivity activity;
        /**
         * Read directly by onDataLoaded, which places these comments ahead of the latest ones.
         */
        private List<BookComment> selectedComments;

        /**
         * The context must be a BaseActivity; it also supplies the login state used to pick the
         * URL.
         */
        public CommentListLoader(Context context, AsyncHttpClient httpClient,
                                 HttpMethod method, int listItemLimit, long bookId) {
            super(context, httpClient, method, listItemLimit);
            this.bookId = bookId;
            this.activity = (BaseActivity) context;
        }

        @Override
        public String getPaginateUrl(int id, int count) {
            // The page id and count play no part in the URL. Only the login state picks the URL
            // form, and a missing activity or authority manager counts as not logged in.
            boolean isLogin = activity != null && activity.getAuthorityManager() != null ? activity
                    .getAuthorityManager().isFlymeAuthenticated()
                    : false;
            return BookComments.getUrl(isLogin);
        }

        @Override
        public void getPaginateParams(RequestParams params, int offset,
                                         int count) {
            // Paging is carried entirely by these request params, all sent as strings.
            params.put("book_id", String.valueOf(bookId));
            params.put("offset", String.valueOf(offset));
            params.put("count", String.valueOf(count));
        }

        @Override
        public int getTotal(HttpResult<BookComments.Value> response) {
            // -1 marks a response without a value.
            return response != null && response.value != null ? response.value.total
                    : -1;
        }

        @Override
        public int getCount(HttpResult<BookComments.Value> response) {
            // Returns 0 when the response, its value or its latest list is missing.
            return response != null && response.value != null
                    && response.value.latestComments != null ? response.value.latestComments
                    .size() : 0;
        }

        @Override
        public List<BookComment> mergeData(List<BookComment> l1,
                                                List<BookComment> l2) {
            // When one side is null, the other list itself is returned, not a copy. Otherwise the
            // pages are joined in order into a new list, so pages of 20 and 20 give 40.
            if (l2 == null) {
                return l1;
            } else {
                if (l1 == null) {
                    return l2;
                }
            }

            List<BookComment> l = new ArrayList<BookComment>(l1.size()
                    + l2.size());

            l.addAll(l1);
            l.addAll(l2);

            return l;
        }

        @Override
        public List<BookComment> convertResponseToTarget(
                HttpResult<BookComments.Value> response) {
            // A response without a value gives null.
            if (response == null || response.value == null
                    || response.value == null) {
                return null;
            }
            // Each loader keeps its own selectedComments. Only the first response fills it; later
            // pages keep the first page's selection.
            // A restarted loader takes it again.
            if (selectedComments == null) {
                selectedComments = response.value.selectedComments;
            }
            return response.value.latestComments;
        }
    }

    /**
     * Returns the id of the comment just before the first point where a dataType 2 or 3 entry is
     * followed by one of another type. It returns 0 when the list is empty or has no such point.
     * Example: types 2, 3, 1 return the id at index 1.
     */
    private long findDividerCommentId() {
        if (comments == null || comments.size() == 0) {
            return 0;
        }
        // Starts at 1 so that each comment is compared with the one before it.
        for (int i = 1; i < comments.size(); i++) {
            BookComment currentComment = comments.get(i);
            BookComment preComment = comments.get(i - 1);
            if ((preComment.dataType == 2 || preComment.dataType == 3)
                    && currentComment.dataType != 2
                    && currentComment.dataType != 3) {
                return preComment.id;
            }
        }
        return 0;
    }

    @Override
    public void onDataLoaded(Loader<List<BookComment>> loader,
                             List<BookComment> data) {
        setRecyclerViewShown(true, isResumed());
        // A fresh list on each delivery: the loader's selected comments first, then every
        // delivered page of latest comments.
        comments = new ArrayList<BookComment>();
        List<BookComment> loadedSelected = loader instanceof CommentListLoader
                ? ((CommentListLoader) loader).selectedComments : null;
        if(loadedSelected != null){
            comments.addAll(loadedSelected);
        }
        if(data != null){
            comments.addAll(data);
        }
        // The text empty message is hidden first and shown again only if the list is still empty.
        if (mBusinessEmpty != null)
            mBusinessEmpty.setVisibility(View.GONE);
        if (comments != null && comments.size() == 0) {
            showBusinessEmpty();
        } else {
            dividerCommentId = findDividerCommentId();
            // Reset so the next bind chooses the divider row again for the new list.
            dividerPosition = -1;
            adapter.notifyDataSetChanged();
            // Posted 100 ms after the refresh, so the scroll works on the refreshed list.
            if (scrollToCommentId != -1 && handler != null && scrollToPositionRunnable != null) {
                handler.postDelayed(scrollToPositionRunnable, 100);
            }
        }
    }

}
