/*
 * Runs a search screen whose query field sits in the action bar and whose body swaps one container
 * among SearchHotWordAndHistoryFragment, SearchHintFragment and SearchContentFragment. Each edit
 * passes through a single TextWatcher that renews the session id, forwards the event to registered
 * watchers, updates the clear and search buttons and shows hints for text or history for an empty
 * field. Searches start from the search button, the Enter key or setSearchWords; an empty field
 * falls back to preset hint words, and performSearch reuses a live SearchContentFragment or
 * installs a new one. Back from results returns to history.
 */
package com.meizu.media.ebook.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.fragment.SearchContentFragment;
import com.meizu.media.ebook.fragment.SearchHintFragment;
import com.meizu.media.ebook.fragment.SearchHotWordAndHistoryFragment;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;

import flyme.support.v7.app.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
    /**
     * Keys shared by the intent extras, saved state and every fragment argument bundle built here;
     * the channel value uses the literal key "channel" instead.
     */
    public static final String SEARCH_WORDS = "search_words";
    public static final String SEARCH_IS_HINT = "is_hint";
    public static final String SEARCH_SESSION_ID = "session_id";
    public static final String SEARCH_USER_ID = "user_id";
    public static final String SEARCH_SEARCH_ID = "search_id";

    private View searchView;
    private EditText searchEdit;
    private View clearButton;
    private View voiceButton;
    private TextView searchButton;
    private InputMethodManager inputMethodManager;
    private SearchContentFragment contentFragment;
    private SearchHintFragment hintFragment;
    private SearchHotWordAndHistoryFragment historyFragment;
    private Handler handler;
    private String searchWords;
    private boolean isHint;
    private boolean textChanged = false;
    private boolean searchStarted = false;
    /**
     * Static, so every SearchActivity instance in the process reads and overwrites the same three
     * ids; sessionId is renewed in onCreate, when the field empties and on the first edit after a
     * search, and searchId in onCreate and on each search or hint request.
     */
    private static String sessionId = "";
    private static String userId = "";
    private static String searchId = "";
    /**
     * Set in onPause when the field is empty and focusable, then read in onResume to reopen the
     * keyboard.
     */
    private boolean showKeyboardOnResume = false;
    /**
     * Cleared just before a programmatic setText so the watcher skips one hint or history switch;
     * the watcher sets it back to true at once, so only that one edit is affected.
     */
    private boolean shouldRefreshHistory = true;
    private int channel;

    @Override
    protected void createWithNetworkPermission(Bundle savedInstanceState, boolean isFirst) {

    }

    @Override
    protected void startWithNetworkPermission() {

    }

    @Override
    protected void stopWithNetworkPermission() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without saved state, the same keys are read from the intent extras. onSaveInstanceState
        // stores the words, channel and hint flag, so a restore keeps them.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            searchWords = savedInstanceState.getString(SEARCH_WORDS, "");
            // -1 when no channel was passed; the value is only forwarded into fragment arguments
            // and saved state.
            channel = savedInstanceState.getInt("channel", -1);
            isHint = savedInstanceState.getBoolean(SEARCH_IS_HINT);
        }
        setContentView(R.layout.activity_ebook);
        handler = new Handler();
        setupSearchBar();
        // setupSearchBar has already opened the history fragment by now, so its arguments carry
        // the ids held before these three assignments.
        sessionId = EBookUtils.getBigNumber();
        userId = EBookUtils.getUserIDStr(SearchActivity.this);
        searchId = EBookUtils.getBigNumber();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Single watcher attached to searchEdit; it fans every callback out to textWatchers, which is
     * declared further down but only read when a callback fires, after construction.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            for (TextWatcher watcher : textWatchers) {
                watcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            for (TextWatcher watcher : textWatchers) {
                watcher.onTextChanged(s, start, before, count);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A new session starts when the field is emptied or on the first edit after a search.
            // Example: search "abc", then type "d": searchStarted is true, so a new sessionId is
            // drawn and the flag cleared; further typing keeps that id.
            if (s.length() == 0 || searchStarted) {
                if (s.length() == 0) {
                    // Reports event 5 with the ids of the ending session, before sessionId is
                    // replaced.
                    StatsUtils.reportQuixeyEvent(5, userId,
                            sessionId, searchId, 0, getSearchString());
                }
                sessionId = EBookUtils.getBigNumber();
                if (searchStarted) {
                    searchStarted = false;
                }
            }
            textChanged = true;
            // Registered watchers see afterTextChanged after the session bookkeeping and before
            // the button update.
            for (TextWatcher watcher : textWatchers) {
                watcher.afterTextChanged(s);
            }
            // Button state follows getSearchString, not the raw text, so an empty field whose hint
            // holds preset words still leaves the search button enabled.
            if (TextUtils.isEmpty(getSearchString())) {
                clearButton.setVisibility(View.GONE);
                searchButton.setEnabled(false);
                searchButton.setTextColor(getResources().getColor(R.color.text_color_black_40));
                searchButton.setAlpha(0.3f);
            } else {
                clearButton.setVisibility(View.VISIBLE);
                searchButton.setEnabled(true);
                searchButton.setTextColor(getResources().getColor(R.color.theme_color_f6));
                searchButton.setAlpha(1.0f);
            }
            // With the flag set, non-empty text shows the hint fragment and empty text the history
            // fragment; a cleared flag skips exactly this one switch and re-arms itself.
            if (shouldRefreshHistory) {
                if (s.length() > 0) {
                    showSearchHint();
                } else {
                    startHistoryFragment();
                }
            } else {
                shouldRefreshHistory = true;
            }
        }
    };

    private List<TextWatcher> textWatchers = new ArrayList<>();

    /**
     * Builds the search bar into the action bar's custom view, wires its buttons and key handling,
     * and opens the history fragment last, once searchEdit, the buttons and the watcher all exist.
     */
    private void setupSearchBar() {
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        searchView = getLayoutInflater().inflate(R.layout.mc_search_layout_button, null);
        searchEdit = (EditText) searchView.findViewById(R.id.mc_search_edit);
        // Preset words, unless marked as a hint, skip the keyboard. The 300 ms delay runs on the
        // main handler.
        if (TextUtils.isEmpty(this.searchWords) || isHint) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(searchEdit, 0);
                }
            }, 300);
        }
        clearButton = searchView.findViewById(R.id.mc_search_icon_input_clear);
        voiceButton = searchView.findViewById(R.id.mc_voice_icon);
        voiceButton.setVisibility(View.GONE);
        searchButton = (TextView) searchView.findViewById(R.id.mc_search_textView);
        Typeface tf = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        searchButton.setTypeface(tf);
        searchButton.setTextColor(getResources().getColor(R.color.theme_color_f6));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text runs the watcher, which opens history and starts a new
                // session; 300 ms later focus returns, input restarts and the keyboard is shown.
                searchEdit.setText("");
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        searchEdit.requestFocus();
                        inputMethodManager.restartInput(searchEdit);
                        inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 300);

            }
        });
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // No preset words: the stock prompt becomes the hint and the search text is greyed.
        // Otherwise the words become the hint, which getSearchString and both search paths treat
        // as a query.
        if (TextUtils.isEmpty(this.searchWords)) {
            searchEdit.setHint(R.string.search_hint_text);
            searchButton.setTextColor(getResources().getColor(R.color.text_color_black_40));
        } else {
            searchEdit.setHint(searchWords);
        }
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        getSupportActionBar().setCustomView(searchView);
        // Runs only when the field already holds text at this point; setHint above does not count.
        // After 50 ms setSearchWords fills the field and searches, and callOnClick then searches
        // again through the button listener set further down.
        if (!TextUtils.isEmpty(searchEdit.getText())) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSearchWords(searchWords);
                    searchButton.callOnClick();
                }
            }, 50);
        }
        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on ACTION_UP only, so one Enter press searches once; returning false in
                // every case leaves the key to the default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        searchWords = searchEdit.getText().toString();
                        if (TextUtils.isEmpty(searchWords)) {
                            // An empty field falls back to the hint: the stock prompt stops here,
                            // while preset words are copied into the field with the refresh
                            // suppressed, so the watcher shows neither hints nor history before
                            // the search.
                            if (searchEdit.getHint() != null) {
                                searchWords = searchEdit.getHint().toString();
                                if(TextUtils.equals(searchWords, getString(R.string.search_hint_text))) {
                                    return false;
                                }
                                shouldRefreshHistory = false;
                                searchEdit.setText(searchWords);
                                if (TextUtils.isEmpty(searchWords)) {
                                    return false;
                                }
                            }
                        }
                        StatsUtils.clickSearch(searchWords);
                        performSearch(searchWords);
                    }
                }
                return false;
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same hint fallback as the Enter key; this path also clears focus before
                // searching.
                searchWords = searchEdit.getText().toString();
                if (TextUtils.isEmpty(searchWords)) {
                    if (searchEdit.getHint() != null) {
                        searchWords = searchEdit.getHint().toString();
                        if(TextUtils.equals(searchWords, getString(R.string.search_hint_text))) {
                            return;
                        }
                        shouldRefreshHistory = false;
                        searchEdit.setText(searchWords);
                        if (TextUtils.isEmpty(searchWords)) {
                            return;
                        }
                    }
                }
                StatsUtils.clickSearch(searchWords);
                searchEdit.clearFocus();
                performSearch(searchWords);
            }
        });
        startHistoryFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the keyboard 300 ms after resuming and puts the cursor at the end of the text.
        if (showKeyboardOnResume) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(searchEdit, 0);
                }
            }, 300);
            searchEdit.setSelection(searchEdit.getText().length());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // remove tabs
            actionBar.removeAllTabs();
            // actionbar custom view will be shown
            actionBar.setDisplayShowCustomEnabled(true);
            // actionbar icon will be shown, title hidden
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // actionbar with home button
            actionBar.setDisplayHomeAsUpEnabled(true);
            // actionbar tabs will be shown
            actionBar.setDisplayShowTabEnabled(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SEARCH_WORDS, searchWords);
        outState.putInt("channel", channel);
        outState.putBoolean(SEARCH_IS_HINT, isHint);
    }

    /**
     * Empties the field, an edit that goes through the watcher like a typed deletion, then after
     * 300 ms refocuses it, restarts input and shows the keyboard.
     */
    public void refresh() {
        searchEdit.setText("");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchEdit.requestFocus();
                inputMethodManager.restartInput(searchEdit);
                inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only an empty, focusable field asks for the keyboard again on resume; any text clears
        // the flag.
        if (searchEdit.getText() != null && searchEdit.getText().length() == 0 && searchEdit.isFocusable()) {
            showKeyboardOnResume = true;
        } else {
            showKeyboardOnResume = false;
        }
    }
    /**
     * Returns the typed text, or for an empty field the hint, except that a null hint or the stock
     * prompt yields "". Example: empty field with hint "abc" gives "abc"; empty field showing the
     * stock prompt gives "".
     */
    public String getSearchString() {
        String searchText = searchEdit.getText().toString();
        if (TextUtils.isEmpty(searchText)) {
            if (searchEdit.getHint() != null) {
                if (TextUtils.equals(searchEdit.getHint().toString(), getString(R.string.search_hint_text))) {
                    return "";
                } else {
                    return searchEdit.getHint().toString();
                }
            } else {
                return "";
            }
        } else {
            return searchEdit.getText().toString();
        }
    }

    /**
     * Registered watchers get every event of searchEdit through textWatcher; a watcher added twice
     * is called twice, and each unregister removes one occurrence.
     */
    public void registerTextChangedListener(TextWatcher watcher) {
        textWatchers.add(watcher);
    }

    public void unRegisterTextChangedListener(TextWatcher watcher) {
        textWatchers.remove(watcher);
    }

    /**
     * A fresh searchId is drawn for every search and packed with the query, session, user id and
     * channel.
     */
    private void performSearch(String searchString) {
        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_WORDS, searchString);
        bundle.putString(SEARCH_SESSION_ID, sessionId);
        bundle.putString(SEARCH_USER_ID, userId);
        searchId = EBookUtils.getBigNumber();
        bundle.putString(SEARCH_SEARCH_ID, searchId);
        bundle.putInt("channel", channel);
        contentFragment = new SearchContentFragment();
        hideSoftKeyboard();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // An existing SearchContentFragment is reused through startSearch; this early return skips
        // the searchStarted flag, cursor move and history update below.
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof SearchContentFragment) {
                    ((SearchContentFragment) fragment).startSearch(bundle);
                    return;
                }
            }
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Arguments are set before the commit runs; commitAllowingStateLoss lets the swap go
        // through even after state has been saved, in which case it can be lost on restore.
        fragmentTransaction.replace(R.id.container, contentFragment);
        contentFragment.setArguments(bundle);
        fragmentTransaction.commitAllowingStateLoss();
        // Marks the search so the next edit of the field starts a new session in the watcher.
        this.searchStarted = true;
        if (searchEdit != null && !TextUtils.isEmpty(searchString)) {
            searchEdit.setSelection(searchString.length());
        }
        // History gets the trimmed query; blank queries are not recorded, and a history fragment
        // instance is created if none is held yet.
        searchString = searchString.trim();
        if (!TextUtils.isEmpty(searchString)) {
            if (historyFragment == null) {
                historyFragment = new SearchHotWordAndHistoryFragment();
            }
            historyFragment.updateHistoryWords(searchString);
        }
    }

    /**
     * A live SearchHintFragment gets the current query through startHint; otherwise the held
     * hintFragment, created once and reused, replaces the container content with the bundle as
     * arguments. searchId is renewed on either path.
     */
    private void showSearchHint() {
        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_WORDS, getSearchString());
        bundle.putString(SEARCH_SESSION_ID, sessionId);
        bundle.putString(SEARCH_USER_ID, userId);
        searchId = EBookUtils.getBigNumber();
        bundle.putString(SEARCH_SEARCH_ID, searchId);
        if (hintFragment == null) {
            hintFragment = new SearchHintFragment();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof SearchHintFragment) {
                    ((SearchHintFragment) fragment).startHint(getSearchString());
                    return;
                }
            }
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, hintFragment);
        hintFragment.setArguments(bundle);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing when a SearchHotWordAndHistoryFragment is already in the manager, leaving the
     * bundle unused; otherwise it installs the held historyFragment, which performSearch may also
     * have created for its history update.
     */
    public void startHistoryFragment() {
        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_WORDS, searchWords);
        bundle.putString(SEARCH_SESSION_ID, sessionId);
        bundle.putString(SEARCH_USER_ID, userId);
        bundle.putString(SEARCH_SEARCH_ID, searchId);
        bundle.putInt("channel", channel);
        if (historyFragment == null) {
            historyFragment = new SearchHotWordAndHistoryFragment();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof SearchHotWordAndHistoryFragment) {
                    return;
                }
            }
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, historyFragment);
        historyFragment.setArguments(bundle);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Closes the keyboard through the field's window token, then drops the field's focus.
     */
    private void hideSoftKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        if (searchEdit != null) {
            searchEdit.clearFocus();
        }
    }

    /**
     * Only acts while the field has focus, so after a search, which already cleared focus, it does
     * nothing.
     */
    public void hideKeyboard() {
        if (searchEdit != null && searchEdit.isFocused()) {
            hideSoftKeyboard();
        }
    }

    /**
     * Example: setSearchWords("x") after an earlier search: the setText makes the watcher draw a
     * new sessionId and re-arm the flag without switching fragments, then performSearch shows the
     * results.
     */
    public void setSearchWords(String searchWords) {
        shouldRefreshHistory = false;
        searchEdit.setText(searchWords);
        performSearch(searchWords);
    }

    @Override
    public void onBackPressed() {
        // While a SearchContentFragment is present, Back returns to the history fragment and
        // empties the field instead of leaving; otherwise the activity closes with the search
        // close animations.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null)
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof SearchContentFragment) {
                    startHistoryFragment();
                    refresh();
                    return;
                }
            }
        finish();
        overridePendingTransition(R.anim.mz_search_activity_close_enter_alpha, R.anim.mz_search_activity_close_exit_alpha);
    }
}
