/*
 * Shows the signed-in user's auto-buy books as a preference list and lets the user cancel one.
 * onViewCreated finds the views and the book category, then onActivityCreated injects the
 * dependencies and calls loadAutoBuyBooks. That method reads AutoBuyBook rows on an IO thread and,
 * back on the main thread, adds one preference per book, keyed "auto_buy_books" plus the book id.
 * Tapping a book starts cancelEventListener and opens the cancel screen. A matching cancel event
 * removes the preference, the list entry and the database row, then refreshes the empty tip.
 */
package com.meizu.media.ebook.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.fragment.PreferenceFragment;
import com.meizu.media.ebook.data.AutoBuyBook;
import com.meizu.media.ebook.data.AutoBuyBook_Table;
import com.meizu.media.ebook.event.AutoBuyBookCancelEvent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class AutoDeductBookListFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Set by InjectUtils in onActivityCreated, so it is null during onCreate and onViewCreated. It
     * supplies the uid for both the query and the delete.
     */
    @Inject
    AuthorityManager authorityManager;

    @Inject
    HttpClientManager httpClientManager;

    /**
     * Holds one child preference per book; it is looked up in onViewCreated, before any load or
     * event can touch it.
     */
    PreferenceCategory booksCategory;
    ListView listView;
    TextView emptyView;
    ProgressDialog progressDialog;
    /**
     * Created in onViewCreated; onDestroyView removes showProgressRunnable from it.
     */
    Handler handler;

    /**
     * When false, updateEmptyView hides the empty text whatever the list holds.
     */
    private boolean emptyTipEnabled = true;

    /**
     * Null until the first load delivers its result, then kept in step with booksCategory's
     * children by the load and by cancel events.
     */
    List<AutoBuyBook> autoBuyBooks;

    /**
     * Active only between startListening in onPreferenceClick and stopListening in onResume or
     * onDestroyView, so it only catches cancels made from the screen this fragment opened. A book
     * id of 42 is looked up as key "auto_buy_books42"; if no such preference exists, the event is
     * ignored.
     */
    private MainThreadEventListener<AutoBuyBookCancelEvent> cancelEventListener = new MainThreadEventListener<AutoBuyBookCancelEvent>() {
        @Override
        public void onEventMainThread(AutoBuyBookCancelEvent autoBuyBookCancelEvent) {
            Preference preference = booksCategory.findPreference("auto_buy_books" + autoBuyBookCancelEvent.getBookId());
            if (preference != null) {
                booksCategory.removePreference(preference);
                for (AutoBuyBook autoBuyBook : autoBuyBooks) {
                    // Removing from the list inside a for-each is followed at once by break, so
                    // the iterator never advances past the change and no
                    // ConcurrentModificationException is thrown.
                    if (autoBuyBook.bookId == autoBuyBookCancelEvent.getBookId()) {
                        autoBuyBooks.remove(autoBuyBook);
                        String uid = authorityManager.getUid();
                        // Deletes only the row matching both the book id and the current uid, so
                        // another account's row for the same book stays.
                        new Delete().from(AutoBuyBook.class)
                                .where(AutoBuyBook_Table.book_id.eq(autoBuyBookCancelEvent.getBookId()))
                                .and(AutoBuyBook_Table.uid.eq(uid))
                                .execute();
                        // The tip only needs refreshing when the last book goes; with books left,
                        // the empty view is already hidden.
                        if (autoBuyBooks.size() == 0) {
                            updateEmptyView();
                        }
                        break;
                    }
                }
            }
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must define the "auto_buy_books" category and the "auto_buy_tips" preference,
        // which onViewCreated looks up by key.
        addPreferencesFromResource(R.xml.auto_buy_setting);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pads the list's top by the title height so the first row starts below the title area.
        int fakeTitleHeight = EBookUtils.getFakeTitleHeight(getActivity());
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setPadding(0, fakeTitleHeight, 0, 0);

        emptyView = (TextView) view.findViewById(android.R.id.empty);

        booksCategory = (PreferenceCategory) findPreference("auto_buy_books");
        Preference tips = findPreference("auto_buy_tips");
        // The tip row shares the click handler; its key does not start with "auto_buy_books", so
        // onPreferenceClick ignores it.
        tips.setOnPreferenceClickListener(this);
        // Assumes the host activity is an AppCompatActivity with a support action bar; any other
        // host fails the cast.
        setupActionBar(((AppCompatActivity) getActivity()).getSupportActionBar());
        handler = new Handler();
    }

    private void setupActionBar(ActionBar actionBar) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTabEnabled(true);
        actionBar.setTitle(R.string.auto_buy);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Injection must come before loadAutoBuyBooks, whose query reads authorityManager.
        InjectUtils.injects(getActivity(), this);
        loadAutoBuyBooks();
    }

    @Override public void onStart() {
        super.onStart();
        StatsUtils.pageStartAutoDeductBookList();
    }

    @Override public void onStop() {
        super.onStop();
        StatsUtils.pageStopAutoDeductBookList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.auto_buy_book_list_fragment, container, false);
    }

    private void addBookPreference(AutoBuyBook autoBuyBook) {
        // Each book becomes a PreferenceScreen whose title is the book name.
        PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(getActivity());
        preferenceScreen.setTitle(autoBuyBook.name);
        // key is the category key followed by the book id
        preferenceScreen.setKey("auto_buy_books" + autoBuyBook.bookId);
        booksCategory.addPreference(preferenceScreen);
        preferenceScreen.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Parses the book id back out of the key built in addBookPreference. For
        // "auto_buy_books42", the id is "42" and is compared with String.valueOf(bookId). A key of
        // exactly "auto_buy_books" gives an empty id and is skipped. Returning false leaves the
        // default click handling in place.
        String prefKey = preference.getKey();
        if (prefKey.startsWith("auto_buy_books")) {
            String id = prefKey.substring("auto_buy_books".length(), prefKey.length());
            if (id.length() > 0) {
                for (AutoBuyBook autoBuyBook : autoBuyBooks) {
                    if (String.valueOf(autoBuyBook.bookId).equals(id)) {
                        // Listening starts before the cancel activity opens, so the cancel event
                        // raised there is received while this fragment is in the background.
                        cancelEventListener.startListening();
                        ((BaseActivity) getActivity()).startCancelAutoBuyBookActivity(autoBuyBook.bookId, autoBuyBook.name);
                        break;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the user comes back, listening stops; any cancel event has already been handled by
        // then.
        cancelEventListener.stopListening();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        cancelEventListener.stopListening();
        // Drops a pending progress runnable so it cannot run after the view is gone.
        handler.removeCallbacks(showProgressRunnable);
    }

    private void loadAutoBuyBooks() {
        Observable.create(new ObservableOnSubscribe<List<AutoBuyBook>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<AutoBuyBook>> e) throws Exception {
                // Without an authenticated account, the query filters on uid "-1" instead of a
                // real uid.
                String uid = "-1";
                if(authorityManager.isFlymeAuthenticated()){
                    uid = authorityManager.getUid();
                }
                // The false flag orders by create_time descending, so the newest books come first.
                e.onNext(new Select().from(AutoBuyBook.class)
                        .where(AutoBuyBook_Table.uid.eq(uid))
                        .orderBy(AutoBuyBook_Table.create_time, false).queryList());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        List<AutoBuyBook> books = (List<AutoBuyBook>) o;
                        // The result can arrive after the fragment has detached; in that case the
                        // UI is not touched.
                        if (isAdded()) {
                            autoBuyBooks = books;
                            // Clears the old children so a reload does not add duplicate rows.
                            booksCategory.removeAll();
                            for (AutoBuyBook autoBuyBook : books) {
                                addBookPreference(autoBuyBook);
                            }

                            updateEmptyView();
                        }
                    }
                });

    }

    private void updateEmptyView() {
        // A null list (not loaded yet) hides the tip, as a non-empty list does; only a loaded,
        // empty list shows it.
        if (emptyTipEnabled && autoBuyBooks != null && autoBuyBooks.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.no_auto_buy_books);
            // Pushes the text down by the list's layout height.
            emptyView.setPadding(0, listView.getLayoutParams().height, 0, 0);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a non-cancelable progress dialog only while the fragment is still added; onDestroyView
     * removes it from the handler.
     */
    Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if(isAdded()){
                progressDialog = new ProgressDialog( getActivity());
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    };
}
