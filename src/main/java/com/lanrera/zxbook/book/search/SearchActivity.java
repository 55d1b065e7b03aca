/*
 * Runs the search page, where two fragments share one container and the search box decides which
 * one is visible. The hot-word list shows while the trimmed text is empty, and the suggestion list
 * shows otherwise. search() saves each chosen word to a JSON history in the preferences and logs a
 * search event. It then either writes the word into the box, so the text watcher starts the
 * suggestions, or searches directly when the box already holds it. The fragments are created once
 * and found again by tag after the activity is recreated.
 */
package com.lanrera.zxbook.book.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.search.beans.HistoryWordBean;
import com.lanrera.zxbook.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The search page: hot words and the history while the box is empty, suggestions for the typed
 * or chosen word otherwise. A search is remembered in the history ("search_history", newest last,
 * at most ten words).
 */
public class SearchActivity extends BaseActivity {
    /**
     * Most words the history keeps; older words drop off the front.
     */
    private static final int HISTORY_SIZE = 10;
    private EditText searchInput;
    private HotWordFragment hotWordFragment;
    private SearchSuggestFragment suggestFragment;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_search;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        searchInput = findViewById(R.id.et_search);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // A blank box falls back to the hint set by setHintKeyword, with a null hint read as
        // empty. Nothing happens when both are empty.
        findViewById(R.id.tv_search).setOnClickListener(v -> {
            String word = searchInput.getText().toString().trim();
            if (word.isEmpty()) {
                word = searchInput.getHint() == null ? "" : searchInput.getHint().toString();
            }
            if (!word.isEmpty()) {
                search("input", word);
            }
        });
        // On first creation both fragments are added with the suggest list hidden. commitNow makes
        // them exist before the text watcher can show or hide them.
        if (savedInstanceState == null) {
            hotWordFragment = new HotWordFragment();
            suggestFragment = new SearchSuggestFragment();
            // The suggest list reads its "key_word" argument when it starts: none yet, the box is empty.
            suggestFragment.setArguments(new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, hotWordFragment, "hot_word")
                    .add(R.id.fl_content, suggestFragment, "suggest")
                    .hide(suggestFragment)
                    .commitNow();
        } else {
            // After recreation the fragment manager restores both fragments itself, so they are
            // found by tag instead of being added a second time.
            hotWordFragment = (HotWordFragment) getSupportFragmentManager().findFragmentByTag("hot_word");
            suggestFragment = (SearchSuggestFragment) getSupportFragmentManager().findFragmentByTag("suggest");
        }
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String word = s.toString().trim();
                if (word.isEmpty()) {
                    // Clearing the box stops any pending suggestion request and reloads the
                    // history, which search() may have changed since it was shown.
                    suggestFragment.cancelSearch();
                    show(hotWordFragment, suggestFragment);
                    hotWordFragment.refreshHistory();
                } else {
                    show(suggestFragment, hotWordFragment);
                    suggestFragment.search(word);
                }
            }
        });
    }

    @Override
    public void initData() {
        StatTracker2.trackPage("search");
    }

    public void setHintKeyword(String keyword) {
        searchInput.setHint(keyword);
    }

    /**
     * Searches a word chosen from (the hot words, the history, a suggestion or the box).
     */
    public void search(String from, String keyword) {
        saveHistory(keyword);
        Map<String, String> params = new HashMap<>();
        params.put("from", from);
        params.put("keyword", keyword);
        StatTracker2.trackEvent("search", "search", params);
        // When the trimmed box text differs from the word, the new text reaches the text watcher,
        // which shows and runs the suggestions, and the cursor moves after the word. When the box
        // already holds the word, the suggestions are shown and searched here instead.
        if (!TextUtils.equals(searchInput.getText().toString().trim(), keyword)) {
            searchInput.setText(keyword);
            searchInput.setSelection(keyword.length());
        } else {
            show(suggestFragment, hotWordFragment);
            suggestFragment.search(keyword);
        }
    }

    /**
     * Removes any earlier copy of the word so it never appears twice, appends it, then trims from
     * the front. With ten words stored, an eleventh new word pushes out the one at index 0. A null
     * result from fromJson starts an empty history.
     */
    private void saveHistory(String keyword) {
        HistoryWordBean history = JsonUtil.fromJson(PreferenceUtil.getString("search_history"), HistoryWordBean.class);
        if (history == null) {
            history = new HistoryWordBean();
        }
        history.keywords.remove(keyword);
        history.keywords.add(keyword);
        while (history.keywords.size() > HISTORY_SIZE) {
            history.keywords.remove(0);
        }
        PreferenceUtil.putString("search_history", JsonUtil.toJson(history));
    }

    private void show(Fragment shown, Fragment hidden) {
        // commitNowAllowingStateLoss lets the switch happen even after the state was saved. The
        // visibility change may then be missing when the activity is restored.
        getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commitNowAllowingStateLoss();
    }
}
