/*
 * Screen of per-book update notification toggles under one master switch. initData reads the
 * master flag from preferences and wires the adapter, the row click handler and the switch
 * listener. It then calls loadBooks, which builds one NotificationItem per eligible shelf book on
 * an io thread and hands the list to the adapter on the main thread. A row click writes that
 * book's checked flag to its UpdateNotificationRecord on an io thread. The master switch writes
 * the preference and copies its state into every row's enabled flag.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.setting.record.NotificationViewHolder;
import com.lanrera.zxbook.user.setting.record.ReadRecordManager;
import com.lanrera.zxbook.user.setting.record.UpdateNotificationRecord;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.DefaultObserver;
import com.lanrera.zxbook.utils.PreferenceUtil;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新提醒
 */
public class NotificationFragment extends BaseFragment{
    @BindView(R.id.btn_switch)
    Switch mBtnSwitch;
    @BindView(R.id.listview)
    RecyclerView mListview;
    private ItemAdapter adapter;
    /**
     * Mirror of the "update_notification" preference, kept in step by the master switch listener.
     */
    private boolean notificationEnabled;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_notification;
    }

    @Override
    public void initViews(View view) {
        // Registers the NotificationItem layout and holder mapping the adapter uses to render
        // rows.
        ViewHolderRegistry.getInstance().register(NotificationItem.class,R.layout.zx_item_switch_notification, NotificationViewHolder.class);
        StatTracker2.trackPage("update_notification");
    }

    @Override
    public void initData() {

        // A missing preference defaults to true, so notifications start on.
        notificationEnabled = PreferenceUtil.getBoolean("update_notification", true);
        // Done before the listener below is attached, so this initial setChecked neither writes
        // the preference back nor touches the rows.
        mBtnSwitch.setChecked(notificationEnabled);

        adapter = new ItemAdapter();
        mListview.setAdapter(adapter);
        mListview.setLayoutManager(new LinearLayoutManager(mActivity));

        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ItemEvent event, Object item, int position) {
                // The adapter is filled only by loadBooks, which adds nothing but NotificationItem
                // rows, so the cast holds.
                NotificationItem info = (NotificationItem) item;
                // Persists the checked flag as the item holds it at click time.
                updateBookNotification(info.checked, info.bookId);
                Logger.d(tag, "onClick: " + position + "   " + info.checked + info.bookName);
            }
        });

        mBtnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.putBoolean("update_notification", isChecked);
                notificationEnabled = isChecked;

                // Rows are changed in place and then redrawn once; with an empty list the loop
                // does nothing.
                for (int i = 0; i < adapter.getItemCount(); i++){
                    ((NotificationItem) adapter.getItem(i)).enabled = isChecked;
                }

                adapter.notifyDataSetChanged();
            }
        });
        //加载书架上的书
        loadBooks(notificationEnabled);
    }

    /**
     * Upserts the current user's record for this book on an io thread: an existing record gets the
     * flag and is saved, otherwise a new one is added with it. The Single only drives the work;
     * its true result carries no data, and completion and errors go to DefaultObserver.
     */
    private void updateBookNotification(boolean checked, long bookId) {
        addDisposable(Single.just(true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(aBoolean -> {
                    ReadRecordManager readRecordManager = ReadRecordManager.getInstance();
                    UpdateNotificationRecord record = readRecordManager.findRecord(UserManager.getInstance().getUserId(), bookId);
                    if (record != null) {
                        record.enabled = checked;
                        readRecordManager.saveRecord(record);
                    } else {
                        readRecordManager.addRecord(bookId, UserManager.getInstance().getUserId(), checked);
                    }
                    return true;
                })
                .subscribeWith(new DefaultObserver()));
    }

    /**
     * Builds the rows off the main thread and swaps them into the adapter on the main thread;
     * isEnabled is copied into every row's enabled flag.
     */
    private void loadBooks(boolean isEnabled) {
        addDisposable(Single.just(true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(bookChargeBeans -> {
                    // Shelf records come back already de-duplicated; both lists are read for the
                    // same user id.
                    List<BookShelfRecord> bookShelfRecords = BookShelfManager.getInstance().getRecordsWithoutDuplicates(UserManager.getInstance().getUserId());
                    List<UpdateNotificationRecord> records = ReadRecordManager.getInstance().getRecords(UserManager.getInstance().getUserId());
                    List<ListItem> data = new ArrayList<>();

                    for (BookShelfRecord bookShelfRecord : bookShelfRecords) {
                        // Shelf entries with an empty name, an empty image or bookType 0 produce
                        // no row.
                        if (!TextUtils.isEmpty(bookShelfRecord.bookName) && !TextUtils.isEmpty(bookShelfRecord.image) && bookShelfRecord.bookType != 0) {//过滤掉一些书籍信息不全的书
                            BookDetailChargeBean bookDetail = BookManager.getInstance().getBookDetail(bookShelfRecord.bookId);
                            NotificationItem item = null;
                            if (bookDetail != null) {
                                Logger.d(tag,"loaddata get bookDetail bookId = " + bookDetail.id + " name = " + bookDetail.name);
                                // With details known, only pay-by-chapter books that are still
                                // updating get a row; a finished book leaves item null and is
                                // skipped.
                                if ("by_chapter".equals(bookDetail.payType) && "updating".equals(bookDetail.endStatus)) {
                                    item = new NotificationItem(bookShelfRecord.bookId, bookShelfRecord.bookName, false);
                                }
                            } else {//有的书从后台获取不到BookDetail
                                // Books with no stored detail are kept, since their status cannot
                                // be checked.
                                item = new NotificationItem(bookShelfRecord.bookId, bookShelfRecord.bookName, false);
                            }

                            if (item!= null) {
                                boolean read = false;
                                // A match needs both book id and user id; the loop does not stop
                                // at the first match, so with two matching records the last one's
                                // flag wins.
                                for (UpdateNotificationRecord record : records) {
                                    if (record.bookId == bookShelfRecord.bookId && record.uid == bookShelfRecord.uid) {
                                        item.checked = record.enabled;
                                        read = true;
                                    }
                                }
                                // No stored record means the row shows as checked, so a newly
                                // shelved book starts with notifications on.
                                if (!read) {//如果没查到数据库中存的数据，就设置默认开启的
                                    item.checked = true;
                                }
                                //与总开关状态一致
                                item.enabled = isEnabled;
                                data.add(item);
                            }
                        }
                    }
                    return data;
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // Clearing before addAll makes a reload replace rows instead of appending
                    // them.
                    adapter.clear();
                    adapter.addAll(data);
                    adapter.notifyDataSetChanged();
                }, error -> {
                    // Load failures are only logged; the list keeps its previous contents.
                    Logger.e(tag, "load data exception : " + error);
                }));
    }

    public static void start(Context context, String title){
        // Starts TitleActivity carrying the title and the "notification" type as extras.
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "notification");
        context.startActivity(intent);
    }
}
