/*
 * Shows book rows in one of two modes, picked by the fragment arguments. When a page is stored as
 * JSON under "page", its rows are rebuilt locally. Otherwise list_type, id, title and index choose
 * one server request, and its answer becomes the rows. start() puts those values as extras on an
 * intent for TitleActivity. initData runs the request off the main thread and turns a failed
 * result into the error state, and show() switches the state layout between empty and content.
 */
package com.lanrera.zxbook.book.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseListFragment;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.book.homepage.HomePageBean;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A list of books: the modules of a page handed over by createArguments, or the books of a list
 * the server keeps (TYPE_*: a book list, a discount list, what readers of a book also read, the
 * same author's books, a task-free list, an author's books by name). Pulling down asks for the
 * next batch.
 */
public class BookListFragment extends BaseListFragment {
    /**
     * Values of list_type that request() tells apart. Any other value, TYPE_BOOK_LIST included,
     * falls through to getBookList.
     */
    public static final int TYPE_BOOK_LIST = 4;
    public static final int TYPE_DISCOUNT = 5;
    public static final int TYPE_ALSO_READ = 6;
    public static final int TYPE_SAME_AUTHOR = 7;
    public static final int TYPE_TASK_FREE = 8;
    public static final int TYPE_AUTHOR = 9;
    /**
     * Batch size passed to the also-read, same-author and author requests. For TYPE_AUTHOR it also
     * turns a batch number into an item offset.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Starts the list at batch 0.
     */
    public static void start(Context context, int type, long id, String title) {
        start(context, type, id, 0, title);
    }

    /** index is the batch the list starts at. */
    public static void start(Context context, int type, long id, int index, String title) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("type", "booklist");
        intent.putExtra("title", title);
        intent.putExtra("list_type", type);
        intent.putExtra("id", id);
        intent.putExtra("index", index);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK or Android refuses the start.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The page's rows are built again here from the page (items are what the caller built). */
    public static Bundle createArguments(HomePageBean page, List<ListItem> items) {
        Bundle bundle = new Bundle();
        bundle.putString("page", JsonUtil.toJson(page));
        return bundle;
    }

    @Override
    public void initViews(View view) {
        BookItemFactory.registerHolders();
        super.initViews(view);
    }

    @Override
    protected boolean isRefreshable() {
        // Only server-backed lists can be pulled to refresh; a page handed over through
        // createArguments stays fixed.
        return !getArguments().containsKey("page");
    }

    @Override
    public void initData() {
        Bundle args = getArguments();
        // Page mode builds its rows straight from the stored JSON, with no network call and no
        // loading state.
        if (args.containsKey("page")) {
            show(BookItemFactory.createItems(JsonUtil.fromJson(args.getString("page"), HomePageBean.class), "booklist"));
            return;
        }
        int type = args.getInt("list_type");
        stateLayout.showLoading();
        // The batch asked for is the start index plus getRequestParam(): index 2 with a param of 1
        // asks for batch 3. doFinally calls onLoadStart after both success and error.
        addDisposable(request(type, args.getLong("id"), args.getString("title"), args.getInt("index") + getRequestParam())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::onLoadStart)
                .subscribe(result -> {
                    // A response the server marks as failed is thrown, so the error branch below
                    // logs it and shows the error state.
                    if (!result.isSuccess()) {
                        throw new Exception(result.getMessage());
                    }
                    // The list type goes along as a string with each built row.
                    show(BookItemFactory.createItems(result.getValue(), "booklist", String.valueOf(type)));
                }, error -> {
                    Logger.e(tag, "load book list", error);
                    stateLayout.showError();
                }));
    }

    /**
     * Maps list_type to one BookApiService call, with seq as the batch number. Author lists search
     * by title instead of id and turn the batch into an offset: seq 3 asks for 20 results from
     * offset 60.
     */
    private Observable<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>> request(int type, long id, String title, int seq) {
        BookApiService service = ApiServiceFactory.getInstance().create(BookApiService.class);
        switch (type) {
            case TYPE_DISCOUNT:
                return service.getDiscountList(id, seq);
            case TYPE_ALSO_READ:
                return service.getGuestYouLike(id, PAGE_SIZE, seq);
            case TYPE_SAME_AUTHOR:
                return service.getSameAuthor(id, false, PAGE_SIZE, seq);
            case TYPE_TASK_FREE:
                return service.getTaskFreeList(id, seq);
            case TYPE_AUTHOR:
                return service.getSearch(title, seq * PAGE_SIZE, PAGE_SIZE);
            default:
                return service.getBookList(id, seq);
        }
    }

    /**
     * Hands the rows to the base list first, then shows the empty view for an empty list and the
     * content otherwise.
     */
    private void show(List<ListItem> items) {
        setData(items);
        if (items.isEmpty()) {
            stateLayout.showEmpty();
        } else {
            stateLayout.showContent();
        }
    }
}
