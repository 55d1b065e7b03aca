/*
 * Shows a list of limited-time price offers, optionally filtered by a channel. SpecialPriceLoader
 * fetches the offer groups, and onDataLoaded hands them to SpecialPriceAdapter, which picks a
 * holder layout for each entry from its template. Each holder wraps its slot views as BookItemView
 * objects, one per book. serverTimeOffset is fixed by the first countdown bind and maps device
 * uptime to server seconds, so every row's countdown uses one clock. refreshTask redraws visible
 * countdowns each second between onResume and onPause. Clicks reach itemClickListener or
 * onSeeMoreClick, which open a book detail or an offer's book list.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;
import butterknife.Optional;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.meizu.media.ebook.widget.EBRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaded value is a list of SpecialPrice entries. A null list from the loader shows as zero
 * rows.
 */
public class SpecialPriceFragment extends LoaderRecyclerViewFragment<List<ServerApi.SpecialPriceList.SpecialPrice>>{
    private LayoutInflater inflater;
    private SpecialPriceAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Holds -1 when no channel was passed, which keeps the channel parameter out of the request.
     */
    private int channel;
    // offset between local elapsed seconds and server time, taken from the first bound item
    private long serverTimeOffset = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the fragment to have arguments. A missing "channel" key gives -1.
        channel = getArguments().getInt("channel", -1);
    }

    /**
     * Redraws the countdown of each visible row once a second, using the SpecialPrice stored in
     * the row's remainTime tag. Rows with no holder, or whose tag is still null, are skipped. The
     * task reposts itself even when the list or layout manager is missing, so only the removal in
     * onPause ends the cycle.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (layoutManager != null && getRecyclerView() != null)
            {
                // Walks visible adapter positions inclusively. For example, first 2 and last 5
                // refresh four rows.
                int bottom= layoutManager.findFirstVisibleItemPosition();
                int bottom2= layoutManager.findLastVisibleItemPosition();
                for (;bottom<=bottom2;bottom++)
                {

                    // The cast assumes every visible holder is a SpecialPriceViewHolder.
                    final SpecialPriceViewHolder holder = (SpecialPriceViewHolder) getRecyclerView().findViewHolderForAdapterPosition(bottom);
                    if (holder != null && holder.remainTime.getTag() != null)
                    {
                        ServerApi.SpecialPriceList.SpecialPrice t = (ServerApi.SpecialPriceList.SpecialPrice) holder.remainTime.getTag();
                        holder.bindRemainTime(t);
                    }
                }
            }
            getHandler().postDelayed(this, 1000);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Stops the countdown refresh so it does not keep running while the fragment is paused.
        getHandler().removeCallbacks(refreshTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row so countdowns and visibility states are current again. adapter stays
        // null until onViewCreated runs.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // Starts one refresh chain a second from now; the matching removal happens in onPause.
        getHandler().postDelayed(refreshTask, 1000);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter and inflater must be ready before any holder is created, because
        // createHolder inflates through the inflater field.
        adapter = new SpecialPriceAdapter(getApplicationContext());
        this.setAdapter(adapter);
        inflater = getLayoutInflater(savedInstanceState);
        MzRecyclerView recyclerView = getRecyclerView();
        // Pushes the list down by the fake title height. Setting the same params again makes the
        // changed top margin take effect.
        int fakeHeight = EBookUtils.getFakeTitleHeight(getActivity());
        ((ViewGroup.MarginLayoutParams)recyclerView.getLayoutParams()).topMargin = fakeHeight;
        recyclerView.setLayoutParams(recyclerView.getLayoutParams());

        // Keeps the empty view hidden until the first load completes, so an empty list isn't shown
        // before data arrives.
        if (recyclerView instanceof EBRecyclerView)
            ((EBRecyclerView)recyclerView).setShowEmpty(false);
    }

    @Override
    public void onDataLoaded(Loader<List<ServerApi.SpecialPriceList.SpecialPrice>> loader, List<ServerApi.SpecialPriceList.SpecialPrice> data) {
        // Re-enables the empty view now that a result, possibly null or empty, has arrived.
        if (getRecyclerView() instanceof EBRecyclerView)
            ((EBRecyclerView)getRecyclerView()).setShowEmpty(true);
        NetworkManager.NetworkType type = ((BaseActivity) getActivity()).getNetworkManager().getNetworkType();

        // With no network, the empty view takes the ebook style with a darker title at size 16.
        // Otherwise it shows the no-offers title, lighter, at size 14.
        if (type == NetworkManager.NetworkType.NONE) {
            ((EBEmptyView) getEmptyView()).showEBookStyle();
            ((TextView) getEmptyView().findViewById(R.id.empty_title)).setTextColor(getResources().getColor(R.color.text_color_black_70));
            ((TextView) getEmptyView().findViewById(R.id.empty_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
        } else {
            ((EBEmptyView) getEmptyView()).showNormalStyle();
            ((EBEmptyView) getEmptyView()).setTitle(getResources().getString(R.string.no_special_price_book));
            ((TextView) getEmptyView().findViewById(R.id.empty_title)).setTextColor(getResources().getColor(R.color.text_color_black_50));
            ((TextView) getEmptyView().findViewById(R.id.empty_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_14));
        }

        // data is null when the response lacked groups; getBasicItemCount then reports zero rows.
        adapter.setSpecialPrices(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        // Kept in a field so refreshTask can read the range of visible positions.
        layoutManager = new LinearLayoutManager(getContext());
        return layoutManager;
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTabEnabled(true);
        actionBar.setTitle(com.meizu.media.ebook.R.string.book_for_special_price);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Page statistics start here and stop in onStop.
        StatsUtils.pageStartSpecials();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopSpecials();
    }

    @Override
    public Loader<List<ServerApi.SpecialPriceList.SpecialPrice>> onCreateLoader(int i, Bundle bundle) {
        // Uses the application context, the current channel and the activity's shared HTTP client.
        // The method constant comes from FreeLimitList, while the URL comes from
        // SpecialPriceList.getUrl.
        return new SpecialPriceLoader(getApplicationContext(),
                channel,
                ((BaseActivity) getActivity()).getHttpClientManager().getAsyncHttpClient(),
                ServerApi.FreeLimitList.METHOD);
    }

    /**
     * Shared by every book slot; the clicked view's tag decides the target. A Book opens its
     * detail page, using the content id and name tags set by bindBook; these fall back to 0 and
     * null when absent or of another type. A SpecialPrice opens the offer's book list unless it
     * has exactly one book. In that case the single book's detail opens directly, with the offer's
     * id and title as context.
     */
    private View.OnClickListener itemClickListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null)
            {
                BaseActivity activity = (BaseActivity) getActivity();
                String uid = activity.getAuthorityManager().getUid();

                if (v.getTag() instanceof ServerApi.Book) {
                    ServerApi.Book book = (ServerApi.Book) v.getTag();

                    Object contentId = v.getTag(R.id.store_content_id);
                    Object contentName =  v.getTag(R.id.store_content_name);

                    ContextParam contextParam = new ContextParam(ContextParam.EntryType.SPECIALS,
                            contentId instanceof Long ? ((Long)contentId).longValue() : 0,
                            uid,
                            contentName instanceof String ? (String)contentName : null);
                    activity.startBookDetailActivity(book, contextParam,false);
                } else if (v.getTag() instanceof ServerApi.SpecialPriceList.SpecialPrice) {
                    ServerApi.SpecialPriceList.SpecialPrice specialPrice = (ServerApi.SpecialPriceList.SpecialPrice) v.getTag();
                    // Null book lists, or lists with zero or several books, go to the list screen.
                    // It receives serverTimeOffset so it can compute the same server time.
                    if (specialPrice.special_books == null || specialPrice.special_books.size() != 1)
                        ((BaseActivity) getActivity()).startSpecialBooksActivity(specialPrice.subject_id, specialPrice.title, serverTimeOffset, specialPrice.time_begin, specialPrice.time_end);
                    else {
                        activity.startBookDetailActivity(specialPrice.special_books.get(0),
                                new ContextParam(ContextParam.EntryType.SPECIALS,
                                        specialPrice.id,
                                        uid,
                                        specialPrice.title),
                                false);
                    }
                }
            }
        }
    };

    /**
     * Fetches the offer groups and reduces the HTTP result to its group list through
     * extractGroups.
     */
    static class SpecialPriceLoader extends AsyncHttpLoader<HttpResult<ServerApi.SpecialPriceList.Value>, List<ServerApi.SpecialPriceList.SpecialPrice>> {
        private int channel;

        @Override
        public List<ServerApi.SpecialPriceList.SpecialPrice> convertResponseToTarget(HttpResult<ServerApi.SpecialPriceList.Value> result) {
            return extractGroups(result);
        }

        public SpecialPriceLoader(Context context, int channel, AsyncHttpClient httpClient, HttpMethod method) {
            super(context, httpClient, method);
            this.channel = channel;
        }

        @Override
        public void getParams(RequestParams requestParams) {
            // Adds channel only when one was set, then lets the base loader add its own
            // parameters.
            if (channel != -1)
                requestParams.put("channel", channel);

            super.getParams(requestParams);
        }


        @Override
        public String getUrl() {
            return ServerApi.SpecialPriceList.getUrl();
        }

        /**
         * Returns null, not an empty list, when the result, its value or its groups are missing.
         */
        public List<ServerApi.SpecialPriceList.SpecialPrice> extractGroups(HttpResult<ServerApi.SpecialPriceList.Value> result)
        {
            if (result != null && result.value != null && result.value.groups != null)
                return result.value.groups;
            return null;
        }
    }

    // current time in server seconds
    private long getServerTimeSeconds()
    {
        // For example, with uptime 5000 s and server_time 1000000 the offset is -995000. At uptime
        // 5010 s this returns 5010 + 995000 = 1000010.
        return SystemClock.elapsedRealtime() / 1000 - serverTimeOffset;
    }

    /**
     * Feeds offer entries to holders through the basic-item hooks of HeaderRecyclerViewAdapter.
     * The list is held by reference and replaced by setSpecialPrices.
     */
    class SpecialPriceAdapter<HVH extends RecyclerView.ViewHolder, FVH extends RecyclerView.ViewHolder>  extends HeaderRecyclerViewAdapter {
        Context context;
        List<ServerApi.SpecialPriceList.SpecialPrice> specialPrices;

        public SpecialPriceAdapter(Context ctx) {
            super();
            this.context = ctx;
        }

        /**
         * Reports false for every index.
         */
        @Override
        public boolean isBasicItemEnabled(int index) {
            return false;
        }

        /**
         * Maps the type to a layout and holder: 1 is grid, 2 is list, 3 is banner and 5 is row.
         * Type 0, or any other value, falls back to the list layout, so a holder is always
         * returned.
         */
        public SpecialPriceViewHolder createHolder(ViewGroup parent, int viewType){

            SpecialPriceViewHolder holder=null;
            switch (viewType){
                case 1:
                    View gridView = inflater.inflate(R.layout.free_limit_item_grid, parent, false);
                    holder = new GridItemView(gridView);
                    break;
                case 2:
                    View listView = inflater.inflate(R.layout.free_limit_item_list, parent, false);
                    holder = new ListItemView(listView);
                    break;
                case 3:
                    View banner = inflater.inflate(R.layout.free_limit_item_banner, parent, false);
                    holder = new BannerItemView(banner);
                    break;
                case 5:
                    View rowView = inflater.inflate(R.layout.free_limit_item_row, parent, false);
                    holder = new RowItemView(rowView);
                    break;
                default:
                    View listView2 = inflater.inflate(R.layout.free_limit_item_list, parent, false);
                    holder = new ListItemView(listView2);
                    break;
            }

            return holder;

        }

        /**
         * A null entry reaches bind, which then leaves the holder untouched.
         */
        public void bindHolder(final SpecialPriceViewHolder holder,int index) {
            ServerApi.SpecialPriceList.SpecialPrice specialPrice = getSpecialPrice(index);
            holder.bind(specialPrice,index);
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getBasicItemType(int position) {
            // Only entries with type 2 and a known template get 1, 2, 3 or 5. For example, type 2
            // with "BANNER" gives 3. Any other type, an unknown template or a null entry stays 0
            // and is drawn as a list.
            int viewType=0;
            ServerApi.SpecialPriceList.SpecialPrice specialPrice = getSpecialPrice(position);

            if(specialPrice!=null && specialPrice.type==2){

                if(specialPrice.template.equals("LIST")){
                    viewType=2;
                }
                else if(specialPrice.template.equals("BANNER")){
                    viewType=3;
                }
                else if(specialPrice.template.equals("ROW")){
                    viewType=5;
                }
                else if(specialPrice.template.equals("GRID")){
                    viewType=1;
                }
            }
            return viewType;
        }

        @Override
        public int getBasicItemCount() {
            return specialPrices != null ? specialPrices.size() : 0;
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
            // Every basic holder comes from createHolder, so the cast matches.
            bindHolder((SpecialPriceViewHolder)holder, position);
        }

        private ServerApi.SpecialPriceList.SpecialPrice getSpecialPrice(int index){
            // Returns null when no list has been set.
            ServerApi.SpecialPriceList.SpecialPrice specialPrice = null;
            if(specialPrices != null && specialPrices.size() >= index )
                specialPrice = specialPrices.get(index);
            return specialPrice;
        }

        public void setSpecialPrices(List<ServerApi.SpecialPriceList.SpecialPrice> specialPrices) {
            // Callers must notify the adapter afterwards, as onDataLoaded does.
            this.specialPrices = specialPrices;
        }
    }

    /**
     * Base for every offer row. Header views are injected by ButterKnife, and the optional ones
     * may be null. Subclasses supply their slot views through getItemViews, and bindBookViews
     * wraps each slot as a BookItemView.
     */
    abstract class SpecialPriceViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.block)
        ImageView block;
        @InjectView(R.id.free_limit_item_title)
        TextView title;
        @InjectView(R.id.free_limit_item_subtitle)
        TextView subTitle;
        @InjectView(R.id.free_limit_item_time)
        TextView remainTime;
        @InjectView(R.id.free_limit_item_see_more)
        @Optional
        TextView seeMore;
        @InjectView(R.id.large_divider)
        @Optional
        View largeDivider;
        @InjectView(R.id.free_limit_item_subview_container)
        @Optional
        RecyclerView container;

        /**
         * One BookItemView per slot, in getItemViews order; bind matches books to slots by this
         * order.
         */
        private List<BookItemView> bookViews;

        public SpecialPriceViewHolder(View itemView) {
            super(itemView);
            // ButterKnife picks the injector for the runtime subclass. Both the header fields and
            // the subclass's items list are therefore set before the subclass constructor runs.
            ButterKnife.inject(this,itemView);
        }

        protected abstract List<View> getItemViews();

        /**
         * Must run after items is set. Each call replaces the earlier list, and each new
         * BookItemView registers itemClickListener on its slot.
         */
        protected void bindBookViews() {
            bookViews = new ArrayList<BookItemView>();
            List<View> items = getItemViews();
            if (items != null)
            {
                for(View item : items) {
                    BookItemView bookItemView = new BookItemView(item);
                    bookViews.add(bookItemView);
                }
            }
        }

        /**
         * A null entry leaves all views as they were.
         */
        public void bind(ServerApi.SpecialPriceList.SpecialPrice SpecialPrice, int index) {
            if (SpecialPrice != null) {
                if (block != null)
                    block.setImageResource(R.color.special_limit_bg_color);

                // The wide divider is hidden for the first row and shown for every later row.
                if (largeDivider != null) {
                    if (index == 0)
                        largeDivider.setVisibility(View.GONE);
                    else
                        largeDivider.setVisibility(View.VISIBLE);
                }


                if (seeMore != null)
                    seeMore.setTextColor(getResources().getColor(R.color.special_limit_bg_color));

                title.setText(SpecialPrice.title);

                // seeMore carries the entry as its tag for onSeeMoreClick. Without more items it
                // is removed. On the last adapter row it becomes invisible with a fixed height, so
                // the space at the end is kept.
                if(seeMore != null){
                    seeMore.setTag(SpecialPrice);
                    if (SpecialPrice.has_more) {
                        seeMore.setVisibility(View.VISIBLE);
                    } else {
                        seeMore.setVisibility(View.GONE);

                        if (index == adapter.getItemCount() - 1) {
                            seeMore.setVisibility(View.INVISIBLE);
                            seeMore.getLayoutParams().height= (int) getResources().getDimension(R.dimen.free_limit_see_more_height_2);
                        }
                    }
                }

                // The block grows to two-line height only when there is a sub title and the
                // holder's view type is not 5. For type 5 the sub title moves into the slot's
                // summary instead.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)block.getLayoutParams();
                if (!TextUtils.isEmpty(SpecialPrice.sub_title) && getItemViewType()-2!=3) {
                    params.height = (int) getResources().getDimension(R.dimen.bookstore_block_two_line_height);
                    subTitle.setVisibility(View.VISIBLE);
                    subTitle.setText(SpecialPrice.sub_title);
                }
                else {
                    subTitle.setVisibility(View.GONE);
                    params.height = (int) getResources().getDimension(R.dimen.bookstore_block_default_height);
                }

                // The first bind also fixes serverTimeOffset.
                bindRemainTime(SpecialPrice);

                // For view type 5 every slot shows the entry's own image and sub title, and is
                // tagged with the entry itself. Other types bind the book at the slot's index and
                // hide slots past the end of the book list. For example, two books in a three-slot
                // list hide the third slot.
                for(BookItemView bookItemView : bookViews) {
                    int bookItemIndex = bookViews.indexOf(bookItemView);

                    if(getItemViewType()-2==3){
                        bookItemView.cover.setImageResource(R.drawable.default_drawable);
                        ImageLoader.getInstance().displayImage(SpecialPrice.image, bookItemView.cover);
                        if (TextUtils.isEmpty(SpecialPrice.sub_title))
                            bookItemView.summary_layout.setVisibility(View.GONE);
                        else {
                            bookItemView.summary_layout.setVisibility(View.VISIBLE);
                            bookItemView.summary.setText(SpecialPrice.sub_title);
                        }

                        subTitle.setVisibility(View.GONE);
                        bookItemView.itemView.setTag(SpecialPrice);
                    }
                    else if ((SpecialPrice.special_books != null) &&
                                (SpecialPrice.special_books.size() > bookItemIndex)) {
                        bookItemView.bindBook(SpecialPrice.special_books.get(bookItemIndex), SpecialPrice.subject_id, SpecialPrice.title);
                    } else {
                        // A hidden slot becomes visible again only when a later bindBook supplies
                        // a book.
                        bookItemView.itemView.setVisibility(View.GONE);
                    }
                }
            }

        }

        private void bindRemainTime(ServerApi.SpecialPriceList.SpecialPrice SpecialPrice) {
            // The first call sets the offset from the entry's server_time. Later entries reuse it,
            // so every countdown shares one clock.
            if (serverTimeOffset == 0)
                serverTimeOffset = SystemClock.elapsedRealtime() / 1000 - SpecialPrice.server_time;

            remainTime.setTextColor(getResources().getColor(R.color.special_limit_bg_color));

            long nowTime = getServerTimeSeconds();
            // Before time_begin it shows not-started text, and after time_end it shows ended text.
            // Otherwise it shows the seconds left: for example, time_end 1003600 at server time
            // 1000000 passes 3600 to changeTimeToStr.
            if (nowTime < SpecialPrice.time_begin) {
                remainTime.setText(R.string.no_special_start);

            } else if (nowTime > SpecialPrice.time_end) {
                remainTime.setText(R.string.special_offer_is_over);
            } else {
                long lastTime = SpecialPrice.time_end - nowTime;
                remainTime.setText(EBookUtils.changeTimeToStr(lastTime));
            }
            // The tag lets refreshTask redraw this countdown each second without the adapter.
            remainTime.setTag(SpecialPrice);
        }

        /**
         * Wired by the injector only when seeMore exists. It opens the entry's book list with the
         * shared offset and the offer's time window.
         */
        @OnClick(R.id.free_limit_item_see_more)
        @Optional
        void onSeeMoreClick(View v)
        {
            if (v.getTag() != null && v.getTag() instanceof ServerApi.SpecialPriceList.SpecialPrice)
            {
                ServerApi.SpecialPriceList.SpecialPrice specialPrice = (ServerApi.SpecialPriceList.SpecialPrice) v.getTag();
                ((BaseActivity)getActivity()).startSpecialBooksActivity(specialPrice.subject_id, specialPrice.title, serverTimeOffset, specialPrice.time_begin, specialPrice.time_end);
            }
        }
    }

    /**
     * One book slot inside an offer row; it is a plain object, not a view holder. cover and title
     * must exist in the slot layout, while the other views may be null.
     */
    class BookItemView {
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
        @InjectView(R.id.summary_layout)
        @Optional
        View summary_layout;
        @InjectView(R.id.price)
        @Optional
        TextView newPrice;
        @InjectView(R.id.original)
        @Optional
        TextView oldPrice;
        @InjectView(R.id.divider_hash_line)
        @Optional
        View divider_hash;

        View itemView;

        /**
         * Every slot sends clicks to itemClickListener, which reads the tags set by bindBook.
         */
        public BookItemView(View view) {
            ButterKnife.inject(this, view);
            view.setOnClickListener(itemClickListener);
            itemView = view;
        }

        public void bindBook(ServerApi.Book book, long contentId, String contentName) {

            // A null book leaves the slot invisible and unclickable, keeping its space in the
            // layout.
            if (book == null) {
                itemView.setVisibility(View.INVISIBLE);
                itemView.setClickable(false);
                return;
            } else {
                ContextParam contextParam = new ContextParam(ContextParam.EntryType.SPECIALS,
                        contentId,
                        ((BaseActivity) getActivity()).getAuthorityManager().getUid(),
                        contentName);
                // Each bind of a real book is reported to statistics with the offer's context.
                StatsUtils.showBook(book.id, book.rootCategoryId, book.category, contextParam);
                itemView.setClickable(true);
                itemView.setVisibility(View.VISIBLE);
            }

            cover.setImageResource(R.drawable.default_drawable);
            ImageLoader.getInstance().displayImage(book.image, cover);
            title.setText(book.name);

            // The hash divider is hidden in the first slot and shown in every other slot.
            if(divider_hash!=null&&itemView.getId()==R.id.subitem_one)
                divider_hash.setVisibility(View.GONE);
            else if(divider_hash!=null)
                divider_hash.setVisibility(View.VISIBLE);

            EBookUtils.setWaterMark(book, cover);

            newPrice.setVisibility(View.VISIBLE);
            oldPrice.setVisibility(View.VISIBLE);

            String newPriceStr=null;

            // Types 2 and 3 show the special offer amount. Type 1 with pay type 0 shows a discount
            // from specialOffer divided by ten: 80 gives "8.0" before subZeroAndDot. Type 1 with
            // another pay type shows the current total. Any other type shows the regular price and
            // hides the old price.
            if (book.specialType == 2)
                newPriceStr = "¥"+ EBookUtils.formatPrice(book.specialOffer);
            else if(book.specialType==3)
                newPriceStr="¥"+ EBookUtils.formatPrice(book.specialOffer);
            else if (book.specialType == 1) {
                if (book.payType == 0) {
                    String discount = EBookUtils.subZeroAndDot(getActivity(), (book.specialOffer/10.0f)+"");
                    newPriceStr=getResources().getString(R.string.discount_tip_in, discount);
                } else
                    newPriceStr="¥"+EBookUtils.formatPrice(book.currentTotalPrice);
            }else {
                if (book.payType == 0)
                    newPriceStr = getResources().getString(R.string.book_price_sign, EBookUtils.formatPrice(book.wordPrice));
                else
                    newPriceStr="¥"+EBookUtils.formatPrice(book.currentTotalPrice);
                this.oldPrice.setVisibility(View.GONE);
            }

            if(newPrice!=null){
                newPrice.setText(newPriceStr);
                newPrice.setTextColor(getResources().getColor(R.color.special_limit_bg_color));
            }

            // The old price is drawn struck through. For type 1 with pay type 0 it is the word
            // price. Otherwise it is originalTotalPrice divided by 100, so 1990 becomes "¥19.9".
            String oldPriceStr=null;
            if(oldPrice!=null){
                if (book.specialType == 1) {
                    if (book.payType == 0) {
                        oldPriceStr=  getResources().getString(R.string.book_price_sign, EBookUtils.formatPrice(book.wordPrice));
                        oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    } else {
                        oldPriceStr= "¥"+book.originalTotalPrice /100F;
                        oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    }
                } else {
                    oldPriceStr="¥"+book.originalTotalPrice /100F;
                    oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }
                oldPrice.setText(oldPriceStr);
            }

            // A book with specialType 0 shows no price at all.
            if(book.specialType==0){
                newPrice.setVisibility(View.GONE);
                oldPrice.setVisibility(View.GONE);
            }

            if (author != null) {
                author.setText(book.author);
            }

            if (summary != null) {
                summary.setText(book.summary);
            }

            // These tags are read by itemClickListener. The button carries the book as well.
            itemView.setTag(book);
            itemView.setTag(R.id.store_content_id, contentId);
            itemView.setTag(R.id.store_content_name, contentName);
            if (button != null)
                button.setTag(book);
        }
    }

    class GridItemView extends SpecialPriceViewHolder {
        @InjectViews({R.id.subitem_one,R.id.subitem_two,R.id.subitem_three,R.id.subitem_four,R.id.subitem_five,R.id.subitem_six})
        public List<View> items;

        public GridItemView(View view) {
            super(view);
            ButterKnife.inject(view);
            // items was already set by the base constructor's injection, so the six slots can be
            // wrapped here.
            bindBookViews();
        }

        @Override
        protected List<View> getItemViews() {
            return items;
        }
    }

    class ListItemView extends SpecialPriceViewHolder {
        @InjectViews({R.id.subitem_one,R.id.subitem_two,R.id.subitem_three})
        public List<View> items;

        public ListItemView(View view) {
            super(view);
            ButterKnife.inject(view);
            // The three injected slots are wrapped here, after the base constructor has set items.
            bindBookViews();
        }

        @Override
        protected List<View> getItemViews() {
            return items;
        }
    }

    /**
     * The three-slot list holder, which createHolder builds for basic type 5 with the row layout.
     */
    class RowItemView extends ListItemView {

        public RowItemView(View view) {
            super(view);

        }

    }

    class BannerItemView extends SpecialPriceViewHolder {
        @InjectViews({R.id.banner})
        public List<View> items;

        public BannerItemView(View view) {
            super(view);
            ButterKnife.inject(view);
            // Wraps the single banner view as one BookItemView.
            bindBookViews();
        }
        @Override
        protected List<View> getItemViews() {
            return items;
        }
    }
}
