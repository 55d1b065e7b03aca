/*
 * Runs a search screen: a custom action-bar view holds the edit field with clear and search
 * buttons, and a list below shows author rows followed by book rows. Submitting stores the text in
 * searchWords and restarts the loader. onCreateLoader builds a SearchResultsLoader from that text,
 * and onDataLoaded copies the returned lists into the shared searchResults, hands them to the
 * adapter and sets the empty view for an empty field, no results or no network. The listener
 * classes reach the fragment's package-visible fields directly, so searchWords, searchResults,
 * searchPending and adapter are state shared between them.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.common.widget.StretchSearchView;
import com.meizu.media.ebook.EBookActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.nostra13.universalimageloader.core.ImageLoader;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import android.text.TextUtils;
import com.meizu.media.ebook.util.StatsUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import com.meizu.media.ebook.common.ContextParam;
import butterknife.InjectView;
import com.meizu.media.ebook.widget.ShapedImageView;
import android.widget.ImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.model.HttpResult;

/**
 * The loader delivers one SearchResults.Value per query; the stretch and shorten animation
 * callbacks all have empty bodies.
 */
public class SearchFragment extends LoaderRecyclerViewFragment<ServerApi.SearchResults.Value> implements
        StretchSearchView.ShortenAnimationListener, StretchSearchView.StretchAnimationListener {
    /**
     * Lives in the action-bar view inflated in onCreate, not in the fragment layout, so it already
     * exists before onViewCreated and the timer tasks run.
     */
    EditText searchEditText;
    InputMethodManager inputMethodManager;
    ImageLoader imageLoader;
    private SearchFragment$SearchResultsLoader searchResultsLoader;
    /**
     * The last submitted query: restored in onCreate, overwritten on submit, read by
     * onCreateLoader and by the click statistics in the row listeners.
     */
    String searchWords;
    private View searchActionView;
    SearchFragment$Adapter adapter;
    private ActionBar actionBar;
    private AppCompatActivity activity;
    /**
     * Never null after construction; its lists are replaced on each load or empty text and cleared
     * in place on a search-button submit.
     */
    ServerApi.SearchResults.Value searchResults;
    /**
     * Set to true on submit and reset to false after a row click, so clickSearchResult fires at
     * most once per submitted search.
     */
    boolean searchPending = false;
    private LinearLayoutManager layoutManager;
    private boolean showKeyboardOnResume = false;
    /**
     * False while the no-network view is set, which lets onEmptyViewClick reload; true for the
     * blank and no-result views.
     */
    private boolean emptyViewShown;

    public SearchFragment() {
        // Created here so the listeners can touch searchResults before any load. Its lists may
        // still be null until the first load or text change, which is why the search button
        // null-checks them.
        searchResults = new ServerApi.SearchResults.Value();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an EBookActivity; any other activity fails this cast.
        activity = (EBookActivity) getActivity();
        inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        actionBar = activity.getSupportActionBar();
        searchActionView = LayoutInflater.from(getActivity()).inflate(R.layout.frag_search_action_view, null);
        searchEditText = (EditText)searchActionView.findViewById(R.id.search_editText);
        // show the soft keyboard shortly after the search field is created
        new Timer().schedule(new SearchFragment$1(this), 300);
        // Saved state wins over arguments, so a query typed before recreation survives; one of the
        // two must be present or getString below fails.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();

        searchWords = args.getString("search_words", "");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        // Progress and empty view start hidden; nothing loads until a query is submitted.
        hideProgress(true);
        getEmptyView().setVisibility(View.INVISIBLE);
        View deleteButton = searchActionView.findViewById(R.id.ab_delete);
        View searchViewContainer = searchActionView.findViewById(R.id.search_edit_field);
        searchViewContainer.setVisibility(View.GONE);
        TextView searchButton = (TextView)searchActionView.findViewById(R.id.search_action_bar_search);

        // Dimmed until the text watcher first runs, which sets full alpha in both of its branches.
        searchButton.setAlpha(0.33f);
        deleteButton.setOnClickListener(new SearchFragment$2(this));

        searchViewContainer.setOnClickListener(new SearchFragment$3(this));
        searchButton.setOnClickListener(new SearchFragment$4(this));

        searchEditText.setHint(R.string.frag_search_hint);
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        // Takes the delete and search buttons because they are locals here and the watcher toggles
        // them as text changes.
        searchEditText.addTextChangedListener(new SearchFragment$5(this, deleteButton, searchButton));

        searchEditText.setOnKeyListener(new SearchFragment$6(this));

        actionBar = ((EBookActivity) getActivity()).getSupportActionBar();
        // Puts the search field into the bar; onDestroyView removes it again.
        actionBar.setCustomView(searchActionView);

        imageLoader = ImageLoader.getInstance();

        // Setting the text fires the watcher, which shows the clear button and enables search, but
        // it does not start a search by itself.
        if(searchWords != null && !searchWords.isEmpty()) {
            searchEditText.setText(searchWords);
        }

        MzRecyclerView rv = getRecyclerView();
        // The list gets a top margin equal to the title height so its first row starts below the
        // action bar.
        int paddingTop = EBookUtils.getTitleHeight(getActivity());
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) rv.getLayoutParams();
        margin.topMargin = paddingTop;
        rv.setLayoutParams(margin);


        adapter = new SearchFragment$Adapter(this);
        setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideProgress(true);
    }

    @Override
    public void setupActionBar(ActionBar bar) {
        // Uses the actionBar field set in onCreate and onViewCreated, not the bar argument.
        actionBar.removeAllTabs();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);//设置是否显示向上的箭头
        actionBar.setDisplayShowTabEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("search_words", searchWords);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remembers whether the field was empty when paused; only then is the keyboard raised
        // again on resume.
        if(searchEditText.getText() != null && searchEditText.getText().length() == 0) {
            showKeyboardOnResume = true;
        }else {
            showKeyboardOnResume = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(showKeyboardOnResume) {
            // The 300 ms delay matches onCreate; the task looks up the input service itself
            // through the application context.
            new Timer().schedule(new SearchFragment$7(this), 300);
        }

        // Puts the cursor after any restored text so typing continues at the end.
        searchEditText.setSelection(searchEditText.getText().length());
    }

    @Override
    public void onEmptyViewClick() {
        // Reloads only when the no-network view was set (emptyViewShown false); a tap on the blank
        // or no-result view does nothing.
        if(emptyViewShown == false) {
            setRecyclerViewShown(false);
            restartLoader();
        }
    }

    @Override
    public void onDataLoaded(Loader<ServerApi.SearchResults.Value> loader, ServerApi.SearchResults.Value data) {
        // A null result, which the loader also returns for an empty query, is shown as an empty
        // list with progress hidden and the list not shown.
        if(data == null) {
            searchResults.books = new ArrayList<>();
            searchResults.authors = new ArrayList<>();
            hideProgress(true);
        } else {
            hideProgress(true);
            showRecyclerView(true);
            // The loader's lists are copied into fresh lists so that searchResults never shares a
            // list with the loader's result; null lists in the result become empty lists.
            searchResults.books = new ArrayList<>();
            searchResults.authors = new ArrayList<>();
            for(int i = 0; data.books != null && i < data.books.size(); i++) {
                searchResults.books.add(data.books.get(i));
            }
           for(int i = 0; data.authors != null && i < data.authors.size(); i++) {
                searchResults.authors.add(data.authors.get(i));
           }
        }

        // setData copies the lists once more, so later clears on searchResults don't change the
        // rows until the next setData.
        adapter.setData(searchResults);
        adapter.notifyDataSetChanged();
        EBEmptyView emptyView = (EBEmptyView)getEmptyView();
        // Picks the empty view by the field's current text: blank when the field is empty, the
        // no-result picture and message otherwise. Both set emptyViewShown to true so a tap does
        // not reload.
        if(searchEditText.getText().toString().equals("")) {
            emptyView.setMessage(null, getResources().getColor(R.color.text_color_black_40));
            emptyView.setInfoPic(null);
            emptyView.showLine(false, getResources().getColor(R.color.text_color_black_40));
            emptyView.setIgnoreSoftInput(true);
            emptyViewShown = true;
        } else {
            emptyView.showEBookStyle();
            emptyView.setInfoPic(
                    getResources().getDrawable(R.drawable.search_no_result));
            emptyView.setMessage(getResources().getString(R.string.no_relevant_content),
                    getResources().getColor(R.color.text_color_black_40));
            emptyView.showLine(true, getResources().getColor(R.color.text_color_black_40));
            emptyView.setIgnoreSoftInput(true);
            emptyViewShown = true;
        }
        // Checked last so it overrides either choice above; for example, a query typed while
        // offline ends with the no-network message, and emptyViewShown false makes a tap retry the
        // search.
        if(((EBookActivity)getActivity()).getNetworkManager().getNetworkType() ==
                NetworkManager.NetworkType.NONE) {
            emptyView.setInfoPic(
                    getResources().getDrawable(R.drawable.no_network));
            emptyView.showLine(true, getResources()
                    .getColor(R.color.theme_color_f6));
            emptyView.setMessage(
                    getString(R.string.click_to_set_net),
                    getResources().getColor(R.color.theme_color_f6));
            emptyView.setIgnoreSoftInput(true);
            emptyViewShown = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The custom view was set on the activity's bar, so it is removed here; ButterKnife.reset
        // then nulls the injected fields.
        actionBar.setCustomView(null);
        ButterKnife.reset(this);
    }

    @Override
    protected void onNetworkChanged(NetworkManager.NetworkType networkType) {
        super.onNetworkChanged(networkType);
        EBEmptyView emptyView = (EBEmptyView) getEmptyView();
        // Any network change turns taps on the empty view back into reloads.
        emptyView.setIgnoreSoftInput(true);
        emptyViewShown = false;
    }

    @Override
    public Loader<ServerApi.SearchResults.Value> onCreateLoader(int id, Bundle args) {
        // searchWords is read when the loader is built, so each restartLoader picks up the latest
        // query; the 20 is sent as the count parameter.
        searchResultsLoader = new SearchFragment$SearchResultsLoader(getActivity(),
                ((EBookActivity)getActivity()).getHttpClientManager().getDeviceAsyncClient(),
                ServerApi.SearchResults.METHOD, 20L, searchWords);
        return searchResultsLoader;
    }

    @Override
    public void onLoaderReset(Loader<ServerApi.SearchResults.Value> loader) {
    }

    // The listeners below are classes of their own in this package: they reach these two through here.
    @Override
    public void showProgress(boolean animate) {
        super.showProgress(animate);
    }

    @Override
    public View getEmptyView() {
        return super.getEmptyView();
    }

    @Override
    public void restartLoader() {
        // Hides the empty view before loading. restartLoader always uses the same id, so
        // LoaderManager drops the previous loader and calls onCreateLoader again with the current
        // words.
        getEmptyView().setVisibility(View.INVISIBLE);
        getLoaderManager().restartLoader(255, null, this);
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity());
        return layoutManager;
    }

    @Override
    public void onStetchAnimationStart(View view) {
    }

    @Override
    public void onStetchAnimationUpdate(View v, float value) {
    }

    @Override
    public void onStetchAnimationEnd(View view) {

    }

    @Override
    public void onShortenAnimationStart(View view) {

    }

    @Override
    public void onShortenAnimationUpdate(View v, float value) {

    }

    @Override
    public void onShortenAnimationEnd(View view) {
    }
}

