/*
 * Shows a paged list of books for one category, filtered by end state, pay state, third-level
 * category and a sub condition. Arguments or saved state fill these filter fields. onCreateLoader
 * copies them into a paginated HTTP loader, and onDataLoaded hands the result to the adapter. The
 * adapter places a filter header above the books and a footer that requests the next page when it
 * is bound. A scroll listener slides a small filter bar in and out once the list passes
 * filterHeight. The full panel and the header filter copy their params into each other and then
 * restart the loader.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.PaginateAsyncHttpLoader;
import com.meizu.media.ebook.common.ThirdCategoryParam;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.common.fragment.RecyclerViewFragment;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBFilterView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetailFragment extends LoaderRecyclerViewFragment<List<ServerApi.Book>> {
    public static final String ARGUMENT_BACKGROUND_IMAGE = "background_image";
    public static final String ARGUMENT_BACKGROUND_COLOR = "background_color";
    public static final String ARGUMENT_CATEGORY_ID = "category_id";
    public static final String ARGUMENT_CATEGORY_NAME = "category_name";
    public static final String ARGUMENT_THIRD_CATEGORY = "third_category";
    /**
     * Keys for the four filter values in arguments and saved state. When a key is absent, onCreate
     * defaults pay and end states to -1 and the other two values to 0.
     */
    public static final String CATEGORY_PAY_STATES = "category_pay_states";
    public static final String CATEGORY_END_STATES = "category_end_states";
    public static final String CATEGORY_THIRD_ID = "category_third_id";
    public static final String CATEGORY_SUB_CONDITION = "category_sub_condition";

    private int categoryId;
    private int payStates;
    private int endStates;
    private int thirdCategoryId;
    private int subCondition;
    private String backgroundImage;
    private String backgroundColor;
    private String  categoryName;
    private int defaultColor;
    private int themeColor;
    private final String defaultColorString = "#62abe1";
    private final String defaultSortText = "综合排序";
    /**
     * Books currently shown. Each load replaces the list, and restartLoader empties it in place.
     */
    private List<ServerApi.Book> books;
    private CategoryDetailAdapter adapter;
    private CategoryDetailLoader loader;
    private ActionBar actionBar;
    private RelativeLayout emptyLayout;
    private EBFilterView filterView;
    private LinearLayoutManager layoutManager;
    /**
     * Vertical scroll offset of the list, compared with filterHeight to decide collapse.
     * restartLoader resets it to 0, and while it is 0 each item bind measures filterHeight again.
     */
    private int scrollOffset;
    private ArrayList<ThirdCategoryParam> thirdCategories = new ArrayList<>();
    private ImageLoader imageLoader;
    private BaseActivity baseActivity;
    private View filterSmallView;
    private TextView filterInfoView;
    private EBFilterView headerFilterView;
    private int distance240;
    private int distance40;
    private Drawable colorDrawable;
    /**
     * Returned by useHeader. It is false from restartLoader until onDataLoaded, so the header
     * filter appears only alongside loaded data.
     */
    private boolean headerFilterVisible;
    /**
     * Set by the panel's runnable. The next scroll event then hides the panel at once instead of
     * animating it upward.
     */
    private boolean filterChanged;
    /**
     * True once the offset has passed filterHeight and the small bar has slid down. It makes stick
     * and unstick run once per crossing instead of on every scroll event.
     */
    private boolean headerCollapsed;
    private MzRecyclerView recyclerView;
    private int fakeTitleHeight;
    /**
     * Set when the small bar is tapped, so the first scroll after the tap closes the panel.
     */
    private boolean filterRequested;
    private LayoutInflater layoutInflater;
    /**
     * Collapse threshold in pixels. onCreateView replaces 300 with a dimension resource, and a
     * bind at offset 0 may replace it again with a measured height.
     */
    private int filterHeight = 300;
    private NetworkManager networkManager;
    private Runnable filterRunnable;
    /**
     * Summary text of the chosen filter, shown in the small bar. A null or empty value falls back
     * to defaultSortText.
     */
    private String filterString;
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {}

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}

        @Override
        public void onLoadingCancelled(String imageUri, View view) {}
    };

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity());
        return layoutManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments;
        // Saved state wins over the original arguments, so a filter chosen before recreation
        // survives. onSaveInstanceState writes the same keys.
        if (savedInstanceState != null) {
            arguments = savedInstanceState;
        } else {
            arguments = getArguments();
        }
        categoryId = arguments.getInt(ARGUMENT_CATEGORY_ID);
        categoryName = arguments.getString(ARGUMENT_CATEGORY_NAME);
        backgroundImage = arguments.getString(ARGUMENT_BACKGROUND_IMAGE);
        backgroundColor = arguments.getString(ARGUMENT_BACKGROUND_COLOR);
        payStates = arguments.getInt(CATEGORY_PAY_STATES, -1);
        endStates = arguments.getInt(CATEGORY_END_STATES, -1);
        thirdCategoryId = arguments.getInt(CATEGORY_THIRD_ID, 0);
        subCondition = arguments.getInt(CATEGORY_SUB_CONDITION, 0);
        // Handed to both filter views as their list of third-level categories.
        thirdCategories = arguments.getParcelableArrayList(ARGUMENT_THIRD_CATEGORY);
        defaultColor = Color.parseColor(defaultColorString);
        themeColor = EBookUtils.parseColor(backgroundColor, defaultColor);
        themeColor =
                getResources().getColor(R.color.theme_color_f6);
        setLoaderDelay(50);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_detail_layout, container, false);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
        filterView = (EBFilterView) view.findViewById(R.id.filter_view);
        filterSmallView = view.findViewById(R.id.filter_small_view);
        filterView.hideViewLine();
        filterView.showViewLine2();
        // Initial collapse threshold. bindBasicItemViewHolder can overwrite it with a measured row
        // height.
        filterHeight =  getResources().getDimensionPixelOffset(R.dimen.category_detail_filter_height);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new CategoryDetailAdapter();
        ButterKnife.inject(this, view);
        setAdapter(adapter);
        imageLoader = ImageLoader.getInstance();
        // The progress indicator stays up until onDataLoaded hides it.
        showProgress(true);

        recyclerView = getRecyclerView();

        recyclerView.setEnableHoldPress(true);
        recyclerView.setLongClickable(false);
        recyclerView.setOnItemClickListener(new MzRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                BaseActivity activity = (BaseActivity) getActivity();
                // Position 0 is the header once data has loaded, so the book index is position
                // minus one. For example, tapping position 3 opens books.get(2). The other checks
                // skip a missing activity, list or entry.
                if (position - 1 >= 0 && activity != null && books!=null && books.size()>(position-1) && books.get(position - 1) != null) {
                    activity.startBookDetailActivity(books.get(position - 1), new ContextParam(ContextParam.EntryType.CATEGORY, categoryId, ((BaseActivity) getActivity()).getAuthorityManager().getUid(), categoryName), false);
                }
            }
        });

        filterView.setBackgroundColor(getResources().getColor(R.color.text_color_white_100));

        // Runs when the user confirms a choice in the full panel. It reads the panel's summary and
        // params, copies the params into the fields and the header filter, and marks
        // filterChanged. It then reloads with the new values.
        filterRunnable = new Runnable() {
            @Override
            public void run() {
                filterString = filterView.getFilterString();
                applyFilterParams(filterView.getParams());
                if(headerFilterView != null) {
                    headerFilterView.setParams(filterView.getParams());
                }
                filterChanged = true;
                restartLoader();
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EBookUtils.initActionBarHeight(getActivity());
        // Height of the area under the title bar. The list, the panel and the small bar are all
        // offset by it.
        fakeTitleHeight = EBookUtils.getFakeTitleHeight(getActivity());
        filterRequested = false;
        headerCollapsed = false;
        // Moves the list below the title area so its first row isn't covered.
        ViewGroup.MarginLayoutParams recyclerLayout = ((ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams());
        recyclerLayout.topMargin = fakeTitleHeight;
        recyclerView.setLayoutParams(recyclerLayout);
        distance40 = getResources().getDimensionPixelOffset(R.dimen.distance_40);
        distance240 = getResources().getDimensionPixelOffset(R.dimen.distance_240);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first scroll after a tap on the small bar closes the panel. It slides up if
                // the filter was left unchanged, or vanishes at once if a new filter was applied.
                if (filterRequested) {
                    if (!filterChanged) {
                        hideFilterView();
                    } else {
                        filterView.setVisibility(View.GONE);
                    }
                }
                // Both flags clear on every scroll event, so only the first event after a tap
                // affects the panel.
                filterChanged = false;
                filterRequested = false;
                scrollOffset = recyclerView.computeVerticalScrollOffset();
                // With filterHeight 300, an offset of 320 slides the small bar down once and sets
                // headerCollapsed. Scrolling back to 250 slides it up once and clears the flag.
                if (scrollOffset >= filterHeight) {
                    if(!headerCollapsed) {
                        stickFilterView();
                    }
                    headerCollapsed=true;
                }
                else {
                    if(headerCollapsed) {
                        unstickFilterView();
                    }
                    headerCollapsed=false;
                }

            }
        });

        // The panel sits directly below the title area.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, fakeTitleHeight, 0, 0);
        filterView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelOffset(R.dimen.distance_40));
        // The small bar starts distance40 higher, at fakeTitleHeight - distance40. stickFilterView
        // checks for exactly that y before sliding it down by distance40.
        layoutParams2.setMargins(0, fakeTitleHeight - distance40, 0, 0);
        filterSmallView.setLayoutParams(layoutParams2);

        // Kept invisible until the small bar is tapped.
        filterView.setVisibility(View.INVISIBLE);
        filterView.setParamArrayListAndColor(thirdCategories, themeColor);

        filterView.setRunnable(filterRunnable);

        filterSmallView.setVisibility(View.VISIBLE);
        filterSmallView.setOnClickListener(filterClickListener);
        filterInfoView = (TextView)filterSmallView.findViewById(R.id.filter_info);
        // Same label rule as restartLoader: the filter summary if set, otherwise the default sort
        // text.
        if(filterString != null && !filterString.equals(""))
        {
            filterInfoView.setText(filterString);
        } else {
            filterInfoView.setText(defaultSortText);
        }
        filterInfoView.setTextColor(themeColor);
        // Stored for the adapter, which inflates the rows and the footer with it.
        layoutInflater = getLayoutInflater(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        // Caches the activity and network manager. The adapter's alwaysShowHeaderFooter also fills
        // these in itself if they are still null.
        baseActivity = (BaseActivity) getActivity();
        networkManager = baseActivity.getNetworkManager();
        this.actionBar = baseActivity.getSupportActionBar();
        this.actionBar.removeAllTabs();
        this.actionBar.setDisplayOptions(12);
        this.actionBar.setDisplayShowTabEnabled(true);
        this.actionBar.setTitle(categoryName);
        this.actionBar.setDisplayShowCustomEnabled(true);
        colorDrawable = new ColorDrawable(themeColor);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes every key that onCreate reads, so recreation restores the current filter rather
        // than the original arguments.
        super.onSaveInstanceState(outState);
        outState.putInt(ARGUMENT_CATEGORY_ID, categoryId);
        outState.putInt(CATEGORY_PAY_STATES, payStates);
        outState.putInt(CATEGORY_END_STATES, endStates);
        outState.putInt(CATEGORY_THIRD_ID, thirdCategoryId);
        outState.putInt(CATEGORY_SUB_CONDITION,subCondition);
        outState.putString(ARGUMENT_BACKGROUND_COLOR, backgroundColor);
        outState.putString(ARGUMENT_BACKGROUND_COLOR, backgroundColor);
        outState.putString(ARGUMENT_CATEGORY_NAME, categoryName);
        outState.putString(ARGUMENT_BACKGROUND_IMAGE, backgroundImage);
        outState.putString(ARGUMENT_BACKGROUND_COLOR, backgroundColor);
        outState.putParcelableArrayList(ARGUMENT_THIRD_CATEGORY, thirdCategories);
    }

    @Override
    public void onDataLoaded(Loader<List<ServerApi.Book>> loader, List<ServerApi.Book> books) {
        setRecyclerViewShown(true, isResumed());
        recyclerView.setAlpha(1.0f);
        this.books = books;
        // The header comes back together with the data. The adapter is notified afterwards so the
        // header row is included.
        this.headerFilterVisible = true;
        adapter.notifyDataSetChanged();
        hideProgress(true);
        emptyLayout.setVisibility(View.GONE);
        // A null or empty result shows emptyLayout below the filter area. For example,
        // filterHeight 300 and fakeTitleHeight 96 put its top 396 px down. It is shown only when
        // the base class's empty view isn't already visible.
        if(this.books == null || (this.books!=null && this.books.size() == 0)) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, filterHeight + fakeTitleHeight, 0, 0);
            emptyLayout.setLayoutParams(layoutParams);
            if (getEmptyView() != null && getEmptyView().getVisibility() != View.VISIBLE) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // Paired with the stop call in onStop, so the stats page time covers the visible period.
        StatsUtils.pageStartCategoryDetail();
    }

    @Override
    public void onStop(){
        super.onStop();
        StatsUtils.pageStopCategoryDetail();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaseActivity activity = (BaseActivity) getActivity();
        this.actionBar.setCustomView(null);
    }
    //解析返回过滤效果的参数
    private void applyFilterParams(ArrayList<Integer> list){
        if(list != null && list.size()==4)
        {
            endStates = list.get(0);
            payStates = list.get(1);
            thirdCategoryId = list.get(2);
            subCondition = list.get(3);
        }
    }

    @Override
    protected void onNetworkChanged(NetworkManager.NetworkType newNetworkType) {
        super.onNetworkChanged(newNetworkType);
        if(newNetworkType != NetworkManager.NetworkType.NONE && newNetworkType != NetworkManager.NetworkType.UNKNOWN)
        {
        }
    }

    //check if has next page
    protected boolean hasMore() {
        // Reads paging state from the loader built in onCreateLoader. The footer binding uses it
        // to choose between spinner and blank.
        return !loader.isFinished();
    }

    //load more items api
    protected void loadMore() {
        // The footer can be bound many times. These checks stop a second page request while one is
        // loading or after the last page.
        if (!loader.isFinished() && !loader.isLoading()) {
            loader.loadMore();
        }
    }
    @Override
    public Loader<List<ServerApi.Book>> onCreateLoader(int id, Bundle args) {
        // The loader captures the filter fields when it is created. A new filter therefore reaches
        // the server only through restartLoader after applyFilterParams. Pages hold 10 books.
        loader = new CategoryDetailLoader(
                getActivity(),
                ((BaseActivity)getActivity()).getHttpClientManager().getDeviceAsyncClient(),
                ServerApi.CategoryDetail.METHOD,
                10,categoryId,
                payStates,
                endStates,
                thirdCategoryId,
                subCondition
        );
        return loader;
    }

    @Override
    public void restartLoader() {
        // Hides the header and empties the shown list in place. It refreshes the bar label, resets
        // scrollOffset so the next bind measures filterHeight again, and shows progress. It then
        // restarts loader 255, which builds a new CategoryDetailLoader through onCreateLoader.
        headerFilterVisible = false;
        if(books != null && adapter!= null) {
            books.clear();
            adapter.notifyDataSetChanged();
        }
        if(filterString != null && !filterString.equals(""))
        {
            filterInfoView.setText(filterString);
        } else {
            filterInfoView.setText(defaultSortText);
        }
        scrollOffset=0;
        emptyLayout.setVisibility(View.GONE);
        showProgress(true);
        getLoaderManager().restartLoader(255, null, this);
    }

    /**
     * Same order that applyFilterParams reads and EBFilterView.setParams receives.
     */
    private ArrayList<Integer> getFilterParams() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(endStates);
        list.add(payStates);
        list.add(thirdCategoryId);
        list.add(subCondition);
        return list;
    }

    private void stickFilterView()
    {
        // Moves only from the bar's resting hidden position, so extra calls while it is down or
        // mid-animation do nothing. The slide is distance40 downward over 200 ms.
        if(filterSmallView.getY() == fakeTitleHeight - distance40){
            filterSmallView.animate().setInterpolator(PathInterpolatorCompat.create(0.1603f, 0, 0.2054f, 1)).translationYBy(distance40).setDuration(200).start();
        }
    }

    private void unstickFilterView(){
        // Mirror of stickFilterView. It slides up only from y = fakeTitleHeight, back to the
        // hidden position.
        if(filterSmallView.getY() == fakeTitleHeight){
            filterSmallView.animate().setInterpolator(PathInterpolatorCompat.create(0.4371f, 0, 0.84f, 1)).translationYBy(-distance40).setDuration(200).start();
        }
    }

    private void showFilterView(){
        filterView.setVisibility(View.VISIBLE);
        // At its laid-out place the panel first jumps up by its own height, so sliding down by
        // that height ends where it started. For example, height 400 at y 96 jumps to -304 and
        // animates back to 96. After hideFilterView it is already up, so there is no jump.
        if (filterView.getY() == fakeTitleHeight) {
            filterView.setY(filterView.getY() - filterView.getHeight());
        }
        filterView.animate().setInterpolator(PathInterpolatorCompat.create(0.1603f, 0, 0.2054f, 1)).translationYBy(filterView.getHeight()).setDuration(300).start();
    }

    private void hideFilterView(){
        // Slides the panel up by its own height over 300 ms. Visibility is left as it is.
        filterView.animate().setInterpolator(PathInterpolatorCompat.create(0.4371f, 0, 0.84f, 1)).translationYBy(-filterView.getHeight()).setDuration(300).start();
    }
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops any fling before opening the panel. Marks filterRequested so the next scroll
            // closes it. Fills the panel with the current fields so it shows the active filter.
            recyclerView.stopScroll();
            filterRequested = true;
            unstickFilterView();
            headerCollapsed=false;
            filterView.setVisibility(View.VISIBLE);
            filterView.setParams(getFilterParams());
            showFilterView();
        }
    };

    /**
     * The header is an EBFilterView shown while headerFilterVisible, the footer drives paging, and
     * the basic items are books. Stable ids come from book ids.
     */
    class CategoryDetailAdapter extends HeaderRecyclerViewAdapter {
        public CategoryDetailAdapter(){
            setHasStableIds(true);
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
            bindBasicItemViewHolder((ViewHolder) holder, position);
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
            bindFooterViewHolder((RecyclerViewFragment.FooterViewHolder) holder, position);
        }

        @Override
        public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
            bindHeaderViewHolder((HeaderViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            return createBasicItemViewHolder(parent, viewType);
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return createFooterViewHolder(parent, viewType);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return createHeaderViewHolder(parent, viewType);
        }

        @Override
        public boolean useFooter() {
            return true;
        }

        @Override
        public boolean useHeader() {
            return headerFilterVisible;
        }

        @Override
        public boolean alwaysShowHeaderFooter() {
            // Resolves the activity and network manager lazily in case setupActionBar has not run
            // yet. Returns true only when the network type is neither NONE nor UNKNOWN.
            if(networkManager == null)
            {
                if(baseActivity == null)
                {
                    baseActivity = (BaseActivity) getActivity();
                }
                networkManager = baseActivity.getNetworkManager();
            }
            return (networkManager.getNetworkType() != NetworkManager.NetworkType.NONE && networkManager.getNetworkType() != NetworkManager.NetworkType.UNKNOWN);
        }

        public RecyclerViewFragment.FooterViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.foooter_holder, parent, false);
            // FooterViewHolder is an inner class of the fragment, so it is created through the
            // fragment instance.
            return CategoryDetailFragment.this.new FooterViewHolder(view);
        }

        public void bindFooterViewHolder(RecyclerViewFragment.FooterViewHolder holder, int postion) {
            // Binding the footer triggers the next page. While more pages remain it shows the
            // spinner and calls loadMore, which ignores repeat calls during a load.
            if (hasMore()) {
                holder.showLoadingView();
                loadMore();
            } else {
                holder.hideLoadingView();
            }
        }

        public HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
            // Builds a second filter view for the list header and keeps it in headerFilterView so
            // the panel's runnable can copy params into it. Its own runnable copies params back
            // into the panel and reloads, without setting filterChanged.
            final EBFilterView filterView = new EBFilterView(baseActivity);
            headerFilterView= filterView;
            filterView.setParamArrayListAndColor(thirdCategories,themeColor);
            filterView.setRunnable(new Runnable() {
                @Override
                public void run() {
                    filterString = filterView.getFilterString();
                    applyFilterParams(filterView.getParams());
                    CategoryDetailFragment.this.filterView.setParams(filterView.getParams());
                    restartLoader();
                }
            });
            return new HeaderViewHolder(filterView);
        }

        public void bindHeaderViewHolder(HeaderViewHolder holder, int postion) {
            // Each bind pushes the current filter fields into the header, keeping it in step after
            // a filter change or restore.
            holder.refreshParams();
        }

        public ViewHolder createBasicItemViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.author_detail_item, parent, false);
            return new ViewHolder(view);
        }

        public void bindBasicItemViewHolder(ViewHolder holder, int postion) {
            holder.bind(books.get(postion), postion);
            // While the list is at the top, the height of the first child becomes the collapse
            // threshold. That child is the header filter when the header is shown.
            if(scrollOffset==0&&recyclerView.getChildAt(0)!=null){
                filterHeight = recyclerView.getChildAt(0).getHeight();
            }
        }

        @Override
        public int getBasicItemCount() {
            return CategoryDetailFragment.this.books != null ? CategoryDetailFragment.this.books.size() : 0;
        }

        @Override
        public long getBasicItemId(int position) {
            // Falls back to the base adapter's id when no book exists at this position.
            return CategoryDetailFragment.this.books != null && CategoryDetailFragment.this.books.size() > position ? CategoryDetailFragment.this.books.get(position).id : super.getItemId(position);
        }
    }

    /**
     * Paginated request to the category detail endpoint with fixed filter values. Each response is
     * turned into its book list, page size and total, and mergeData joins the pages in order.
     */
    static class CategoryDetailLoader extends PaginateAsyncHttpLoader<HttpResult<ServerApi.CategoryDetail.Value>, List<ServerApi.Book>> {

        private int categoryId;

        private int payStates;
        private int endStates;
        private int thirdCategoryId;
        private int subCondition;

        // untyped base-class hooks delegate to the typed helpers below
        @Override
        public List<ServerApi.Book> convertResponseToTarget(HttpResult<ServerApi.CategoryDetail.Value> response) {
            return parseBooks((HttpResult) response);
        }

        @Override
        public int getCount(HttpResult<ServerApi.CategoryDetail.Value> response) {
            return parseCount((HttpResult) response);
        }

        @Override
        public int getTotal(HttpResult<ServerApi.CategoryDetail.Value> response) {
            return parseTotal((HttpResult) response);
        }

        @Override
        public List<ServerApi.Book> mergeData(List<ServerApi.Book> before, List<ServerApi.Book> after) {
            return mergeBooks((List) before, (List) after);
        }

        public CategoryDetailLoader(Context context, AsyncHttpClient client, HttpMethod method, int defaultPageSize, int categoryId,
                                    int payStates,
                                    int endStates,
                                    int thirdCategoryId,
                                    int subCondition) {
            super(context, client, method, defaultPageSize);
            this.categoryId = categoryId;
            this.payStates = payStates;
            this.endStates = endStates;
            this.thirdCategoryId = thirdCategoryId;
            this.subCondition = subCondition;
        }

        public int parseTotal(HttpResult<ServerApi.CategoryDetail.Value> result) {
            // Returns -1 when the result or its value is missing.
            return result != null && result.value != null ? result.value.total : -1;
        }

        public int parseCount(HttpResult<ServerApi.CategoryDetail.Value> result) {
            return result != null && result.value != null && result.value.books != null ? result.value.books.size() : 0;
        }

        public List<ServerApi.Book> mergeBooks(List<ServerApi.Book> beforeBooks, List<ServerApi.Book> afterBooks) {
            // A null new page returns the old list, and a null old list takes the new page as it
            // is. Otherwise a new list holds the old books followed by the new ones; for example,
            // 10 + 10 gives 20. Neither input list is modified.
            if(afterBooks != null)
            {
                if(beforeBooks == null)
                {
                    beforeBooks = afterBooks;
                }else {
                    ArrayList<ServerApi.Book> books = new ArrayList<ServerApi.Book>(beforeBooks.size() + afterBooks.size());
                    books.addAll(beforeBooks);
                    books.addAll(afterBooks);
                    beforeBooks = books;
                }
            }
            return beforeBooks;
        }

        public List<ServerApi.Book> parseBooks(HttpResult<ServerApi.CategoryDetail.Value> result) {
            // Returns null when the result or its value is missing. The matching parseCount then
            // reports 0.
            return result != null && result.value != null ? result.value.books : null;
        }

        @Override
        public void getPaginateParams(RequestParams params, int offset, int count) {
            // Every page request sends the category and all four filter values with offset and
            // count. Pay state goes as free_type and end state as end_status.
            params.put("id", String.valueOf(categoryId));
            params.put("offset", String.valueOf(offset));
            params.put("count", String.valueOf(count));
            params.put("free_type", String.valueOf(payStates));
            params.put("end_status", String.valueOf(endStates));
            params.put("third_category_id",String.valueOf(thirdCategoryId));
            params.put("sub_condition",String.valueOf(subCondition));
        }

        @Override
        public String getPaginateUrl(int offset, int count) {
            // The URL is the same for every page. Paging travels only in the request params.
            return ServerApi.CategoryDetail.getUrl();
        }

    }

    /**
     * The view fields are filled by the generated injector when the constructor calls
     * ButterKnife.inject.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        @InjectView(R.id.image)
        ImageView mBookImage;
        @InjectView(R.id.title)
        TextView mBookName;
        @InjectView(R.id.author)
        TextView mAuthorName;
        @InjectView(R.id.summary)
        TextView mSummary;
        @InjectView(R.id.serialize_info)
        TextView mEndStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ButterKnife.inject(this, itemView);
        }

        public void bind(ServerApi.Book item, int position) {

            // Every bind logs a book impression with the category as context, including binds of
            // recycled rows.
            StatsUtils.showBook(item.id, item.rootCategoryId, item.category, new ContextParam(ContextParam.EntryType.CATEGORY, CategoryDetailFragment.this.categoryId, ((BaseActivity) getActivity()).getAuthorityManager().getUid(), categoryName));
            // Resets to the placeholder first, so a recycled row never shows the previous book's
            // cover. When the book has no image URL, the placeholder stays.
            mBookImage.setImageResource(R.drawable.default_drawable);

            if (!TextUtils.isEmpty(item.image)) {
                imageLoader.displayImage(item.image,mBookImage);
            }
            EBookUtils.setWaterMark(item, mBookImage);

            mBookName.setText(item.name);
            mAuthorName.setText(item.author);
            mSummary.setText(item.summary);
            // An endStatus of 0 shows the serializing label; any other value leaves it blank.
            if(item.endStatus == 0){
                mEndStatus.setText(R.string.serializing);
            }else
            {
                mEndStatus.setText("");
            }
            // A root category id of 3 hides the label but keeps its space, because it uses
            // INVISIBLE rather than GONE.
            if(item.rootCategoryId == 3)
            {
                mEndStatus.setVisibility(View.INVISIBLE);
            }
            else
            {
                mEndStatus.setVisibility(View.VISIBLE);
            }
        }

    }
    /**
     * Wraps the header filter view. refreshParams fills it from the fragment's current filter
     * fields.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private View filterView;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            filterView = itemView;
        }

        public void refreshParams()
        {
            ((EBFilterView)filterView).setParams(getFilterParams());
        }
    }

}
