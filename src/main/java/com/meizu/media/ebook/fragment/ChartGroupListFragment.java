/*
 * Shows the contents of one chart group: it fetches a Charts.Value over HTTP for an id, and draws
 * each of its groups as a row with a header (name, icon, "more" button) and up to three book
 * slots. onCreate reads the id. onCreateLoader builds a ChartGroupListLoader that sends the id.
 * onDataLoaded stores the result in the shared data field and refreshes the adapter. The adapter,
 * the view holders and both click listeners all read that one data field, so a position saved in a
 * view tag indexes the group list as it was at bind time. Tapping a book opens its detail screen;
 * tapping "more" opens the whole group.
 */
package com.meizu.media.ebook.fragment;

import com.meizu.media.ebook.model.HttpResult;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import flyme.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.common.utils.ActionBarUtils;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.model.ServerApi.Book;
import com.meizu.media.ebook.model.ServerApi.Charts;
import com.meizu.media.ebook.util.EBookUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

public class ChartGroupListFragment extends LoaderRecyclerViewFragment<Charts.Value> {
    /**
     * Key for the group id, used both in the fragment arguments and in saved state.
     */
    public static final String ARGUMENT_ID = "chart_group_list_id";
    public static final int DEFAULT_COLOR = Color.parseColor("#89bfe6");
    /**
     * One listener of each kind is shared by every row; each finds what was tapped from the tags
     * set during binding.
     */
    View.OnClickListener bookClickListener = new BookClickListener();
    View.OnClickListener groupClickListener = new GroupClickListener();
    ImageLoader imageLoader;
    /**
     * The latest loaded response, null before the first load or after an empty result; every
     * adapter method treats null as an empty list.
     */
    Charts.Value data;
    private ChartGroupListAdapter adapter;
    private long chartGroupId;
    private LayoutInflater layoutInflater;
    private int itemSpacing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved state wins over the arguments; onSaveInstanceState writes the
        // same key, so the id survives. getLong gives 0 if the key is absent.
        Bundle source = savedInstanceState == null ? getArguments() : savedInstanceState;
        chartGroupId = source.getLong(ARGUMENT_ID);
        setLoaderDelay(200);
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }


    @Override
    public void setupActionBar(ActionBar actionBar) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MzRecyclerView recyclerView = getRecyclerView();
        ActionBarUtils.initActionBarHeight(getActivity());
        int titleHeight = EBookUtils.getTitleWithStackedBarHeight(getActivity());
        // Sets the list's top margin to the height of the title plus the stacked bar, so the first
        // row starts below them.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        layoutParams.topMargin = titleHeight;
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setFocusable(false);
        // The image loader is needed once holders bind rows, which happens only after data arrives
        // and the adapter is notified.
        imageLoader = ImageLoader.getInstance();
        layoutInflater = getLayoutInflater(savedInstanceState);
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.book_cover_spacing);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(ARGUMENT_ID, chartGroupId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onDataLoaded calls notifyDataSetChanged on this adapter, so it relies on the adapter
        // having been created here.
        adapter = new ChartGroupListAdapter();
        setAdapter(adapter);
    }

    @Override
    public void onDataLoaded(Loader<Charts.Value> loader, Charts.Value d) {
        // Both branches leave data equal to d; a null result empties the list because getItemCount
        // then returns 0.
        if (d != null) {
            this.data = d;
        } else {
            this.data = null;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public Bundle onInitLoaderArgs() {
        // The loader takes no arguments because the group id is passed straight to its
        // constructor.
        return null;
    }

    @Override
    public Loader<Charts.Value> onCreateLoader(int id, Bundle args) {
        // The host must be a BaseActivity, because the HTTP client is taken from its client
        // manager.
        return new ChartGroupListLoader(getActivity(), ((BaseActivity) getActivity())
                .getHttpClientManager().getDeviceAsyncClient(), Charts.METHOD, chartGroupId);
    }

    @Override
    public void onLoaderReset(Loader<Charts.Value> loader) {

    }


    /**
     * Requests the Charts URL with the group id as a parameter and unwraps the value from the
     * HttpResult envelope.
     */
    static class ChartGroupListLoader extends AsyncHttpLoader {
        private long chartGroupId;

        public ChartGroupListLoader(Context context, AsyncHttpClient client,
                                    HttpMethod method, long chartGroupId) {
            super(context, client, method);
            this.chartGroupId = chartGroupId;
        }

        @Override
        public Object convertResponseToTarget(Object response) {
            return extractValue((HttpResult) response);
        }

        @Override
        public String getUrl() {
            return Charts.getUrl();
        }

        @Override
        public void getParams(RequestParams params) {
            // The id goes out as a decimal string, for example 42 becomes "42".
            params.put("id", String.valueOf(chartGroupId));
        }

        public Charts.Value extractValue(
                HttpResult<Charts.Value> value) {
            return value != null ? value.value : null;
        }
    }

    class ChartGroupListAdapter extends RecyclerView.Adapter {
        public ChartGroupListAdapter() {
            super();
            // Stable ids let RecyclerView match rows across refreshes; getItemId provides them.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            // The id is the group's hashCode, so two groups with equal hashes share an id. A
            // position past the current list falls back to the base implementation.
            return data != null && data.groups.size() > position
                    ? data.groups.get(position).hashCode()
                    : super.getItemId(position);
        }

        public RowViewHolder createRowViewHolder(ViewGroup parent,
                                                 int viewType) {
            // With a null parent, the layout_ attributes on the layout's root are not applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_item_with_subitems, null);
            return new RowViewHolder(view);
        }

        public void bindRowViewHolder(RowViewHolder holder, int position) {
            holder.bind(data.groups.get(position), position);
        }

        @Override
        public int getItemCount() {
            // Null data, a null group list and an empty list all give 0; otherwise the count is
            // the number of groups, for example 4 groups give 4 rows.
            return data == null || data.groups == null || data.groups.size() == 0 ? 0 : data.groups.size();
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row reports itself disabled; taps are handled by the book slots and the "more"
            // button, which carry their own listeners.
            return false;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRowViewHolder((RowViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRowViewHolder(parent, viewType);
        }
    }

    /**
     * Header part of a row: publisher name and icon, a divider line and a "more" button. bind
     * fills these, then hands the group to bindContent for the body.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.publisher_name)
        TextView publisherName;
        @InjectView(R.id.publisher_icon)
        ImageView publisherIcon;
        @InjectView(R.id.title_divider_line)
        View viewLine;
        @InjectView(R.id.more)
        Button more;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public final void bind(Object item, int position) {
            final Charts.ChartGroup group = (Charts.ChartGroup) item;
            // The placeholder is reset first so a recycled row does not keep showing the previous
            // group's icon while the new one loads.
            publisherIcon.setImageResource(R.drawable.ic_empty_cover);
            if (group != null && group.name != null) {
                publisherName.setText(group.name);
            }
            if (!TextUtils.isEmpty(group.icon)) {
                imageLoader.displayImage(group.icon, publisherIcon);
            }
           // Hides the divider only under the last group; with 4 groups, position 3 hides it and
           // positions 0 to 2 show it.
           if (position == (data.groups.size() -1)) {
                viewLine.setVisibility(View.GONE);
            }
            else {
                viewLine.setVisibility(View.VISIBLE);
            }
            // GroupClickListener reads this position back to find the group in data.
            more.setTag(position);
            more.setOnClickListener(groupClickListener);
            bindContent(group);
        }

        public abstract void bindContent(Charts.ChartGroup group);
    }

    class RowViewHolder extends ContainerViewHolder {
        @InjectViews({ R.id.item1, R.id.item2, R.id.item3 })
        List<View> itemViews;

        public RowViewHolder(View v) {
            super(v);
            // Injection must come before initSubItems, because initSubItems reads itemViews
            // through getSubItemViews.
            ButterKnife.inject(this, v);
            initSubItems();
            final View rootView = v;
            rootView.setEnabled(false);
        }

        @Override
        protected List<View> getSubItemViews() {
            return itemViews;
        }
    }

    /**
     * Keeps one SubItemViewHolder per slot view, created in the same order as the slots, so holder
     * i always draws into slot i.
     */
    abstract class ContainerViewHolder extends BaseViewHolder {

        private List<SubItemViewHolder> subItemHolders;

        public ContainerViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Every slot starts INVISIBLE until a book is bound into it; a null slot list leaves the
         * holder list empty.
         */
        protected void initSubItems() {
            // NOTE: must be called after `get.+Views`
            subItemHolders = new ArrayList<SubItemViewHolder>();
            List<View> itemViews = getSubItemViews();
            if (itemViews != null) {
                for (View itemView : itemViews) {
                    itemView.setVisibility(View.INVISIBLE);
                    SubItemViewHolder itemHolder = new SubItemViewHolder(itemView);
                    subItemHolders.add(itemHolder);
                }
            }
        }

        @Override
        public void bindContent(Charts.ChartGroup group) {
            List<View> itemViews = getSubItemViews();
            if (group == null || group.books == null || itemViews == null) {
                return;
            }
            // One ContextParam is shared by all books in the group and is attached to each slot
            // for the click handler.
            ContextParam contextParam = new ContextParam(ContextParam.EntryType.CHART_GROUP,
                    group.id.intValue());
            // Hiding every slot first means slots beyond the book count stay hidden; for example,
            // 2 books leave the third slot invisible. A null book also stays hidden, because
            // bindBook returns early.
            for (View itemView : itemViews) {
                itemView.setVisibility(View.INVISIBLE);
            }
            // Bounded by both sizes: 5 books fill only the 3 slots, and 1 book fills only the
            // first.
            for (int i = 0; i < group.books.size() && i < itemViews.size(); ++i) {
                Book book = group.books.get(i);
                subItemHolders.get(i).bindBook(book, contextParam);
            }
        }

        protected abstract List<View> getSubItemViews();
    }

    class SubItemViewHolder {
        @InjectView(R.id.cover)
        ImageView cover;
        @InjectView(R.id.bookName)
        TextView title;
        @InjectView(R.id.category)
        TextView category;
        View itemView;

        public SubItemViewHolder(View itemView) {
            this.itemView = itemView;
            ButterKnife.inject(this, itemView);
        }

        /**
         * A slot becomes visible only when it gets a non-null book.
         */
        public void bindBook(Book book, ContextParam contextParam) {
            if (book == null) {
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            cover.setImageResource(R.drawable.ic_empty_cover);
            if (!TextUtils.isEmpty(book.image)) {
                imageLoader.displayImage(book.image, cover);
            }
            title.setText(book.name);
            category.setText(book.category);
            int colorInt;
            // A non-empty colour string is parsed by Color.parseColor, which throws
            // IllegalArgumentException if the format is not valid. The one resulting colour is
            // used for both the badge background and the text.
            if (TextUtils.isEmpty(book.categoryBackgroundColor)) {
                // Default color
                colorInt = getResources().getColor(R.color.mz_setupwizardlay_popupbox_bg_color);
            } else {
                colorInt = Color.parseColor(book.categoryBackgroundColor);
            }
            Drawable drawable = EBookUtils.makeCategoryDrawable(colorInt);
            category.setBackground(drawable);
            category.setTextColor(colorInt);
            // The book is stored as the default tag and the context param under its own id;
            // BookClickListener reads both back.
            itemView.setTag(book);
            itemView.setTag(R.id.context_param,contextParam);
            itemView.setOnClickListener(bookClickListener);
        }
    }

    class BookClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Book data = (Book) v.getTag();
            ((BaseActivity) getActivity()).startBookDetailActivity(data,(ContextParam) v.getTag(R.id.context_param), false);
        }
    }

    /**
     * Looks up the group by the position tag in the current data, then passes that group's charts,
     * name, id, image and background colour, followed by -1.
     */
    class GroupClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ((BaseActivity) getActivity()).startChartGroupActivity(
                    data.groups.get((Integer) v.getTag()).charts
                    , data.groups.get((Integer) v.getTag()).name,
                    data.groups.get((Integer) v.getTag()).id,
                    data.groups.get((Integer) v.getTag()).image,
                    data.groups.get((Integer) v.getTag()).backgroundColor, -1
            );
        }
    }
}
