/*
 * Shows a vertical list of chart groups for one channel, each row a cover image, and opens the
 * tapped group's detail screen. onCreate restores the group id list and channel from saved state
 * or arguments. The inherited loader flow calls onCreateLoader, whose ChartGroupListLoader sends
 * those ids to the chart-group URL, and onDataLoaded stores the result in chartGroup. The adapter,
 * the view holders and the click handling all read that one shared chartGroup field, so a new
 * result changes every row and every tap at once. onSaveInstanceState writes the same two keys
 * that onCreate reads back.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.enums.Channel;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.ServerApi.ChartGroup;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.ShapedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ChartFragmentNew extends LoaderRecyclerViewFragment<ChartGroup.Value> {
    /**
     * Bundle key for the chart-group id list, used both in the fragment arguments and in the
     * saved-state bundle.
     */
    public static final String ARGUMENT_IDS = "chartGroup_id_list";
    /**
     * Channel id: compared with the Channel ids to choose the title, passed on to the group
     * screen, and sent to the server unless it is -1.
     */
    private int channel;
    private List<Integer> chartGroupIds;
    /**
     * Last loaded result; null before the first load and after a load returns nothing. Rows,
     * counts and clicks all read its groups list.
     */
    private ChartGroup.Value chartGroup;
    private ImageLoader imageLoader;

    private ChartGroupListAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the values come from the arguments; after a restore they come from the
        // bundle that onSaveInstanceState filled with the same keys.
        Bundle arguments = savedInstanceState == null ? getArguments() : savedInstanceState;
        chartGroupIds = arguments.getIntegerArrayList(ARGUMENT_IDS);
        // A missing "channel" key gives 0 from getInt.
        channel = arguments.getInt("channel");
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewHolder.bind uses this loader, so rows can only be bound after onActivityCreated has
        // run.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MzRecyclerView recyclerView = getRecyclerView();

        EBookUtils.initActionBarHeight(getActivity());
        int fakeTitleHeight = EBookUtils.getFakeTitleHeight(getActivity());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        // The list's top margin is set to the fake title height, which offsets the first row by
        // that amount.
        layoutParams.topMargin = fakeTitleHeight;
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setEnableHoldPress(true);
        recyclerView.setOnItemClickListener(new MzRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                BaseActivity activity = (BaseActivity) getActivity();
                // A tap is ignored unless the activity, the loaded data, its groups list and the
                // entry at that position all exist. For example, a tap at position 3 when only 3
                // groups are loaded (indices 0 to 2) does nothing.
                if (activity != null && chartGroup != null && chartGroup.groups != null
                        && chartGroup.groups.size() > position && chartGroup.groups.get(position) != null) {
                    ChartGroup.Group group = chartGroup.groups.get(position);
                    activity.startChartGroupActivity(group.charts, group.name, group.id.intValue(), group.image, group.imageColor, channel);
                }
            }
        });

        adapter = new ChartGroupListAdapter();
        setAdapter(adapter);

    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        // The default LinearLayoutManager orientation gives a vertical list.
        return new LinearLayoutManager(getActivity());
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds because the list was obtained from getIntegerArrayList, which returns an
        // ArrayList.
        outState.putIntegerArrayList(ARGUMENT_IDS, (ArrayList<Integer>) chartGroupIds);
        outState.putInt("channel", channel);
    }

    @Override public void setupActionBar(ActionBar actionBar) {
        actionBar.removeAllTabs();
        actionBar.setDisplayOptions(12);
        actionBar.setDisplayShowTabEnabled(true);
        // The title depends on the channel; a channel that matches none of PUB, BOYS or GIRLS
        // leaves the current title unchanged.
        if (channel == Channel.PUB.getId()) {
            actionBar.setTitle(R.string.publication_charts);
        } else if (channel == Channel.BOYS.getId()) {
            actionBar.setTitle(R.string.boy_net_article_charts);
        } else if (channel == Channel.GIRLS.getId()) {
            actionBar.setTitle(R.string.girl_net_article_charts);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The stats page timer starts here and stops in onStop, so each visible period is recorded
        // as one pair.
        StatsUtils.pageStartCharts();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopCharts();
    }


    @Override
    public Loader<ChartGroup.Value> onCreateLoader(int i, Bundle bundle) {
        // Builds the loader on the activity's device HTTP client. The id list and channel passed
        // in here are what the loader later sends.
        return new ChartGroupListLoader(getActivity(), channel,
                ((BaseActivity) getActivity()).getHttpClientManager().getDeviceAsyncClient(), ChartGroup.METHOD, chartGroupIds);
    }

    @Override
    public void onDataLoaded(Loader<ChartGroup.Value> loader, ChartGroup.Value value) {

        // A null result also replaces the previous data, so the list empties instead of keeping
        // old rows.
        if (value != null) {
            chartGroup = value;
        } else {
            chartGroup = null;
        }
        // Redraws every row; getItemCount and onBindViewHolder read the new chartGroup.
        adapter.notifyDataSetChanged();

    }

    /**
     * Fetches one chart-group result over HTTP. getUrl and getParams describe the request, and
     * convertResponseToTarget unwraps the HttpResult into the value that onDataLoaded receives.
     */
    static class ChartGroupListLoader extends AsyncHttpLoader<HttpResult<ChartGroup.Value>, ChartGroup.Value> {

        private List<Integer> ids;
        private int channel;

        public ChartGroupListLoader(final Context context, final int channel, final AsyncHttpClient httpClient, final HttpMethod method,
                                    final List<Integer> ids) {
            super(context, httpClient, method);
            this.ids = ids;
            this.channel = channel;
        }

        @Override
        public String getUrl() {
            return ChartGroup.getUrl();
        }

        @Override
        public void getParams(final RequestParams params) {
            // ids are sent as a bracketed, comma-separated list
            StringBuilder idText = new StringBuilder();
            idText.append("[");
            // For ids [3, 7, 9] the text becomes "[3,7,9]". A null or empty list gives "[]".
            if (ids != null) {
                for (int i = 0; i < ids.size(); i++) {
                    idText.append(ids.get(i));
                    // The comma is left out after the last id, so the list has no trailing
                    // separator.
                    if (i != ids.size() - 1) {
                        idText.append(",");
                    }
                }
            }
            idText.append("]");
            params.put("ids", String.valueOf(idText.toString()));
            // A channel of -1 leaves the channel parameter out entirely.
            if (channel != -1) {
                params.put("channel", channel);
            }
        }

        /**
         * A null response maps to a null value, which onDataLoaded treats as having no data.
         */
        public ChartGroup.Value extractValue(final HttpResult<ChartGroup.Value> data) {
            return data != null ? data.value : null;
        }

        @Override
        public ChartGroup.Value convertResponseToTarget(final HttpResult<ChartGroup.Value> entity) {
            return extractValue(entity);
        }
    }

    /**
     * Reads the outer fragment's chartGroup on every call, so its count and rows follow whatever
     * onDataLoaded stored last.
     */
    class ChartGroupListAdapter extends RecyclerView.Adapter<ViewHolder> {

        public ChartGroupListAdapter() {
            // Stable ids let the RecyclerView match rows across notifyDataSetChanged by using
            // getItemId.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            // Within the loaded groups the id is the group's hashCode; any other position falls
            // back to the default id.
            return (chartGroup != null && chartGroup.groups.size() > position) ? chartGroup.groups.get(position).hashCode() : super.getItemId(position);
        }

        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chart_group_fragment_item, null);
            ViewHolder vh = new ChartFragmentNew.ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Called only for positions below getItemCount, which is 0 while chartGroup or its
            // groups is null, so chartGroup is present here.
            viewHolder.bind(chartGroup.groups.get(i), i);
        }

        @Override
        public int getItemCount() {
            // Null data, a null groups list and an empty list all count as 0 rows.
            return (chartGroup != null && chartGroup.groups != null && chartGroup.groups.size() != 0) ? chartGroup.groups.size() : 0;
        }
    }

    /**
     * An inner class, so bind can reach the fragment's chartGroup, imageLoader and resources.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.cover_image) ShapedImageView cover;
        View rootView;

        public ViewHolder(View v) {
            super(v);
            rootView = v;
            // Fills cover through ChartFragmentNew$ViewHolder$$ViewInjector.
            ButterKnife.inject(this, rootView);
        }

        public void bind(final ChartGroup.Group group, int position) {
            // A null group entry is skipped without changing the row.
            if (group == null) {
                return;
            }
            // Padding is set again on every bind because holders are reused. The first row gets
            // distance_8 at the top, the last row gets distance_16 at the bottom, and the other
            // rows get 0. With a single group, position 0 is both first and last, so it gets both
            // paddings.
            if (position == 0) {
                rootView.setPadding(rootView.getPaddingLeft(), getResources().getDimensionPixelOffset(R.dimen
                        .distance_8), rootView.getPaddingRight(), rootView.getPaddingBottom());
            } else {
                rootView.setPadding(rootView.getPaddingLeft(), 0, rootView.getPaddingRight(), rootView
                        .getPaddingBottom());
            }
            if (position == chartGroup.groups.size() - 1) {
                rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(),
                        getResources().getDimensionPixelOffset(R.dimen.distance_16));
            } else {
                rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), 0);
            }
            // The default drawable is set first, so a reused row does not show the previous
            // group's cover while the new one loads or when the group has no cover URL.
            cover.setImageResource(R.drawable.default_drawable);
            if (!TextUtils.isEmpty(group.coverImage)) {
                imageLoader.displayImage(group.coverImage,
                        cover, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // On failure the same URL is requested once more without a
                                // listener, so a second failure is not retried.
                                imageLoader.displayImage(group.coverImage,
                                        cover);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
            }
            // The tag holds the adapter position that itemClickListener reads back.
            rootView.setTag(position);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((BaseActivity) getActivity()).startChartGroupActivity(chartGroup.groups.get((Integer) v.getTag()).charts,
                    chartGroup.groups.get((Integer) v.getTag()).name, chartGroup.groups.get((Integer) v.getTag()).id.intValue(),
                    chartGroup.groups.get((Integer) v.getTag()).image, chartGroup.groups.get((Integer) v.getTag()).imageColor, channel);
        }
    };
}
