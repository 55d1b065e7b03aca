/*
 * Shows the user's collected book lists as a paged RecyclerView list. The nested loader requests
 * pages by offset and count and merges each page onto the data already loaded. onDataLoaded passes
 * the merged value to the adapter, or sets up the empty view when no lists came back. While the
 * loader is not finished, the adapter shows a footer, and binding that footer asks for the next
 * page. A CollectChangeEvent only raises a flag, which onResume reads to reload from the start.
 * Tapping a row opens a book-list screen or a favorites screen, depending on the item's type.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.common.widget.FoldableTextView;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.PaginateAsyncHttpLoader;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.event.CollectChangeEvent;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.ScreenUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.nostra13.universalimageloader.core.ImageLoader;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;

public class CollectedBookListFragment  extends LoaderRecyclerViewFragment<ServerApi.UserBookListCollection.Value> {
    public static final String ARGUMENT_ACTION_BAR_TITLE = "action_bar_title";
    /**
     * Sent as the "type" request parameter and folded into the request signature.
     */
    private int listType = 2;

    private UserCollectionBookListLoader loader;
    private LinearLayoutManager layoutManager;
    private UserCollectionBookListAdapter adapter;
    private ImageLoader imageLoader;
    /**
     * Holds the last delivered data, so an adapter rebuilt in onViewCreated shows it at once
     * instead of starting empty.
     */
    private ServerApi.UserBookListCollection.Value listData;

    private MainThreadEventListener<CollectChangeEvent>  collectChangeListener;
    /**
     * Set from the event listener and cleared in onResume. Several events before a resume still
     * cause only one reload.
     */
    private boolean dataChanged = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener does no reload of its own. It only marks the data stale until the fragment
        // next resumes.
        collectChangeListener = new MainThreadEventListener<CollectChangeEvent>() {
            @Override
            public void onEventMainThread(CollectChangeEvent event) {
                dataChanged = true;
            }
        };
        // Started in onCreate and stopped in onDestroy, so it stays active across view recreation
        // and while the fragment is paused.
        collectChangeListener.startListening();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        imageLoader = ImageLoader.getInstance();

        // The top padding equals the height returned for the fake title, so the first row starts
        // below that height.
        int padding = EBookUtils.getFakeTitleHeight(getActivity());
        getRecyclerView().setPadding(0,padding,0,0);
        // On first creation listData is null, so the adapter reports zero items until the first
        // load arrives.
        adapter = new UserCollectionBookListAdapter(listData);
        setAdapter(adapter);
    }

    @Override
    public void onDataLoaded(Loader<ServerApi.UserBookListCollection.Value> loader, ServerApi.UserBookListCollection.Value data) {
        // The list is made visible before the emptiness check, so the empty view can appear in
        // place of the rows.
        setRecyclerViewShown(true, isResumed());
        // A null value, a null list and an empty list all count as empty. The data is still handed
        // to the adapter below, which clears any rows shown before.
        if (data == null || data.booklists == null || data.booklists.isEmpty()) {
            EBEmptyView emptyView = (EBEmptyView)getEmptyView();
            emptyView.setInfoPic(getResources().getDrawable(R.drawable.no_favorite_book));
            emptyView.setMessage(getResources().getString(R.string.no_fav_book_list), getResources().getColor(R.color.text_color_black_40));
            emptyView.setMessageTextSize(getResources().getDimension(R.dimen.text_size_16));
            emptyView.showLine(true,getResources().getColor(R.color.text_color_black_40));
        }
        // The whole merged value replaces the adapter's data, then a full refresh redraws every
        // row and the footer.
        adapter.setBooklist(data);
        listData = data ;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before restarting, so an event arriving during the reload marks the
        // data stale again.
        if (dataChanged) {
            dataChanged = false;
            restartLoader();
        }
    }

    @Override
    public Loader<ServerApi.UserBookListCollection.Value> onCreateLoader(int id, Bundle args) {
        // The loader is kept in a field because hasMore and loadMore query it. Each page holds 10
        // entries of type listType.
        loader = new UserCollectionBookListLoader(getActivity(),
                ((BaseActivity) getActivity()).getHttpClientManager().getUserAsyncClient(),
                ServerApi.UserBookListCollection.METHOD, 10, listType);
        return loader;
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        layoutManager =  new LinearLayoutManager(getApplicationContext());
        return layoutManager;
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        actionBar.removeAllTabs();
        actionBar.setDisplayOptions(12);
        actionBar.setTitle(R.string.collect_book_list_title);
    }

    @Override
    public void onEmptyViewClick() {

    }

    /**
     * Pages through the collection endpoint. The response-handling overrides delegate to the
     * public extract and merge helpers below.
     */
    static class UserCollectionBookListLoader extends PaginateAsyncHttpLoader<HttpResult<ServerApi.UserBookListCollection.Value>, ServerApi.UserBookListCollection.Value> {
        private int pageType;

        @Override
        public ServerApi.UserBookListCollection.Value convertResponseToTarget(HttpResult<ServerApi.UserBookListCollection.Value> response) {
            return extractValue((HttpResult) response);
        }

        @Override
        public int getCount(HttpResult<ServerApi.UserBookListCollection.Value> response) {
            return extractCount((HttpResult) response);
        }

        @Override
        public int getTotal(HttpResult<ServerApi.UserBookListCollection.Value> response) {
            return extractTotal((HttpResult) response);
        }

        @Override
        public ServerApi.UserBookListCollection.Value mergeData(ServerApi.UserBookListCollection.Value left, ServerApi.UserBookListCollection.Value right) {
            return mergeValues(left, right);
        }

        public UserCollectionBookListLoader(Context context, AsyncHttpClient client, HttpMethod method, int pagesize, int pageType) {
            super(context, client, method, pagesize);
            this.pageType = pageType;
        }

        /**
         * Every page uses the same URL. The page position travels only in the request parameters.
         */
        @Override
        public String getPaginateUrl(int calculateStartPageToLoad, int pageSize) {
            return ServerApi.UserBookListCollection.getUrl();
        }

        /**
         * The signature is computed from the same count, offset and type that are sent. For
         * example, start 20 with page size 10 and type 2 sends offset=20 and count=10, and all
         * three values must also feed signUserParams.
         */
        @Override
        public void getPaginateParams(RequestParams params, int calculateStartPageToLoad, int pageSize) {
            params.put("type", String.valueOf(pageType));
            params.put("offset", String.valueOf(calculateStartPageToLoad));
            params.put("count", String.valueOf(pageSize));
            params.put("sign",
                    EBookUtils.signUserParams(pageSize, calculateStartPageToLoad,pageType));
        }

        public ServerApi.UserBookListCollection.Value extractValue(HttpResult<ServerApi.UserBookListCollection.Value> value) {
            // Returns null when either the response or its value is missing.
            return value == null || value.value == null ? null : value.value;
        }

        public int extractTotal(HttpResult<ServerApi.UserBookListCollection.Value> value) {
            // Returns -1 as the total when the response or its value is missing.
            return value == null || value.value == null ? -1 : value.value.total;
        }

        public int extractCount(HttpResult<ServerApi.UserBookListCollection.Value> value) {
            // Counts the entries in this response only, giving 0 if any link in the chain is null.
            return value == null || value.value == null || value.value.booklists == null
                    ? 0 : value.value.booklists.size();
        }

        /**
         * A null right returns left unchanged, and a null left returns right itself. When both are
         * present, a new Value holds left's book lists followed by right's, where a null list
         * adds nothing. Only booklists is copied into the new Value.
         */
        public ServerApi.UserBookListCollection.Value mergeValues(ServerApi.UserBookListCollection.Value left, ServerApi.UserBookListCollection.Value right) {
            if (right != null) {
                if (left == null) {
                    left = right;
                } else {
                    ServerApi.UserBookListCollection.Value newValue = new ServerApi.UserBookListCollection.Value();
                    newValue.booklists = new ArrayList<ServerApi.UserBookListCollection.BookList>();
                    if (left.booklists != null) {
                        newValue.booklists.addAll(left.booklists);
                    }
                    if (right.booklists != null) {
                        newValue.booklists.addAll(right.booklists);
                    }
                    left = newValue;
                }
            }
            return left;
        }
    }

    /**
     * Basic items are the entries of booklist.booklists. A footer row is added while more pages
     * remain.
     */
    class UserCollectionBookListAdapter extends HeaderRecyclerViewAdapter {
        private ServerApi.UserBookListCollection.Value booklist;

        public UserCollectionBookListAdapter(ServerApi.UserBookListCollection.Value booklist) {
            this.booklist = booklist;
            // Stable ids come from getBasicItemId, which uses each book list's id when the
            // position is in range.
            setHasStableIds(true);
        }

        public void setBooklist(ServerApi.UserBookListCollection.Value booklist) {
            this.booklist = booklist;
        }

        @Override
        public boolean useFooter() {
            // The footer disappears once the loader reports it is finished.
            return hasMore();
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return createFooterView(parent,viewType);
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int pos) {
            bindFooterView((FooterViewHolder) holder,pos);
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            return createBookListViewHolder(parent,viewType);
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
            bindBookListView((BookListViewHolder) holder,position);
        }

        @Override
        public long getBasicItemId(int position) {
            // Positions beyond the loaded entries fall back to the base adapter's id.
            return booklist!= null && booklist.booklists.size()>position ? booklist.booklists.get(position).id : super.getBasicItemId(position);
        }

        @Override
        public int getBasicItemCount() {
            return (booklist == null || booklist.booklists == null) ? 0 : booklist.booklists.size();
        }

        public FooterViewHolder createFooterView(final ViewGroup parent, final int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.foooter_holder, parent, false);
            return new FooterViewHolder(itemView);
        }

        /**
         * Binding the footer while more pages remain triggers the next page load. Scrolling to the
         * end of the list therefore pages in more data.
         */
        public void bindFooterView(FooterViewHolder holder, int position) {
            if(hasMore()){
                holder.showLoadingView();
                loadMore();
            }else {
                holder.hideLoadingView();
            }
        }


        public BookListViewHolder createBookListViewHolder(final ViewGroup parent, final int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subject_history_item, parent, false);
            return new BookListViewHolder(itemView);
        }

        /**
         * Position 0 gets top padding, the last position gets bottom padding, and every other row
         * gets none. With a single entry, position 0 matches the first branch, so it gets top
         * padding only.
         */
        public void bindBookListView(final BookListViewHolder holder, int position) {
            if(booklist != null){
                if(booklist.booklists.size() >= position){
                    if(position == 0){
                        holder.bind(booklist.booklists.get(position), position, false,true);
                    } else if (position == booklist.booklists.size() -1) {
                        holder.bind(booklist.booklists.get(position), position, true,false);
                    } else {
                        holder.bind(booklist.booklists.get(position), position, false,false);
                    }

                }
            }
        }
    }

    /**
     * The constructor injects the views and wires the shared click listener once. bind refreshes
     * content and padding for each item the holder is reused for.
     */
    class BookListViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.image)
        ImageView image;
        @InjectView(R.id.summary)
        FoldableTextView summary;
        @InjectView(R.id.booklist_layout)
        View bookListLayout;

        View itemView;
        public BookListViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
            itemView = view;
            // One listener serves every row and finds the row's item through the tag set in bind.
            bookListLayout.setOnClickListener(itemClickListener);
        }

        public void bind(final ServerApi.UserBookListCollection.BookList item, int position, boolean isLast, boolean isFirst) {
            if (item != null) {
                // isLast is checked before isFirst, so a row flagged as both would get only the
                // bottom padding.
                if (isLast) {
                    // A reused holder has its padding reset in every branch, so padding from an
                    // earlier position never lingers.
                    itemView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.distance_13));
                } else {
                    if(isFirst){
                        itemView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.distance_3), 0, 0);
                    }else{
                        itemView.setPadding(0, 0, 0, 0);
                    }
                }
                // The placeholder is set before the asynchronous load, so a recycled row does not
                // keep showing the previous item's image.
                image.setImageResource(R.drawable.default_drawable);
                imageLoader.displayImage(item.image,image);
                summary.setFoldText("..",getResources().getString(R.string.auto_buy_detail), false);
                summary.setText(item.summary);
                if(getActivity() != null){
                    // The unit is pixels, so the size is 12 times the density; for example, density
                    // 3.0 gives 36px.
                    summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * ScreenUtils.getDensity(getActivity()));
                }
                summary.setForbidden(true);//禁止点击文字
                // The summary text is blocked from handling clicks itself, so this listener
                // forwards its clicks to the row layout.
                summary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // forward clicks on the summary text to the whole item
                        if(bookListLayout != null) {
                            bookListLayout.callOnClick();
                        }
                    }
                });
                // The tag is the only link between the row and its item. itemClickListener casts
                // it back to a BookList.
                bookListLayout.setTag(item);
                // The L suffix makes the product a long. A time of 1600000000 becomes
                // 1600000000000 without int overflow.
                StatsUtils.showPost(2, item.id, item.time * 1000L);
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The item comes from the tag set in bind. A type of 1 opens the book-list screen with
            // id, name and background colour and records click stats. Any other type opens the
            // favorites screen by name only.
            ServerApi.UserBookListCollection.BookList item = (ServerApi.UserBookListCollection.BookList)v.getTag();
            BaseActivity activity = (BaseActivity) getActivity();
            // The entry type marks this screen as the source of the navigation.
            ContextParam contextParam = new ContextParam(ContextParam.EntryType.BOOKLIST_COLLECTED, 0L);
            if (item.type == 1) {
                activity.startBooklistActivity(item.id, item.name, item.backgroundColor,contextParam);
                StatsUtils.clickUserBooklist();
                StatsUtils.clickPost(2, item.id, item.time * 1000L);
            }else {
                activity.startUserFavoriteActivity(item.name);
            }
        }
    };

    protected boolean hasMore() {
        // Stays false until onCreateLoader has created the loader.
        return loader != null && !loader.isFinished();
    }

    protected void loadMore() {
        // The isLoading check stops a rebind of the footer during a running request from starting
        // a duplicate page load.
        if (loader != null && !loader.isFinished() && !loader.isLoading()) {
            loader.loadMore();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches startListening in onCreate, so no events reach this fragment after it is
        // destroyed.
        collectChangeListener.stopListening();
    }
}
