/*
 * Shows the signed-in user's purchased books as a paged list. onCreateLoader builds a loader that
 * fetches pages of 20 books from the purchased-books endpoint. Each response is reduced to its
 * book list and appended to the earlier pages, and onDataLoaded stores the merged list in books
 * and refreshes the adapter. The adapter and its holders read that shared list to inflate and fill
 * rows, and a scroll listener asks the loader for the next page once the last row is visible. The
 * empty flag records whether the last load returned no books, which decides whether a tap on the
 * empty view retries.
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
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.nostra13.universalimageloader.core.ImageLoader;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购书籍列表
 */
public class UserPurchasedFragment extends LoaderRecyclerViewFragment<List<ServerApi.Book>> {
    /**
     * Key that onCreate reads from the arguments or the saved state to fill actionBarTitle.
     */
    public static final String ARGUMENT_ACTION_BAR_TITLE = "action_bar_title";

    private UserPurchasedAdapter adapter;
    private UserPurchasedLoader loader;
    private LayoutInflater layoutInflater;
    /**
     * Kept in a field so the scroll listener can find the last visible row.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Latest merged result from the loader. It is null until the first load and is the only data
     * source for the adapter and for item clicks.
     */
    private List<ServerApi.Book> books;
    private ImageLoader imageLoader;
    /**
     * True only after a load returns null or no books. It is reset to false when the view is
     * created, when non-empty data arrives and on network changes.
     */
    private boolean empty;

