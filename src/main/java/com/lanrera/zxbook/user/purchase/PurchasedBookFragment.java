/*
 * Shows the user's purchased books as a paged list, fetched from PurchaseService on an IO thread
 * and rendered on the main thread. initViews wires up the adapter, the empty view and the retry
 * hooks. Load-more, adapter load state 2 and the state-layout retry all call loadPage with the
 * field offset. loadPage moves that offset forward by pageSize before the response arrives. Pages
 * build up in loadedItems, which is cleared whenever a request at offset 0 succeeds, and the
 * adapter gets a fresh copy each time. On failure the offset is stepped back so the same page is
 * requested again.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.BaseListFragment;
import com.lanrera.zxbook.base.arch.ItemDivider;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.LoadListener;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.stat.ListStat;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.view.EmptyView;
import com.lanrera.zxbook.view.StateLayout;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class PurchasedBookFragment extends BaseListFragment {

    private ArchAdapter adapter;
    /**
     * Offset of the next page to request; while a request is in flight it is one page ahead of
     * what has been received.
     */
    private int offset = 0;
    private int pageSize = 25;
    /**
     * Every item received so far across all pages; the adapter is given a copy, not this list.
     */
    private List<ListItem> loadedItems = new ArrayList<>();

    /**
     * Launches TitleActivity with the given title and the type "purchased_book" as extras.
     */
    public static void start(Context context, String name) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", name);
        intent.putExtra("type", "purchased_book");
        context.startActivity(intent);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        StatTracker2.trackPage("purchased_book");
        adapter = new ArchAdapter(getAdapter());
        getRecyclerView().setAdapter(adapter);
        // Maps PurchasedBookItem2 to its layout and view holder in the shared registry so the
        // adapter can build rows for these items.
        ViewHolderRegistry.getInstance().register(PurchasedBookItem2.class, R.layout.zx_item_purchased_book, PurchasedBookViewHolder.class);
        EmptyView emptyView = new EmptyView(mActivity);
        emptyView.setEmptyText(ResourceUtils.getString(R.string.zx_purchased_book_empty));
        adapter.setEmptyView(emptyView);
        adapter.setLoadListener(new LoadListener() {
            @Override
            public void onLoadMore() {
                loadPage(offset, pageSize);
            }

            @Override
            public void onLoadStateChanged(int loadState) {
                // On load state 2 the adapter state is reset and the current next offset is
                // requested again.
                if (loadState == 2) {
                    adapter.resetLoadState();
                    loadPage(offset, pageSize);
                }
            }
        });

        stateLayout.setOnRetryClickListener(new StateLayout.RetryListener() {
            @Override
            public void onRetry() {
                // Retrying from the full-screen error re-requests the current offset, which the
                // error handler has already stepped back.
                adapter.resetLoadState();
                loadPage(offset, pageSize);
            }
        });
    }


    /**
     * The parameter offset is the position requested, while the field of the same name moves
     * forward by pageSize, not by size; e.g. a call with 0 leaves the field at 25, so the next
     * load-more asks for 25.
     */
    void loadPage(final int offset, int size) {
        this.offset += pageSize;
        stateLayout.showContent();
        addDisposable(ApiServiceFactory.getInstance().create(PurchaseService.class)
                .getPurchasedBook(offset, size)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean<List<PurchasedBookBean>>>() {
                    @Override
                    public void accept(HttpResultBean<List<PurchasedBookBean>> result) throws Exception {
                        // A non-success result is thrown here so that the error consumer below
                        // handles it the same way as a network failure.
                        if (!result.isSuccess()) {
                            throw new Exception(result.getMessage());
                        } else {
                            List<PurchasedBookBean> beans = result.getValue();
                            List<ListItem> items = new ArrayList<>();
                            for (int i = 0; i < result.getValue().size(); i++) {
                                PurchasedBookBean bean = result.getValue().get(i);
                                PurchasedBookItem2 item = new PurchasedBookItem2(bean.bookId, bean.author, bean.name, bean.coverUrl, bean.purchasedChapterSize);
                                // The stat position is the index within this page, so it starts
                                // again at 0 on every page.
                                item.statInfo = new ListStat(bean.bookId, bean.name, i, "purchased_book", "");
                                items.add(item);
                            }

                            // A page shorter than pageSize is treated as the last one: a spacing
                            // divider is appended and the adapter is told there is nothing more,
                            // e.g. 10 rows after a full first page of 25.
                            if (beans.size() < pageSize) {
                                items.add(new ItemDivider((int) ResourceUtils.getDimension(R.dimen.zx_distance_8), ResourceUtils.getColor(R.color.zx_colorWhite)));
                                adapter.setNoMore();
                            }

                            // An empty first page drops the divider and shows the empty state
                            // instead of a list.
                            if (beans.isEmpty() && offset == 0) {
                                items.clear();
                                adapter.clearItems();
                                adapter.hideLoadMore();
                                stateLayout.showEmpty();
                            }

                            // Offset 0 means a fresh load, so earlier pages are discarded rather
                            // than shown twice.
                            if (offset == 0) {
                                loadedItems.clear();
                            }
                            loadedItems.addAll(items);
                            adapter.getItems().setItems(new ArrayList<>(loadedItems));
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(tag, "loadPage exception : " + throwable);
                        // Undoes the advance made in loadPage; e.g. a failed second page takes the
                        // field from 50 back to 25.
                        if (PurchasedBookFragment.this.offset >= pageSize) {
                            PurchasedBookFragment.this.offset = PurchasedBookFragment.this.offset - pageSize;
                        }

                        // Only a failed first page, with the field back at 0, replaces the screen
                        // with the error state; later pages show an inline load error and keep
                        // their rows.
                        if (PurchasedBookFragment.this.offset == 0) {
                            adapter.clearItems();
                            adapter.hideLoadMore();
                            stateLayout.showError();
                        } else {
                            adapter.showLoadError();
                        }
                    }
                })
        );
    }
}
