/*
 * Lists the books that the current user has set to buy automatically, and lets the user cancel one
 * by tapping its switch. initViews registers the row type and records a page view. initData builds
 * the adapter with a click listener and then calls loadData. loadData reads the stored records on
 * an IO thread and replaces the list contents on the main thread. A tap records an analytics event
 * and then runs cancelAutoBuy. That removes the record in the background and calls loadData again,
 * so the list is rebuilt from storage after each cancel.
 */
package com.lanrera.zxbook.user.setting;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecord;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecordManager;
import com.lanrera.zxbook.utils.DefaultObserver;
import com.lanrera.zxbook.view.StateLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自动购买
 */
public class AutoBuyFragment extends BaseFragment {
    /**
     * Filled in by the generated view binding when the fragment's layout is bound.
     */
    @BindView(R.id.listview)
    RecyclerView mListview;
    @BindView(R.id.state_layout_content)
    StateLayout mStateLayoutContent;
    /**
     * Created in initData and only touched there and in loadData's main-thread callback.
     */
    private ItemAdapter adapter;

    /**
     * Opens TitleActivity with the given title and a type extra of "auto_buy".
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "auto_buy");
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_autobuy;
    }

    @Override
    public void initViews(View view) {
        // Each BookNotificationItem will be drawn with the switch row layout and
        // AutoBuyViewHolder.
        ViewHolderRegistry.getInstance().register(BookNotificationItem.class, R.layout.zx_item_switch_auto_buy, AutoBuyViewHolder.class);
        StatTracker2.trackPage("auto_buy");
    }

    @Override
    public void initData() {
        adapter = new ItemAdapter();
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ItemClickListener.ItemEvent event, Object data, int position) {
                BookNotificationItem item = (BookNotificationItem) data;
                Map<String, String> params = new HashMap<>();
                params.put("book_id", String.valueOf(item.bookId));
                params.put("book_name", item.bookName);
                params.put("position", String.valueOf(position));
                // The event is tracked before the cancel, so it is recorded even if the cancel
                // later fails.
                StatTracker2.trackEvent("user_auto_buy_cancel", "auto_buy", params);

                long bookId = item.bookId;
                cancelAutoBuy(bookId);
            }
        });
        mListview.setAdapter(adapter);
        mListview.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadData();
    }

    private void cancelAutoBuy(long bookId) {
        // Runs the cancel on an IO thread. The result goes to DefaultObserver, and no disposable
        // is kept for it.
        Single.just(true).subscribeOn(Schedulers.io()).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean value) throws Exception {
                AutoBuyRecordManager.getInstance().cancel(bookId, UserManager.getInstance().getUserId());
                // Reloads from storage after the cancel so that the cancelled book disappears from
                // the list.
                loadData();
                return true;
            }
        }).subscribe(new DefaultObserver());
    }

    private void loadData() {
        // Reads the current user's records off the main thread, then switches to the main thread
        // to update the adapter.
        addDisposable(Single.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, List<ListItem>>() {
                    @Override
                    public List<ListItem> apply(Boolean aBoolean) throws Exception {
                        List<AutoBuyRecord> allBooks = AutoBuyRecordManager.getInstance().getRecords(UserManager.getInstance().getUserId());
                        List<ListItem> list = new ArrayList<>();
                        for (AutoBuyRecord book : allBooks) {
                            // Each listed record is shown with its switch on, because only active
                            // auto-buy records are read here.
                            list.add(new BookNotificationItem(book.bookId, book.bookName, true));
                        }
                        return list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ListItem>>() {
                    @Override
                    public void accept(List<ListItem> bookNotificationItems) throws Exception {
                        // Clearing first makes each load replace the list. Without it, a reload
                        // after a cancel would duplicate the rows.
                        adapter.clear();
                        adapter.addItems(bookNotificationItems);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed load is only logged, so the list keeps whatever it showed
                        // before.
                        Logger.e(tag, "load data exception : " + throwable);
                    }
                }));
    }
}