/**
 * Shows the keyboard for the search field; run on the Timer's own thread 300 ms after onCreate.
 */
class SearchFragment$1 extends TimerTask {
    final SearchFragment fragment;

    SearchFragment$1(SearchFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        this.fragment.inputMethodManager.showSoftInput(this.fragment.searchEditText, 0);
    }
}

/**
 * Posted by the clear button: refocuses the field, restarts the input connection and asks for the
 * keyboard again.
 */
class SearchFragment$2$1 implements Runnable {
    final SearchFragment$2 listener;

    SearchFragment$2$1(SearchFragment$2 listener) {
        this.listener = listener;
    }

    public void run() {
        this.listener.fragment.searchEditText.requestFocus();
        this.listener.fragment.inputMethodManager.restartInput(this.listener.fragment.searchEditText);
        this.listener
            .fragment
            .inputMethodManager
            .showSoftInput(this.listener.fragment.searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }
}

class SearchFragment$2 implements View.OnClickListener {
    final SearchFragment fragment;

    SearchFragment$2(SearchFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Emptying the text fires the watcher's empty branch, which hides this button and clears the
     * list; the refocus follows 300 ms later on the fragment handler.
     */
    public void onClick(View pView) {
        this.fragment.searchEditText.setText("");
        this.fragment.getHandler().postDelayed(new SearchFragment$2$1(this), 300);
    }
}

class SearchFragment$3 implements View.OnClickListener {
    final SearchFragment fragment;

