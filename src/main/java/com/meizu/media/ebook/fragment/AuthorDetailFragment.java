/*
 * Shows one author's profile header followed by their books in a list, with a follow button in the
 * action bar. onCreate restores the author id, name and entry context from saved state or
 * arguments. onActivityCreated wires row clicks, reads any cached followed-author ids and starts
 * the author-detail loader; handleAuthorDetail turns that loader's result into an AuthorDetailHead
 * and a book list. showAuthorDetail is the one place that pushes this state into the adapter and
 * action bar, or picks an empty or error view from the network type. onActivityCreated relies on
 * the activity field, which only setupActionBar assigns.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.common.widget.FoldableTextView;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.fragment.RecyclerViewFragment;
import com.meizu.media.ebook.model.AttendingManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AuthorDetailFragment extends RecyclerViewFragment {
    /**
     * Used both as the loader id for the author-detail request and as the type value the
     * followed-list loader sends.
     */
    public static final int AUTHOR_TYPE=2;
    /**
     * These keys are shared by the launch arguments, onSaveInstanceState and onNewIntent, so a
     * restored or retargeted fragment reads the same values it wrote.
     */
    public static final String ARGUMENT_AUTHOR_ID = "author_detail_author_id";
    public static final String ARGUMENT_AUTHOR_NAME = "author_detail_author_name";

    /**
     * Created in onViewCreated; onDestroyView uses it to drop pendingTask.
     */
    private SafeHandler handler;

    private long authorId;
    private String authorName;
    private boolean loginChanged;
    private boolean loggedIn;
    private ContextParam contextParam;

    private BaseActivity activity;
    private ActionBar actionBar;
    private EBRecyclerView.ActionBarControllerWrapper actionBarWrapper;

    private List<ServerApi.Book> books;
    private AuthorDetailHead head;
    private AuthorDetailAdapter adapter;
    private View attendButtonView;
    private AttendingManager attendingManager;
    /**
     * Starts non-null and is replaced by the cached list in onActivityCreated or by a loaded list;
     * showAuthorDetail checks its ids to set head.attended.
     */
    private ServerApi.AttendedList.Value attendedValue = new ServerApi.AttendedList.Value();
    /**
     * Sized to its content horizontally and to the full bar height; onCreate adds right-centred
     * gravity and a right margin before the follow button uses it.
     */
    private ActionBar.LayoutParams actionBarLayoutParams = new ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);

    /**
     * Also set when the load returned null; showAuthorDetail updates the list only once this is
     * true.
     */
    private boolean dataLoaded; // 信息是否加载结束
    private boolean attendedLoaded; // 关注信息是否加载结束
    private Runnable pendingTask;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over arguments, so after recreation the fragment keeps an
        // author switched in by onNewIntent instead of reverting to the launch arguments.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        authorId = bundle.getLong(ARGUMENT_AUTHOR_ID);
        authorName = bundle.getString(ARGUMENT_AUTHOR_NAME);
        contextParam = bundle.getParcelable("argument_context_param");
        actionBarLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        // Reads resources through getActivity, so the fragment must already be attached here.
        actionBarLayoutParams.rightMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.distance_24);
        // Gives showAuthorDetail a non-null list to check before any cached or loaded value arrives.
        attendedValue.ids = new ArrayList<Integer>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_author_detail, container, false);
    }

    /**
     * Switches to the author in bundle, reading the same three keys as onCreate, and recomputes
     * attendedLoaded from whether a followed-author list is held.
     */
    public void onNewIntent(Bundle bundle) {
        authorId = bundle.getLong(ARGUMENT_AUTHOR_ID);
        authorName = bundle.getString(ARGUMENT_AUTHOR_NAME);
        contextParam = bundle.getParcelable("argument_context_param");
        if (attendedValue == null) {
            attendedLoaded = false;
            attendedValue = new ServerApi.AttendedList.Value();
            if (loggedIn) {
            }
        } else {
            attendedLoaded = true;
        }
        // restartLoader discards any loader under this id, so onCreateLoader runs again and builds
        // the request from the authorId just read.
        getLoaderManager().restartLoader(
                AUTHOR_TYPE,
                null,
                authorDetailCallbacks);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The handler holds the fragment only weakly; see SafeHandler.
        handler = new SafeHandler(this);

        // The adapter starts with no head and no books; showAuthorDetail fills it later through
        // setData.
        adapter = new AuthorDetailAdapter();
        setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inflated with no parent; showAuthorDetail later hands it to the action bar as its custom
        // view.
        attendButtonView=LayoutInflater.from(getActivity()).inflate(R.layout.attend_button_for_custom_layout,null);
        final EBRecyclerView recyclerView = (EBRecyclerView) getRecyclerView();
        recyclerView.setEnableHoldPress(true);
        // With no item animator, notifyDataSetChanged from setData redraws rows without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setOnItemClickListener(new MzRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                BaseActivity activity = (BaseActivity)getActivity();
                // 减去头部视图
                int i = position - 1;
                // The header occupies adapter position 0, so position 3 maps to books.get(2).
                // These checks ignore header clicks, a detached fragment, and out-of-range or null
                // entries.
                if (i >= 0 && activity != null && books != null && books.size() > i
                        && books.get(i) != null) {
                    ServerApi.Book book = books.get(i);
                    ContextParam context = contextParam;
                    // Without an incoming entry context, the click is attributed to this author
                    // page.
                    if (context == null) {
                        context = new ContextParam(ContextParam.EntryType.AUTHOR, authorId);
                    }
                    activity.startBookDetailActivity(book, context,false);
                }
            }
        });
        // activity here is the field assigned in setupActionBar; this method does not set it.
        attendingManager=activity.getAttendingManager();
        actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        attendingManager=activity.getAttendingManager();
        // Login state is sampled once here; later changes arrive through onLoginStateChanged.
        loggedIn = activity.getAuthorityManager().isFlymeAuthenticated();
        // getCachedContent yields null when nothing has been cached, which leads to the not-loaded
        // branch below with an empty value object.
        attendedValue = attendingManager.getCachedContent(
                BookContentManager.ContentType.ATTENDED_AUTHOR_IDS);
        if (attendedValue == null) {
            attendedLoaded = false;
            attendedValue = new ServerApi.AttendedList.Value();
            if (loggedIn) {
            }
        } else {
            attendedLoaded = true;
        }
        // initLoader reuses an existing loader with this id, so after a configuration change its
        // last result is delivered again instead of being fetched anew.
        getLoaderManager().initLoader(AUTHOR_TYPE, null, authorDetailCallbacks);
        imageLoader = ImageLoader.getInstance();
        inflater = getLayoutInflater(savedInstanceState);
        int height = EBookUtils.getFakeTitleHeight(activity);
        actionBarWrapper = new EBRecyclerView.ActionBarControllerWrapper(activity);
        // Top padding equal to the fake title height keeps the header row below the title area.
        recyclerView.setPadding(0, height, 0, 0);
        showProgress(false);
    }

    @Override
    public void setupActionBar(ActionBar bar) {
        // The only place the activity field is assigned; onActivityCreated and
        // networkClickListener dereference it.
        activity = (BaseActivity)getActivity();
        actionBar = activity.getSupportActionBar();
        actionBar.removeAllTabs();
        actionBar.setDisplayShowCustomEnabled(true);
        // Shows the up arrow, the title and a custom view slot, which the follow button fills
        // later.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setTitle(R.string.author_detail_title);
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(ARGUMENT_AUTHOR_ID, authorId);
        outState.putString(ARGUMENT_AUTHOR_NAME, authorName);
        outState.putParcelable("argument_context_param", contextParam);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the follow button from the activity's action bar so it does not outlive this
        // fragment's view.
        actionBar.setCustomView(null);
        // pendingTask is removed so it cannot run against a destroyed view.
        if (handler != null && pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEmptyViewClick() {
        if (loggedIn) {
        }
        // Retry path: show progress, hide the empty view, and force a fresh author request through
        // restartLoader.
        showProgress(true);
        if (getEmptyView()!=null){

            getEmptyView().setVisibility(View.GONE);
        }
        getLoaderManager().restartLoader(AUTHOR_TYPE, null, authorDetailCallbacks);
    }

    @Override
    protected void onLoginStateChanged(boolean login) {
        // Only records the new state; nothing reloads here, and showAuthorDetail reads loggedIn
        // next.
        loggedIn = login;
        loginChanged = true;
    }
    /**
     * Called from both loader result handlers; it pushes data to the screen only once dataLoaded
     * is true. When logged in, it first sets head.attended from whether the followed ids contain
     * the author id (authorId 12345 with ids [7, 12345] gives true) and attaches the follow
     * button's click listener. When logged out, the button is shown without that listener. The
     * empty-state check below runs regardless of dataLoaded.
     */
    private void showAuthorDetail(){
        if (loggedIn){
            if (dataLoaded){
                if (attendedValue !=null && attendedValue.ids != null
                        && head != null) {
                    // The long id is narrowed to int to match the Integer list, and contains
                    // compares boxed values, so equal ints match.
                    if (attendedValue.ids.contains((int)authorId)) {
                        head.attended = true;
                    } else {
                        head.attended = false;
                    }

                }
                attendButtonView.setOnClickListener(networkClickListener);
                actionBar.setCustomView(attendButtonView, actionBarLayoutParams);
                adapter.setData(head, books);
                setRecyclerViewShown(true,isResumed());
                hideProgress(true);
            }

        }else {
            if (dataLoaded){
                actionBar.setCustomView(attendButtonView, actionBarLayoutParams);
                adapter.setData(head, books);
                setRecyclerViewShown(true,isResumed());
                hideProgress(true);
            }
        }
        // No books: with no network the offline view is shown, and with an unknown network the
        // error view. With a connection, an empty list shows the no-book message, while a null
        // list (no result) shows the error view.
        if (books == null || books.size() == 0) {
            BaseActivity activity1 = (BaseActivity) getActivity();
            if (activity1.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE) {
                showNoNetworkView();
            } else if (activity1.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.UNKNOWN) {
                showNetworkErorView();
            } else {
                if (books!=null){
                    showSimpleEmptyView(getString(R.string.no_book));
                }else {
                    showNetworkErorView();
                }

            }
        }
    }
    /**
     * Creates and consumes the author-detail loader registered under AUTHOR_TYPE.
     */
    private LoaderManager.LoaderCallbacks<ServerApi.AuthorDetail.Value> authorDetailCallbacks =
            new LoaderManager.LoaderCallbacks<ServerApi.AuthorDetail.Value>() {
        @Override
        public Loader<ServerApi.AuthorDetail.Value> onCreateLoader(int id, Bundle args) {
            // The request is built from the authorId field at creation time, which is why
            // onNewIntent restarts the loader.
            return new AuthorDetailLoader(getActivity(),
                    ((BaseActivity)getActivity()).getHttpClientManager().getUserAsyncClient(),
                    ServerApi.AuthorDetail.METHOD,
                    authorId);
        }

        @Override
        public void onLoadFinished(Loader<ServerApi.AuthorDetail.Value> loader, ServerApi.AuthorDetail.Value data) {
            handleAuthorDetail(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<ServerApi.AuthorDetail.Value> loader) {
        }

        // Null data means the request or parsing produced nothing; books and head then keep their
        // previous values.
        public void handleAuthorDetail(Loader<ServerApi.AuthorDetail.Value> loader, ServerApi.AuthorDetail.Value data) {
            // Set even when data is null, so showAuthorDetail still reaches the empty-state
            // handling.
            dataLoaded = true;
            hideRecyclerView(false);
            if (data != null) {
                books = data.books;
                head = new AuthorDetailHead();
                head.id = data.id;
                head.name = data.name;
                head.summary = data.summary;
                head.image = data.image;
            } else {
                hideRecyclerView(false);
            }
            showAuthorDetail();
        }
    };
    /**
     * Fetches the author detail over HTTP with the author id as its only parameter, and unwraps
     * the response's value.
     */
    static class AuthorDetailLoader extends AsyncHttpLoader<HttpResult<ServerApi.AuthorDetail.Value>, ServerApi.AuthorDetail.Value>{
        private long authorId;
        public AuthorDetailLoader(Context context, AsyncHttpClient httpClient, HttpMethod method, long authorId) {
            super(context, httpClient, method);
            this.authorId = authorId;
        }
        @Override
        public String getUrl() {
            return ServerApi.AuthorDetail.getUrl();
        }
        @Override
        public Map<String, String> getParams() {
            // LinkedHashMap keeps insertion order; the single entry is id as a decimal string, so
            // 42 becomes "42".
            Map<String, String> m = new LinkedHashMap<String, String>();
            m.put("id", String.valueOf(authorId));
            return m;
        }

        @Override
        public void getParams(RequestParams params) {
            params.put("id", String.valueOf(authorId));
        }

        @Override
        public ServerApi.AuthorDetail.Value convertResponseToTarget(HttpResult<ServerApi.AuthorDetail.Value> o) {
            return parseResult((HttpResult) o);
        }

        /**
         * A null result yields null, which handleAuthorDetail treats as a failed load.
         */
        public ServerApi.AuthorDetail.Value parseResult(HttpResult<ServerApi.AuthorDetail.Value> result) {
            return result != null ? result.value : null;
        }
    }
    /**
     * Callbacks for the followed-author list; the handler writes the result to the shared cache
     * and then re-renders.
     */
    private LoaderManager.LoaderCallbacks<ServerApi.AttendedList.Value> attendedListCallbacks =
            new LoaderManager.LoaderCallbacks<ServerApi.AttendedList.Value>() {
                @Override
                public Loader<ServerApi.AttendedList.Value> onCreateLoader(int id, Bundle args) {
                    return createAttendedListLoader(id, args);
                }
                @Override
                public void onLoadFinished(Loader<ServerApi.AttendedList.Value> loader, ServerApi.AttendedList.Value data) {
                    handleAttendedList(loader, data);
                }

                @Override
                public void onLoaderReset(Loader<ServerApi.AttendedList.Value> loader) {
                }

                public AuthorAttendedListLoader createAttendedListLoader(int id, Bundle args) {
                    return new AuthorAttendedListLoader(getActivity(),
                            ((BaseActivity)getActivity()).getHttpClientManager().getUserAsyncClient(),
                            ServerApi.AttendedList.METHOD, AUTHOR_TYPE, (int)authorId);
                }

                // A missing list or missing ids become an empty id list on the existing value
                // object, so showAuthorDetail never sees null ids and treats the author as not
                // followed.
                public void handleAttendedList(Loader<ServerApi.AttendedList.Value> loader, ServerApi.AttendedList.Value data) {
                    if (data == null || data.ids == null) {
                        attendedValue.ids = new ArrayList<Integer>();
                    } else {
                        attendedValue = data;
                    }
                    // The result is cached before showAuthorDetail, so a later onActivityCreated
                    // finds it and skips the not-loaded path.
                    attendingManager.cacheAndStoreContent(BookContentManager.ContentType.ATTENDED_AUTHOR_IDS, attendedValue);
                    attendedLoaded = true;
                    showAuthorDetail();
                }
            };

    /**
     * Requests the followed list for a user id and a type, signed over those two values.
     */
    static class AuthorAttendedListLoader extends AsyncHttpLoader<HttpResult<ServerApi.AttendedList.Value>, ServerApi.AttendedList.Value>{

        private int type;
        private int userId = 0;
        public AuthorAttendedListLoader(Context context, AsyncHttpClient httpClient,
                                      HttpMethod method, int type, int id) {
            super(context, httpClient, method);
            this.type = type;
        }
        @Override
        public String getUrl() {
            return ServerApi.AttendedList.getUrl();
        }
        @Override
        public void getParams(RequestParams params) {
            // The sign is computed from the same userId and type that are sent, so changing either
            // parameter means signing the new values.
            params.put("id", String.valueOf(userId));
            params.put("type", String.valueOf(type));
            params.put("sign", EBookUtils.signUserParams(userId, type));
        }

        @Override
        public ServerApi.AttendedList.Value convertResponseToTarget(HttpResult<ServerApi.AttendedList.Value> o) {
            return parseResult((HttpResult) o);
        }

        public ServerApi.AttendedList.Value parseResult(HttpResult<ServerApi.AttendedList.Value> result) {
            return result != null ? result.value : null;
        }
    }


    /**
     * Holds the fragment through a WeakReference so queued messages do not keep a destroyed
     * fragment reachable; handleMessage checks the reference before using it.
     */
    static class SafeHandler extends Handler {

        WeakReference<AuthorDetailFragment> fragmentRef;

        SafeHandler(AuthorDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AuthorDetailFragment fragment = fragmentRef.get();
            if (fragment != null) {
                msg.getData();
            }
        }
    }

    /**
     * Adapter with one header row for the author and one row per book; HeaderRecyclerViewAdapter
     * routes creation and binding to the basic, header and footer hooks overridden here.
     */
    class AuthorDetailAdapter  extends HeaderRecyclerViewAdapter{
        private List<ServerApi.Book> books;
        private AuthorDetailHead head;
        public AuthorDetailAdapter() {
            super();
            // Stable ids let the list keep row identity across notifyDataSetChanged;
            // getBasicItemId supplies them.
            setHasStableIds(true);
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((ViewHolder) holder, position);
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
            bindFooterViewHolder((FooterViewHolder) holder, position);
        }

        @Override
        public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
            bindHeaderViewHolder((HeaderViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup container, int viewType) {
            return createItemViewHolder(container, viewType);
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup container, int viewType) {
            return createFooterViewHolder(container, viewType);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup container, int viewType) {
            return createHeaderViewHolder(container, viewType);
        }

        /**
         * Stores both references as given and refreshes every row.
         */
        public void setData(AuthorDetailHead head, List<ServerApi.Book> books) {
            this.head = head;
            this.books = books;
            notifyDataSetChanged();
        }
        @Override
        public long getBasicItemId(int position) {
            // Inside the book list the id is the position itself, so position 2 has id 2; outside
            // it the base class decides.
            if (books != null && books.size() > position) {
                return position;
            }
            return super.getBasicItemId(position);
        }
        @Override
        public boolean useHeader() {
            return true;
        }

        @Override
        public boolean useFooter() {
            return false;
        }

        /**
         * Returns true only once head is set, that is, after a successful author load.
         */
        @Override
        public boolean alwaysShowHeaderFooter() {
            return head != null;
        }

        public HeaderViewHolder createHeaderViewHolder(ViewGroup container, int viewType) {
            // Uses the inflater field captured in onActivityCreated, so rows cannot be created
            // before that method runs.
            View view = inflater.inflate(R.layout.author_detail_head, container, false);
            return new HeaderViewHolder(view);
        }

        public void bindHeaderViewHolder(HeaderViewHolder holder, int position) {
            // Dereferences head, so the header must not be bound before setData has supplied a
            // non-null head.
            holder.bind(head);
        }

        public FooterViewHolder createFooterViewHolder(ViewGroup container, int viewType) {
            View view = inflater.inflate(R.layout.author_detail_footer, container, false);
            return new FooterViewHolder(view);
        }

        public void bindFooterViewHolder(FooterViewHolder holder, int position) {
            holder.bind();
        }

        public ViewHolder createItemViewHolder(ViewGroup container, int viewType) {
            View view = inflater.inflate(R.layout.author_detail_item, container, false);
            return new ViewHolder(view);
        }

        /**
         * position indexes the book list directly, not the adapter position that includes the
         * header.
         */
        public void bindItemViewHolder(ViewHolder holder, int position) {
            holder.bind(books.get(position), position);
        }

        @Override
        public int getBasicItemCount() {
            // Zero rows when books is null, such as before loading or after a null response.
            return books != null ? books.size() : 0;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.author_name)
        TextView mAuthorName;
        @InjectView(R.id.author_summary)
        FoldableTextView mAuthorSummary;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        public void bind(AuthorDetailHead head) {
            // TextUtils.isEmpty is true for null as well as "", so a missing summary hides the
            // view instead of leaving blank space.
            if(TextUtils.isEmpty(head.summary)){
                mAuthorSummary.setVisibility(View.GONE);
            } else {
                mAuthorSummary.setText(head.summary);
                mAuthorSummary.setVisibility(View.VISIBLE);
            }
            mAuthorName.setText(head.name);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.image)
        ImageView cover;
        @InjectView(R.id.title)
        TextView title;
        @InjectView(R.id.author)
        TextView author;
        @InjectView(R.id.serialize_info)
        TextView serializeInfo;
        @InjectView(R.id.button) @Optional
        Button button;
        @InjectView(R.id.summary) @Optional
        TextView summary;
        @InjectView(R.id.divider)
        View divider;
        /**
         * Kept as a field so bind can tag the row with its book.
         */
        View itemView;
        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.inject(this, itemView);
        }

        public void bind(ServerApi.Book book, int position) {
            // A null book leaves the row showing whatever it held before.
            if (book != null) {
                // Reports the book through StatsUtils.showBook each time the row is bound,
                // attributed to this author page and the current user id.
                StatsUtils.showBook(book.id, book.rootCategoryId, book.category, new ContextParam(ContextParam.EntryType.AUTHOR, authorId, ((BaseActivity)getActivity()).getAuthorityManager().getUid()));
                // The placeholder is set before the asynchronous load, so a recycled row never
                // shows the previous book's cover while the new one loads.
                cover.setImageResource(R.drawable.default_drawable);
                imageLoader.displayImage(book.image, cover);
                title.setText(book.name);
                author.setText(book.author);
                summary.setText(book.summary);
                // bookDetailClickListener and bookReadClickListener read this tag back with
                // getTag.
                itemView.setTag(book);

                EBookUtils.setWaterMark(book, cover);
                // endStatus 0 shows the serializing label; any other value clears the text, so a
                // recycled row keeps no stale label.
                if (book.endStatus == 0) {
                    serializeInfo.setText(R.string.serializing);
                } else {
                    serializeInfo.setText("");
                }
                // An empty color string falls back to the default category color; a non-empty
                // value goes through Color.parseColor, which throws IllegalArgumentException for
                // text it cannot parse.
                EBookUtils.makeCategoryDrawable(TextUtils.isEmpty(book.categoryBackgroundColor) ? getResources().getColor(R.color.category_default_color) : Color.parseColor(book.categoryBackgroundColor));
            }

        }
    }

    /**
     * Opens the detail page for the book stored in the clicked view's tag, falling back to an
     * author-page context as the row click handler does.
     */
    private View.OnClickListener bookDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ServerApi.Book book = (ServerApi.Book) v.getTag();

            BaseActivity activity1 = (BaseActivity)getActivity();
            ContextParam context = contextParam;
            if (context == null) {
                context = new ContextParam(ContextParam.EntryType.AUTHOR, authorId);
            }
            activity1.startBookDetailActivity(book, context , false);
        }
    };

    /**
     * Starts reading the tagged book and passes contextParam as it is, with no fallback.
     */
    private View.OnClickListener bookReadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ServerApi.Book book = (ServerApi.Book) v.getTag();
            long bookId = book.id;
            BaseActivity activity1 = (BaseActivity)getActivity();
            activity1.startBookReadingActivity(book, null, false, contextParam);
        }
    };
    class FooterViewHolder extends RecyclerView.ViewHolder{
        public FooterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
        @InjectView(R.id.no_book)
        TextView noBookText;

        public void bind() {

        }
    }
    /**
     * Attached to the follow button only when logged in; with no network or an unknown network it
     * shows the unavailable notice.
     */
    private View.OnClickListener networkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(activity.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE
                    ||activity.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.UNKNOWN){
                EBookUtils.showNetworkNotAvailable(activity);
            }
        }

    };
    /**
     * Author fields copied from the loader result, plus attended, which only showAuthorDetail
     * sets.
     */
    static class AuthorDetailHead{
        public long id;
        public String name;
        public String summary;
        public String image;
        public boolean attended;

        /**
         * A private constructor, so only code inside AuthorDetailFragment can create heads.
         */
        private AuthorDetailHead() {
        }
    }
    /**
     * Offers to open the system Settings screen in a new task, or to cancel; a touch outside the
     * dialog does not dismiss it.
     */
    public void showNoNetDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.network_not_available_tip));
        DialogInterface.OnClickListener positiveListener=new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeListener=new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.setPositiveButton(getResources().getString(R.string.setup_network_connect), positiveListener);
        builder.setNegativeButton(getResources().getString(R.string.cancel),negativeListener);
        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }
    @Override
    public void onStart() {
        super.onStart();
        // Page timing starts in onStart and stops in onStop, so the page is timed only while
        // visible.
        StatsUtils.pageStartAuthorDetail();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopAuthorDetail();
    }
}
