/*
 * Shows one chart's ranked books as a paged list with a loading footer. The chart id and group
 * details come from the fragment arguments or the saved state. onCreateLoader builds a
 * ChartDetailLoader that asks the server for 10 books at a time and appends each page to the books
 * gathered so far. onDataLoaded stores the merged list in books, which both the adapter and the
 * click listener read. When the adapter binds the footer while more pages remain, it calls
 * loadMore, so scrolling to the end of the list fetches the next page.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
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
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.PaginateAsyncHttpLoader;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.ServerApi.ChartDetail;
import com.meizu.media.ebook.model.ServerApi.ChartDetail.Value;
import com.meizu.media.ebook.model.ServerApi.RankListBook;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.ScreenUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list data is the whole merged list of books from every page loaded so far, not just the
 * latest page.
 */
public class ChartDetailFragment extends LoaderRecyclerViewFragment<List<RankListBook>> {

    public static final String ARGUMENT_CHART_ID = "chart_id";
    public static final String ARGUMENT_HAS_STACKED_BAR = "has_stacked_bar";

    /**
     * Saved with putLong, but narrowed to int when read in onCreate and again when sent as the id
     * request parameter.
     */
    private int chartId;
    private boolean hasStackedBar;
    /**
     * The group name and id are never changed by this fragment. They only travel into the
     * ContextParam used for click navigation and for book-shown stats.
     */
    private String chartGroupName;
    private long chartGroupId;
    private ChartDetailAdapter adapter;

    /**
     * Replaced as a whole on each delivery from the loader. It stays null until the first page
     * arrives, and the adapter then reports zero rows.
     */
    private List<RankListBook> books;

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private ChartDetailLoader loader;

    private int itemSpacing;