    SearchFragment$3(SearchFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The click handler has an empty body; the container it is set on is hidden in onViewCreated.
     */
    public void onClick(View pView) {
    }
}

class SearchFragment$4 implements View.OnClickListener {
    final SearchFragment fragment;

    SearchFragment$4(SearchFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Empty text is ignored. Otherwise the current rows are cleared in place and pushed to the
     * adapter before the reload, so old results vanish while progress shows, and the field loses
     * focus.
     */
    public void onClick(View pView) {
        this.fragment.searchWords = this.fragment.searchEditText.getText().toString();
        if (!TextUtils.isEmpty(this.fragment.searchWords)) {
            this.fragment.searchPending = true;
            this.fragment.showProgress(true);
            StatsUtils.clickSearch(this.fragment.searchWords);
            if (this.fragment.searchResults.authors != null) {
                this.fragment.searchResults.authors.clear();
            }

            if (this.fragment.searchResults.books != null) {
                this.fragment.searchResults.books.clear();
            }

            this.fragment.adapter.setData(this.fragment.searchResults);
            this.fragment.adapter.notifyDataSetChanged();
            this.fragment.restartLoader();
            this.fragment.searchEditText.clearFocus();
        }
    }
}

class SearchFragment$5 implements TextWatcher {
    final SearchFragment fragment;
    final View clearButton;
    final TextView searchButton;