    //此处声明 String类型的变量【title】 其中持有的就是actionbar的标题string
    private String actionBarTitle;

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity());
        return layoutManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state, when present, takes precedence over the original arguments.
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        //在此处 给actionBartitle变量 赋值，判断=的值是什么(通过bundle)
        //bundle本身是一个map value--String
        actionBarTitle = bundle.getString(ARGUMENT_ACTION_BAR_TITLE);
    }

    //来到了actionBar的设置，此处与getActivity无关
    @Override
    public void setupActionBar(ActionBar actionBar) {
        boolean isShowTitle = true;
        boolean isBackChecked = true;
        //是否展示标题（bar显示隐藏）
        actionBar.setDisplayShowTitleEnabled(isShowTitle);
        //设置展示导行标志(是否显示箭头图标)
        actionBar.setDisplayHomeAsUpEnabled(isBackChecked);
        // The title comes from a fixed string resource rather than from actionBarTitle.
        actionBar.setTitle(getResources().getString(R.string.title_purchased));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new UserPurchasedAdapter();
        setAdapter(adapter);
        empty = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MzRecyclerView listView = getRecyclerView();
        listView.setLongClickable(false);
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Example: with 20 books loaded, reaching the idle state with position 19 visible
                // requests the next page. The loader's finished and loading flags stop duplicate
                // requests and requests past the end.
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                //SCROLL_STATE_IDLE 滑动状态，表明各个item的位置都是静止的
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastPosition == adapter.getItemCount() - 1) {
                    if (!loader.isFinished() && !loader.isLoading()) {
                        loader.loadMore();
                    }
                }
            }
        });
        listView.setEnableHoldPress(true);
        listView.setOnItemClickListener(new MzRecyclerView.OnItemClickListener(){
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                BaseActivity activity = (BaseActivity) getActivity();
                // The click position is used directly as an index into books, so rows must follow
                // the list order.
                if (activity != null && books!=null && books.get(position) != null) {
                    activity.startBookDetailActivity(books.get(position), new ContextParam(ContextParam.EntryType.PURCHASED, 0L, ((BaseActivity) getActivity()).getAuthorityManager().getUid()), false);
                }
            }
        }
        );
        listView.setLongClickable(false);

        //设置间距
        int fakeTitleHeight = EBookUtils.getFakeTitleHeight(getActivity());
        // Pushes the list down by the fake title height so the first row is not drawn beneath the
        // title area.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        params.topMargin = fakeTitleHeight;
        listView.setLayoutParams(params);
        // The inflater and the image loader set here are used later by the adapter and the row
        // holders.
        layoutInflater = getLayoutInflater(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
        StatsUtils.pageStartPurchased();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopPurchased();
    }

    /*
    功能：创建分页加载已购书籍的Loader
     */
    @Override
    public Loader<List<ServerApi.Book>> onCreateLoader(int id, Bundle args) {
        // 20 is the page limit for each request, and the loader is also kept in a field for the
        // scroll listener.
        loader = new UserPurchasedLoader(getActivity(), ((BaseActivity) getActivity()).getHttpClientManager().getUserAsyncClient(), ServerApi.UserPurchased.METHOD, 20);
        return loader;
    }

    @Override
    public Bundle onInitLoaderArgs() {
        // No loader arguments are needed, because paging state lives inside the loader.
        return null;
    }

    @Override
    public void onLoaderReset(Loader<List<ServerApi.Book>> loader) {

    }

    @Override
    public void onEmptyViewClick() {
        // When the last load returned no purchases, a tap on the message does nothing. Otherwise
        // the list is hidden and the loader restarts from the beginning.
        if (!empty) {
            setRecyclerViewShown(false);
            restartLoader();
        }
    }

    @Override
    protected void onNetworkChanged(NetworkManager.NetworkType networkType) {
        super.onNetworkChanged(networkType);
        // Clearing the flag lets the next tap on the empty view reload after a connectivity
        // change.
        empty = false;
    }



    /*
    返回服务器数据触发
     */
    @Override
    public void onDataLoaded(Loader<List<ServerApi.Book>> loader, List<ServerApi.Book> data) {
        setRecyclerViewShown(true, isResumed());
        this.books = data;
        // The adapter is refreshed before the empty check, so an empty result also clears the old
        // rows.
        adapter.notifyDataSetChanged();
        if (books != null && books.size() != 0) {
            empty = false;
        } else {
            EBEmptyView emptyView = (EBEmptyView) getEmptyView();
            //设定正文
            emptyView.setMessage(getResources().getString(R.string.no_purchased), getResources().getColor(R.color.text_color_black_40));
            //设置插画
            emptyView.setInfoPic(null);
            //设置正文字体大小
            emptyView.setMessageTextSize(getResources().getDimension(R.dimen.text_size_16));
            //是否展示depress文案下面的那根线（留白）
            emptyView.showLine(false, getResources().getColor(R.color.text_color_black_40));
            // Marks this as a real empty result, which disables retry on tap.
            empty = true;
        }
    }

    class UserPurchasedAdapter extends RecyclerView.Adapter {
        private UserPurchasedAdapter() {
        }

        //创建holder，使用下面声明的内部类ViewHolder
        //初始化显示的内容，返回
        public ViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View root = layoutInflater.inflate(R.layout.user_purchased_item, parent, false);
            //将view装入holder
            return new ViewHolder(root);
        }

        //具体控件与实体类里的元素进行绑定
        public void bindHolder(ViewHolder holder, int position) {
            // Rows index books by position, so this method and getItemCount must read the same
            // shared list.
            holder.bindBook(books.get(position));
        }

        //返回数据的元素数量，完全依赖于list
        @Override
        public int getItemCount() {
            // Zero rows before the first load, while books is still null.
            return books != null ? books.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

    }

    /*
    自定义类ViewHolder extends RecyclerView.ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.image)
        ImageView image;
        @InjectView(R.id.name)
        TextView title;
        @InjectView(R.id.author)
        TextView subtitle;
        //注入view
        public ViewHolder(View itemView) {
            super(itemView);
            // Fills image, title and subtitle from itemView through the view injector.
            ButterKnife.inject(this, itemView);
        }

        public void bindBook(ServerApi.Book book) {
            //统计书籍展示
            StatsUtils.showBook(book.id, book.rootCategoryId, book.category, new ContextParam(ContextParam.EntryType.PURCHASED, 0L, ((BaseActivity) getActivity()).getAuthorityManager().getUid()));
            // Holders are reused, so the default picture is set first. Without this, a book with
            // no image URL would show the previous book's cover.
            image.setImageResource(R.drawable.default_drawable);
            if (!TextUtils.isEmpty(book.image)) {
                imageLoader.displayImage(book.image, image);
            }
            title.setText(book.name);
            subtitle.setText(book.author);
        }
    }

    //打开书籍阅读的点击事件
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ServerApi.Book book = (ServerApi.Book) v.getTag();
            ((BaseActivity) getActivity()).startBookReadingActivity(book, null, false, new ContextParam(ContextParam.EntryType.PURCHASED, 0L));
        }
    };


    /**
     * Supplies the request, response and merge overrides that PaginateAsyncHttpLoader declares,
     * specialised for the purchased-books response.
     */
    static class UserPurchasedLoader extends PaginateAsyncHttpLoader<HttpResult<ServerApi.UserPurchased.Value>, List<ServerApi.Book>> {
        public UserPurchasedLoader(Context context, AsyncHttpClient client, HttpMethod httpMethod, int pageLimit) {
            super(context, client, httpMethod, pageLimit);
        }

        @Override
        public String getPaginateUrl(int offset, int pageLimit) {
            // The URL is the same for every page, and the request parameters carry the paging.
            return ServerApi.UserPurchased.getUrl();
        }

        @Override
        public void getPaginateParams(RequestParams params, int page, int pageLimit) {
            // The page argument is sent under the name offset and pageLimit as count. Both values
            // also go to signUserParams to produce the sign parameter.
            params.put("offset", String.valueOf(page));
            params.put("count", String.valueOf(pageLimit));
            params.put("sign", EBookUtils.signUserParams(pageLimit, page));
        }

        @Override
        public int getTotal(HttpResult<ServerApi.UserPurchased.Value> response) {
            return extractTotal(response);
        }

        public int extractTotal(HttpResult<ServerApi.UserPurchased.Value> result) {
            // -1 means the response carried no total, which is different from a real total of
            // zero.
            return result != null && result.value != null ? result.value.total : -1;
        }

        @Override
        public int getCount(HttpResult<ServerApi.UserPurchased.Value> response) {
            return extractCount(response);
        }

        public int extractCount(HttpResult<ServerApi.UserPurchased.Value> result) {
            // A missing response, value or book list counts as zero books.
            return result != null && result.value != null && result.value.books != null ? result.value.books.size() : 0;
        }

        @Override
        public List<ServerApi.Book> mergeData(List<ServerApi.Book> oldData, List<ServerApi.Book> newData) {
            return mergeBooks(oldData, newData);
        }

        public List<ServerApi.Book> mergeBooks(List<ServerApi.Book> oldBooks, List<ServerApi.Book> newBooks) {
            // Example: 20 old and 20 new books give a new 40-element list with the old books
            // first. With no old list the new list is returned as is, and a null new page leaves
            // the old data unchanged.
            if (newBooks != null) {
                if (oldBooks == null) {
                    oldBooks = newBooks;
                } else {
                    ArrayList<ServerApi.Book> ret = new ArrayList<>(oldBooks.size() + newBooks.size());
                    ret.addAll(oldBooks);
                    ret.addAll(newBooks);
                    oldBooks = ret;
                }
            }
            return oldBooks;
        }

        @Override
        public List<ServerApi.Book> convertResponseToTarget(HttpResult<ServerApi.UserPurchased.Value> response) {
            return extractBooks(response);
        }

        public List<ServerApi.Book> extractBooks(HttpResult<ServerApi.UserPurchased.Value> result) {
            // Null when the response or its value is missing, which mergeBooks treats as nothing
            // to add.
            return result != null && result.value != null ? result.value.books : null;
        }
    }
}
