/*
 * Shows the purchase history of one book as a list with loading, empty and error states. start
 * opens TitleActivity with the book id and a type string. initData reads book_id from the fragment
 * arguments and loads the list, and the retry button reloads it. Each server record becomes a
 * PurchasedBookItem, which PurchasedBookViewHolder2 draws through the mapping registered in
 * initViews.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.base.arch.BaseListFragment;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.view.StateLayout;

import java.util.ArrayList;
import java.util.List;

public class PurchasedBookDetailFragment extends BaseListFragment {
    private long bookId;

    public static void start(Context context, String title, long bookId) {
        Intent intent = new Intent(context, TitleActivity.class);
        // The extras carry the page title, the type string purchased_book_detail and the book id.
        intent.putExtra("title", title);
        intent.putExtra("type", "purchased_book_detail");
        intent.putExtra("book_id", bookId);
        context.startActivity(intent);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // Maps PurchasedBookItem to its layout and holder; this must happen before the adapter
        // binds any item.
        ViewHolderRegistry.getInstance().register(PurchasedBookItem.class, R.layout.zx_item_purchased_book_detail,
                PurchasedBookViewHolder2.class);
        stateLayout.setOnRetryClickListener(new StateLayout.RetryListener() {
            @Override
            public void onRetry() {
                // Switches back to loading before the request, so the error view is replaced at
                // once.
                stateLayout.showLoading();
                loadBookDetails();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // A missing argument defaults to book id 0, but getArguments() itself must not be null.
        bookId = getArguments().getLong("book_id", 0);
        loadBookDetails();
    }

    void loadBookDetails() {
        // The request runs on io and its result is handled on the main thread; the subscription is
        // handed to addDisposable.
        addDisposable(ApiServiceFactory.getInstance().create(PurchaseService.class)
                .getPurchasedBookDetail(String.valueOf(bookId))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    if (bean.isSuccess() && bean.getValue() != null) {
                        List<PurchasedBookDetailBean> list = bean.getValue();
                        List<PurchasedBookItem> items = new ArrayList<>();
                        for (PurchasedBookDetailBean d : list) {
                            // The timestamp is kept as a string for the view holder to format.
                            PurchasedBookItem item = new PurchasedBookItem(d.title, d.amountVo, String.valueOf(d.time));
                            items.add(item);
                        }
                        // An empty list shows the empty state, and the adapter still receives it,
                        // so old rows are cleared.
                        if (items.size() == 0) {
                            stateLayout.showEmpty();
                        } else {
                            stateLayout.showContent();
                        }
                        getAdapter().setItems(items);
                        getAdapter().notifyDataSetChanged();
                    } else {
                        // A failed answer or a missing body shows the error view, leaving retry
                        // available.
                        stateLayout.showError();
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Logger.e(tag, "loadPage exception : " + e);
                        stateLayout.showError();
                    }
                }));
    }
}