    SearchFragment$5(SearchFragment fragment, View view, TextView textView) {
        this.fragment = fragment;
        this.clearButton = view;
        this.searchButton = textView;
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    /**
     * Reads the text from the field rather than the editable argument.
     */
    public void afterTextChanged(Editable editable) {
        // On empty text the search button is disabled and the rows are emptied. The empty view is
        // left blank when online and shows the no-network message when offline; this branch does
        // not change emptyViewShown.
        if (TextUtils.isEmpty(this.fragment.searchEditText.getText().toString())) {
            this.clearButton.setVisibility(View.GONE);
            this.searchButton.setEnabled(false);
            this.searchButton.setAlpha(1.0F);
            EBEmptyView emptyView = (EBEmptyView)this.fragment.getEmptyView();
            if (((EBookActivity)this.fragment.getActivity()).getNetworkManager().getNetworkType() != NetworkManager.NetworkType.NONE) {
                emptyView.setMessage(null, this.fragment.getResources().getColor(R.color.text_color_black_40));
                emptyView.setInfoPic(null);
                emptyView.showLine(false, this.fragment.getResources().getColor(R.color.text_color_black_40));
                emptyView.setIgnoreSoftInput(true);
            } else {
                emptyView.setInfoPic(this.fragment.getResources().getDrawable(R.drawable.no_network));
                emptyView.showLine(true, this.fragment.getResources().getColor(R.color.theme_color_f6));
                emptyView.setMessage(this.fragment.getString(R.string.click_to_set_net), this.fragment.getResources().getColor(R.color.theme_color_f6));
            }
            this.fragment.searchResults.books = new ArrayList<>();
            this.fragment.searchResults.authors = new ArrayList<>();
            this.fragment.adapter.setData(this.fragment.searchResults);
            this.fragment.adapter.notifyDataSetChanged();
        } else {
            this.clearButton.setVisibility(View.VISIBLE);
            this.searchButton.setEnabled(true);
            this.searchButton.setAlpha(1.0F);
        }
    }
}

class SearchFragment$6 implements View.OnKeyListener {
    final SearchFragment fragment;

