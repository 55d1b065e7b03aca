/*
 * Shows the books of one special-price topic in a list, with a countdown to the end of the offer
 * in the action bar. The topic id, title, time window and time offset come from fragment arguments
 * read in onCreateView. FreeLimitTopicLoader fetches the topic's books over HTTP using that id,
 * and onDataLoaded passes them to FreeLimitTopicAdapter. The adapter builds one
 * FreeLimitTopicViewHolder per row, and bindBook fills in the row's prices and tags the row with
 * its book for the click listener. A self-rescheduling Runnable on the fragment's handler updates
 * the countdown once a second while the fragment is resumed.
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

public class SpecialPriceTopicFragment extends LoaderRecyclerViewFragment<ServerApi.SpecialPriceListBooks.Value> {

    public static final String ARGUMENT_TOPIC_ID = "topic_id";
    /**
     * The key strings are what callers must use in the argument bundle; renaming a value breaks
     * the fragments that send it.
     */
    public static final String ARGUMENT_TOPIC_TITLE = "topic_tile";
    public static final String ARGUMENT_TOPIC_BEGIN = "topic_time_begin";
    public static final String ARGUMENT_TOPIC_END = "topic_time_end";
    public static final String ARGUMENT_TOPIC_JET = "topic_jet";
    private String topicTitle = "";
    private long topicId = 0;
    private FreeLimitTopicAdapter topicAdapter;
    private TextView timerView;
    private View alarmView;
    private View actionBarView;
    private LayoutInflater inflater;
    /**
     * Seconds subtracted from the device's uptime in seconds to put it on the same time scale as
     * topicTimeBegin and topicTimeEnd.
     */
    private long topicJet;
    private long topicTimeBegin;
    private long topicTimeEnd;

    @Override
    public void onPause() {
        super.onPause();
        // Stops the once-a-second countdown so it does not keep running while the fragment is
        // paused.
        getHandler().removeCallbacks(countdownTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the visible rows on return, so bindBook runs again and their stats calls repeat.
        if (topicAdapter != null)
            topicAdapter.notifyDataSetChanged();
        // Restarts the countdown after a one-second delay; the task then keeps rescheduling
        // itself.
        getHandler().postDelayed(countdownTask, 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Without arguments the fields keep their defaults: an empty title, topic id 0 and a zero
        // time window.
        if (getArguments() != null) {
            topicTitle = getArguments().getString(ARGUMENT_TOPIC_TITLE);
            topicId = getArguments().getLong(ARGUMENT_TOPIC_ID);
            topicJet = getArguments().getLong(ARGUMENT_TOPIC_JET);
            topicTimeBegin = getArguments().getLong(ARGUMENT_TOPIC_BEGIN);
            topicTimeEnd = getArguments().getLong(ARGUMENT_TOPIC_END);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topicAdapter = new FreeLimitTopicAdapter();
        // The adapter inflates its rows with this inflater, so it must be set before the list lays
        // out any row.
        inflater = getLayoutInflater(savedInstanceState);
        getRecyclerView().setAdapter(topicAdapter);
        final int actionBarHeight = EBookUtils.getFakeTitleHeight(getActivity());
        // Top padding equal to the title height keeps the first row from sitting under the action
        // bar.
        getRecyclerView().setPadding(0, actionBarHeight, 0, 0);
        getRecyclerView().setEnableHoldPress(true);
        getRecyclerView().setLongClickable(false);
        getRecyclerView().setOnItemClickListener(new MzRecyclerView.OnItemClickListener() {

            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // Rows are tagged with their Book in bindBook; a row with no tag ignores the
                // click.
                if (view.getTag() == null)
                    return;
                BaseActivity activity = (BaseActivity) getActivity();
                if (view.getTag() instanceof ServerApi.Book) {
                    activity.startBookDetailActivity((ServerApi.Book) view.getTag(), new ContextParam(ContextParam.EntryType.SPECIALS_DETAIL, topicId), false);
                }
            }

        });
        // Hides the empty state until the first load finishes, so the empty view does not flash
        // before data arrives.
        if (getRecyclerView() instanceof EBRecyclerView)
            ((EBRecyclerView) getRecyclerView()).setShowEmpty(false);
    }

    @Override
    public void onDataLoaded(Loader<ServerApi.SpecialPriceListBooks.Value> loader,
            ServerApi.SpecialPriceListBooks.Value data) {
        // From now on an empty or null result shows the empty state.
        if (getRecyclerView() instanceof EBRecyclerView)
            ((EBRecyclerView) getRecyclerView()).setShowEmpty(true);
        // A null result gives the adapter a null list, which getItemCount reports as zero rows.
        topicAdapter.setBooks(data != null ? data.books : null);
        topicAdapter.notifyDataSetChanged();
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
        actionBar.setTitle(topicTitle);

        //time countdown view.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBarView = LayoutInflater.from(getActivity()).inflate(R.layout.free_limit_books_custom_layout, null);
        timerView = (TextView) actionBarView.findViewById(R.id.free_limit_timer);
        timerView.setTextColor(getResources().getColor(R.color.special_limit_bg_color));
        alarmView = actionBarView.findViewById(R.id.alarm_image);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT;
        actionBar.setCustomView(actionBarView, lp);
        // Removing before posting keeps a single copy of the task queued even if the action bar is
        // set up again; the post runs it at once so the timer shows without a one-second wait.
        getHandler().removeCallbacks(countdownTask);
        getHandler().post(countdownTask);
    }

    @Override
    public void onStart() {
        super.onStart();
        StatsUtils.pageStartSpecialsDetail();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopSpecialsDetail();
    }

    @Override
    public Loader<ServerApi.SpecialPriceListBooks.Value> onCreateLoader(int id, Bundle args) {
        // The loader reads topicId when created, so the arguments must be read before the loader
        // is started.
        return new FreeLimitTopicLoader(getApplicationContext(),
                ((BaseActivity) getActivity()).getHttpClientManager().getAsyncHttpClient(),
                ServerApi.SpecialPriceListBooks.METHOD, topicId);
    }

    /**
     * Compares the current time against the topic window and shows either a status message or the
     * time left, then reschedules itself one second later. The reschedule sits outside the null
     * check, so the task keeps running before the action bar exists and fills in the timer once it
     * does.
     */
    private Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            if (timerView != null) {
                // Uptime in seconds minus topicJet; for example, with 1100 s of uptime and
                // topicJet 100, currentTime is 1000.
                long currentTime = SystemClock.elapsedRealtime() / 1000 - topicJet;
                // Before the window opens the timer shows a not-started message and the alarm icon
                // is hidden.
                if (currentTime < topicTimeBegin) {
                    timerView.setText("特价未开始");
                    alarmView.setVisibility(View.GONE);
                } else if (currentTime > topicTimeEnd) {
                    timerView.setText("特价已结束");
                    alarmView.setVisibility(View.GONE);
                } else {
                    // Continuing the example with topicTimeEnd 1200, 200 seconds are passed to
                    // changeTimeToStr.
                    final long time = topicTimeEnd - currentTime;
                    timerView.setText(EBookUtils.changeTimeToStr(time));
                    // Shows the alarm icon again when the time moves back into the window.
                    if (alarmView.getVisibility() == View.GONE)
                        alarmView.setVisibility(View.VISIBLE);
                }
            }
            getHandler().postDelayed(countdownTask, 1000);
        }
    };

    /**
     * Holds the views of one book row; the fields are filled by ButterKnife.inject in the
     * constructor.
     */
    class FreeLimitTopicViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        @InjectView(R.id.image)
        ImageView cover;

        @InjectView(R.id.title)
        TextView title;

        // below is the item_information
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
        TextView newPrice;

        @InjectView(R.id.original)
        @Optional
        TextView oldPrice;

        @InjectView(R.id.divider_hash_line)
        View divider_hashline;

        /**
         * The root view is kept so bindBook can hide the whole row and tag it with its book.
         */
        public FreeLimitTopicViewHolder(final View rootView) {
            super(rootView);
            this.rootView = rootView;
            ButterKnife.inject(this, rootView);
        }

        /**
         * Fills a row from a book: cover, title, prices, author and summary. It records a show
         * event for the book, then tags the row and its button with the book.
         */
        @SuppressWarnings("deprecation")
        public void bindBook(ServerApi.Book book) {

            // A null book leaves the row in place but invisible, so its space is kept and the
            // row's tag is not updated.
            if (book == null) {
                rootView.setVisibility(View.INVISIBLE);
                return;
            } else {
                // Builds the stats context from the topic id and the current user's id before
                // logging that the book was shown.
                ContextParam contextParam = new ContextParam(ContextParam.EntryType.SPECIALS_DETAIL, topicId, (((BaseActivity) getActivity()).getAuthorityManager().getUid()));
                StatsUtils.showBook(book.id, book.rootCategoryId, book.category, contextParam);
                rootView.setVisibility(View.VISIBLE);
            }

            // The placeholder is set first so a recycled row does not show the previous book's
            // cover while the new image loads.
            cover.setImageResource(R.drawable.default_drawable);
            ImageLoader.getInstance().displayImage(book.image, cover);
            title.setText(book.name);

            EBookUtils.setWaterMark(book, cover);

            String priceStr;
            newPrice.setVisibility(View.VISIBLE);
            oldPrice.setVisibility(View.VISIBLE);
            // Types 2 and 3 both show the special offer as a price.
            if (book.specialType == 2) {
                priceStr = "¥" + EBookUtils.formatPrice(book.specialOffer);
            } else if (book.specialType == 3) {
                priceStr = "¥" + EBookUtils.formatPrice(book.specialOffer);
            } else if (book.specialType == 1) {
                priceStr = book.payType == 0 ? getResources().getString(R.string.discount_tip_in,
                        (EBookUtils.subZeroAndDot(getActivity(), book.specialOffer / 10f + ""))) : "¥"
                                + EBookUtils.formatPrice(book.currentTotalPrice);
            } else {
                // Books without special type 1, 2 or 3 show a price from wordPrice or
                // currentTotalPrice, but the new-price view is hidden.
                priceStr = book.payType == 0 ? getResources().getString(R.string.book_price_sign,
                        EBookUtils.formatPrice(book.wordPrice)) : "¥"
                                + EBookUtils.formatPrice(book.currentTotalPrice);
                newPrice.setVisibility(View.GONE);
            }
            if (newPrice != null) {
                newPrice.setTextColor(getResources().getColor(R.color.special_limit_bg_color));
                newPrice.setText(priceStr);
            }
            if (oldPrice != null) {
                String originalPriceStr;
                // The struck-through original price comes from wordPrice only for type 1 with
                // payType 0; every other case divides originalTotalPrice by 100, so 1999 shows as
                // "¥19.99".
                if (book.specialType == 1) {
                    if (book.payType == 0) {
                        originalPriceStr = getResources().getString(R.string.book_price_sign,
                                EBookUtils.formatPrice(book.wordPrice));
                        oldPrice.getPaint().setFlags(
                                Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        originalPriceStr = "¥" + ((float) book.originalTotalPrice / 100);
                        oldPrice.getPaint().setFlags(
                                Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                } else {
                    originalPriceStr = "¥" + ((float) book.originalTotalPrice / 100);
                    oldPrice.getPaint().setFlags(
                            Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                oldPrice.setText(originalPriceStr);
            }
            // Type 0 hides both price views, overriding the visibility set above.
            if (book.specialType == 0) {
                newPrice.setVisibility(View.GONE);
                oldPrice.setVisibility(View.GONE);
            }

            if (author != null) {
                author.setText(book.author);
            }
            if (summary != null) {
                summary.setText(book.summary);
            }

            // The item click listener reads this tag to open the book's detail screen.
            rootView.setTag(book);
            if (button != null) {
                button.setTag(book);
            }
        }

    }

    /**
     * Shows one row per book in the list set by setBooks; it holds the list reference and does not
     * copy it.
     */
    class FreeLimitTopicAdapter extends RecyclerView.Adapter {
        private List<ServerApi.Book> books;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final FreeLimitTopicViewHolder bookHolder = (FreeLimitTopicViewHolder) holder;
            bindHolder(bookHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public FreeLimitTopicViewHolder inflateHolder(ViewGroup parent, int viewType) {
            final View view = inflater.inflate(R.layout.free_limit_item_book, parent, false);
            final FreeLimitTopicViewHolder holder = new FreeLimitTopicViewHolder(view);
            return holder;
        }

        /**
         * The first row hides its divider; every later row shows one above it.
         */
        public void bindHolder(FreeLimitTopicViewHolder holder, int position) {
            holder.bindBook(books.get(position));
            if (position == 0) {
                holder.divider_hashline.setVisibility(View.GONE);
            } else {
                holder.divider_hashline.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the list can lay out before data arrives.
            return books != null ? books.size() : 0;
        }

        /**
         * Callers must call notifyDataSetChanged afterwards, as onDataLoaded does.
         */
        public void setBooks(List<ServerApi.Book> books) {
            this.books = books;
        }
    }

    /**
     * Fetches the topic's book list and unwraps the value from the HTTP result.
     */
    static class FreeLimitTopicLoader extends AsyncHttpLoader<HttpResult<ServerApi.SpecialPriceListBooks.Value>, ServerApi.SpecialPriceListBooks.Value> {
        long topicId;

        public FreeLimitTopicLoader(Context context, AsyncHttpClient httpClient, HttpMethod method,
                long id) {
            super(context, httpClient, method);
            this.topicId = id;
        }

        @Override
        public ServerApi.SpecialPriceListBooks.Value convertResponseToTarget(HttpResult<ServerApi.SpecialPriceListBooks.Value> response) {
            // The raw cast lets the response go through extractValue, which returns null for a
            // null result.
            return extractValue((HttpResult) response);
        }

        @Override
        public String getUrl() {
            return ServerApi.SpecialPriceListBooks.getUrl();
        }

        @Override
        public void getParams(RequestParams params) {
            // Adds the topic id and a fixed type of 2 to whatever parameters the base loader sets.
            super.getParams(params);
            params.add("id", String.valueOf(topicId));
            params.add("type", String.valueOf(2));
        }

        public ServerApi.SpecialPriceListBooks.Value extractValue(
                HttpResult<ServerApi.SpecialPriceListBooks.Value> result) {
            return result != null ? result.value : null;
        }
    }

}