    private LinearLayoutManager layoutManager;

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity());
        return layoutManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation there is no saved state, so the arguments Bundle is read with the same
        // keys. It must therefore carry the chart id as a long, because the id is read with
        // getLong.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        chartId = (int) savedInstanceState.getLong(ARGUMENT_CHART_ID);
        hasStackedBar = savedInstanceState.getBoolean(ARGUMENT_HAS_STACKED_BAR);

        chartGroupName = savedInstanceState.getString("chart_group_name");
        chartGroupId = savedInstanceState.getLong("chart_group_id");
        // Passed to the base class before the loader starts; the effect of the delay is defined
        // there.
        setLoaderDelay(50);
    }

    @Override
    public void onSaveInstanceState(Bundle rtn) {
        super.onSaveInstanceState(rtn);
        // Written with the same keys and types that onCreate reads, so a recreated fragment
        // restores the same chart and group.
        rtn.putLong(ARGUMENT_CHART_ID, chartId);
        rtn.putBoolean(ARGUMENT_HAS_STACKED_BAR, hasStackedBar);
        rtn.putString("chart_group_name", chartGroupName);
        rtn.putLong("chart_group_id", chartGroupId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ChartDetailAdapter();
        setAdapter(adapter);

        itemSpacing = getResources().getDimensionPixelSize(R.dimen.distance_12);
    }

    @Override
    public void onStart() {
        super.onStart();
        StatsUtils.pageStartChartDetail();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopChartDetail();
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The inflater and image loader are kept in fields because the adapter and the view
        // holders use them for every row they create or bind.
        inflater = getLayoutInflater(savedInstanceState);
        imageLoader = ImageLoader.getInstance();

        MzRecyclerView list = getRecyclerView();
        list.setEnableHoldPress(true);
        list.setLongClickable(false);
        list.setOnItemClickListener(new MzRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                BaseActivity activity = (BaseActivity) getActivity();
                // The position reported by the list is checked against books, so a tap on the
                // footer row, whose position is past the end of the list, or a tap before any data
                // has loaded does nothing.
                if (activity != null && books != null && books.size() > position
                        && books.get(position) != null) {
                    activity.startBookDetailActivity(books.get(position),
                            new ContextParam(
                                    ContextParam.EntryType.CHART,
                                    chartGroupId,
                                    ((BaseActivity)getActivity()).getAuthorityManager().getUid(),
                                    chartGroupName),
                            false);
                }
            }
        });
    }

    /**
     * Depends on loader, which onCreateLoader assigns. The footer binding calls this to decide
     * between showing the spinner and hiding it.
     */
    protected boolean hasMore() {
        return !loader.isFinished();
    }

    protected void loadMore() {
        // Skips the call while a page request is still running or after the last page, so repeated
        // footer binds do not send duplicate requests.
        if (loader.isFinished() || loader.isLoading())
            return;
        loader.loadMore();
    }

    @Override
    public Loader<List<RankListBook>> onCreateLoader(int id, Bundle args) {
        // The page size of 10 becomes the count for each request. The offset advances inside
        // PaginateAsyncHttpLoader.
        loader = new ChartDetailLoader(getActivity(),
                ((BaseActivity) getActivity()).getHttpClientManager().getDeviceAsyncClient(),
                ChartDetail.METHOD, 10, chartId);
        return loader;
    }

    @Override
    public Bundle onInitLoaderArgs() {
        return null;
    }

    @Override
    public void onLoaderReset(Loader<List<RankListBook>> loader) {
    }

    @Override
    public void onDataLoaded(Loader<List<RankListBook>> loader, List<RankListBook> data) {
        // The list is shown on the first delivery, with animation only while the fragment is
        // resumed. books then takes the merged list, and the adapter redraws every row.
        setRecyclerViewShown(true, isResumed());
        books = data;
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends each page request with the chart id, offset and count as parameters. It reads the
     * page's books and the server's total from the response, and concatenates each new page onto
     * the list loaded so far.
     */
    static class ChartDetailLoader extends PaginateAsyncHttpLoader<HttpResult<Value>, List<RankListBook>> {
        private int chartId;

        public ChartDetailLoader(Context context, AsyncHttpClient client,
                                 HttpMethod method, int pageSize, int chartId) {
            super(context, client, method, pageSize);
            this.chartId = chartId;
        }

        @Override
        public List<RankListBook> convertResponseToTarget(HttpResult<Value> response) {
            // The raw HttpResult cast only matches the generic signature of the helper. The
            // response passes through unchanged.
            return extractBooks((HttpResult) response);
        }

        @Override
        public int getCount(HttpResult<Value> response) {
            return extractCount((HttpResult) response);
        }

        @Override
        public int getTotal(HttpResult<Value> response) {
            return extractTotal((HttpResult) response);
        }

        @Override
        public List<RankListBook> mergeData(List<RankListBook> source, List<RankListBook> target) {
            return mergeBooks((List) source, (List) target);
        }

        @Override
        public String getPaginateUrl(int offset, int count) {
            // The URL is the same for every page, because paging is carried only in the request
            // parameters below.
            return ChartDetail.getUrl();
        }

        @Override
        public void getPaginateParams(RequestParams params,
                                      int offset, int count) {
            params.put("id", String.valueOf(chartId));
            params.put("offset", String.valueOf(offset));
            params.put("count", String.valueOf(count));
        }

        public int extractTotal(HttpResult<Value> result){
            // Returns -1 when the response or its value is missing, so a failed page gives no
            // usable total.
            return result == null || result.value == null ? -1 : result.value.total;
        }

        public int extractCount(HttpResult<Value> result){
            // Returns 0 when the response, its value or its book list is missing. The base loader
            // takes this as the number of books received in the page.
            return result == null || result.value == null
                    || result.value.books == null ? 0 : result.value.books.size();
        }

        /**
         * When one side is null, the other list is returned as it is, without copying. Otherwise a
         * new list holds source then target. For example, 10 loaded books plus a 10-book page give
         * a 20-book list, with the new page last.
         */
        public List<RankListBook> mergeBooks(List<RankListBook> source, List<RankListBook> target) {
            if(target == null)
                return source;
            if(source == null)
                return target;

            List<RankListBook> append = new ArrayList<RankListBook>(source.size() + target.size());
            append.addAll(source);
            append.addAll(target);

            return append;
        }

        public List<RankListBook> extractBooks(HttpResult<Value> result){
            // Returns null rather than an empty list when the value is missing; mergeBooks then
            // keeps the earlier list.
            return result == null || result.value == null ? null : result.value.books;
        }

    }

    /**
     * Renders one row per book plus a footer. Binding that footer is what triggers the next page
     * load.
     */
    class ChartDetailAdapter extends HeaderRecyclerViewAdapter {

        public ChartDetailAdapter() {
            // Stable ids come from getBasicItemId, which uses each book's id, so rows keep their
            // identity when later pages are appended.
            setHasStableIds(true);
        }

        @Override
        public boolean useFooter() {
            return true;
        }

        public FooterViewHolder inflateFooterViewHolder(ViewGroup parent, int viewType) {

            View view = inflater.inflate(R.layout.foooter_holder, parent, false);

            return new FooterViewHolder(view);
        }

        public void updateFooter(FooterViewHolder holder, int position) {
            // While more pages remain, showing the footer starts the next request. Once the loader
            // is finished, the spinner is hidden and loading stops.
            if(hasMore()) {
                holder.showLoadingView();

                loadMore();
            } else {
                holder.hideLoadingView();
            }
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder viewHolder, int position) {
            updateFooter((FooterViewHolder)viewHolder, position);
        }

        public ViewHolder inflateBasicItemViewHolder(ViewGroup parent, int viewType) {

            View view = inflater.inflate(R.layout.author_detail_item, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder viewHolder, int position) {
            bindBasicItem((ViewHolder)viewHolder, position);
        }

        public void bindBasicItem(ViewHolder holder, int position) {
            // The holder receives the position as well, because the rank label shown in the row is
            // derived from it.
            holder.bindBook(books.get(position), position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            return inflateBasicItemViewHolder(parent, viewType);
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return inflateFooterViewHolder(parent, viewType);
        }

        @Override
        public int getBasicItemCount() {
            return books != null ? books.size() : 0;
        }

        @Override
        public long getBasicItemId(int position) {
            // Falls back to the base class id only when the position is outside books.
            return books != null && books.size() > position ?
                    books.get(position).id : super.getItemId(position);
        }
    }//end ChartDetailAdapter

    /**
     * Holds the views of one book row. Its fields are filled by the generated injector when the
     * holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        @InjectView(R.id.image)ImageView mBookImage;
        @InjectView(R.id.trend_status)ImageView mTradeStatus;
        @InjectView(R.id.title)TextView mBookName;
        @InjectView(R.id.trade)TextView mTrade;
        @InjectView(R.id.author)TextView mAuthorName;
        @InjectView(R.id.summary)TextView mSummary;
        @InjectView(R.id.serialize_info)TextView mEndStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.inject(this, itemView);
        }

        public void bindBook(RankListBook book, int position) {
            // A book-shown stats event is recorded each time a row is bound, including when a
            // recycled holder is rebound to another book.
            StatsUtils.showBook(book.id, book.rootCategoryId, book.category,
                    new ContextParam(
                            ContextParam.EntryType.CHART,
                            chartGroupId,
                            ((BaseActivity) getActivity()).getAuthorityManager().getUid(),
                            chartGroupName
                    ));
            // The placeholder is set first, so a recycled row never shows the previous book's
            // cover while the new image loads, or when the book has no image URL.
            mBookImage.setImageResource(R.drawable.default_drawable);
            if (!TextUtils.isEmpty(book.image)) {
                imageLoader.displayImage(book.image, mBookImage);
            }

            EBookUtils.setWaterMark(book, mBookImage);
            mBookName.setText(book.name);
            mAuthorName.setText(book.author);
            mSummary.setText(book.summary);
            // An endStatus of 0 shows the serializing label. Any other value clears the text,
            // because the view may hold text from an earlier bind.
            if (book.endStatus == 0) {
                mEndStatus.setText(R.string.serializing);
            } else {
                mEndStatus.setText("");
            }
            // For rootCategoryId 3 the end-status view is hidden and the 24dp right padding moves
            // to the author view. Otherwise the padding sits on the end-status view and the author
            // padding is reset to zero. Both branches set padding, because holders are reused.
            if (book.rootCategoryId == 3) {
                mEndStatus.setVisibility(View.GONE);
                mAuthorName.setPadding(0, 0, ScreenUtils.dp2Px(getContext(), 24.0F), 0);
            } else {
                mEndStatus.setVisibility(View.VISIBLE);
                mAuthorName.setPadding(0, 0, 0, 0);
                mEndStatus.setPadding(0, 0, ScreenUtils.dp2Px(getContext(), 24.0F), 0);
            }
            // The sign of trend picks the icon: above zero shows the up arrow, below zero the down
            // arrow, and zero hides the icon.
            int id = book.trend > 0 ? R.drawable.rank_list_trend_up :
                    book.trend < 0 ? R.drawable.rank_list_trend_down : 0;
            if (id == 0) {
                mTradeStatus.setVisibility(View.GONE);
            } else {
                mTradeStatus.setVisibility(View.VISIBLE);
                mTradeStatus.setImageResource(id);
            }
            EBookUtils.setSFDinTestStyle(mTrade, EBookUtils.SFDinType.BOLD);
            if(mTrade.getVisibility() == View.GONE){
                mTrade.setVisibility(View.VISIBLE);
            }
            // Ranks are one-based and zero-padded up to 9. Position 0 shows "01", position 8 shows
            // "09" and position 9 shows "10".
            mTrade.setText((position > 8 ? "" : "0") + (position + 1));
        }
    }//end ViewHolder

}