    SearchFragment$6(SearchFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Acts only on the one key code and action value tested. Unlike the search button it keeps the
     * old rows and focus until the load finishes. Returning false leaves the event to the field's
     * own handling.
     */
    public boolean onKey(View pView, int pKeyCode, KeyEvent pEvent) {
        if (pKeyCode == 66 && pEvent.getAction() == 1) {
            this.fragment.searchWords = this.fragment.searchEditText.getText().toString();
            if (!TextUtils.isEmpty(this.fragment.searchWords)) {
                this.fragment.searchPending = true;
                this.fragment.showProgress(true);
                this.fragment.restartLoader();
                StatsUtils.clickSearch(this.fragment.searchWords);
            }
        }
        return false;
    }
}

class SearchFragment$7 extends TimerTask {
    final SearchFragment fragment;

    SearchFragment$7(SearchFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Gets its input service through the application context rather than the field set in
     * onCreate.
     */
    public void run() {
        InputMethodManager inputMethodManager = (InputMethodManager)this.fragment.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(this.fragment.searchEditText, 0);
    }
}

/**
 * Shows all authors first and then all books in one list. It keeps its own copy of the data taken
 * in setData.
 */
class SearchFragment$Adapter extends RecyclerView.Adapter<SearchFragment$BaseViewHolder> {
    private ServerApi.SearchResults.Value searchResults;
    final SearchFragment fragment;

    public SearchFragment$Adapter(SearchFragment fragment) {
        this.fragment = fragment;
        setHasStableIds(true);
    }

    /**
     * Copies both lists into new lists; both lists of the argument must be non-null.
     */
    public void setData(ServerApi.SearchResults.Value searchResults) {
        this.searchResults = new ServerApi.SearchResults.Value();
        this.searchResults.authors = new ArrayList<>();
        this.searchResults.books = new ArrayList<>();
        for (int i = 0; i < searchResults.authors.size(); i++) {
            this.searchResults.authors.add(searchResults.authors.get(i));
        }

        for (int i = 0; i < searchResults.books.size(); i++) {
            this.searchResults.books.add(searchResults.books.get(i));
        }

    }

    /**
     * Authors take positions 0 to a-1 and books a to a+b-1. For example, with 2 authors and 3
     * books, position 3 gives the id of books[1]. Out-of-range positions, or no data yet, fall
     * back to the default id.
     */
    public long getItemId(int pPosition) {
        if (this.searchResults != null && this.searchResults.authors.size() + this.searchResults.books.size() > pPosition) {
            if (pPosition < this.searchResults.authors.size()) {
                return this.searchResults.authors.get(pPosition).id.intValue();
            }
            if (this.searchResults != null) {
                return this.searchResults.books.get(pPosition - this.searchResults.authors.size()).id;
            }
        }
        return super.getItemId(pPosition);
    }

    public int getItemViewType(int pPosition) {
        // View type 0 is an author row and 1 is a book row; onCreateViewHolder picks the layout by
        // these same values.
        return pPosition < this.searchResults.authors.size() ? 0 : 1;
    }

    public SearchFragment$BaseViewHolder onCreateViewHolder(ViewGroup pParent, int pViewType) {
        if (pViewType == 0) {
            // Inflated without a parent, so the row is not attached here; the RecyclerView adds
            // it.
            View view = LayoutInflater.from(pParent.getContext()).inflate(R.layout.search_result_author_item, null);
            return new SearchFragment$AuthorViewHolder(this.fragment, view);
        } else {
            View view = LayoutInflater.from(pParent.getContext()).inflate(R.layout.search_result_book_item, null);
            return new SearchFragment$BookViewHolder(this.fragment, view);
        }
    }

    public void onBindViewHolder(SearchFragment$BaseViewHolder pHolder, int pPosition) {
        // Uses the same split as getItemId: positions past the authors index into books after
        // subtracting the author count.
        if (pPosition < this.searchResults.authors.size()) {
            pHolder.bindData(this.searchResults.authors.get(pPosition));
        } else {
            pHolder.bindData(this.searchResults.books.get(pPosition - this.searchResults.authors.size()));
        }
    }

