/*
 * Shows the search page's starting screen inside a RecyclerView: a header of colored hot-word
 * labels fetched from the server, followed by the saved search history. After the activity is
 * created, a delayed task starts a loader that requests hot words for the channel. Its result is
 * kept in hotWordValue, and reloadSearchWords then reads history from storage on a worker thread
 * and hands both lists to the adapter on the main thread. Tapping a word records statistics and
 * passes the word to SearchActivity, and tapping a delete button removes that history entry and
 * reloads. updateHistoryWords records a searched word, adding entries only while fewer than ten
 * exist and otherwise replacing the oldest.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.Optional;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.common.widget.LabelLayout;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.activity.SearchActivity;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.fragment.RecyclerViewFragment;
import com.meizu.media.ebook.data.SearchHistory;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.ScreenUtils;
import com.meizu.media.ebook.util.StatsUtils;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SearchHotWordAndHistoryFragment extends RecyclerViewFragment {

    /**
     * Set in onActivityCreated and used by the adapter to inflate both the header and the row
     * layouts.
     */
    private LayoutInflater inflater;

    private LinearLayoutManager layoutManager;

    private Adapter adapter;

    /**
     * Holds the loader most recently made by onCreateLoader.
     */
    private HotWordLoader hotWordLoader;

    /**
     * Body data for the adapter; after setData the adapter reads this same list object. It is
     * changed only in the main-thread step of reloadSearchWords.
     */
    private ArrayList<SearchWord> searchWords = new ArrayList<SearchWord>();
    /**
     * This instance is never replaced. reloadSearchWords clears and refills its word list, so the
     * header always reads this same object.
     */
    private SearchWord hotWords = new SearchWord();

    /**
     * Keeps the last non-null server result, because a null load result leaves it unchanged, so
     * hot words stay until a later successful load.
     */
    private ServerApi.HotWord.Value hotWordValue;

    /**
     * Read from the fragment arguments in onCreate; the three ids are sent with each hot-word
     * click report.
     */
    private String sessionId = "";
    private String searchId = "";
    private String userId = "";
    /**
     * Sent as the channel parameter of the hot-word request. It holds -1 only until onCreate reads
     * the argument.
     */
    private int channel = -1;

    /**
     * Label colors are chosen by index modulo the array length, so the eighth hot word (i = 7)
     * gets entry 0 again. The two arrays hold the same values.
     */
    int[] backgroundColors = {
            -15102483, -2222570, -13126577, -148948, -238813, -8086094, -14565170
    };
    int[] textColors = {
            -15102483, -2222570, -13126577, -148948, -238813, -8086094, -14565170
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle or this throws.
        sessionId = getArguments().getString("session_id");
        searchId = getArguments().getString("search_id");
        userId = getArguments().getString("user_id");
        channel = getArguments().getInt("channel");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hotword_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list stays hidden until reloadSearchWords finds something to show.
        setRecyclerViewShown(false);
        inflater = getLayoutInflater(savedInstanceState);
        // The hot-word load starts 100 ms later through the fragment's handler. loadHotWordsTask
        // checks attachment again because the fragment may be gone by then.
        getHandler().postDelayed(loadHotWordsTask, 100L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Undoes the addOnScrollListener from onViewCreated before the view is torn down.
        getRecyclerView().removeOnScrollListener(scrollListener);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        // The top padding equals the fake title height, so the first item starts below that
        // height.
        getRecyclerView().setPadding(0, EBookUtils.getFakeTitleHeight(getActivity()), 0, 0);
        // The adapter exists before any data; while its data is null it shows only the header.
        adapter = new Adapter();
        setAdapter(adapter);

        getRecyclerView().addOnScrollListener(scrollListener);
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
    }

    /**
     * One block of words. mType is TYPE_HOT_WORD or TYPE_HISTORY, and that type decides which
     * click statistics the block's words report.
     */
    public static class SearchWord {
        public static final int TYPE_HOT_WORD = 1;
        public static final int TYPE_HISTORY = 2;
        public int mType;
        public List<String> mWords = new ArrayList<String>();
    }

    /**
     * restartLoader with id 1 drops any earlier load for that id and starts a fresh request each
     * time this runs.
     */
    private Runnable loadHotWordsTask = new Runnable() {
        @Override
        public void run() {
            if (isDetached() || !isAdded()) {
                return;
            }
            getLoaderManager().restartLoader(1, null, loaderCallbacks);
        }
    };
    /**
     * Worker threads post UI updates through this main-looper handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Header holder. It reads the shared hotWords field rather than receiving data through bind.
     */
    class HotWordViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.label_layout)
        LabelLayout mFlowLayout;

        @InjectView(R.id.hot_text)
        TextView mHotTextView;

        public HotWordViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }

        /**
         * Rebuilds every label on each bind, removing the old ones first so a rebind never
         * duplicates them. With no hot words, both the title and the layout are hidden.
         */
        public void bindHotWords() {
            mHotTextView.setVisibility(View.VISIBLE);
            mFlowLayout.setVisibility(View.VISIBLE);

            mFlowLayout.removeAllViews();
            if (hotWords != null
                    && hotWords.mWords != null
                    && hotWords.mWords.size() > 0
                    && mFlowLayout != null) {

                for (int i = 0; i < hotWords.mWords.size(); ++i) {

                    String hotword = hotWords.mWords.get(i);
                    // Null entries are skipped, but i still advances, so colors and the reported
                    // position follow the list index. For example, a null at index 2 gives the
                    // next label position 3.
                    if (hotword != null) {
                        TextView label = mFlowLayout.createButton(hotword, backgroundColors[i % backgroundColors.length],
                                textColors[i % textColors.length]);
                        // The plain tag carries the word, and the word_type and position_id tags
                        // tell wordClickListener how to report the click.
                        label.setTag(hotword);
                        label.setTag(R.id.word_type, SearchWord.TYPE_HOT_WORD);
                        label.setTag(R.id.position_id, i);
                        // add stats
                        StatsUtils.showSearchHotWord(hotword, i);
                        label.setOnClickListener(wordClickListener);
                        float targetSizeDip = getResources().getDimensionPixelSize(R.dimen.text_size_14)
                                / getResources().getDisplayMetrics().density;
                        if (getActivity() != null) {
                            // The size is set in pixels as 14 times the value from
                            // ScreenUtils.getDensity, so a density of 3 gives 42 px. This step is
                            // skipped when the fragment has no activity.
                            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.0f * ScreenUtils.getDensity(getActivity()));
                        }
                        mFlowLayout.addLabel(label);
                    }
                }
            } else {
                mHotTextView.setVisibility(View.GONE);
                mFlowLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds a history title and a fixed set of row views, each wrapped in a SubItemViewHolder.
     * Subclasses supply the rows through getWordViews and must call collectSubItems after
     * injection, because the rows are not set before it.
     */
    abstract class SearchContainerViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.history_word)
        TextView historyWord;

        /**
         * Filled by collectSubItems; index i matches row i of getWordViews.
         */
        protected List<SubItemViewHolder> subItems = new ArrayList<SubItemViewHolder>();

        public SearchContainerViewHolder(View view) {
            super(view);
        }

        protected abstract List<View> getWordViews();

        /**
         * Appends to subItems without clearing it, so it must run only once per holder or the rows
         * would be wrapped twice.
         */
        protected void collectSubItems() {
            List<View> views = getWordViews();
            if (views != null) {
                for (View item : views) {
                    SubItemViewHolder subItem = new SubItemViewHolder(item);
                    subItems.add(subItem);
                }
            }
        }

        /**
         * Shows the first min(word count, row count) words and hides the remaining rows. For
         * example, 3 history words across 10 rows fill rows 0 to 2 and hide rows 3 to 9, while
         * words beyond the tenth are not shown. A null block leaves the rows as they were.
         */
        public void bindWords(SearchWord searchWord) {
            List<View> wordViews = getWordViews();
            if (searchWord != null && wordViews != null) {
                int i = 0;
                for (; i < searchWord.mWords.size(); ++i) {
                    String word = null;

                    if (i < subItems.size()) {
                        word = searchWord.mWords.get(i);
                        subItems.get(i).bind(word, searchWord.mType, i);
                    } else {
                        break;
                    }
                }

                // Continues from where the first loop stopped and binds null, which hides each
                // leftover row.
                for (; i < subItems.size(); ++i) {
                    subItems.get(i).bind(null, 0, 0);
                }
            }
        }
    }

    /**
     * Ten-row holder that the adapter creates for every body item.
     */
    class ListViewHolder extends SearchContainerViewHolder {
        @InjectViews({
                R.id.word_one,
                R.id.word_two,
                R.id.word_three,
                R.id.word_four,
                R.id.word_five,
                R.id.word_six,
                R.id.word_seven,
                R.id.word_eight,
                R.id.word_nine,
                R.id.word_ten
        })
        List<View> wordViews;

        public ListViewHolder(View view) {
            super(view);
            // Injection must come before collectSubItems, which reads wordViews.
            ButterKnife.inject(this, view);
            collectSubItems();
        }

        @Override
        protected List<View> getWordViews() {
            return wordViews;
        }

        /**
         * After binding the rows, hides the history title when the block is missing or empty and
         * shows it otherwise.
         */
        @Override
        public void bindWords(SearchWord searchWord) {
            super.bindWords(searchWord);
            if (hotWordValue != null && hotWordValue.words.isEmpty()) {
            }
            if (searchWord == null || searchWord.mWords.isEmpty()) {
                historyWord.setVisibility(View.GONE);
            } else {
                historyWord.setVisibility(View.VISIBLE);
                historyWord.setOnClickListener(null);
            }
        }
    }

    /**
     * Wraps one row view inside a ListViewHolder; it is not itself a RecyclerView holder.
     */
    class SubItemViewHolder {
        @InjectView(R.id.search_word)
        TextView mSearchWord;

        @InjectView(R.id.delete_history)
        @Optional
        ImageButton mDeleteHistoryButton;

        View itemView;

        public SubItemViewHolder(View item) {
            itemView = item;
            ButterKnife.inject(this, itemView);
            // Rows without a delete button simply get no delete handling.
            if (mDeleteHistoryButton != null) {
                mDeleteHistoryButton.setOnClickListener(deleteClickListener);
            }
        }

        /**
         * A null word hides and disables the row. Otherwise the row is shown and tagged the same
         * way as a hot-word label, so wordClickListener can read the word, type and position, and
         * the delete button gets the word as its tag.
         */
        public void bind(String word, int type, int position) {
            if (word == null) {
                itemView.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
                itemView.setClickable(false);
            } else {
                itemView.setClickable(true);
                itemView.setOnClickListener(wordClickListener);
                itemView.setVisibility(View.VISIBLE);
                mSearchWord.setText(word);
                itemView.setTag(word);
                itemView.setTag(R.id.word_type, type);
                itemView.setTag(R.id.position_id, position);
                if (mDeleteHistoryButton != null) {
                    mDeleteHistoryButton.setTag(word);
                }
            }
        }
    }

    /**
     * Reads the tags set by bindHotWords or SubItemViewHolder.bind, so a view without a word_type
     * tag fails when null is unboxed. Hot words report clicks with their position, and other words
     * report history clicks. Both then pass the word to the activity, which must be a
     * SearchActivity.
     */
    private final View.OnClickListener wordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String word = (String) v.getTag();
            int wordType = (Integer) v.getTag(R.id.word_type);
            if (wordType == SearchWord.TYPE_HOT_WORD) {
                int position = (Integer) v.getTag(R.id.position_id);
                // add stats
                StatsUtils.clickSearchHot(word, position);
                // add quixey stats
                StatsUtils.reportQuixeyEvent(2,
                                userId,
                                sessionId,
                                searchId,
                                position,
                                word);
            } else {
                StatsUtils.clickSearchHistory(word);
            }
            ((SearchActivity) getActivity()).setSearchWords(word);
        }
    };

    /**
     * Works on a new thread because history is loaded and changed in storage. Only the first entry
     * with an equal word is deleted, and reloadSearchWords then refreshes the screen.
     */
    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String word = (String) v.getTag();
                    List<SearchHistory> histories = SearchHistory.loadHistorylist();
                    for (SearchHistory history : histories) {
                        if (history.word.equals(word)) {
                            history.delete();
                            break;
                        }
                    }
                    reloadSearchWords();
                }
            }).start();
        }
    };

    /**
     * The header is the hot-word block. Body rows are SearchWord blocks, and reloadSearchWords
     * supplies at most one history block.
     */
    public class Adapter extends
            HeaderRecyclerViewAdapter<SearchContainerViewHolder, HotWordViewHolder, RecyclerView.ViewHolder> {

        /**
         * After setData this is the same list object as searchWords.
         */
        private List<? extends SearchWord> data;

        /**
         * notifyDataSetChanged rebinds the header as well as the rows, which is how refreshed hot
         * words reach the header.
         */
        public void setData(List<? extends SearchWord> searchWords) {
            data = searchWords;
            notifyDataSetChanged();
        }

        /**
         * Returns the block's type, or -1 for an unknown type or an out-of-range position.
         * onCreateBasicItemViewHolder ignores the type and always builds a ListViewHolder.
         */
        @Override
        public int getBasicItemType(int position) {
            if (data != null && data.size() > position) {
                SearchWord item = data.get(position);
                if (item.mType == SearchWord.TYPE_HISTORY) {
                    return SearchWord.TYPE_HISTORY;
                } else if (item.mType == SearchWord.TYPE_HOT_WORD) {
                    return SearchWord.TYPE_HOT_WORD;
                }
            }
            return -1;
        }

        @Override
        public boolean useHeader() {
            return true;
        }

        /**
         * Keeps the header even when there are no body rows, so hot words still show when the
         * history is empty.
         */
        @Override
        public boolean alwaysShowHeaderFooter() {
            return true;
        }

        @Override
        public HotWordViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.search_hot_word_item, parent, false);
            return new HotWordViewHolder(v);
        }

        @Override
        public void onBindHeaderView(HotWordViewHolder holder, int position) {
            holder.bindHotWords();
        }

        @Override
        public SearchContainerViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.search_history_item, parent, false);
            return new ListViewHolder(v);
        }

        /**
         * An out-of-range position binds null, which leaves the rows as they were.
         */
        @Override
        public void onBindBasicItemView(SearchContainerViewHolder holder, int position) {
            if (data != null && data.size() > position) {
                SearchWord item = data.get(position);
                holder.bindWords(item);
            } else {
                holder.bindWords(null);
            }
        }

        @Override
        public int getBasicItemCount() {
            return data != null ? data.size() : 0;
        }
    }

    private LoaderManager.LoaderCallbacks<ServerApi.HotWord.Value> loaderCallbacks = new LoaderManager.LoaderCallbacks<ServerApi.HotWord.Value>() {

        @Override
        public Loader<ServerApi.HotWord.Value> onCreateLoader(int id, Bundle args) {
            // Casts the activity to BaseActivity to get its user HTTP client; the loader sends
            // channel with the request.
            hotWordLoader = new HotWordLoader(getActivity(), channel,
                    ((BaseActivity) getActivity()).getHttpClientManager().getUserAsyncClient(),
                    ServerApi.HotWord.METHOD);
            return hotWordLoader;
        }

        // Reloads even when data is null, so history still appears after a failed hot-word
        // request.
        public void applyHotWords(Loader<ServerApi.HotWord.Value> loader, ServerApi.HotWord.Value data) {
            if (data != null) {
                hotWordValue = data;
            }
            reloadSearchWords();
        }

        @Override
        public void onLoadFinished(Loader<ServerApi.HotWord.Value> loader, ServerApi.HotWord.Value data) {
            applyHotWords(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<ServerApi.HotWord.Value> loader) {
        }
    };

    /**
     * Rebuilds both lists. History is loaded on a worker thread. Copying hot words from
     * hotWordValue, refilling the lists, the show-or-hide step and the adapter update are then
     * posted to the main thread.
     */
    private void reloadSearchWords() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<SearchHistory> histories = SearchHistory.loadHistorylist();
                final List<SearchWord> loaded = new ArrayList<SearchWord>();
                // All history words go into one block in load order, and the row holder shows only
                // the first ten.
                if (!histories.isEmpty()) {
                    SearchWord searchWord = new SearchWord();
                    searchWord.mType = SearchWord.TYPE_HISTORY;
                    for (SearchHistory item : histories) {
                        searchWord.mWords.add(item.word);
                    }
                    loaded.add(searchWord);
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling on the main thread keeps both lists from changing
                        // while the adapter reads them.
                        searchWords.clear();
                        hotWords.mWords.clear();
                        if (hotWordValue != null) {
                            hotWords.mType = SearchWord.TYPE_HOT_WORD;
                            hotWords.mWords.addAll(hotWordValue.words);
                        }
                        searchWords.addAll(loaded);
                        // The list is hidden only when both history and hot words are empty.
                        if ((searchWords == null || searchWords.size() == 0)
                                && (hotWords == null || hotWords.mWords == null || hotWords.mWords.size() == 0)) {
                            setRecyclerViewShown(false, isResumed());
                        } else {
                            setRecyclerViewShown(true, isResumed());
                        }
                        adapter.setData(searchWords);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on a new thread and does not refresh the list. An equal existing word only gets its
     * time updated. A new word is added while fewer than ten entries exist; otherwise the entry
     * with the smallest time is deleted first, so with ten entries timed 5 to 14 the one at 5 is
     * replaced. word must be non-null, since equals is called on it.
     */
    public void updateHistoryWords(final String word) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<SearchHistory> histories = SearchHistory.loadHistorylist();
                boolean searchEqual = false;
                for (SearchHistory item : histories) {
                    if (word.equals(item.word)) {
                        item.time = System.currentTimeMillis();
                        item.save();
                        searchEqual = true;
                        break;
                    }
                }
                if (!searchEqual) {
                    if (histories.size() < 10) {
                        SearchHistory searchHistory = new SearchHistory();
                        searchHistory.time = System.currentTimeMillis();
                        searchHistory.word = word;
                        searchHistory.save();
                    } else {
                        // Scans every entry for the smallest time; on a tie, the earliest entry in
                        // list order is kept as del.
                        SearchHistory del = histories.get(0);
                        for (int i = 1; i < histories.size(); i++) {
                            SearchHistory item = histories.get(i);
                            if (item.time < del.time) {
                                del = item;
                            }
                        }
                        del.delete();
                        SearchHistory searchHistory = new SearchHistory();
                        searchHistory.time = System.currentTimeMillis();
                        searchHistory.word = word;
                        searchHistory.save();
                    }
                }
            }
        }).start();
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {

        // Built with the application context rather than the activity.
        layoutManager = new LinearLayoutManager(getApplicationContext());

        return layoutManager;
    }

    /**
     * Requests the hot-word URL with a channel parameter and unwraps the value from the
     * HttpResult; a null result gives null.
     */
    static class HotWordLoader extends AsyncHttpLoader<HttpResult<ServerApi.HotWord.Value>, ServerApi.HotWord.Value> {
        private int channel;

        @Override
        @SuppressWarnings("unchecked")
        public ServerApi.HotWord.Value convertResponseToTarget(HttpResult<ServerApi.HotWord.Value> originValue) {
            return extractValue(originValue);
        }

        public HotWordLoader(Context context, int channel, AsyncHttpClient client, HttpMethod method) {
            super(context, client, method);
            this.channel = channel;
        }

        @Override
        public String getUrl() {
            return ServerApi.HotWord.getUrl();
        }

        @Override
        public void getParams(RequestParams params) {
            // channel is added before the parent adds its own parameters.
            params.put("channel", String.valueOf(channel));
            super.getParams(params);
        }

        public ServerApi.HotWord.Value extractValue(HttpResult<ServerApi.HotWord.Value> httpResult) {
            return httpResult != null ? httpResult.value : null;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Page statistics start here and stop in onStop, covering the time the fragment is
        // started.
        StatsUtils.pageStartSearchHot();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopSearchHot();
    }

    /**
     * for touch searchHistoryItem hiding input keyboard
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            ((SearchActivity) getActivity()).hideKeyboard();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

}
