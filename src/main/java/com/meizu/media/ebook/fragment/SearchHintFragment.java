/*
 * Shows search suggestions for the text typed in SearchActivity. startHint stores the words and
 * rebuilds a loader that requests up to 10 hints from the server; onDataLoaded hands the hints and
 * the typed words to the adapter, which colors the first case-insensitive match in each tip.
 * Tapping a tip reports it to StatsUtils and hands it back to SearchActivity. The static fields
 * searchKeyword and quixeyEnabled are written by the loader and read by the click handler, so they
 * always hold what the latest loader set.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.activity.SearchActivity;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBRecyclerView;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SearchHintFragment extends LoaderRecyclerViewFragment<ServerApi.SearchHintResult.Value> implements
		View.OnClickListener {
	private SearchHintAdapter adapter;
	private LinearLayoutManager layoutManager;
	// keyword of the most recently created hint loader, reported on click
	private static String searchKeyword;
	// set when the server reports "quixey" as the hint provider
	private static boolean quixeyEnabled;
	private static final String TAG = SearchHintFragment.class.getName();
	/**
	 * Identifies the hint loader in this fragment's LoaderManager; startHint destroys and restarts
	 * it under this id.
	 */
	protected static final int LOADER_ID_SEARCH_HINT = 7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs an arguments Bundle; a key missing from it makes the field null instead of its
		// empty-string default.
		searchWords = getArguments().getString("search_words");
		sessionId = getArguments().getString("session_id");
		searchId = getArguments().getString("search_id");
		userId = getArguments().getString("user_id");
	}

	@Override
	public void setupActionBar(ActionBar actionBar) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new SearchHintAdapter();
		RecyclerView recyclerView = getRecyclerView();
		recyclerView.setAdapter(adapter);
		// The top margin equals the fake title height so the first hint is not drawn under the
		// overlaid title.
		int fakeHeight = EBookUtils.getFakeTitleHeight(getActivity());
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
		lp.topMargin = fakeHeight;
		recyclerView.setLayoutParams(lp);
		recyclerView.setOnScrollListener(scrollListener);
		// Turns off the empty placeholder so an empty hint list shows nothing.
		if (recyclerView instanceof EBRecyclerView){
			((EBRecyclerView)recyclerView).setShowEmpty(false);
		}
	}

	@Override
	public void onDestroyView() {
		// Detached before the view is torn down so the listener, which casts getActivity(), is not
		// called on a dead view.
		getRecyclerView().removeOnScrollListener(scrollListener);
		super.onDestroyView();
	}

	/**
	 * The text last given to startHint; onCreateLoader sends it as the keyword and onDataLoaded
	 * uses it as the highlight text.
	 */
	private String searchWords = "";
	private String sessionId = "";
	private String searchId = "";
	private String userId = "";
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// Any change of scroll state hides the keyboard; the cast requires the host to be
			// SearchActivity.
			SearchActivity searchActivity = (SearchActivity) getActivity();
			searchActivity.hideKeyboard();
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}

	};

	public void startHint(String searchWords) {
		this.searchWords = searchWords;
		// Destroying first forces onCreateLoader to run again, so the new loader reads the updated
		// searchWords field; the Bundle passed here is not read by onCreateLoader.
		getLoaderManager().destroyLoader(LOADER_ID_SEARCH_HINT);
		getLoaderManager().restartLoader(LOADER_ID_SEARCH_HINT, getArguments(), this);
	}

	@Override
	public RecyclerView.LayoutManager onInitLayoutManager() {
		layoutManager = new LinearLayoutManager(getActivity());
		return layoutManager;
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Requests page 0 with limit 10; building the loader also overwrites the static
		// searchKeyword.
		return new SearchHintLoader(getActivity(), ((BaseActivity) getActivity()).getHttpClientManager()
				.getDeviceAsyncClient(), ServerApi.SearchHintResult.METHOD, sessionId, searchWords, 0, 10,searchId);
	}

	@Override
	public void onDataLoaded(Loader<ServerApi.SearchHintResult.Value> loader, ServerApi.SearchHintResult.Value data) {
		// Non-null data replaces the shown hints even when its list is null.
		if (data != null) {
			adapter.setData(data.items, searchWords);
			adapter.notifyDataSetChanged();
		}
		// A null, missing or empty list is swapped for an empty one so getItemCount returns 0 and
		// old hints vanish; for example, data whose items is null is first set as null and then
		// replaced here.
		if (data == null || data.items == null || data.items.size() == 0) {
			adapter.setData(new ArrayList<>(), searchWords);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_hint_item_text:
			if (view.getTag() != null) {
				String clickWord = (String) view.getTag();
				// Both tags are written in onBindViewHolder: the tip text and its adapter
				// position.
				int clickPosition = (Integer) view.getTag(R.id.position_id);
				// Only when the latest response named "quixey" as its provider.
				if(quixeyEnabled){
					StatsUtils.reportQuixeyEvent(3, userId, sessionId, searchId, clickPosition, searchWords);
				}
				// Pairs the keyword of the last created loader with the chosen tip.
				StatsUtils.setClickRemind(searchKeyword, clickWord);
				((SearchActivity) getActivity()).setSearchWords(clickWord);
			}
			break;
		default:
			break;
		}
	}
	@Override
    public void onStart() {
        super.onStart();
        StatsUtils.pageStartSearchSuggest();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopSearchSuggest();
    }

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView textView;

		public ViewHolder(View v) {
			super(v);
			textView = (TextView) v.findViewById(R.id.search_hint_item_text);
		}
	}

	public class SearchHintAdapter extends RecyclerView.Adapter<ViewHolder> {
		private List<ServerApi.SearchHintResult.HintEntity> hintEntities;
		private String highlightText;
		/**
		 * Color of the span that marks the typed text inside a tip.
		 */
		private int highlightColor = Color.rgb(7, 182, 180);

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(SearchHintFragment.this.getContext()).inflate(R.layout.search_hint_item, parent, false);
			ViewHolder viewHolder = new ViewHolder(v);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			if (null == hintEntities || hintEntities.size() < position) {
				return;
			}
			ServerApi.SearchHintResult.HintEntity hintEntity = hintEntities.get(position);
			// highlight the first case-insensitive occurrence of the typed text
			int highlightStart = hintEntity.tip.toLowerCase().indexOf(highlightText.toLowerCase());
			// Also requires the match to end inside the tip before a span is built over it.
			if (highlightStart >= 0 && highlightStart <= hintEntity.tip.length() - highlightText.length()) {
				SpannableString styledText = new SpannableString(hintEntity.tip);
				styledText.setSpan(new ForegroundColorSpan(highlightColor), highlightStart, highlightStart
						+ highlightText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.textView.setText(styledText);
			} else {
				holder.textView.setText(hintEntity.tip);
			}
			// The tags let onClick read the tip and its position straight from the clicked view.
			holder.textView.setTag(hintEntity.tip);
			holder.textView.setTag(R.id.position_id, Integer.valueOf(position));
			holder.textView.setOnClickListener(SearchHintFragment.this);
		}

		@Override
		public int getItemCount() {
			return hintEntities != null ? hintEntities.size() : 0;
		}

		/**
		 * Does not notify observers; onDataLoaded calls notifyDataSetChanged after each call.
		 */
		public void setData(List<ServerApi.SearchHintResult.HintEntity> hintEntities, String highlightText) {
			this.highlightText = highlightText;
			this.hintEntities = hintEntities;
		}
	}

	/**
	 * Sends the hint request through AsyncHttpLoader, unwraps the HttpResult into its value, and
	 * records the provider named in the response.
	 */
	static class SearchHintLoader extends AsyncHttpLoader<HttpResult<ServerApi.SearchHintResult.Value>, ServerApi.SearchHintResult.Value> {
		private String category;
		private String subCategory;
		private int page;
		private int limit;
		private String keyword;
		private String sessionId;
		private String searchId;

		public SearchHintLoader(Context context, AsyncHttpClient httpClient, HttpMethod method, String sessionId,
				String keyword, int page, int limit,String searchId) {
			super(context, httpClient, method);
			this.page = page;
			this.limit = limit;
			this.sessionId = sessionId;
			this.searchId = searchId;
            this.keyword = keyword;
            // Publishes the keyword statically so onClick can report which query produced the
            // hints.
            searchKeyword = this.keyword;
		}

		@Override
		public String getUrl() {
			return ServerApi.SearchHintResult.getUrl();
		}

		@Override
		public ServerApi.SearchHintResult.Value convertResponseToTarget(HttpResult<ServerApi.SearchHintResult.Value> httpResulType) {
			// The raw cast passes the result to extractValue unchanged.
			return extractValue((HttpResult) httpResulType);
		}

		public ServerApi.SearchHintResult.Value extractValue(HttpResult<ServerApi.SearchHintResult.Value> httpResult) {
            ServerApi.SearchHintResult.Value v = null;
            if(httpResult != null){
                // quixeyEnabled changes only when the response carries rules.cp; otherwise it
                // keeps its previous value, so a response without rules after a "quixey" one still
                // leaves it true.
                if(httpResult.value != null && httpResult.value.rules != null && httpResult.value.rules.cp != null ){
                    if(httpResult.value.rules.cp.equals("quixey")){
                    	 quixeyEnabled = true;
                    } else {
                         quixeyEnabled =false;
                    }
                }
                // A null value in a non-null result is returned as null, which onDataLoaded turns
                // into an empty list.
                v = httpResult.value;
            }
            return v;
		}

		@Override
		public void getParams(RequestParams params) {
			params.put("keyword", keyword);
			params.put("session_id", sessionId);
			params.put("search_id", searchId);
			// Category and sub-category are sent only when they are set.
			if (category != null)
				params.put("category", category);
			if (subCategory != null)
				params.put("sub_category", subCategory);
			params.put("page", page);
			params.put("limit", limit);
		}
	}

}
