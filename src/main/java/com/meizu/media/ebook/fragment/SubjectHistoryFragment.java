/*
 * Shows a paged list of column-history posts in a RecyclerView and fetches further pages as the
 * list's footer is bound. onCreateLoader builds a SubjectHistoryLoader that asks for 20 posts per
 * page, and each result reaches the adapter through onDataLoaded. The adapter shows a footer while
 * the loader is not finished. Binding that footer calls loadMore, which requests the next page
 * keyed by the last loaded post's msgid; mergeLists appends that page to the earlier list. Tapping
 * a row, or its summary text, reads the post stored as the row's tag and opens the book-list
 * screen for it.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.common.widget.FoldableTextView;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.PaginateAsyncHttpLoader;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SubjectHistoryFragment extends LoaderRecyclerViewFragment<List<ServerApi.ColumnHistory.Post>>{
    private LayoutInflater layoutInflater;
    private ImageLoader imageLoader;
    /**
     * Holds the latest complete list handed over by the loader; the adapter keeps the same
     * reference.
     */
    private List<ServerApi.ColumnHistory.Post> posts;
    private SubjectHistoryAdapter adapter;
    /**
     * Assigned only in onCreateLoader. hasMore and loadMore dereference it, so neither may run
     * before the loader exists.
     */
    private SubjectHistoryLoader loader;
    private LinearLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        // Kept for createFooterViewHolder, which inflates footers with this inflater instead of
        // the adapter's context.
        this.layoutInflater = getLayoutInflater(savedInstanceState);
        this.imageLoader = ImageLoader.getInstance();

        int padding = EBookUtils.getFakeTitleHeight(getActivity());
        // Top padding equal to the fake title height keeps the first row from sitting under the
        // title area.
        getRecyclerView().setPadding(0, padding, 0, 0);
        // Created here and never replaced, so onDataLoaded can always hand data to this adapter.
        adapter = new SubjectHistoryAdapter(this.getContext());

        getRecyclerView().setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDataLoaded(Loader<List<ServerApi.ColumnHistory.Post>> loader, List<ServerApi.ColumnHistory.Post> data) {
        // data is the merged result of all pages loaded so far, so the whole set is replaced and
        // fully refreshed instead of inserting ranges.
        this.posts = data;
        adapter.setPosts(posts);
        adapter.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        layoutManager = new LinearLayoutManager(getApplicationContext());
        return layoutManager;
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(getString(R.string.subject_history));
    }

    @Override
    protected void showRecyclerView(boolean animated) {
        super.showRecyclerView(animated);
    }

    @Override
    protected void hideRecyclerView(boolean animated) {
        super.hideRecyclerView(animated);
    }

    @Override
    public Loader<List<ServerApi.ColumnHistory.Post>> onCreateLoader(int id, Bundle args) {
        // The last argument, 20, becomes perPage in getPaginateParams and is sent as the "count"
        // parameter.
        loader = new SubjectHistoryLoader(
                getApplicationContext(),((BaseActivity)getActivity()).getHttpClientManager().getUserAsyncClient(),
                ServerApi.ColumnHistory.METHOD, 20);
        return loader;
    }

    protected boolean hasMore() {
        return !loader.isFinished();
    }

    protected void loadMore() {
        // The footer can be rebound while a page is still in flight, so this check stops a second
        // request for the same page.
        if (!loader.isFinished() && !loader.isLoading()) {
            loader.loadMore();
        }
    }

    class BookListViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.booklist_layout)
        View bookListLayout;
        @InjectView(R.id.image)
        ImageView image;
        @InjectView(R.id.summary)
        FoldableTextView summary;

        View rootView;

        public BookListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            this.rootView = itemView;
            // All rows share the fragment-level itemClickListener, which finds its post through
            // the tag that bind sets.
            bookListLayout.setOnClickListener(itemClickListener);
        }

        /**
         * Returns early on a null item, leaving the row as it was. Because holders are recycled,
         * every branch resets padding explicitly. Last rows get bottom padding distance_13, first
         * rows get top padding distance_3, and all others get none.
         */
        public void bind(ServerApi.PostBody item, int position, boolean isLast, boolean isFirst) {
            if (item == null) {
                return;
            }

            if (isLast) {
                rootView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.distance_13));
            } else if (isFirst){
                rootView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.distance_3), 0, 0);
            } else {
                rootView.setPadding(0, 0, 0, 0);
            }

            // publishTime is multiplied by 1000 as a long before it is passed to the stats call.
            StatsUtils.showPost(item.type, item.id, item.publishTime * 1000L);
            // The default drawable is set before the asynchronous load starts, so a recycled row
            // does not keep showing the previous post's image.
            image.setImageResource(R.drawable.default_drawable);
            imageLoader.displayImage(item.image, image);
            summary.setText(item.summary);
            summary.setForbidden(true);
            summary.setFoldText("..", getResources().getString(R.string.auto_buy_detail), false);
            // Tapping the summary text forwards to bookListLayout's click, so it opens the same
            // screen as tapping the row.
            summary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bookListLayout != null)
                        bookListLayout.callOnClick();
                }
            });
            // This tag is the only link between the row and its post; itemClickListener casts it
            // back to PostBody.
            bookListLayout.setTag(item);
        }

    }

    /**
     * Footer row shown below the posts while more pages remain; its loading view may be absent
     * from the layout.
     */
    public class FooterViewHolder  extends RecyclerView.ViewHolder {

        @InjectView(R.id.loading_view)
        @Optional
        View mLoadingView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        public void showLoadingView() {
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
        }

        public void hideLoadingView() {
            if (mLoadingView != null) {
                // INVISIBLE rather than GONE, so the footer keeps its height.
                mLoadingView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Relies on bind having stored the post as the clicked view's tag.
            ServerApi.PostBody post = (ServerApi.PostBody)view.getTag();
            StatsUtils.clickPost(post.type, post.id, post.publishTime * 1000L);
            long id = post.id;
            String name = post.name;
            BaseActivity baseActivity = (BaseActivity) getActivity();
            // Records that the book list was entered from a column, along with the post's pid,
            // type and id.
            ContextParam contextParam = new ContextParam(ContextParam.EntryType.COLUMN,
                    post.pid, post.type, post.id);
            baseActivity.startBooklistActivity(id, name, post.backgroundColor,contextParam);
        }
    };


    /**
     * Feeds posts to the header/footer adapter base. Basic items are the posts, and the footer
     * appears only while hasMore is true.
     */
    class SubjectHistoryAdapter extends HeaderRecyclerViewAdapter{
        private Context context;
        private List<ServerApi.ColumnHistory.Post> posts;
        public SubjectHistoryAdapter(Context context){
            this.context = context;
        }

        private void setPosts(List<ServerApi.ColumnHistory.Post> posts){
            this.posts = posts;
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            return createBookListViewHolder(parent, viewType);
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
            bindBookListViewHolder((BookListViewHolder)holder, position);
        }

        public BookListViewHolder createBookListViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(context).inflate(R.layout.subject_history_item, parent, false);
            BookListViewHolder viewHolder = new BookListViewHolder(item);
            return viewHolder;
        }

        public void bindBookListViewHolder(BookListViewHolder holder, int position) {
            // Skips binding while no list has arrived yet.
            if (posts == null || posts.size() < position) {
                return;
            }
            // Position 0 is tested first, so in a one-post list the only row is treated as first,
            // not last, and gets top padding only.
            if (position == 0) {
                holder.bind(posts.get(position), position, false, true);
            } else if (position == posts.size() - 1) {
                holder.bind(posts.get(position), position, true, false);
            } else {
                holder.bind(posts.get(position), position, false, false);
            }
        }

        @Override
        public int getBasicItemCount() {
            return posts == null ? 0 : posts.size();
        }

        @Override
        public boolean useFooter() {
            // The footer exists only while the loader is unfinished; once the last page is in, the
            // footer disappears and no more loads are triggered.
            return hasMore();
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return createFooterViewHolder(parent, viewType);
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
            bindFooterViewHolder((FooterViewHolder)holder, position);
        }

        public FooterViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
            View item = layoutInflater.inflate(R.layout.foooter_holder, parent, false);
            return new FooterViewHolder(item);
        }

        public void bindFooterViewHolder(FooterViewHolder holder, int position) {
            // Binding the footer is what requests the next page. Scrolling the footer into view
            // shows the spinner and calls loadMore; after the last page it just hides the spinner.
            if (hasMore()) {
                holder.showLoadingView();
                loadMore();
            } else {
                holder.hideLoadingView();
            }

        }


    }

     /**
      * Pages through column history with a cursor instead of page numbers. Each request carries
      * the last loaded msgid, and each response is appended to the result so far.
      */
     static class SubjectHistoryLoader extends PaginateAsyncHttpLoader<
            HttpResult<ServerApi.ColumnHistory.Value>, List<ServerApi.ColumnHistory.Post>>{
        public SubjectHistoryLoader(Context context, AsyncHttpClient httpClient, HttpMethod method, int perPageSize) {
            super(context, httpClient, method, perPageSize);
        }



        @Override
        public int getTotal(HttpResult<ServerApi.ColumnHistory.Value> value) {
            return parseTotal(value);
        }

        @Override
        public int getCount(HttpResult<ServerApi.ColumnHistory.Value> value ) {
            return parseCount(value);
        }

        @Override
        public String getPaginateUrl(int page, int perPage) {
            // The URL is the same for every page; paging is carried only in the request
            // parameters.
            return ServerApi.ColumnHistory.getUrl();
        }

        @Override
        public void getPaginateParams(RequestParams params, int page, int perPage) {
            // For example, after one full page, the second request sends count=20 and max_id equal
            // to the 20th post's msgid. The first request has no loaded posts, so it sends no
            // max_id.
            params.put("count", String.valueOf(perPage));
            List<ServerApi.ColumnHistory.Post> posts = getResultData();
            // Continue after the last post already loaded
            if (posts != null && posts.size() > 0) {
                params.put("max_id", String.valueOf(posts.get(posts.size() - 1).msgid));
            }
        }

        @Override
        public List<ServerApi.ColumnHistory.Post> convertResponseToTarget
                (HttpResult<ServerApi.ColumnHistory.Value> value) {
            return parsePosts(value);
        }

        @Override
        public List<ServerApi.ColumnHistory.Post> mergeData
                (List<ServerApi.ColumnHistory.Post> old, List<ServerApi.ColumnHistory.Post> paged) {
            return mergeLists(old, paged);
        }

        public int parseTotal(HttpResult<ServerApi.ColumnHistory.Value> value) {
            // Returns -1 when the response or its value is missing, so there is no total to
            // report.
            return value != null && value.value != null ? value.value.total : -1;
        }

        public int parseCount(HttpResult<ServerApi.ColumnHistory.Value> value) {
            // Counts posts in this response only, and returns 0 when any level of the response is
            // missing.
            return value != null && value.value != null && value.value.posts != null ? value.value.posts.size() : 0;
        }

        /**
         * If the new page is null or empty, the old list is returned unchanged (the same
         * instance). If the old list is null or empty, the new page is returned as is. Otherwise a
         * fresh list holds old then new, so 20 old posts plus 20 new give 40 posts in load order.
         */
        public List<ServerApi.ColumnHistory.Post> mergeLists(List<ServerApi.ColumnHistory.Post> oldList, List<ServerApi.ColumnHistory.Post> newList) {
            if (newList == null || newList.size() == 0) {
                return oldList;
            }
            if (oldList == null || oldList.size() == 0) {
                return newList;
            }
            List<ServerApi.ColumnHistory.Post> list = new ArrayList<>(oldList.size() + newList.size());
            list.addAll(oldList);
            list.addAll(newList);
            return list;
        }

        public List<ServerApi.ColumnHistory.Post> parsePosts(HttpResult<ServerApi.ColumnHistory.Value> value) {
            // Returns null rather than an empty list when the response carries no posts.
            return value != null && value.value != null && value.value.posts != null ? value.value.posts : null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with pageStopSubjectHistory in onStop, so the stats page span covers the time the
        // fragment is started.
        StatsUtils.pageStartSubjectHistory();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopSubjectHistory();
    }
}