    public int getItemCount() {
        // Zero until setData is first called, so the list is empty before any load.
        if (this.searchResults == null) {
            return 0;
        }
        return this.searchResults.books.size() + this.searchResults.authors.size();
    }
}

class SearchFragment$AuthorViewHolder$1 implements View.OnClickListener {
    final SearchFragment$AuthorViewHolder holder;
    final ServerApi.SearchResults.Author author;

    SearchFragment$AuthorViewHolder$1(SearchFragment$AuthorViewHolder holder, ServerApi.SearchResults.Author author) {
        this.holder = holder;
        this.author = author;
    }

    /**
     * Opens the author detail with a search entry context and then records the clicked item;
     * clickSearchResult is sent only for the first click after a submit.
     */
    public void onClick(View pView) {
        ((EBookActivity)this.holder.fragment2.getActivity()).startAuthorDetailActivity(this.author.id.intValue(), this.author.name, new ContextParam(ContextParam.EntryType.SEARCH, 0L), false);
        StatsUtils.setClickSearchItem(this.holder.fragment2.searchWords, StatsUtils.SearchItemType.AUTHOR, this.author.id.intValue(), this.author.name);
        if (this.holder.fragment2.searchPending) {
            StatsUtils.clickSearchResult(this.holder.fragment2.searchWords);
        }
        this.holder.fragment2.searchPending = false;
    }
}

/**
 * Author row: icon, name and summary, clicking opens the author detail.
 */
class SearchFragment$AuthorViewHolder extends SearchFragment$BaseViewHolder {
    @InjectView(R.id.image)
    ShapedImageView mAuthorImage;
    @InjectView(R.id.name)
    TextView mAuthorName;
    @InjectView(R.id.author_summary)
    TextView mAuthorSummary;
    /**
     * Holds the same fragment as the base class field, under its own name.
     */
    final SearchFragment fragment2;
    View itemView;

    public SearchFragment$AuthorViewHolder(SearchFragment fragment, View pItemView) {
        super(fragment, pItemView);
        this.fragment2 = fragment;
        this.itemView = pItemView;
        ButterKnife.inject(this, pItemView);
    }

    public void bindData(Object pItem) {
        // The default picture is replaced right away by the account icon. When an icon URL is
        // present, the image loader later draws the loaded picture over it.
        this.mAuthorImage.setImageResource(R.drawable.default_drawable);
        final ServerApi.SearchResults.Author author = (ServerApi.SearchResults.Author)pItem;
        if (!TextUtils.isEmpty(author.icon)) {
            mAuthorImage.setImageResource(R.drawable.account_grey_46);
            this.fragment2.imageLoader.displayImage(author.icon, this.mAuthorImage);
        } else {
            mAuthorImage.setImageResource(R.drawable.account_grey_46);
        }
        this.mAuthorName.setText(author.name);
        this.mAuthorSummary.setText(author.summary);
        // Holders are reused for other positions, so the listener is rebuilt with the author now
        // bound.
        this.itemView.setOnClickListener(new SearchFragment$AuthorViewHolder$1(this, author));
    }
}

abstract class SearchFragment$BaseViewHolder extends RecyclerView.ViewHolder {
    final SearchFragment fragment;

    public SearchFragment$BaseViewHolder(SearchFragment fragment, View pItemView) {
        super(pItemView);
        this.fragment = fragment;
    }

    /**
     * Receives an Author or a Book depending on position; each subclass casts to its own type.
     */
    public abstract void bindData(Object obj);
}

class SearchFragment$BookViewHolder$1 implements View.OnClickListener {
    final SearchFragment$BookViewHolder holder;
    final ServerApi.Book book;

    SearchFragment$BookViewHolder$1(SearchFragment$BookViewHolder holder, ServerApi.Book book) {
        this.holder = holder;
        this.book = book;
    }

