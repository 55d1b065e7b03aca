/*
 * Settings screen controlling update notifications for books on the current user's bookshelf. A
 * master switch, stored as "accept_serial_update_notification" in a private preferences file with
 * default true, decides whether the "checkbox_list" category is shown. When the switch is on,
 * loadSerialBooks reads shelf records on an io thread and, back on the main thread, adds one
 * checkbox per book. Each checkbox's state comes from EBookUtils' unaccepted-id list and is also
 * saved as a BookUpdateNotification row. Clicking a checkbox reports the choice through
 * updateBookUpdatePushStatus. The static helpers select shelf records of book_type 0 still on the
 * shelf, newest favor_time first, and drop fromType 0 books that have no reading record.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.meizu.common.preference.SwitchPreference;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.fragment.PreferenceFragment;
import com.meizu.media.ebook.data.BookUpdateNotification;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.data.BookshelfRecord_Table;
import com.meizu.media.ebook.data.ReadingRecord;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class UpdateNotificationFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private SharedPreferences preferences;
    private PreferenceScreen preferenceScreen;

    private TextView emptyView;
    private PreferenceCategory bookListCategory;
    private SwitchPreference acceptSwitch;

    private ActionBar actionBar;
    private AppCompatActivity activity;

    @Inject
    AuthorityManager authorityManager;

    /**
     * Created in onActivityCreated and used to set each checkbox's state 10 ms after it is built.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before any code path that reads authorityManager.
        InjectUtils.injects(getContext(), this);
        // The XML supplies the switch and the "checkbox_list" category that onActivityCreated
        // looks up by key.
        addPreferencesFromResource(R.xml.settings_for_serial_update_notification);

    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (AppCompatActivity) getActivity();
        handler = new Handler();
        int padding = EBookUtils.getFakeTitleHeight(activity);
        getView().findViewById(android.R.id.list).setPadding(0, padding, 0, 0);
        emptyView = (TextView) getView().findViewById(android.R.id.empty);
        emptyView.setText(getString(R.string.no_serializing_book_in_bookshelf));
        Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        emptyView.setTypeface(typeface);
        // Stays hidden until a load result shows the shelf has no matching books.
        emptyView.setVisibility(View.GONE);
        preferenceScreen = this.getPreferenceScreen();
        preferences = activity.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
        acceptSwitch = (SwitchPreference) this.findPreference("accept_serial_update_notification");
        // Default true: if the flag has never been stored, notifications are treated as accepted
        // and the book list is loaded.
        boolean accept = preferences.getBoolean("accept_serial_update_notification", true);
        acceptSwitch.setChecked(accept);
        acceptSwitch.setOnPreferenceClickListener(this);

        bookListCategory = (PreferenceCategory) this.findPreference("checkbox_list");
        if (accept) {
            acceptSwitch.setSummary(getString(R.string.only_apply_to_serializing_book));
            loadSerialBooks();
        } else {
            emptyView.setVisibility(View.GONE);
            acceptSwitch.setSummary(getString(R.string.open_switch_can_get_massage));
            // Both are null-checked here. When the switch is off, the category is taken off the
            // screen and no shelf query runs.
            if (preferenceScreen != null && bookListCategory != null) {
                preferenceScreen.removePreference(bookListCategory);
            }
        }

        actionBar = activity.getSupportActionBar();
        actionBar.setTitle(getString(R.string.serial_update_notification));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Pushes the empty text below the list area by the list's layout height plus the title
        // padding, while keeping its own top padding.
        int height = getView().findViewById(android.R.id.list).getLayoutParams().height;
        emptyView.setPadding(emptyView.getPaddingLeft(), height + emptyView.getPaddingTop() + padding
                , emptyView.getPaddingRight(), emptyView.getPaddingBottom());


    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The listener is attached only to the master switch, but the key is still checked before
        // toggling.
        if (preference.getKey().equals("accept_serial_update_notification")) {
            toggleAcceptSerialUpdate();
        }

        return false;
    }

    /**
     * Returns only book ids, using the same filter as getSerialBookshelfRecord. A fromType 0
     * record is kept only if ReadingRecord.loadLatest finds a record for that book and uid; other
     * fromType values are always kept. This costs one reading-record lookup per shelf record.
     */
    public static List<Long> getSerialBookIdInShelf(String uid) {
        List<BookshelfRecord> bookshelfRecords = new Select().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.book_type.eq(0))
                .and(BookshelfRecord_Table.on_shelf.eq(1))
                .and(BookshelfRecord_Table.uid.eq(uid))
                .orderBy(BookshelfRecord_Table.favor_time, false).queryList();
        List<Long> books = new ArrayList<>();
        for (BookshelfRecord record : bookshelfRecords) {
            ReadingRecord mReadingRecord = ReadingRecord.loadLatest(record.bookId, uid);
            if(record.fromType==0 && mReadingRecord ==null)continue;
            books.add(record.bookId);
        }
        return books;
    }

    /**
     * Same query and filter as getSerialBookIdInShelf, but returns the full records in favor_time
     * order, newest first.
     */
    public static List<BookshelfRecord> getSerialBookshelfRecord(String uid) {
        List<BookshelfRecord> bookshelfRecords = new Select().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.book_type.eq(0))
                .and(BookshelfRecord_Table.on_shelf.eq(1))
                .and(BookshelfRecord_Table.uid.eq(uid))
                .orderBy(BookshelfRecord_Table.favor_time, false).queryList();
        List<BookshelfRecord> books = new ArrayList<>();
        for (BookshelfRecord record : bookshelfRecords) {
            ReadingRecord mReadingRecord = ReadingRecord.loadLatest(record.bookId, uid);
            if(record.fromType==0 && mReadingRecord ==null)continue;
            books.add(record);
        }
        return books;
    }

    /**
     * Runs everything on the given DatabaseWrapper. Instead of one lookup per book, it reads every
     * new_book_id for the uid in a single raw query and filters against that list. A fromType 0
     * record whose bookId is absent from the list is dropped.
     */
    public static List<BookshelfRecord> getSerialBookshelfRecord(String uid, @NonNull DatabaseWrapper db) {
        List<BookshelfRecord> bookshelfRecords = new Select().from(BookshelfRecord.class)
                .where(BookshelfRecord_Table.book_type.eq(0))
                .and(BookshelfRecord_Table.on_shelf.eq(1))
                .and(BookshelfRecord_Table.uid.eq(uid))
                .orderBy(BookshelfRecord_Table.favor_time, false).queryList(db);
        FlowCursor cursor = db.rawQuery("SELECT new_book_id FROM reading_record WHERE uid = ?", new String[]{uid});
        List<Long> readingRecord = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                readingRecord.add(cursor.getLongOrDefault("new_book_id"));
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
        List<BookshelfRecord> books = new ArrayList<>();
        for (BookshelfRecord record : bookshelfRecords) {
            if(record.fromType==0 && !readingRecord.contains(record.bookId))continue;
            books.add(record);
        }
        return books;
    }

    private void loadSerialBooks() {
        // If the category is missing, nothing is loaded and the empty text stays as it was.
        if (bookListCategory != null) {
            // Clears checkboxes from an earlier load, so turning the switch off and on again does
            // not add duplicates.
            bookListCategory.removeAll();
            Observable.create(new ObservableOnSubscribe<List<BookshelfRecord>>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<List<BookshelfRecord>> e) throws Exception {
                    // Runs on Schedulers.io, so the shelf and reading-record queries stay off the
                    // main thread; the result is delivered on the main thread.
                    e.onNext(getSerialBookshelfRecord(authorityManager.getUid()));
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<BookshelfRecord>>(){
                        @Override
                        public void accept(@NonNull List<BookshelfRecord> bookshelfRecords) throws Exception {
                            // The fragment may have been detached by the time the query finishes,
                            // so results are applied only while it is still added.
                            if (isAdded()) {
                                FragmentActivity fga = getActivity();
                                if (bookshelfRecords == null || fga == null) return;
                                if (bookshelfRecords.size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                    for (final BookshelfRecord record : bookshelfRecords) {
                                        // Stops adding checkboxes partway through if the context
                                        // disappears during the loop.
                                        if (getContext() == null) return;
                                        LogUtils.d(record.bookName);

                                        final CheckBoxPreference checkBox = new CheckBoxPreference(getContext());
                                        checkBox.setTitle(record.bookName);
                                        // The book id as a string is the key; the click listener
                                        // parses it back with Long.valueOf.
                                        checkBox.setKey(String.valueOf(record.bookId));

                                        BookUpdateNotification notification = new BookUpdateNotification();
                                        notification.bookId = record.bookId;
                                        notification.userId = authorityManager.getUidLong();

                                        // The unaccepted-id list is fetched again for every
                                        // record. A book on that list starts unchecked; any other
                                        // book starts checked.
                                        List<Long> bookIds = EBookUtils.getUnacceptedBookIdList(activity,
                                                authorityManager.getUidLong());
                                        if (bookIds != null && bookIds.contains(record.bookId)) {
                                            notification.isChecked = false;
                                            // notification.isChecked takes the value immediately,
                                            // while the checkbox itself receives the same value 10
                                            // ms later through the handler.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    checkBox.setChecked(false);
                                                }
                                            }, 10);
                                        } else {
                                            notification.isChecked = true;
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    checkBox.setChecked(true);
                                                }
                                            }, 10);
                                        }

                                        // A BookUpdateNotification row is saved for each book on
                                        // every load, matching the state just chosen.
                                        notification.save();

                                        checkBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                                            @Override
                                            public boolean onPreferenceClick(Preference preference) {
                                                String bookId = preference.getKey();
                                                // An unchecked box sends false and a checked box
                                                // sends true for this book id under the current uid.
                                                if (!((CheckBoxPreference)preference).isChecked()) {
                                                    EBookUtils.updateBookUpdatePushStatus(authorityManager.getUidLong(), Long.valueOf(bookId), false);
                                                } else {
                                                    EBookUtils.updateBookUpdatePushStatus(authorityManager.getUidLong(), Long.valueOf(bookId), true);
                                                }
                                                return false;
                                            }
                                        });

                                        bookListCategory.addPreference(checkBox);
                                    }
                                }

                            }
                        }

                    });
        }
    }

    private void toggleAcceptSerialUpdate() {
        // The stored flag, not the switch widget, decides the direction. The flag is flipped and
        // written with apply, and the screen follows it.
        boolean accept = preferences.getBoolean("accept_serial_update_notification", true);
        if (!accept) {
            preferences.edit().putBoolean("accept_serial_update_notification", true).apply();
            // Puts back the category removed when the switch was turned off; loadSerialBooks then
            // clears it and refills it.
            preferenceScreen.addPreference(bookListCategory);
            acceptSwitch.setSummary(getString(R.string.only_apply_to_serializing_book));
            loadSerialBooks();
        } else {
            preferences.edit().putBoolean("accept_serial_update_notification", false).apply();
            preferenceScreen.removePreference(bookListCategory);
            acceptSwitch.setSummary(getString(R.string.open_switch_can_get_massage));
            // With the switch off, the category is gone, so the empty text is hidden as well.
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with pageStopSettingSerial in onStop, bracketing the stats span for this settings
        // page.
        StatsUtils.pageStartSettingSerial();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopSettingSerial();
    }
}
