/*
 * Shows one column's detail page: a header with the column's name, summary, cover image and icon,
 * followed by a paged timeline of posts. Two loaders run side by side, one for the column info and
 * one for the first page of posts. Each callback sets its own loaded flag and calls updateContent,
 * which acts only once both flags are set and then shows either the list or an empty view that
 * depends on network state. Scrolling for more goes through TimelineLoader, which requests each
 * further page below the last loaded post's msgid. Action bar state is pushed in onActivityCreated
 * and restored in onDestroyView.
 */
package com.meizu.media.ebook.fragment;

import com.meizu.media.ebook.model.HttpResult;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.common.base.Preconditions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.common.widget.FoldableTextView;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.PaginateAsyncHttpLoader;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.controller.ActionBarController;
import com.meizu.media.ebook.model.AttendingManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.meizu.media.ebook.widget.EBRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ColumnDetailFragment extends BaseTimelineFragment {
	/**
	 * Argument keys read in onCreate; a missing id reads as 0 through Bundle.getLong.
	 */
	public static final String ARGUMENT_ID = "id";
	public static final String ARGUMENT_NAME = "name";
	public static final String ARGUMENT_ICON = "icon";

	/**
	 * Set by onLoginStateChanged together with loggedIn.
	 */
	private boolean loginStateChanged;
	/**
	 * This flag and timelineLoaded gate updateContent; both must be true before anything is shown,
	 * whichever loader finishes last.
	 */
	private boolean columnInfoLoaded;
	private boolean timelineLoaded;

	private boolean loggedIn;
	/**
	 * Starts from the launch arguments and is overwritten field by field when the server's column
	 * info arrives.
	 */
	private ColumnInfo columnInfo;

	/**
	 * Attend button placed as the action bar's custom view, only for columns whose force flag is
	 * false.
	 */
	private View attendButton;
	private ActionBar.LayoutParams attendButtonParams = new ActionBar.LayoutParams(
			ActionBar.LayoutParams.WRAP_CONTENT,
			ActionBar.LayoutParams.MATCH_PARENT);

	private AttendingManager attendingManager;

	private ColumnDetailAdapter adapter;

	private LayoutInflater layoutInflater;

	private ImageLoader imageLoader;

	/**
	 * Latest list delivered by the timeline loader; null when the load produced no data.
	 */
	private List<ServerApi.ColumnTimeline.Post> posts;

	/**
	 * Kept so hasMore and loadMore can query paging state; assigned in onCreateLoader and again
	 * from initLoader's return value.
	 */
	private TimelineLoader timelineLoader;

	public static final int COLUMN_TYPE = 1;
	private Runnable delayedTask;
	private SafeHandler handler;

	private ActionBar actionBar;
	private BaseActivity activity;
	private EBRecyclerView.ActionBarControllerWrapper actionBarWrapper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments(savedInstanceState);
		// Preconditions throws a NullPointerException with this message when no arguments exist,
		// so the fragment cannot start without an id.
		Preconditions.checkNotNull(
				args,
				String.valueOf(this.getClass())
						+ " should startWithNetworkPermission with arguments");

		columnInfo = new ColumnInfo();
		columnInfo.columnId = args.getLong(ARGUMENT_ID);
		columnInfo.name = args.getString(ARGUMENT_NAME);
		columnInfo.icon = args.getString(ARGUMENT_ICON);
		// Default header and action bar colour until the server's column info supplies one.
		columnInfo.backgroundColor = getResources().getColor(R.color.mc_default_theme_color);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ActionBarController) getActivity()).pushActionBarBackground(getResources().getDrawable(R.color.mz_theme_color_seagreen));

		attendButtonParams.gravity = Gravity.RIGHT
				| Gravity.CENTER_VERTICAL;
		attendButtonParams.rightMargin = getActivity().getResources()
				.getDimensionPixelSize(R.dimen.distance_24);

		EBRecyclerView recyclerView = (EBRecyclerView) getRecyclerView();
		activity = (BaseActivity) getActivity();
		attendingManager = activity.getAttendingManager();

		// The header's motion and the scrollbar's top padding both use the fake title height, so
		// neither runs under the overlaid title bar.
		int titleHeight = EBookUtils.getFakeTitleHeight(activity);
		actionBarWrapper = new EBRecyclerView.ActionBarControllerWrapper(activity);
		recyclerView.motivateHeader(actionBarWrapper,titleHeight, R.id.header);
		recyclerView.setScrollBarPaddings(titleHeight, 0, 0, 0);
		attendButton = LayoutInflater.from(activity).inflate(
				R.layout.attend_button_for_custom_layout, null);
		handler = new SafeHandler(this);
		// The list stays hidden until updateContent sees both loads finished.
		setRecyclerViewShown(false);

		this.imageLoader = ImageLoader.getInstance();
		// The adapter's view holders inflate with this inflater, so it must be set before any row
		// is created.
		this.layoutInflater = getLayoutInflater(savedInstanceState);

		adapter = new ColumnDetailAdapter();
		setAdapter(adapter);



		loggedIn = activity.getAuthorityManager().isFlymeAuthenticated();

		// Ids 1 and 2 keep the two loaders apart; initLoader returns the existing loader if one
		// already exists under that id, so the cast yields the same TimelineLoader after a
		// configuration change.
		getLoaderManager().initLoader(1, null, columnInfoLoaderCallbacks);
		timelineLoader = (TimelineLoader) getLoaderManager().initLoader(2, null, timelineLoaderCallbacks);
	}

	/**
	 * setup the ActionBar
	 */
	@Override
	public void setupActionBar(ActionBar bar) {
		// Works on the activity's support action bar rather than the bar passed in.
		this.actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.removeAllTabs();
		 actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP |
				ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM
		);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowCustomEnabled(true);
		// Initial title from the arguments; bindColumnInfo sets it again once the header binds.
		actionBar.setTitle(columnInfo.name);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Drops any pending delayed task so it cannot run after the view is gone.
		if (handler != null) {
			if (delayedTask != null) {
				handler.removeCallbacks(delayedTask);
			}
		}
		// Restores the alpha, background and custom view changed while this page was shown.
		ActionBarController controller = (ActionBarController) getActivity();
		controller.setActionBarAlpha(1.0f, false);
		controller.setActionBarTitleAlpha(1.0f);
		controller.popActionBarBackground();
		actionBar.setCustomView(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public RecyclerView.LayoutManager onInitLayoutManager() {
		return new LinearLayoutManager(getActivity());
	}

	@Override
	protected void onLoginStateChanged(boolean loggedIn) {
		this.loggedIn = loggedIn;
		this.loginStateChanged = true;
	}

	@Override
	protected ImageLoader getImageLoader() {
		return imageLoader;
	}

	private LoaderManager.LoaderCallbacks<ServerApi.ColumnInfo.Value> columnInfoLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServerApi.ColumnInfo.Value>() {
		@Override
		public Loader<ServerApi.ColumnInfo.Value> onCreateLoader(int id,
				Bundle args) {
			return new ColumnInfoLoader(getActivity(), ((BaseActivity) getActivity())
					.getHttpClientManager().getDeviceAsyncClient(),
					ServerApi.ColumnInfo.METHOD, columnInfo.columnId);
		}

		@Override
		public void onLoadFinished(Loader<ServerApi.ColumnInfo.Value> loader,
				ServerApi.ColumnInfo.Value data) {
			handleColumnInfo(loader, data);
		}

		public void handleColumnInfo(
				Loader<ServerApi.ColumnInfo.Value> loader,
				ServerApi.ColumnInfo.Value data) {
			// A null result keeps the argument values, yet the info still counts as loaded so the
			// page does not wait on it forever.
			if (data != null) {
				columnInfo.name = data.name;
				columnInfo.summary = data.summary;
				columnInfo.icon = data.icon;
				columnInfo.image = data.image;
				columnInfo.force = data.force;

					// The theme default is passed as the fallback for the server's colour string.
					columnInfo.backgroundColor = EBookUtils.parseColor(
							data.backgroundColor,
							getResources().getColor(
									R.color.mc_default_theme_color));


				columnInfo.count = data.count;


				// Forced columns drop DISPLAY_SHOW_CUSTOM, so no attend button appears;
				// updateContent also skips setting the custom view for them.
				if (data.force) {
					actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
									| ActionBar.DISPLAY_SHOW_TITLE
					);
				}
			}
			columnInfoLoaded = true;
			updateContent();
		}

		@Override
		public void onLoaderReset(Loader<ServerApi.ColumnInfo.Value> loader) {
		}
	};

	private LoaderManager.LoaderCallbacks<List<ServerApi.ColumnTimeline.Post>> timelineLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<ServerApi.ColumnTimeline.Post>>() {
		@Override
		public Loader<List<ServerApi.ColumnTimeline.Post>> onCreateLoader(
				int id, Bundle args) {
			timelineLoader = new TimelineLoader(getActivity(),
					((BaseActivity) getActivity()).getHttpClientManager()
							.getDeviceAsyncClient(),
					ServerApi.ColumnTimeline.METHOD, 20, columnInfo.columnId);

			return timelineLoader;
		}

		@Override
		public void onLoadFinished(
				Loader<List<ServerApi.ColumnTimeline.Post>> loader,
				List<ServerApi.ColumnTimeline.Post> data) {
			handleTimeline(loader, data);
		}

		public void handleTimeline(
				Loader<List<ServerApi.ColumnTimeline.Post>> loader,
				List<ServerApi.ColumnTimeline.Post> data) {
			// A null list is handled like an empty one by updateContent, which then shows the
			// empty view.
			posts = data;
			timelineLoaded = true;
			updateContent();
		}

		@Override
		public void onLoaderReset(
				Loader<List<ServerApi.ColumnTimeline.Post>> loader) {
		}
	};

	private void updateContent() {
		// The listener is attached on every call, including calls made before both loads have
		// finished.
		attendButton.setOnClickListener(networkClickListener);
		if (timelineLoaded && columnInfoLoaded) {
			// For example, 20 posts show the list with the column's colour, while an empty or null
			// list shows the empty view instead.
			if (posts != null && posts.size() > 0) {
				setRecyclerViewShown(true, isResumed());
				hideProgress(true);

				adapter.setData(posts);
				if (!columnInfo.force) {
					actionBar.setCustomView(attendButton,attendButtonParams);
				}

				adapter.notifyDataSetChanged();
				((ActionBarController) getActivity())
						.replaceActionBarBackground(new ColorDrawable(
								columnInfo.backgroundColor));
			} else {
				setRecyclerViewShown(false, isResumed());
				hideProgress(true);
				EBEmptyView empty = (EBEmptyView)getEmptyView();
				empty.setVisibility(View.VISIBLE);
				// Only NetworkType.NONE gets the no-network picture and the tap-to-set-network
				// hint; every other type shows the plain no-content message at 16sp.
				if (((BaseActivity)getActivity()).getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE){
					empty.setInfoPic(getResources().getDrawable(R.drawable.no_network));
					empty.showLine(true, getResources().getColor(
							R.color.theme_color_f6));
					empty.setMessage(getString(R.string.click_to_set_net), getResources().getColor(
							R.color.theme_color_f6));
				}else{
					empty.setInfoPic(null);
					empty.showLine(false, getResources().getColor(
							R.color.text_color_black_40));
					empty.setMessage(getResources().getString(R.string.no_recommend),
							getResources().getColor(
									R.color.text_color_black_40));
					empty.setMessageTextSize(getResources().getDimension(R.dimen.text_size_16));
				}
			}
		}
	}

	/**
	 * Supplies the header and the timeline item layouts; the shared Adapter decides which item
	 * type each post uses.
	 */
	class ColumnDetailAdapter extends Adapter {
		private ColumnDetailAdapter() {
			super();
		}

		@Override
		public boolean useHeader() {
			return true;
		}

		@Override
		public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
			bindHeaderView((HeaderViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
			return inflateHeaderView(parent, viewType);
		}

		@Override
		public boolean alwaysShowHeaderFooter() {
			// Forces the header and footer to show only after both loads have completed.
			return columnInfoLoaded && timelineLoaded;
		}

		@Override
		public boolean showFirstDate() {
			return true;
		}

		public HeaderViewHolder inflateHeaderView(ViewGroup parent, int viewType) {
			View view = layoutInflater
					.inflate(R.layout.column_detail_header, parent, false);
			return new HeaderViewHolder(view);
		}

		public void bindHeaderView(HeaderViewHolder holder, int position) {
			// Binds from the fragment's shared columnInfo, so rebinding after the info loads shows
			// the server values.
			holder.bindColumnInfo(columnInfo);
		}

		@Override
		public GridViewHolder makeGridItem(ViewGroup parent) {
			View view = layoutInflater.inflate(
					R.layout.column_timeline_item_grid, parent, false);
			return new GridViewHolder(view);
		}

		@Override
		public ListViewHolder makeListItem(ViewGroup parent) {
			View view = layoutInflater.inflate(
					R.layout.column_timeline_item_list, parent, false);
			return new ListViewHolder(view);
		}

		@Override
		public RowViewHolder makeRowItem(ViewGroup parent) {
			View view = layoutInflater.inflate(
					R.layout.column_timeline_item_row, parent, false);
			return new RowViewHolder(view);
		}

		@Override
		public SingleViewHolder makeSingleItem(ViewGroup parent) {
			View view = layoutInflater.inflate(
					R.layout.column_timeline_item_single, parent, false);
			return new SingleViewHolder(view);
		}

		@Override
		public AuthorSingleViewHolder makeAuthorSingleItem(ViewGroup parent) {
			return null;
		}

		@Override
		public BooklistViewHolder makeBookListItem(ViewGroup parent) {
			View view = layoutInflater.inflate(
					R.layout.column_timeline_item_booklist, parent, false);
			return new BooklistViewHolder(view);
		}
	}

	/**
	 * The fields are filled by ButterKnife.inject in the constructor through the matching view
	 * injector.
	 */
	class HeaderViewHolder extends RecyclerView.ViewHolder {
		@InjectView(R.id.name)
		TextView name;
		@InjectView(R.id.image)
		ImageView image;
		@InjectView(R.id.icon)
		ImageView icon;
		@InjectView(R.id.summary)
		FoldableTextView summary;
		@InjectView(R.id.foreground)
		View foreground;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			ButterKnife.inject(this, itemView);
		}

		public void bindColumnInfo(ColumnInfo columnInfo) {
			name.setText(columnInfo.name);
			// Folds the summary to 4 lines before its text is set.
			summary.setFolding(4, null);
			summary.setFoldText(null, null, true);
			summary.setText(columnInfo.summary);
			// The colour is read from the fragment's columnInfo, which is the same object that
			// bindHeaderView passes in.
			image.setBackgroundColor(ColumnDetailFragment.this.columnInfo.backgroundColor);
			image.setImageDrawable(new ColorDrawable(ColumnDetailFragment.this.columnInfo.backgroundColor));
			foreground.setBackgroundColor(ColumnDetailFragment.this.columnInfo.backgroundColor);
			// Registers the foreground with the action bar wrapper so the header's scroll motion
			// can drive it.
			actionBarWrapper.setHeaderForeground(foreground);
			if (!TextUtils.isEmpty(columnInfo.image)) {
				imageLoader.displayImage(columnInfo.image, image);
			}
			// A placeholder is set only when the icon has no drawable yet, so rebinding does not
			// cover an icon that is already loaded.
			if(icon.getDrawable() == null){
				icon.setImageResource(R.drawable.default_drawable);
			}
			if (!TextUtils.isEmpty(columnInfo.icon)) {
				imageLoader.displayImage(columnInfo.icon, icon);
			}
			actionBar.setTitle(columnInfo.name);

		}
	}

	@Override
	protected boolean hasMore() {
		// Relies on timelineLoader, which is set in onActivityCreated.
		return !timelineLoader.isFinished();
	}

	@Override
	protected void loadMore() {
		// The guard stops duplicate concurrent requests and any request after the last page.
		if (!timelineLoader.isLoading() && !timelineLoader.isFinished()) {
			timelineLoader.loadMore();
		}
	}

	public void showLastOneDialog(){
		AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.can_not_canel_last_one));
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		builder.setPositiveButton(getResources().getString(
				R.string.ok), listener);
		AlertDialog dialog = builder.create();
		// Dismissed only by its single OK button, not by touching outside.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Pages through a column's posts, 20 per request as created in the callbacks, and merges each
	 * new page after the posts already loaded.
	 */
	static class TimelineLoader extends PaginateAsyncHttpLoader<HttpResult<ServerApi.ColumnTimeline.Value>, List<ServerApi.ColumnTimeline.Post>> {
		private long columnId;

		public TimelineLoader(Context context, AsyncHttpClient httpClient,
				HttpMethod method, int count, long columnId) {
			super(context, httpClient, method, count);
			this.columnId = columnId;
		}

		@Override
		public List<ServerApi.ColumnTimeline.Post> convertResponseToTarget(HttpResult<ServerApi.ColumnTimeline.Value> response) {
			return extractPosts((HttpResult) response);
		}

		@Override
		public int getCount(HttpResult<ServerApi.ColumnTimeline.Value> response) {
			return extractCount((HttpResult) response);
		}

		@Override
		public int getTotal(HttpResult<ServerApi.ColumnTimeline.Value> response) {
			return extractTotal((HttpResult) response);
		}

		@Override
		public List<ServerApi.ColumnTimeline.Post> mergeData(List<ServerApi.ColumnTimeline.Post> currentData, List<ServerApi.ColumnTimeline.Post> appendingData) {
			return mergeLists((List) currentData, (List) appendingData);
		}

		@Override
		public String getPaginateUrl(int lastCount, int count) {
			// The URL is the same for every page; paging is carried entirely by the request
			// parameters.
			return ServerApi.ColumnTimeline.getUrl();
		}

		@Override
		public void getPlainParams(RequestParams requestParams) {
			// The column id goes into every request, the first and the later pages alike.
			requestParams.put("id", columnId);
		}

		@Override
		public void getPaginateParams(RequestParams requestParams, int last,
				int count) {
			requestParams.put("count", String.valueOf(count));

			// With loaded posts ending in msgid 1050, the next request sends count=20 and
			// max_id=1050; with no results yet, no max_id is sent and the first page is requested.
			List<ServerApi.ColumnTimeline.Post> result = (List) getResultData();
			if (result != null && result.size() > 0) {
				long maxId = result.get(result.size() - 1).msgid;
				requestParams.put("max_id", String.valueOf(maxId));
			}

		}

		public List<ServerApi.ColumnTimeline.Post> extractPosts(
				HttpResult<ServerApi.ColumnTimeline.Value> result) {
			// A missing response or value yields null posts rather than an empty list.
			return (result == null || result.value == null) ? null
					: result.value.booklists;
		}

		public int extractTotal(
				HttpResult<ServerApi.ColumnTimeline.Value> response) {
			// Returns -1 when the total is unknown because the response or its value is missing.
			return (response == null || response.value == null) ? -1
					: response.value.total;
		}

		public int extractCount(
				HttpResult<ServerApi.ColumnTimeline.Value> response) {
			// Returns 0 when any level of the response is missing.
			return (response == null || response.value == null || response.value.booklists == null) ? 0
					: response.value.booklists.size();
		}

		/**
		 * With 20 current and 20 appended posts, returns a new list of 40 with the current ones
		 * first; if either side is null the other is returned unchanged, and if both are null the
		 * result is null.
		 */
		public List<ServerApi.ColumnTimeline.Post> mergeLists(
				List<ServerApi.ColumnTimeline.Post> currentData,
				List<ServerApi.ColumnTimeline.Post> appendingData) {
			List<ServerApi.ColumnTimeline.Post> target = null;
			if (currentData == null) {
				target = appendingData;
			} else {
				if (appendingData == null) {
					target = currentData;
				} else {
					target = new ArrayList<ServerApi.ColumnTimeline.Post>(currentData
							.size() + appendingData.size());
					target.addAll(currentData);
					target.addAll(appendingData);
				}
			}
			return target;
		}
	}

	/**
	 * Makes a single request for the column's info, sending the column id as the id parameter.
	 */
	static class ColumnInfoLoader extends AsyncHttpLoader<HttpResult<ServerApi.ColumnInfo.Value>, ServerApi.ColumnInfo.Value> {
		private long columnId;

		public ColumnInfoLoader(Context context, AsyncHttpClient httpClient,
				HttpMethod method, long columnId) {
			super(context, httpClient, method);
			this.columnId = columnId;
		}

		@Override
		public ServerApi.ColumnInfo.Value convertResponseToTarget(HttpResult<ServerApi.ColumnInfo.Value> response) {
			return extractValue((HttpResult) response);
		}

		@Override
		public String getUrl() {
			return ServerApi.ColumnInfo.getUrl();
		}

		@Override
		public void getParams(RequestParams requestParams) {
			requestParams.put("id", this.columnId);
		}

		public ServerApi.ColumnInfo.Value extractValue(
				HttpResult<ServerApi.ColumnInfo.Value> response) {
			// Unwraps the value from the response, or returns null when the response itself is
			// null.
			return response != null ? response.value : null;
		}

	}

	static class ColumnInfo {
		/**
		 * The private fields are still readable by the enclosing fragment, which fills them and
		 * reads them directly.
		 */
		private long columnId;
		private String name;
		private String icon;
		private String image;
		private int backgroundColor;
		private String summary;
		private boolean force;
		private int count;

		private ColumnInfo() {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts the column detail page statistic; onStop ends it, so the two calls stay paired.
		StatsUtils.pageStartColumnDetail();
	}

	@Override
	public void onStop() {
		super.onStop();
		StatsUtils.pageStopColumnDetail();
	}

	private View.OnClickListener networkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shows the network-unavailable notice for both NONE and UNKNOWN; on other network
			// types the listener takes no action.
			if(activity.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE
				||	activity.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.UNKNOWN)
					EBookUtils.showNetworkNotAvailable(activity);
		}
	};

	static class SafeHandler extends Handler {
		/**
		 * A weak reference, so queued messages do not keep the fragment from being collected.
		 */
		WeakReference<ColumnDetailFragment> fragmentRef;

		SafeHandler(ColumnDetailFragment fragment) {
			fragmentRef = new WeakReference<ColumnDetailFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ColumnDetailFragment columnDetailFragment = fragmentRef.get();
			if (columnDetailFragment != null) {
				msg.getData();
			}
		}
	}
}