    /**
     * Opens the book detail with a search entry context and records the click; the searchPending
     * handling matches the author row.
     */
    public void onClick(View pView) {
        ((EBookActivity)this.holder.fragment3.getActivity()).startBookDetailActivity(this.book, new ContextParam(ContextParam.EntryType.SEARCH, 0L), false);
        StatsUtils.setClickSearchItem(this.holder.fragment3.searchWords, StatsUtils.SearchItemType.BOOK, this.book.id, this.book.name);
        if (this.holder.fragment3.searchPending) {
            StatsUtils.clickSearchResult(this.holder.fragment3.searchWords);
        }
        this.holder.fragment3.searchPending = false;
    }
}

class SearchFragment$BookViewHolder$2 implements View.OnClickListener {
    final SearchFragment$BookViewHolder holder;
    final ServerApi.Book book;

    SearchFragment$BookViewHolder$2(SearchFragment$BookViewHolder holder, ServerApi.Book book) {
        this.holder = holder;
        this.book = book;
    }

    /**
     * The row's button skips the detail page and opens reading directly by book id.
     */
    public void onClick(View pView) {
        ((EBookActivity)this.holder.fragment3.getActivity()).startBookReadingActivity(this.book.id, null, false, new ContextParam(ContextParam.EntryType.SEARCH, 0L));
    }
}

class SearchFragment$BookViewHolder extends SearchFragment$BaseViewHolder {
    @InjectView(R.id.image)
    ImageView mBookImage;
    @InjectView(R.id.name)
    TextView mBookName;
    @InjectView(R.id.book_copyright)
    TextView mBookAuthor;
    @InjectView(R.id.action_button)
    TextView mButton;
    final SearchFragment fragment3;
    View itemView;

    public SearchFragment$BookViewHolder(SearchFragment fragment, View pItemView) {
        super(fragment, pItemView);
        this.fragment3 = fragment;
        this.itemView = pItemView;
        ButterKnife.inject(this, pItemView);
    }

    public void bindData(Object pItem) {
        // The default image stays when the book has no image URL; otherwise the loader replaces
        // it.
        this.mBookImage.setImageResource(R.drawable.default_drawable);
        final ServerApi.Book book = (ServerApi.Book)pItem;
        if (!TextUtils.isEmpty(book.image)) {
            this.fragment3.imageLoader.displayImage(book.image, this.mBookImage);
        }
        this.mBookName.setText(book.name);
        this.mBookAuthor.setText(book.author);
        this.mButton.setText(R.string.read_button_text);
        // Both listeners are rebound on each bind because the holder may now show a different
        // book.
        this.itemView.setOnClickListener(new SearchFragment$BookViewHolder$1(this, book));
        this.mButton.setOnClickListener(new SearchFragment$BookViewHolder$2(this, book));
    }
}

/**
 * Fetches search results for one fixed query; the query and count are set when the loader is built
 * and never change.
 */
class SearchFragment$SearchResultsLoader extends AsyncHttpLoader {
    private long limit;
    private String words;

    /**
     * Hook of the base loader that passes the raw HTTP response through parseResult.
     */
    public Object convertResponseToTarget(Object pResponse) {
        return this.parseResult((HttpResult) pResponse);
    }

    public SearchFragment$SearchResultsLoader(Context pContext, AsyncHttpClient pClient, HttpMethod pHttpMethod, long pLimit, String pWords) {
        super(pContext, pClient, pHttpMethod);
        this.limit = pLimit;
        this.words = pWords;
    }

    public String getUrl() {
        return ServerApi.SearchResults.getUrl();
    }

    public void getParams(RequestParams pParams) {
        // Sends words and count as strings; count is the limit passed to the constructor, 20 from
        // onCreateLoader.
        pParams.put("words", String.valueOf(this.words));
        pParams.put("count", String.valueOf(this.limit));
    }

    public ServerApi.SearchResults.Value parseResult(HttpResult<ServerApi.SearchResults.Value> pResult) {
        // An empty query or a missing result gives null, which onDataLoaded shows as an empty
        // list.
        if (!this.words.equals("") && pResult != null) {
            return pResult.value;
        }
        return null;
    }
}
