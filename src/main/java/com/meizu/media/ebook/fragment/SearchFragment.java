package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.common.widget.StretchSearchView$ShortenAnimationListener;
import com.meizu.common.widget.StretchSearchView$StretchAnimationListener;
import com.meizu.media.ebook.EBookActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.model.NetworkManager$NetworkType;
import com.meizu.media.ebook.model.ServerApi$SearchResults;
import com.meizu.media.ebook.model.ServerApi$SearchResults$Value;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.nostra13.universalimageloader.core.ImageLoader;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView$LayoutManager;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Search screen shown in the action bar's custom view. Authors are listed first, then books;
 * results come from a loader restarted on each search.
 */
public class SearchFragment extends LoaderRecyclerViewFragment<ServerApi$SearchResults$Value> implements
        StretchSearchView$ShortenAnimationListener, StretchSearchView$StretchAnimationListener {
    EditText searchEditText;
    InputMethodManager inputMethodManager;
    ImageLoader imageLoader;
    private SearchFragment$SearchResultsLoader searchResultsLoader;
    String searchWords;
    private View searchActionView;
    SearchFragment$Adapter adapter;
    private ActionBar actionBar;
    private AppCompatActivity activity;
    ServerApi$SearchResults$Value searchResults;
    /**
     * Set when a search is started and cleared on the first result tap, so the result-click stat
     * is logged at most once per search.
     */
    boolean searchPending = false;
    private LinearLayoutManager layoutManager;
    private boolean showKeyboardOnResume = false;
    /**
     * False after a no-network state; only then does tapping the empty view retry the search.
     */
    private boolean emptyViewShown;

    public SearchFragment() {
        searchResults = new ServerApi$SearchResults$Value();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an EBookActivity; the cast throws otherwise.
        activity = (EBookActivity) getActivity();
        inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        actionBar = activity.getSupportActionBar();
        searchActionView = LayoutInflater.from(getActivity()).inflate(2130903198, null);
        searchEditText = (EditText)searchActionView.findViewById(R.id.search_editText);
        // show the soft keyboard shortly after the search field is created
        new Timer().schedule(new SearchFragment$1(this), 300);
        // Saved state wins over the arguments. With neither, this has no bundle to read, so
        // arguments are required on first creation.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();

        searchWords = args.getString("search_words", "");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        hideProgress(true);
        getEmptyView().setVisibility(View.INVISIBLE);
        View deleteButton = searchActionView.findViewById(R.id.ab_delete);
        View searchViewContainer = searchActionView.findViewById(R.id.search_edit_field);
        searchViewContainer.setVisibility(View.GONE);
        TextView searchButton = (TextView)searchActionView.findViewById(R.id.search_action_bar_search);

        // The button starts dimmed; the text watcher sets it back to full opacity on any edit.
        searchButton.setAlpha(0.33f);
        deleteButton.setOnClickListener(new SearchFragment$2(this));

        searchViewContainer.setOnClickListener(new SearchFragment$3(this));
        searchButton.setOnClickListener(new SearchFragment$4(this));

        searchEditText.setHint(2131296506);
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        searchEditText.addTextChangedListener(new SearchFragment$5(this, deleteButton, searchButton));

        searchEditText.setOnKeyListener(new SearchFragment$6(this));

        actionBar = ((EBookActivity) getActivity()).getSupportActionBar();
        actionBar.setCustomView(searchActionView);

        imageLoader = ImageLoader.getInstance();

        // Setting non-empty text fires the text watcher, which shows the clear button and enables
        // search.
        if(searchWords != null && !searchWords.isEmpty()) {
            searchEditText.setText(searchWords);
        }

        MzRecyclerView rv = getRecyclerView();
        // Pushes the list below the title bar by the bar's height.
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
        // Works on the field set in onViewCreated; the passed-in bar is not used.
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
        // An empty field means the user had not typed yet, so the keyboard is brought back on
        // resume.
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
            new Timer().schedule(new SearchFragment$7(this), 300);
        }

        // Puts the cursor after any restored text.
        searchEditText.setSelection(searchEditText.getText().length());
    }

    @Override
    public void onEmptyViewClick() {
        // Retries only after a no-network state. After an empty result, tapping does nothing.
        if(emptyViewShown == false) {
            setRecyclerViewShown(false);
            restartLoader();
        }
    }

    @Override
    public void onDataLoaded(Loader<ServerApi$SearchResults$Value> loader, ServerApi$SearchResults$Value data) {
        // Null comes from the loader when the words are empty or there is no response; it is shown
        // as an empty list.
        if(data == null) {
            searchResults.books = new ArrayList<>();
            searchResults.authors = new ArrayList<>();
            hideProgress(true);
        } else {
            hideProgress(true);
            showRecyclerView(true);
            // Fresh lists each time, so the adapter never sees a list this fragment later clears.
            searchResults.books = new ArrayList<>();
            searchResults.authors = new ArrayList<>();
            for(int i = 0; data.books != null && i < data.books.size(); i++) {
                searchResults.books.add(data.books.get(i));
            }
           for(int i = 0; data.authors != null && i < data.authors.size(); i++) {
                searchResults.authors.add(data.authors.get(i));
           }
        }

        adapter.setData(searchResults);
        adapter.notifyDataSetChanged();
        EBEmptyView emptyView = (EBEmptyView)getEmptyView();
        // Empty query: blank empty view. Non-empty query with no hits: the no-results message.
        if(searchEditText.getText().toString().equals("")) {
            emptyView.setMassage(null, getResources().getColor(2131689706));
            emptyView.setInfoPic(null);
            emptyView.showLine(false, getResources().getColor(2131689706));
            emptyView.setIgnoreSoftInput(true);
            emptyViewShown = true;
        } else {
            emptyView.showEBookStyle();
            emptyView.setInfoPic(
                    getResources().getDrawable(2130838437));
            emptyView.setMassage(getResources().getString(2131296568),
                    getResources().getColor(2131689706));
            emptyView.showLine(true, getResources().getColor(2131689706));
            emptyView.setIgnoreSoftInput(true);
            emptyViewShown = true;
        }
        // No network overrides the message above and clears emptyViewShown so a tap retries.
        if(((EBookActivity)getActivity()).getNetworkManager().getNetworkType() ==
                NetworkManager$NetworkType.NONE) {
            emptyView.setInfoPic(
                    getResources().getDrawable(2130838401));
            emptyView.showLine(true, getResources()
                    .getColor(2131689686));
            emptyView.setMassage(
                    getString(2131296626),
                    getResources().getColor(2131689686));
            emptyView.setIgnoreSoftInput(true);
            emptyViewShown = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the search bar from the shared action bar so other screens do not keep it.
        actionBar.setCustomView(null);
        ButterKnife.reset(this);
    }

    @Override
    protected void onNetworkdChanged(NetworkManager$NetworkType networkType) {
        super.onNetworkdChanged(networkType);
        EBEmptyView emptyView = (EBEmptyView) getEmptyView();
        emptyView.setIgnoreSoftInput(true);
        emptyViewShown = false;
    }

    @Override
    public Loader<ServerApi$SearchResults$Value> onCreateLoader(int id, Bundle args) {
        // The loader captures searchWords now, so searchWords must be updated before
        // restartLoader. Asks for at most 20 results.
        searchResultsLoader = new SearchFragment$SearchResultsLoader(getActivity(),
                ((EBookActivity)getActivity()).getHttpClientManager().getDeviceAsyncClient(),
                ServerApi$SearchResults.METHOD, 20L, searchWords);
        return searchResultsLoader;
    }

    @Override
    public void onLoaderReset(Loader<ServerApi$SearchResults$Value> loader) {
    }

    @Override
    public void restartLoader() {
        // Hidden while loading so an old message does not show over the progress.
        getEmptyView().setVisibility(View.INVISIBLE);
        getLoaderManager().restartLoader(255, null, this);
    }

    @Override
    public RecyclerView$LayoutManager onInitLayoutManager() {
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
