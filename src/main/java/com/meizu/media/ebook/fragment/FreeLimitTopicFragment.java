/*
 * Shows the books of one limited-time free topic as a list and runs a countdown for the offer in
 * the action bar. Fragment arguments supply the topic id, title and three time values.
 * FreeLimitTopicLoader fetches the topic's books over HTTP, and onDataLoaded hands the list to the
 * adapter, whose holders fill each row and log an impression. A self-reposting Runnable recomputes
 * the countdown once a second: setupActionBar creates its views and starts it, onPause stops it,
 * and onResume starts it again. A row click reads the Book stored as the row's tag and opens its
 * detail page.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.List;

public class FreeLimitTopicFragment extends LoaderRecyclerViewFragment<ServerApi.FreeLimitListBooks.Value> {

    /**
     * Bundle keys read in onCreateView. Begin, end and jet are longs on the same seconds scale
     * that timerTask builds from SystemClock.elapsedRealtime.
     */
    public static final String ARGUMENT_TOPIC_BEGIN = "topic_time_begin";
    public static final String ARGUMENT_TOPIC_END = "topic_time_end";
    public static final String ARGUMENT_TOPIC_JET = "topic_jet";
    public static final String ARGUMENT_TOPIC_ID = "topic_id";
    public static final String ARGUMENT_TOPIC_TITLE = "topic_tile";
    private FreeLimitTopicAdapter adapter;
    private LayoutInflater inflater;
    private TextView timerText;
    private View alarmImage;
    private String title = "";
    private View customView;
    /**
     * Seconds subtracted from elapsedRealtime()/1000 to give the value compared with beginTime and
     * endTime. All three stay 0 when no arguments were given.
     */
    private long baseTime;
    private long beginTime;
    private long endTime;
    private long topicId = 0;

    /**
     * Example: baseTime 1000 and 5000 elapsed seconds give currentTime 4000. With begin 3000 and
     * end 7600, that is inside the window, so 3600 remaining seconds go to changeTimeToStr. The
     * task reposts itself every 1000 ms whether or not it drew anything, until removeCallbacks
     * stops it.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // timerText and alarmImage are assigned together in setupActionBar. Before that runs,
            // a tick draws nothing and only reposts.
            if (timerText != null) {
                long nowTime = SystemClock.elapsedRealtime() / 1000;
                long currentTime = nowTime - baseTime;
                if (currentTime < beginTime) {
                    timerText.setText("限免未开始");
                    alarmImage.setVisibility(View.GONE);
                } else if (currentTime > endTime) {
                    timerText.setText("限免已结束");
                    alarmImage.setVisibility(View.GONE);
                } else {
                    // Both boundaries fall in this branch, so at currentTime equal to endTime the
                    // remaining time shown is 0.
                    long showTime = endTime - currentTime;
                    timerText.setText(EBookUtils.changeTimeToStr(showTime));
                    if (alarmImage.getVisibility() == View.GONE) {
                        alarmImage.setVisibility(View.VISIBLE);
                    }
                }
            }
            getHandler().postDelayed(timerTask, 1000);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Pending ticks are dropped while paused, so the countdown does not update off screen.
        getHandler().removeCallbacks(timerTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until onViewCreated has run. Rebinding refreshes rows and logs their
        // impressions again.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The first tick after resume comes one second later. onPause had removed any pending
        // tick.
        getHandler().postDelayed(timerTask, 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before super.onCreateView, so the loader and setupActionBar see the
        // topic id and title. A missing title key leaves title null.
        if (getArguments() != null) {
            title = getArguments().getString(ARGUMENT_TOPIC_TITLE);
            topicId = getArguments().getLong(ARGUMENT_TOPIC_ID);
            baseTime = getArguments().getLong(ARGUMENT_TOPIC_JET);
            beginTime = getArguments().getLong(ARGUMENT_TOPIC_BEGIN);
            endTime = getArguments().getLong(ARGUMENT_TOPIC_END);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inflater saved next is used by createItemViewHolder. Holders are only created once
        // the adapter reports items, which happens after data arrives.
        adapter = new FreeLimitTopicAdapter();
        getRecyclerView().setAdapter(adapter);
        inflater = getLayoutInflater(savedInstanceState);
        int fakeTitleHeight = EBookUtils.getFakeTitleHeight(getActivity());
        // Pads the list top by the height from getFakeTitleHeight.
        getRecyclerView().setPadding(0,fakeTitleHeight,0,0);
        getRecyclerView().setEnableHoldPress(true);
        getRecyclerView().setLongClickable(false);
        getRecyclerView().setOnItemClickListener(new MzRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // bind stores the Book on the row view. Only such rows log a click stat tagged
                // with this topic and open the book's detail activity.
                if (view.getTag() != null) {
                    BaseActivity activity = (BaseActivity) getActivity();
                    if (view.getTag() instanceof ServerApi.Book) {
                        ServerApi.Book book = (ServerApi.Book) view.getTag();
                        ContextParam param = new ContextParam(ContextParam.EntryType.FREES_DETAIL, topicId);
                        StatsUtils.clickBook(book.id, book.rootCategoryId, book.category, param);
                        activity.startBookDetailActivity(book, null, false);
                    }
                }
            }
        });
        // The empty view stays hidden until the first load finishes, so the list does not look
        // empty while loading.
        if (this.getRecyclerView() instanceof EBRecyclerView) {
            ((EBRecyclerView) this.getRecyclerView()).setShowEmpty(false);
        }
    }

    @Override
    public void onDataLoaded(Loader<ServerApi.FreeLimitListBooks.Value> loader, ServerApi.FreeLimitListBooks.Value data) {
        // From here on, a result with no books shows the empty view.
        if (this.getRecyclerView() instanceof EBRecyclerView) {
            ((EBRecyclerView) this.getRecyclerView()).setShowEmpty(true);
        }
        // Null data or a null book list makes getItemCount return 0, which clears the list.
        adapter.setBooks(data != null ? data.books : null);
        adapter.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        return new LinearLayoutManager(getApplicationContext());
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTabEnabled(true);
        actionBar.setTitle(title);
        actionBar.setDisplayShowCustomEnabled(true);
        // A new custom view is inflated on each call, and timerText and alarmImage are rebound to
        // it.
        customView = LayoutInflater.from(getActivity()).inflate(R.layout.free_limit_books_custom_layout, null);
        timerText = (TextView) customView.findViewById(R.id.free_limit_timer);
        alarmImage = customView.findViewById(R.id.alarm_image);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT;
        actionBar.setCustomView(customView, lp);
        // Removing first keeps a single tick chain. The immediate post fills in the timer without
        // waiting a second.
        getHandler().removeCallbacks(timerTask);
        getHandler().post(timerTask);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with pageStopFreesDetail in onStop so page visits are logged per start/stop
        // cycle.
        StatsUtils.pageStartFreesDetail();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopFreesDetail();
    }

    /**
     * Row holder whose fields are filled by the generated ViewInjector. author, button, summary,
     * offerType and price may be null if the row layout lacks them.
     */
    class FreeLimitTopicViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.image)
        ImageView cover;
        @InjectView(R.id.title)
        TextView title;
        @InjectView(R.id.author)
        @Optional
        TextView author;
        @InjectView(R.id.button)
        @Optional
        ToggleButton button;
        @InjectView(R.id.summary)
        @Optional
        TextView summary;
        @InjectView(R.id.price)
        @Optional
        TextView offerType;
        @InjectView(R.id.original)
        @Optional
        TextView price;

        View rootView;

        public FreeLimitTopicViewHolder(View v) {
            super(v);
            rootView = v;
            ButterKnife.inject(this, rootView);
        }

        /**
         * A null book makes the row INVISIBLE, which keeps its layout space. Otherwise every bind
         * logs an impression with the user's uid and fills the row.
         */
        public void bind(final ServerApi.Book book) {
            if (book == null) {
                rootView.setVisibility(View.INVISIBLE);
            } else {
                ContextParam param = new ContextParam(ContextParam.EntryType.FREES_DETAIL, topicId,
                        ((BaseActivity) getActivity()).getAuthorityManager().getUid());
                StatsUtils.showBook(book.id, book.rootCategoryId, book.category, param);
                rootView.setVisibility(View.VISIBLE);
                // The placeholder is set before the asynchronous load, so a recycled row does not
                // keep the previous book's cover meanwhile.
                cover.setImageResource(R.drawable.default_drawable);
                ImageLoader.getInstance().displayImage(book.image, cover);
                title.setText(book.name);
                // Only freeType 3 counts as free here. That value drives both the free label and
                // the struck-through original price.
                boolean free = book.freeType == 3;
                EBookUtils.setWaterMark(book, cover);
                if (offerType != null) {
                    if (free) {
                        offerType.setText("免费");
                        offerType.setVisibility(View.VISIBLE);
                    } else {
                        offerType.setVisibility(View.GONE);
                    }
                }

                if (price != null) {
                    price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    // Converts the original price from hundredths, e.g. 1250 becomes 12.5 and
                    // shows as "￥12.5", while 1200 shows as "￥12.0".
                    float floatPrice = (float) book.originalTotalPrice / 100;
                    if (free) {
                        price.setText("￥" + floatPrice);
                        price.setVisibility(View.VISIBLE);
                    } else {
                        price.setVisibility(View.GONE);
                    }
                }

                if (author != null) {
                    author.setText(book.author);
                }

                if (summary != null) {
                    summary.setText(book.summary);
                }

                // The click listener reads this tag to find the clicked book.
                rootView.setTag(book);
                if (button != null) {
                    button.setTag(book);
                }
            }
        }
    }

    class FreeLimitTopicAdapter extends RecyclerView.Adapter<FreeLimitTopicViewHolder> {

        /**
         * Replaced as a whole by setBooks. A null list means zero items.
         */
        private List<ServerApi.Book> books;

        @Override
        public FreeLimitTopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public FreeLimitTopicViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.free_limit_item_book, parent, false);
            FreeLimitTopicViewHolder vh = new FreeLimitTopicViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(FreeLimitTopicViewHolder holder, int position) {
            bindItemViewHolder(holder, position);
        }

        public void bindItemViewHolder(FreeLimitTopicViewHolder holder, int position) {
            // position is always below getItemCount, so books is non-null whenever this runs.
            holder.bind(books.get(position));
        }

        @Override
        public int getItemCount() {
            if(books != null)  {
                return books.size();
            } else {
                return 0;
            }
        }

        public void setBooks(List<ServerApi.Book> books) {
            this.books = books;
        }
    }

    @Override
    public Loader<ServerApi.FreeLimitListBooks.Value> onCreateLoader(int i, Bundle bundle) {
        return new FreeLimitTopicLoader(getApplicationContext(),
                ((BaseActivity) getActivity()).getHttpClientManager().getAsyncHttpClient(),
                ServerApi.FreeLimitListBooks.METHOD, topicId);
    }

    /**
     * Loads one topic's book list. The request carries the topic id as "id" and a fixed "type" of
     * 2, and the parsed HttpResult is reduced to its value.
     */
    static class FreeLimitTopicLoader extends AsyncHttpLoader<HttpResult<ServerApi.FreeLimitListBooks.Value>, ServerApi.FreeLimitListBooks.Value> {
        long topicId;

        public FreeLimitTopicLoader(Context context, AsyncHttpClient asyncHttpClient, HttpMethod httpMethod,
                                    long topicId) {
            super(context, asyncHttpClient, httpMethod);
            this.topicId = topicId;
        }

        @Override
        public String getUrl() {
            return ServerApi.FreeLimitListBooks.getUrl();
        }

        @Override
        public void getParams(RequestParams params) {
            super.getParams(params);
            params.add("id", String.valueOf(topicId));
            params.add("type", String.valueOf(2));
        }

        public ServerApi.FreeLimitListBooks.Value parseResult(HttpResult<ServerApi.FreeLimitListBooks.Value> result) {
            // A null response gives null, and onDataLoaded then empties the list.
            return result != null ? result.value : null;
        }

        @Override
        public ServerApi.FreeLimitListBooks.Value convertResponseToTarget(HttpResult<ServerApi.FreeLimitListBooks.Value> responseTarget) {
            return parseResult(responseTarget);
        }
    }
}
