/*
 * Lists the category groups of one channel as rows of up to two category icons, and opens a
 * category's detail screen when one is tapped. CategoryGroupListLoader requests the groups with
 * the channel parameter. onDataLoaded stores the result in categoryGroups, flattens every group
 * into rows of two with buildRows, records where each group starts with buildRowOffsets, and then
 * refreshes the adapter. The adapter, ViewHolder and SubViewHolder read that shared state while
 * binding, so rows and rowOffsets must be rebuilt whenever categoryGroups changes. The tapped
 * Category travels as the view tag from SubViewHolder to itemClickListener.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.ThirdCategoryParam;
import com.meizu.media.ebook.common.enums.Channel;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.ShapedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CategoryGroupListFragment extends LoaderRecyclerViewFragment<ServerApi.CategoryGroups.Value> {

    /**
     * Returned by getCategoriesInRow while no data has been loaded, so a row binds with both cells
     * empty.
     */
    public static final ArrayList<ServerApi.CategoryGroups.Category> EMPTY_BOOKS = new ArrayList<>();

    private ImageLoader imageLoader;
    private CategoryGroupListAdapter adapter;
    private ServerApi.CategoryGroups.Value categoryGroups;
    private ActionBar actionBar;
    private LayoutInflater layoutInflater;
    private int horizontalPadding;
    /**
     * Channel id from the arguments, or -1 when absent. It is sent with the request, passed to the
     * search screen and used to pick the title.
     */
    private int channel;

    /**
     * Flattened list rows: each inner list holds one or two categories of a single group, in the
     * group's order. Null until the first load finishes.
     */
    private List<List<ServerApi.CategoryGroups.Category>> rows;
    /**
     * Entry i is the index in rows of the first row of group i.
     */
    private List<Integer> rowOffsets;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = getArguments().getInt("channel", -1);
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        // The action bar is taken from the activity rather than from the parameter, and stored in
        // the field.
        this.actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        this.actionBar.removeAllTabs();
        this.actionBar.setDisplayOptions(12);
        this.actionBar.setDisplayShowTabEnabled(true);
        // A channel matching none of these three ids leaves the title unchanged.
        if (channel == Channel.PUB.getId()) {
            actionBar.setTitle(R.string.publication_categories);
        } else if (channel == Channel.BOYS.getId()) {
            actionBar.setTitle(R.string.boy_net_article_categories);
        } else if (channel == Channel.GIRLS.getId()) {
            actionBar.setTitle(R.string.girl_net_article_categories);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // manually adjust recycler view's position (like drop down with title bar)
        MzRecyclerView recyclerView = getRecyclerView();
        // Long clicks and the list's own enabled state are turned off; category taps go through
        // itemClickListener on each cell.
        recyclerView.setLongClickable(false); // disable long click
        recyclerView.setEnabled(false);
        // The top margin is pushed down by the fake title height so the first row starts below the
        // title area.
        int extraHeight = EBookUtils.getFakeTitleHeight(getActivity());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        params.topMargin = extraHeight;
        recyclerView.setLayoutParams(params);

        imageLoader = ImageLoader.getInstance();
        layoutInflater = getLayoutInflater(savedInstanceState);
        horizontalPadding = getResources().getDimensionPixelSize(R.dimen.list_horizontal_padding);
    }

    @Override
    public void onStart() {
        super.onStart();
        StatsUtils.pageStartCategories();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopCategories();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // The progress indicator stays until onDataLoaded hides it.
        showProgress(true);

        // categoryGroups is normally still null here; the adapter shows no rows until onDataLoaded
        // fills rows.
        adapter = new CategoryGroupListAdapter(categoryGroups);
        setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        BaseActivity baseActivity = (BaseActivity) getActivity();
        switch (id) {
            case R.id.action_search:
                baseActivity.startSearchActivity(channel);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDataLoaded(Loader<ServerApi.CategoryGroups.Value> loader, ServerApi.CategoryGroups.Value groupsValue) {
        // A null result is replaced by an empty group list, so buildRows and buildRowOffsets both
        // get a non-null groups list and the list ends up with no rows.
        if (groupsValue != null) {
            categoryGroups = groupsValue;
        } else {
            categoryGroups = new ServerApi.CategoryGroups.Value();
            categoryGroups.groups = new ArrayList<>();
        }

        hideProgress(true);

        adapter.groupsValue = this.categoryGroups;

        // rows and rowOffsets are rebuilt before notifyDataSetChanged because binding reads both;
        // notifying first would bind against stale or null lists.
        rows = buildRows();
        rowOffsets = buildRowOffsets();
        adapter.notifyDataSetChanged();
    }

    @Override
    public Bundle onInitLoaderArgs() {
        return null;
    }

    @Override
    public Loader<ServerApi.CategoryGroups.Value> onCreateLoader(int id, Bundle args) {
        // The request uses the activity's device client and the method declared for the category
        // groups endpoint.
        return new CategoryGroupListLoader(getActivity(), channel, ((BaseActivity) getActivity()).getHttpClientManager().getDeviceAsyncClient(), ServerApi.CategoryGroups.METHOD);
    }

    @Override
    public void onLoaderReset(Loader<ServerApi.CategoryGroups.Value> loader) {
    }

    static class CategoryGroupListLoader extends AsyncHttpLoader<HttpResult<ServerApi.CategoryGroups.Value>, ServerApi.CategoryGroups.Value> {

        private int channel;

        public CategoryGroupListLoader(Context context, int channel, AsyncHttpClient httpClient, HttpMethod method) {
            super(context, httpClient, method);
            this.channel = channel;
        }

        @Override
        public String getUrl() {
            return ServerApi.CategoryGroups.getUrl();
        }

        @Override
        public Map<String, String> getParams() {
            // This map form returns null; the channel is added through the RequestParams overload
            // below.
            return null;
        }

        @Override
        public void getParams(RequestParams params) {
            // The channel goes in before the base class adds its own parameters.
            params.put("channel", channel);
            super.getParams(params);
        }

        public ServerApi.CategoryGroups.Value convertResult(HttpResult<ServerApi.CategoryGroups.Value> response) {
            // Unwraps the payload, giving null for a missing response, which onDataLoaded turns
            // into an empty list.
            return response != null ? response.value : null;
        }

        @Override
        public ServerApi.CategoryGroups.Value convertResponseToTarget(HttpResult<ServerApi.CategoryGroups.Value> data) {
            return convertResult((HttpResult) data);
        }

    }


    /**
     * Once data is loaded, row must be a valid index into rows.
     */
    private Iterable<ServerApi.CategoryGroups.Category> getCategoriesInRow(int row) {
        return categoryGroups == null ? EMPTY_BOOKS : rows.get(row);
    }

    /**
     * Returns the group whose first row is row, or -1. With offsets [0, 3, 5], row 3 gives 1 and
     * row 4 gives -1. If two groups share an offset, the lower index wins.
     */
    private int findGroupIndex(int row) {
        for (int i = 0; i < rowOffsets.size(); i++) {
            if (row == rowOffsets.get(i)) {
                return i;
            }
        }
        return -1; // not found
    }

    /**
     * Returns the group that starts on the row right after row, or -1. With offsets [0, 3, 5], row
     * 2 gives 1, row 4 gives 2, and row 0 gives -1.
     */
    private int findGroupIndexBefore(int row) {
        for (int i = 0; i < rowOffsets.size(); i++) {
            if (row == rowOffsets.get(i) - 1) {
                return i;
            }
        }
        return -1; // not found
    }

    class CategoryGroupListAdapter extends RecyclerView.Adapter {

        private ServerApi.CategoryGroups.Value groupsValue;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public CategoryGroupListAdapter(ServerApi.CategoryGroups.Value groupsValue) {
            this.groupsValue = groupsValue;
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            // With stable ids on, each row's id is its position; positions outside rows fall back
            // to the base id.
            return rows == null || rows.size() <= position ? super.getItemId(position) : position;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_group_item, null);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }


        public void bindViewHolder(ViewHolder holder, int position) {
            // Only the last row shows its bottom border, viewLine1.
            boolean needShowLine = (position == rows.size() - 1);
            View rootView = holder.itemView;
            // only the first row gets extra top padding
            if (position == 0){
                // Row 0 gets distance_8 of top padding and every other row gets 0. The else branch
                // is needed because recycled holders keep the padding they were last given.
                rootView.setPadding(rootView.getPaddingLeft(), getResources().getDimensionPixelOffset(R.dimen.distance_8), rootView.getPaddingRight(), rootView.getPaddingBottom());
            } else {
                rootView.setPadding(rootView.getPaddingLeft(), 0, rootView.getPaddingRight(), rootView.getPaddingBottom());
            }
            // Passes the row's categories, the group starting on this row and the group starting
            // on the next row, each -1 when there is none.
            holder.bindRow(getCategoriesInRow(position), findGroupIndex(position), findGroupIndexBefore(position), needShowLine);
        }


        @Override
        public int getItemCount() {
            return rows != null ? rows.size() : 0;
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Category set by SubViewHolder.bindCategory.
            ServerApi.CategoryGroups.Category category = (ServerApi.CategoryGroups.Category)v.getTag();
            BaseActivity baseActivity = (BaseActivity) getActivity();
            ArrayList<ThirdCategoryParam> thirdCategoryParams = new ArrayList<>();
            // Null third categories are skipped, and a category with none passes an empty list.
            // The id is narrowed to int for the detail screen.
            if (category.thirdCategories != null && category.thirdCategories.size() != 0) {
                for (int i = 0; i < category.thirdCategories.size(); i++) {
                    ServerApi.CategoryGroups.ThirdCategory thirdCategory = category.thirdCategories.get(i);
                    if (thirdCategory != null) {
                        thirdCategoryParams.add(new ThirdCategoryParam(thirdCategory.id, thirdCategory.name, thirdCategory.icon, thirdCategory.image, thirdCategory.backgroundColor));
                    }
                }
            }
            baseActivity.startCategoryDetailActivity((int)(category.id), category.name, category.image, category.backgroundColor, thirdCategoryParams);
        }
    };

    class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.header)
        RelativeLayout headerLayout;

        @InjectView(R.id.name)
        TextView name;

        @InjectView(R.id.icon)
        ImageView icon;

        @InjectView(R.id.view_line)
        View viewLine;

        @InjectView(R.id.view_line1)
        View viewLine1;

        @InjectViews({ R.id.subitem_one,
                R.id.subitem_two, })
        List<View> subItemViews;

        List<SubViewHolder> subViewHolders = new ArrayList<>();

        public ViewHolder(View rootView) {
            super(rootView);
            ButterKnife.inject(this, rootView);

            // One SubViewHolder is made per injected sub-item view, in layout order, so a row has
            // as many cells as subItemViews.
            for (View subItemView : subItemViews) {
                subViewHolders.add(new SubViewHolder(subItemView));
            }
        }

        /**
         * The header and viewLine are hidden in both branches of each check. When sectionStart is
         * a group index, its name is still written into name. Only showBottomBorder changes what
         * is visible.
         */
        public void bindRow(Iterable<ServerApi.CategoryGroups.Category> books, int sectionStart, int headerAboveInSubRow, boolean showBottomBorder) {
            if (sectionStart != -1) {
                headerLayout.setVisibility(View.GONE);
                this.name.setText(categoryGroups.groups.get(sectionStart).name);
            } else {
                headerLayout.setVisibility(View.GONE);
            }
            if (headerAboveInSubRow != -1) {
                viewLine.setVisibility(View.GONE);
            } else {
                viewLine.setVisibility(View.GONE);
            }
            if (showBottomBorder) {
                viewLine1.setVisibility(View.VISIBLE);
            } else {
                viewLine1.setVisibility(View.GONE);
            }

            // Categories fill the cells in order, and any cells left over get null, so a
            // one-category row shows the first cell and blanks the second.
            Iterator<ServerApi.CategoryGroups.Category> iterator = books.iterator();

            for (SubViewHolder subViewHolder : subViewHolders) {
                if (iterator.hasNext()) {
                    subViewHolder.bindCategory(iterator.next());
                } else {
                    subViewHolder.bindCategory(null);
                }
            }
        }
    }

    class SubViewHolder {

        @InjectView(R.id.image)
        ShapedImageView image;

        @InjectView(R.id.category_name)
        TextView categoryName;

        View rootView;

        public SubViewHolder(View rootView) {
            ButterKnife.inject(this, rootView);
            this.rootView = rootView;
            this.rootView.setOnClickListener(itemClickListener);
        }

        public void bindCategory(ServerApi.CategoryGroups.Category category) {
            if (category == null) {
                // INVISIBLE keeps the empty cell's space in the layout; clickability is turned off
                // so taps on it do nothing.
                rootView.setVisibility(View.INVISIBLE);
                rootView.setClickable(false);
            } else {
                rootView.setVisibility(View.VISIBLE);
                rootView.setClickable(true);
                // The default drawable is set first so a recycled cell does not keep the previous
                // icon; a category with an empty icon URL keeps the default.
                image.setImageResource(R.drawable.default_drawable);
                if (!TextUtils.isEmpty(category.icon)) {
                    imageLoader.displayImage(category.icon, image);
                }
                // Read back by itemClickListener when the cell is tapped.
                rootView.setTag(category);
                //现在ui中没有显示categoryName
                categoryName.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A group with n categories gives (n + 1) / 2 rows of pairs, with a single category in the
     * last row when n is odd: n = 5 gives [0,1], [2,3], [4]. Groups whose categories list is null
     * give no rows, and groups keep their order. Returns null if nothing is loaded.
     */
    private List<List<ServerApi.CategoryGroups.Category>> buildRows() {
        if (categoryGroups == null) {
            return null;
        }
        List<List<ServerApi.CategoryGroups.Category>> categories = new ArrayList<>();
        for (int i = 0; i < categoryGroups.groups.size(); ++i) {

            if (categoryGroups.groups.get(i).categories != null) {
                for (int r = 0; r < (categoryGroups.groups.get(i).categories.size() + 1) / 2; ++r) {
                    List<ServerApi.CategoryGroups.Category> nowCategories = new ArrayList<>();
                    if (r == (categoryGroups.groups.get(i).categories.size() + 1) / 2 - 1) {

                        if (categoryGroups.groups.get(i).categories.size() % 2 == 1) {
                            nowCategories.add(categoryGroups.groups.get(i).categories.get(r * 2));
                        } else {
                            nowCategories.add(categoryGroups.groups.get(i).categories.get(r * 2));
                            nowCategories.add(categoryGroups.groups.get(i).categories.get(r * 2 + 1));
                        }
                    } else {
                        nowCategories.add(categoryGroups.groups.get(i).categories.get(r * 2));
                        nowCategories.add(categoryGroups.groups.get(i).categories.get(r * 2 + 1));
                    }
                    categories.add(nowCategories);
                }
            }
        }
        return categories;
    }

    /**
     * Records the running row count before each group. For groups of 5, 3 and 4 categories the row
     * counts are 3, 2 and 2, giving [0, 3, 5]. The loop stops before the last group and the final
     * add supplies its entry, so there is one entry per group; an empty group list still yields
     * [0]. A group with null categories gets the same offset as the group after it.
     */
    private List<Integer> buildRowOffsets() {
        List<Integer> rowOffsets = new ArrayList<>();
        int numRows = 0;
        if (categoryGroups.groups != null) {
            for (int i = 0; i < categoryGroups.groups.size() - 1; ++i) {
                rowOffsets.add(numRows);
                if (categoryGroups.groups.get(i).categories != null) {
                    numRows += (categoryGroups.groups.get(i).categories.size() + 1) / 2;
                }
            }
            rowOffsets.add(numRows);
        }
        return rowOffsets;
    }
}
