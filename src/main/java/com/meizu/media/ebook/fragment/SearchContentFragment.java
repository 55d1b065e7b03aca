/*
 * Shows paged whole-search results for the keyword held by the hosting SearchActivity, as one list
 * with authors ahead of books and a footer row that pulls the next page. onCreateLoader builds a
 * SearchResultsLoader that requests pages of 20, turns each response into books, merges pages and
 * decides the total. onDataLoaded copies the result into the Adapter and sets up the empty view
 * for a blank keyword, no results or no network. A TextWatcher registered with the activity clears
 * the list when the keyword becomes empty, and startSearch clears it and restarts the loader. The
 * static isQuixey and totalResults fields are shared between the fragment and its static loader,
 * and row clicks open author or book screens and report statistics.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.activity.SearchActivity;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.ContextParam.EntryType;
import com.meizu.media.ebook.common.PaginateAsyncHttpLoader;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.NetworkManager.NetworkType;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.model.ServerApi.SearchResults.Author;
import com.meizu.media.ebook.model.ServerApi.SearchResults.Value;
import com.meizu.media.ebook.model.ServerApi.SearchWholeResults.ResultEntity;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.meizu.media.ebook.widget.ShapedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Each loaded item is a ServerApi.SearchResults.Value holding a books list and an authors list,
 * which the adapter shows as one sequence.
 */
public class SearchContentFragment extends
        LoaderRecyclerViewFragment<ServerApi.SearchResults.Value> {

    /**
     * The same id is used to destroy and restart the loader in restartLoader, so both calls act on
     * one loader.
     */
    protected static final int LOADER_ID_SEARCH_CONTENT = 8;

    /**
     * Query words and tracking ids taken from the fragment arguments; they seed the loader and the
     * click statistics.
     */
    private String searchWords;
    private String sessionId;
    private String searchId;
    private String userId;

    /**
     * Static so the static SearchResultsLoader can set it from each response; the click handlers
     * read it to decide whether to report extra events and pass the session id on.
     */
    private static boolean isQuixey = false;
    /**
     * Static total the loader reports while pages keep coming back full; onCreate resets it to
     * Integer.MAX_VALUE and mergeResults lowers it once the result count stops growing.
     */
    private static int totalResults;
    private Adapter adapter;
    private ImageLoader imageLoader;
    private ActionBar actionBar;
    private AppCompatActivity activity;
    private SearchResultsLoader searchLoader;
    private LayoutInflater inflater;
    private LinearLayoutManager layoutManager;

    /**
     * False after a load without network or after a network change, which lets onEmptyViewClick
     * reload; onDataLoaded sets it true when it shows the blank or no-result prompt.
     */
    private boolean emptyViewHandled;
    /**
     * True until the first row click after a search, so StatsUtils.clickSearchResult is reported
     * at most once per search; startSearch sets it back to true.
     */
    private boolean isFirstPage = true;
    /**
     * Result holder that the text watcher and startSearch empty and hand to the adapter;
     * onDataLoaded builds its own local Value instead.
     */
    private ServerApi.SearchResults.Value searchResults = new ServerApi.SearchResults.Value();

    /**
     * Only afterTextChanged does anything; it runs after each edit of the activity's search text
     * once the watcher is registered.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Acts only when the keyword is empty; TextUtils.isEmpty treats null as empty, and the
            // getActivity check keeps the activity casts below from running without an activity.
            if (getActivity() !=null && TextUtils.isEmpty(getSearchKeyword())) {
                EBEmptyView emptyView = (EBEmptyView) getEmptyView();
                // With a network the empty view is left blank; without one it shows the no_network
                // picture, a line and the click_to_set_net message.
                if (((BaseActivity)getActivity()).getNetworkManager().getNetworkType() != NetworkType.NONE) {
                    emptyView.setMessage(null, getResources().getColor(
                            R.color.text_color_black_40));
                    emptyView.setInfoPic(null);
                    emptyView.showLine(false,
                            getResources().getColor(R.color.text_color_black_40));
                    emptyView.setIgnoreSoftInput(true);
                } else {
                    emptyView.setInfoPic(getResources().getDrawable(
                            R.drawable.no_network));
                    emptyView.showLine(true,
                            getResources().getColor(R.color.text_color_black_40));
                    emptyView.setMessage(getString(R.string.click_to_set_net),
                            getResources().getColor(R.color.text_color_black_40));
                }
                // New empty lists replace the old ones so the adapter, which reads both lists,
                // shows no rows for the empty keyword.
                searchResults.books = new ArrayList<ServerApi.Book>();
                searchResults.authors = new ArrayList<ServerApi.SearchResults.Author>();
                adapter.setResults(searchResults);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // totalResults is static and keeps the value left by an earlier fragment, so each new
        // fragment starts with no known limit.
        totalResults = Integer.MAX_VALUE;
        Bundle args = getArguments();
        // Assumes the fragment was given arguments; these four strings feed onCreateLoader and the
        // click statistics.
        searchWords = args.getString("search_words");
        sessionId = args.getString("session_id");
        searchId = args.getString("search_id");
        userId = args.getString("user_id");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.inject(this, view);
        hideProgress(true);
        // The empty view stays hidden until a load has finished.
        getEmptyView().setVisibility(View.INVISIBLE);
        // The adapter exists from this point on; startSearch, the text watcher and onDataLoaded
        // all call it, so they depend on the view having been created.
        adapter = new Adapter();
        setAdapter(adapter);
        ((SearchActivity)getActivity()).registerTextChangedListener(textWatcher);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BaseActivity) getActivity();
        actionBar = activity.getSupportActionBar();
        ((SearchActivity)getActivity()).registerTextChangedListener(textWatcher);
        imageLoader = ImageLoader.getInstance();

        // Pushes the list down by the height EBookUtils.getFakeTitleHeight returns, by editing its
        // margin layout params and setting them back.
        MzRecyclerView recyclerView = getRecyclerView();
        int topMarginSize = EBookUtils.getFakeTitleHeight(getActivity());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView
                .getLayoutParams();
        params.topMargin = topMarginSize;
        recyclerView.setLayoutParams(params);
        recyclerView.setEnableHoldPress(true);
        recyclerView.setLongClickable(false);
        recyclerView
                .setOnItemClickListener(new MzRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView parent, View view,
                            int position, long id) {
                        // Rows carry their kind under R.id.word_type and their data as the plain
                        // tag, both set in bindData: 0 marks a book, any other value an author.
                        int type = (int) view.getTag(R.id.word_type);
                        if (type == 0) {
                            ServerApi.Book item = (ServerApi.Book) view
                                    .getTag();
                            onBookItemClick(position, item);
                        } else {
                            ServerApi.SearchResults.Author item = (ServerApi.SearchResults.Author) view
                                    .getTag();
                            onAuthorItemClick(position, item);
                        }
                    }
                });

        // The adapter's create methods inflate rows with this inflater, so rows can only be built
        // after this runs.
        inflater = getLayoutInflater(savedInstanceState);
    }

    /**
     * Begins a new query: re-reads the arguments only when a saved state is passed, empties the
     * current rows and restarts the loader, which is rebuilt from the current fields.
     */
    public void startSearch(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Bundle args = getArguments();
            searchWords = args.getString("search_words");
            sessionId = args.getString("session_id");
            searchId = args.getString("search_id");
            userId = args.getString("user_id");
        }

        isFirstPage = true;
        showProgress(true);
        // The lists are cleared in place only when present, since the adapter keeps reading this
        // same object.
        if (searchResults.authors != null)
            searchResults.authors.clear();
        if (searchResults.books != null)
            searchResults.books.clear();
        adapter.setResults(searchResults);
        adapter.notifyDataSetChanged();
        restartLoader();
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        // Do nothing.
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onEmptyViewClick() {
        // Retries only after a load without network or a network change
            if (!emptyViewHandled) {
                setRecyclerViewShown(false);
                restartLoader();
            }

    }

    @Override
    public void onDataLoaded(Loader<Value> loader, Value data) {
    	// This local hides the searchResults field, so the shared holder stays untouched; null
    	// data or null lists end up as empty lists, and the loader's convertResult fills only
    	// books.
    	Value searchResults = new Value();
        if (data == null) {
            searchResults.books = new ArrayList<ServerApi.Book>();
            searchResults.authors = new ArrayList<Author>();
            hideProgress(true);
        } else {
            hideProgress(true);
            searchResults.books = new ArrayList<ServerApi.Book>();
            searchResults.authors = new ArrayList<Author>();

            for (int i = 0; data.books != null && i < data.books.size(); i++)
                searchResults.books.add(data.books.get(i));
            for (int i = 0; data.authors != null && i < data.authors.size(); i++)
                searchResults.authors.add(data.authors.get(i));
        }
        adapter.setResults(searchResults);
        adapter.notifyDataSetChanged();
        EBEmptyView emptyView = (EBEmptyView)getEmptyView();
        //blank empty view for an empty keyword, otherwise the no-result prompt
        if (getSearchKeyword()!=null && getSearchKeyword().equals("")) {
            emptyView.setMessage(null,getResources().getColor(R.color.text_color_black_40));
            emptyView.setInfoPic(null);
            emptyView.showLine(false,getResources().getColor(R.color.text_color_black_40));
            emptyView.setIgnoreSoftInput(true);
            emptyViewHandled = true;
        } else {
            emptyView.showEBookStyle();
            emptyView.setInfoPic(getResources().getDrawable(R.drawable.search_no_result));
            emptyView.setMessage(getResources().getString(R.string.no_relevant_content),getResources().getColor(R.color.text_color_black_40));
            emptyView.showLine(true,getResources().getColor(R.color.text_color_black_40));
            emptyView.setIgnoreSoftInput(true);
            emptyViewHandled = true;
        }

        //show the no-network prompt if network type equals 'NetworkType.NONE'
        if (((BaseActivity )getActivity()).getNetworkManager().getNetworkType() == NetworkType.NONE) {
            emptyView.setInfoPic(getResources().getDrawable(R.drawable.no_network));
            emptyView.showLine(true,getResources().getColor(R.color.text_color_black_40));
            emptyView.setMessage(getString(R.string.click_to_set_net),getResources().getColor(R.color.text_color_black_40));
            emptyView.setIgnoreSoftInput(true);
            emptyViewHandled = false;
        }
        // The empty view shows only when the adapter reports no items; restartLoader hides it
        // again for the next load.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the injected views and stops text callbacks once the fragment's view is gone.
        ButterKnife.reset(this);
        ((SearchActivity)getActivity()).unRegisterTextChangedListener(textWatcher);
    }

    @Override
    protected void onNetworkChanged(NetworkManager.NetworkType type) {
        super.onNetworkChanged(type);
        if (getEmptyView()!=null) {
            ((EBEmptyView) getEmptyView()).setIgnoreSoftInput(true);
        }
        // Lets the next empty view click reload after connectivity changes.
        emptyViewHandled = false;
    }

    /**
     * searchLoader is assigned in onCreateLoader, and the footer binding calls this, so it relies
     * on a loader having been created.
     */
    protected boolean hasMore() {
        return !searchLoader.isFinished();
    }

    protected void loadMore() {
        // Skips the request while a page is in flight, so binding the footer several times asks
        // for the next page only once.
        if (!searchLoader.isFinished() && !searchLoader.isLoading()) {
            searchLoader.loadMore();
        }
    }

    private void onAuthorItemClick(int position, ServerApi.SearchResults.Author item) {
        BaseActivity activity = (BaseActivity) getActivity();

        // Reports event 6 with the row's place inside its 20-row page, e.g. position 23 gives 3.
        if (isQuixey)
            StatsUtils.reportQuixeyEvent(6, userId, sessionId, searchId, (position) % 20, searchWords);

        // The author's id is unboxed with intValue, so the author needs a non-null id here.
        activity.startAuthorDetailActivity(item.id.intValue(), item.name,
                new ContextParam(EntryType.SEARCH, 0), true);
        StatsUtils.setClickSearchItem(searchWords, StatsUtils.SearchItemType.AUTHOR, item.id.intValue(),
                item.name);
        if (isFirstPage) {
            StatsUtils.clickSearchResult(searchWords);
            isFirstPage = false;
        }
    }

    private void onBookItemClick(int position, ServerApi.Book item) {
        BaseActivity activity = (BaseActivity) getActivity();

        if (isQuixey)
            StatsUtils.reportQuixeyEvent(6, userId, sessionId, searchId, (position) % 20, searchWords);

        // The session id reaches the book screen only for results flagged isQuixey; otherwise null
        // is passed.
        String tSessionId = null;
        if (isQuixey)
            tSessionId = sessionId;

        // Rows whose link type is H5 open the external page from link and source; all others open
        // the book detail screen with the search context and the row's place in its page.
        if (item.linkType != null && item.linkType.equals("H5")) {
            activity.startSearchExternalActivity(item.link, item.source);
        } else {
            ContextParam contextParam = new ContextParam(EntryType.SEARCH, 0,
                    ((BaseActivity) getActivity()).getAuthorityManager().getUid(), tSessionId, searchId, (position) % 20);
            contextParam.setSearchUserID(userId);
            activity.startBookDetailActivity(item, contextParam, false);
        }
        StatsUtils.setClickSearchItem(searchWords, StatsUtils.SearchItemType.BOOK, item.id, item.name);
        if (isFirstPage) {
            StatsUtils.clickSearchResult(searchWords);
            isFirstPage = false;
        }
    }

    /**
     * Pages through the whole-search endpoint: the base class hands over an offset and limit for
     * each request, and this class turns them into page parameters, converts each response into a
     * Value of books, merges pages and reports count and total.
     */
    static class SearchResultsLoader extends
            PaginateAsyncHttpLoader<HttpResult<ServerApi.SearchWholeResults.Value>, Value> {

        private String keyword;
        private String category;
        private String subCategory;

        private String sessionId;
        private String searchId;
        private String userId;

        /**
         * Both are recomputed from offset and limit on every request, so the constructor values
         * only matter until the first one.
         */
        private int pageIndex;
        private int pageLimit;

        public SearchResultsLoader(Context context, AsyncHttpClient client,
                HttpMethod httpMethod, String sessionId, String keyword,
                int pageIndex, int pageLimit, String searchId, String userId) {
            super(context, client, httpMethod, pageLimit);
            this.keyword = keyword;
            this.pageIndex = pageIndex;
            this.pageLimit = pageLimit;
            this.sessionId = sessionId;
            this.searchId = searchId;
            this.userId = userId;
        }

        @Override
        public String getPaginateUrl(int offset, int limit) {
            // The URL is the same for every page; paging is carried only by the request
            // parameters.
            return ServerApi.SearchWholeResults.getUrl();
        }

        @Override
        public void getPaginateParams(RequestParams params, int offset,
                int limit) {
            // Rounds the offset up to a 20-item page number: offset 40 gives page 2, offset 45
            // gives (45 - 5) / 20 + 1 = 3.
            if (offset % 20 == 0) {
                pageIndex = offset / 20;
            } else {
                pageIndex = (offset - offset % 20) / 20 + 1;
            }
            pageLimit = limit;

            // Each page after the first gets a new search id from EBookUtils.getBigNumber, which
            // replaces the field and is sent with this and every later request.
            if (offset > 0) {
                searchId = EBookUtils.getBigNumber();
                if (isQuixey)
                    StatsUtils.reportQuixeyEvent(4, userId, sessionId, searchId, offset, keyword);
            }

            params.put("keyword", keyword);
            params.put("session_id", sessionId);
            params.put("search_id", searchId);
            if (category != null)
                params.put("category", category);
            if (subCategory != null)
                params.put("sub_category", subCategory);
            params.put("page", pageIndex);
            params.put("limit", pageLimit);
        }

        @Override
        public int getTotal(HttpResult<ServerApi.SearchWholeResults.Value> data) {
            return resolveTotal(data);
        }

        /**
         * A missing level of the response, or a page whose size is a multiple of 20, returns the
         * current totalResults, Integer.MAX_VALUE unless mergeResults lowered it; any other size
         * becomes the total, e.g. 7 items give 7. An empty page counts as a multiple of 20.
         */
        public int resolveTotal(HttpResult<ServerApi.SearchWholeResults.Value> wholeResult) {
            if (wholeResult==null || wholeResult.value == null ||
                    wholeResult.value.ebook == null ||
                    wholeResult.value.ebook.items == null ||
                    wholeResult.value.ebook.items.size()%20 == 0)
                return totalResults;
            return wholeResult.value.ebook.items.size();
        }

        @Override
        public int getCount(HttpResult<ServerApi.SearchWholeResults.Value> data) {
            return resolveCount(data);
        }

        /**
         * Counts the raw items on the page, before convertResult filters them, and gives zero when
         * any level of the response is missing.
         */
        public int resolveCount(HttpResult<ServerApi.SearchWholeResults.Value> wholeResult) {
            if (wholeResult==null || wholeResult.value == null ||
                    wholeResult.value.ebook == null ||
                    wholeResult.value.ebook.items == null)
                return 0;
            return wholeResult.value.ebook.items.size();
        }

        @Override
        public Value mergeData(Value data1, Value data2) {
            return mergeResults(data1, data2);
        }

        /**
         * With no second page, result1 is returned and totalResults becomes its book plus author
         * count; with no first page, result2 is returned as it is.
         */
        public Value mergeResults(Value result1, Value result2) {
            Value merged = result1;
            if(result2 == null) {
                if (result1 != null) {
                    if (result1.books != null)
                        totalResults = result1.books.size();
                    if (result1.authors != null)
                        totalResults += result1.authors.size();
                }
            } else if (result1 == null) {
                merged = result2;
            } else {
                // Otherwise both pages are copied into new lists, and result1.total is overwritten
                // with result1's own size along the way.
                merged = new Value();
                merged.books = new ArrayList<ServerApi.Book>();
                merged.authors = new ArrayList<ServerApi.SearchResults.Author>();

                if (result1.books != null) {
                    merged.books.addAll(result1.books);
                    result1.total = result1.books.size();
                }

                if (result1.authors != null) {
                    merged.authors.addAll(result1.authors);
                    result1.total += result1.authors.size();
                }

                if (result2.books != null)
                    merged.books.addAll(result2.books);
                if (result2.authors != null)
                    merged.authors.addAll(result2.authors);

                merged.total = merged.books.size() + merged.authors.size();

                // Equal totals mean the second page added nothing, e.g. 40 then 40 + 0, so
                // totalResults becomes 40 and resolveTotal reports 40 from then on.
                if (result1.total == merged.total) {
                    totalResults = merged.total;
                }
            }

            return merged;
        }

        @Override
        public Value convertResponseToTarget(HttpResult<ServerApi.SearchWholeResults.Value> data) {
            return convertResult(data);
        }

        /**
         * Returns null for a null response, an empty keyword, or a response without value, ebook
         * or items; otherwise returns books only, with authors left null.
         */
        public Value convertResult(HttpResult<ServerApi.SearchWholeResults.Value> wholeResult) {
            Value result = null;
            if (wholeResult != null) {
                if (TextUtils.isEmpty(keyword) || wholeResult.value == null)
                    return null;
                if (wholeResult.value.ebook == null || wholeResult.value.ebook.items == null) {
                    return null;
                }
                result = new Value();
                result.authors = null;
                result.books = new ArrayList<ServerApi.Book>();

                // The rules' cp value sets the static isQuixey flag for this response and, when it
                // matches, reports event 1 for the search.
                if (wholeResult.value.ebook.rules != null &&
                        wholeResult.value.ebook.rules.cp.equals("quixey")) {
                    isQuixey = true;
                    StatsUtils.reportQuixeyEvent(1, userId, sessionId, searchId, 0, keyword);
                } else {
                    isQuixey = false;
                }

                for (ResultEntity r : wholeResult.value.ebook.items) {
                    // Keeps only items with link type H5, items with link type APP from source MZ,
                    // and items from source CHINESEALL; the rest are dropped.
                    if (r.link_type.equals("H5")
                            || (r.link_type.equals("APP") && r.source
                                    .equals("MZ"))
                            || r.source.equals("CHINESEALL")) {
                        ServerApi.Book book = new ServerApi.Book();
                        book.author = r.owner;
                        // An id that is not a number leaves book.id at the Book default, and the
                        // book is still added.
                        try {
                            book.id = Long.parseLong(r.id);
                        } catch (NumberFormatException e) {

                        }
                        book.image = r.cover;
                        book.name = r.title;
                        book.link = r.link;
                        book.linkType = r.link_type;
                        book.source = r.source;
                        result.books.add(book);
                    }
                }
            }
            return result;
        }
    }

    @Override
    public void restartLoader() {
        // The loader is destroyed and restarted, so onCreateLoader builds a new
        // SearchResultsLoader from the current search words and ids; the empty view stays hidden
        // until onDataLoaded decides it.
        getLoaderManager().destroyLoader(LOADER_ID_SEARCH_CONTENT);
        getEmptyView().setVisibility(View.INVISIBLE);
        getLoaderManager().restartLoader(LOADER_ID_SEARCH_CONTENT, null, this);
    }

    @Override
    public Loader<Value> onCreateLoader(int id, Bundle args) {
        // Starts at page 0 with 20 items a page, the same 20 the page arithmetic in
        // getPaginateParams and resolveTotal assumes.
        searchLoader = new SearchResultsLoader(getActivity(),
                ((BaseActivity) getActivity()).getHttpClientManager()
                        .getDeviceAsyncClient(),
                ServerApi.SearchWholeResults.METHOD, sessionId, searchWords, 0,
                20, searchId, userId);
        return searchLoader;
    }

    @Override
    public void onLoaderReset(Loader<Value> arg0) {
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity());

        return layoutManager;
    }

    /**
     * Reads the live keyword from the hosting SearchActivity and returns null when the fragment
     * has no activity.
     */
    private String getSearchKeyword() {
        String searchString = null;
        if(getActivity() != null) {
            SearchActivity searchActivity = (SearchActivity)getActivity();
            searchString = searchActivity.getSearchString();
        }
        return searchString;
    }

    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);

        }

        /**
         * obj is the row's Author or Book; position is its adapter position.
         */
        public abstract void bindData(Object obj, int position);
    }

    class BookViewHolder extends BaseViewHolder {

        @InjectView(R.id.image)
        ImageView mBookImage;

        @InjectView(R.id.name)
        TextView mBookName;

        @InjectView(R.id.author)
        TextView mBookAuthor;

        @InjectView(R.id.attend_button)
        TextView mButton;

        @InjectView(R.id.link_type)
        TextView mLink;

        View itemView;

        public BookViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.inject(this, itemView);
        }

        /**
         * Resets the cover to the default picture first so a reused row does not keep the previous
         * cover while the new one loads, and reports a show statistic on every bind.
         */
        public void bindData(final Object data, final int position) {
            mBookImage.setImageResource(R.drawable.default_drawable);
            ServerApi.Book book = (ServerApi.Book) data;

            ContextParam contextParam = new ContextParam(EntryType.SEARCH, 0,
                    ((BaseActivity) getActivity())
                            .getAuthorityManager().getUid());
            StatsUtils.showBook(book.id, book.rootCategoryId, book.category, contextParam);

            if (!TextUtils.isEmpty(book.image))
                imageLoader.displayImage(book.image, mBookImage);

            mBookName.setText(book.name);
            mBookAuthor.setText(book.author);

            mButton.setText(R.string.read_button_text);

            // Only H5 rows show their source in the link label.
            if (book.linkType != null && book.linkType.equals("H5")) {
                mLink.setVisibility(View.VISIBLE);
                mLink.setText(book.source);
            } else {
                mLink.setVisibility(View.GONE);
            }

            // The tags feed the item click listener: the data under the plain tag and 0 under
            // R.id.word_type to mark a book.
            itemView.setTag(data);
            itemView.setTag(R.id.word_type, 0);
        }
    }

    class AuthorViewHolder extends BaseViewHolder {

        @InjectView(R.id.image)
        ShapedImageView mAuthorImage;

        @InjectView(R.id.name)
        TextView mAuthorName;

        @InjectView(R.id.summary)
        TextView mAuthorSummary;

        View itemView;

        public AuthorViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.inject(this, itemView);
        }

        public void bindData(final Object data, final int position) {
            mAuthorImage.setImageResource(R.drawable.default_drawable);
            ServerApi.SearchResults.Author author = (ServerApi.SearchResults.Author) data;

            // Both branches show the grey account picture first; with an icon URL the image loader
            // then replaces it.
            if (!TextUtils.isEmpty(author.icon)) {
                mAuthorImage.setImageResource(R.drawable.account_grey_46);
                imageLoader.displayImage(author.icon, mAuthorImage);
            } else {
                mAuthorImage.setImageResource(R.drawable.account_grey_46);
            }

            mAuthorName.setText(author.name);
            mAuthorSummary.setText(author.summary);

            itemView.setTag(data);
            // 1 under R.id.word_type marks an author for the item click listener.
            itemView.setTag(R.id.word_type, 1);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Lists authors first and books after them, followed by a footer row that drives paging.
     */
    class Adapter extends HeaderRecyclerViewAdapter {

        private Value results;

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return createFooterView(parent, viewType);
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            return createBasicItemView(parent, viewType);
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
            bindFooterView((FooterViewHolder)holder, position);
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
            bindBasicItemView((BaseViewHolder)holder, position);
        }

        @Override
        public boolean useFooter() {
            return true;
        }

        public Adapter() {
            // Stable ids come from getBasicItemId.
            setHasStableIds(true);
            results = new Value();
        }

        public FooterViewHolder createFooterView(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.foooter_holder,
                    parent, false);
            return new FooterViewHolder(view);
        }

        /**
         * Binding the footer asks for the next page while the loader has more, so reaching the end
         * of the list loads more.
         */
        public void bindFooterView(FooterViewHolder holder, int position) {
            boolean hasMore = hasMore();
            if (hasMore) {
                holder.showLoadingView();
                loadMore();
            } else {
                holder.hideLoadingView();
            }
        }

        public void setResults(Value results) {
            this.results = results;
        }

        public BaseViewHolder createBasicItemView(ViewGroup parent,
                int viewType) {
            BaseViewHolder holder;
            if (viewType == 0) {
                View view = inflater.inflate(
                        R.layout.search_result_author_item, parent, false);
                holder = new AuthorViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.search_result_book_item,
                        parent, false);
                holder = new BookViewHolder(view);
            }
            return holder;
        }

        public void bindBasicItemView(BaseViewHolder holder, int position) {
            // Authors take the first positions; e.g. with 2 authors, position 3 binds
            // books.get(1).
            if (position < results.authors.size()) {
                holder.bindData(results.authors.get(position), position);
            } else {
                holder.bindData(
                        results.books.get(position - results.authors.size()),
                        position);
            }
        }

        /**
         * Needs both lists non-null; onDataLoaded and the text watcher always set both before
         * notifying.
         */
        public int getBasicItemCount() {
            return results.books.size() + results.authors.size();
        }

        public long getBasicItemId(int position) {
            // Positions past the rows fall back to the base id.
            if (results==null || results.books.size()+results.authors.size()<=position)
                return super.getItemId(position);

            if (position < results.authors.size()) {
                // Author ids are narrowed to int; book ids are returned as they are.
                return results.authors.get(position).id.intValue();
            } else {
                if (results!=null)
                    return results.books.get(position - results.authors.size()).id;
            }
            return super.getItemId(position);
        }

        /**
         * 0 selects the author layout and 1 the book layout in createBasicItemView.
         */
        public int getBasicItemType(int position) {
            if (position < results.authors.size()) {
                return 0;
            } else {
                return 1;
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // The page start and stop statistics mark the span during which the results are on screen.
        StatsUtils.pageStartSearchResult();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopSearchResult();
    }
}
