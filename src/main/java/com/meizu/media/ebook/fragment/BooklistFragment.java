/*
 * Shows one book list: loader 2 fetches its detail and, only when the user is logged in, loader 1
 * fetches the ids of book lists the user has collected. syncCollectState joins the two results to
 * set the collect toggle, place it in the action bar, show or hide the status layout, recolor the
 * bar and hand data to BookListAdapter. The adapter renders an optional header and shows book rows
 * only when the detail status is 1. Tapping a row opens book detail, its button opens reading, and
 * the collect view toggles collection through CollectingManager, with a short window during which
 * further taps are ignored. CollectChangeEvents from elsewhere update the toggle unless the user
 * already toggled here.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.common.widget.FoldableTextView;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.fragment.RecyclerViewFragment;
import com.meizu.media.ebook.controller.ActionBarController;
import com.meizu.media.ebook.event.CollectChangeEvent;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.CollectingManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.ScreenUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBListCollectingView;
import com.meizu.media.ebook.widget.EBRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BooklistFragment extends RecyclerViewFragment {
	/**
	 * These argument keys double as the saved-state keys that onSaveInstanceState writes and
	 * onCreate reads back.
	 */
	public static final String ARGUMENT_BOOKLIST_ID = "book_list.id";
	public static final String ARGUMENT_BOOKLIST_NAME = "book_list.name";
	public static final String ARGUMENT_BOOKLIST_BACKGROUND = "book_list.background";
	public static final String ARGUMENT_SHOW_HEADER = "book_list.show_header";
	private static final String TAG = BooklistFragment.class.getName();

	/**
	 * Holds the detail fields the views need. backgroundColor is already parsed to an int color,
	 * and collected is filled in by syncCollectState.
	 */
	static class BooklistDetail {
		public long id;
		public String name;
		public String summary;
		public String image;
		public boolean collected;
		/**
		 * A status of 1 shows the book rows and puts the collect layout in the action bar. Any
		 * other value hides the rows, and the collect click treats 0 as its own case.
		 */
		public int status;
		public int backgroundColor;
		
		private BooklistDetail() {
		}
	}

	/**
	 * Fetches the user's favorite list ids. The request carries id and type from the fields, plus
	 * a sign that EBookUtils.signUserParams computes over those same two values.
	 */
	static class CollectedBookListIdsLoader extends AsyncHttpLoader<HttpResult<ServerApi.FavoriteList.Value>, ServerApi.FavoriteList.Value> {
		private int id = 0;
		private int type = 0;

		public CollectedBookListIdsLoader(Context context,
				AsyncHttpClient httpClient, HttpMethod httpMethod, int type, int id) {
			super(context, httpClient, httpMethod);
			this.type = type;
		}

		@Override
		public ServerApi.FavoriteList.Value convertResponseToTarget(HttpResult<ServerApi.FavoriteList.Value> response) {
			// A null response gives a null value, which applyFavorites turns into an empty id
			// list.
			return parseResult((HttpResult) response);
		}

		@Override
		public String getUrl() {
			return ServerApi.FavoriteList.getUrl();
		}

		@Override
		public void getParams(RequestParams builder) {
			builder.put("id", String.valueOf(id));
			builder.put("type", String.valueOf(type));
			builder.put("sign", EBookUtils.signUserParams(id, type));
		}

		public ServerApi.FavoriteList.Value parseResult(HttpResult<ServerApi.FavoriteList.Value> result) {
			return result != null ? result.value : null;
		}
	}

	/**
	 * Fetches one book list's detail, sending only its id.
	 */
	static class BookListLoader extends AsyncHttpLoader<HttpResult<ServerApi.BooklistDetail.Value>, ServerApi.BooklistDetail.Value> {
		private long bookListId;

		public BookListLoader(Context context, AsyncHttpClient httpClient, HttpMethod httpMethod, long bookListId) {
			super(context, httpClient, httpMethod);
			this.bookListId = bookListId;
		}

		@Override
		public ServerApi.BooklistDetail.Value convertResponseToTarget(HttpResult<ServerApi.BooklistDetail.Value> response) {
			return parseResult((HttpResult) response);
		}

		@Override
		public String getUrl() {
			return ServerApi.BooklistDetail.getUrl();
		}

		@Override
		public void getParams(RequestParams builder) {
			builder.put("id", String.valueOf(bookListId));
		}

		public ServerApi.BooklistDetail.Value parseResult(HttpResult<ServerApi.BooklistDetail.Value> result) {
			return result != null ? result.value : null;
		}
	}

	/**
	 * Holds the fragment only through a WeakReference. The collect flow posts backRunnable on it,
	 * and onDestroyView removes that runnable again.
	 */
	static class SafeHandler extends Handler {
		WeakReference<BooklistFragment> fragmentRef;

		SafeHandler(BooklistFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BooklistFragment fragment = fragmentRef.get();
		}
	}

	@InjectView(android.R.id.empty)
	View mEmptyView;

	@InjectView(R.id.status_layout)
	View mBooklistStatusLayout;

	private SafeHandler safeHandler;
	private View collectLayout;

	/**
	 * The width wraps and the height matches the parent. onActivityCreated sets the gravity to
	 * center-vertical and right. The collect layout is attached with these params each time it
	 * becomes the action bar's custom view.
	 */
	final ActionBar.LayoutParams actionBarLayoutParams;
	private LayoutInflater layoutInflater;

	/**
	 * Copied from showHeader in onViewCreated. The adapter's useHeader reads it.
	 */
	private boolean headerShown;
	/**
	 * Gates the collect click. It is cleared while a toggle is in flight, and set again by
	 * enableRunnable after 650 ms or by onResume.
	 */
	private boolean clickable;

	private EBRecyclerView.ActionBarControllerWrapper actionBarWrapper;

	private ActionBar actionBar;
	private long bookListId;
	private String bookListName;
	private String bookListBackground;
	private CollectingManager collectingManager;
	private ServerApi.BooklistDetail.Value booklistValue;
	/**
	 * Starts non-null so syncCollectState and the footer can read it before the favorites load. Its
	 * ids stay null until then.
	 */
	private ServerApi.FavoriteList.Value favorites = new ServerApi.FavoriteList.Value();
	private boolean loggedIn;
	/**
	 * booklistLoaded and favoritesLoaded are join flags. When logged in, syncCollectState acts only
	 * once both are set, then clears them.
	 */
	private boolean booklistLoaded;
	private boolean favoritesLoaded;
	private BooklistDetail booklistDetail;
	/**
	 * Set once the user toggles on this screen. From then on onCollectChanged ignores outside
	 * events, and onDestroyView sends a final collect call when logged in.
	 */
	private boolean collectChanged;

	private RecyclerView.LayoutManager layoutManager;

	private EBListCollectingView collectView;

	private BookListAdapter adapter;

	private ContextParam contextParam;

	private List<ServerApi.Book> books;

	/**
	 * Passed as the fourth argument of collect. It is latched to true when a pending collect is
	 * consumed in the click handler.
	 */
	private boolean favoriteFlag;

	private MainThreadEventListener<CollectChangeEvent> collectChangeListener;

	/**
	 * Callbacks for loader 2. The loader is built with the device HTTP client and the bookListId
	 * read in onCreate.
	 */
	private LoaderManager.LoaderCallbacks<ServerApi.BooklistDetail.Value> booklistCallbacks = new LoaderManager.LoaderCallbacks<ServerApi.BooklistDetail.Value>() {
		@Override
		public Loader<ServerApi.BooklistDetail.Value> onCreateLoader(int id, Bundle args) {
			BookListLoader loader = new BookListLoader(getActivity(),
					((BaseActivity) getActivity()).getHttpClientManager()
					.getDeviceAsyncClient(), ServerApi.BookDetail.METHOD, bookListId);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<ServerApi.BooklistDetail.Value> loader,
				ServerApi.BooklistDetail.Value data) {
			applyBooklist(loader, data);
		}

		// Copies the detail into booklistDetail and into bookList, the payload passed to every
		// collect call. The background color is parsed with the default action bar color as its
		// fallback. bookList is created in onCreateView, so the view must exist before this runs.
		public void applyBooklist(Loader<ServerApi.BooklistDetail.Value> loader,
				ServerApi.BooklistDetail.Value value) {
			// A null result clears books, detail and column, so syncCollectState shows the list with
			// no items.
			if (value != null) {
				booklistValue = value;
				books = value.books;
				column = value.publisher;
				booklistDetail = new BooklistDetail();
				booklistDetail.id = value.id;
				booklistDetail.name = value.name;
				booklistDetail.summary = value.summary;
				booklistDetail.image = value.image;
				booklistDetail.status = value.status;
				booklistDetail.backgroundColor = EBookUtils
						.parseColor(value.backgroundColor, getResources().getColor(R.color.default_actionbar_bg_color));

				bookList.id = booklistDetail.id;
				bookList.name = booklistDetail.name;
				bookList.image = booklistDetail.image;
				bookList.type = 1;

			} else {
				books = null;
				booklistDetail = null;
				column = null;
			}
			// Mark this half of the join as done, then let syncCollectState decide whether both
			// halves are in.
			booklistLoaded = true;
			syncCollectState();
		}

		@Override
		public void onLoaderReset(Loader<ServerApi.BooklistDetail.Value> loader) {
		}
	};
	/**
	 * Callbacks for loader 1. The loader uses the user HTTP client with type 2, and bookListId is
	 * narrowed to int.
	 */
	private LoaderManager.LoaderCallbacks<ServerApi.FavoriteList.Value> favoritesCallbacks = new LoaderManager.LoaderCallbacks<ServerApi.FavoriteList.Value>() {
		@Override
		public Loader<ServerApi.FavoriteList.Value> onCreateLoader(int id, Bundle args) {
			CollectedBookListIdsLoader loader = new CollectedBookListIdsLoader(
					getActivity(), ((BaseActivity) getActivity()).getHttpClientManager()
					.getUserAsyncClient(), ServerApi.FavoriteList.METHOD, 2, (int) bookListId);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<ServerApi.FavoriteList.Value> loader,
				ServerApi.FavoriteList.Value data) {
			applyFavorites(loader, data);
		}

		public void applyFavorites(Loader<ServerApi.FavoriteList.Value> loader,
				ServerApi.FavoriteList.Value value) {
			// The ids are copied into a new list, so favorites does not share the loader's list. A
			// null value or null ids become an empty list, which syncCollectState reads as not
			// collected.
			if (value != null && value.ids != null) {
				favorites.ids = new ArrayList<>(value.ids);
			} else {
				favorites.ids = new ArrayList<>();
			}
			favoritesLoaded = true;
			// The cache write runs off the main thread. syncCollectState does not wait for it.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					collectingManager.cacheAndStoreContent(
							BookContentManager.ContentType.COLLECTED_BOOK_LIST_IDS,
							favorites);
					return null;
				}
			}.execute();
			syncCollectState();
		}

		@Override
		public void onLoaderReset(Loader<ServerApi.FavoriteList.Value> loader) {
		}
	};

	private Runnable enableRunnable;

	private Handler uiHandler;

	private boolean pendingCollect;

	/**
	 * Reads the book from the row's tag and the scene params from the store_scene_param tag, both
	 * set in ViewHolder.bind. Without a passed-in contextParam it builds a COLUMN entry from
	 * column.id, so column must be non-null by then.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ServerApi.Book book = (ServerApi.Book) view.getTag();
			BaseActivity activity = (BaseActivity) getActivity();
			ContextParam param = null;
			if (contextParam == null) {
				param = new ContextParam(ContextParam.EntryType.COLUMN, column.id, 2, bookListId);
			} else {
				param = contextParam;
			}
			StatsUtils.SceneParams sceneParams = (StatsUtils.SceneParams) view.getTag(R.id.store_scene_param);
			// Pairs the row's own scene params with the fragment's scene params for the
			// recommendation stats.
			param.setRecommendationParam(new StatsUtils.RecommendationParams(sceneParams, BooklistFragment.this.sceneParams));
			activity.startBookDetailActivity(book, param, sceneParams, false);
		}
	};
	private ServerApi.Columns.Column column;
	private ServerApi.UserBookListCollection.BookList bookList;
	private ImageLoader imageLoader;
	private int paddingStart;
	private int paddingEnd;
	private boolean showHeader;
	private Runnable backRunnable;
	private StatsUtils.SceneParams sceneParams;

	/**
	 * Opens reading for the book tagged on the row button, with the same contextParam fallback as
	 * the row click.
	 */
	private View.OnClickListener readClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ServerApi.Book book = (ServerApi.Book) v.getTag();
			((BaseActivity) getActivity()).startBookReadingActivity(book,
					null, false,
					(contextParam == null) ? (new ContextParam(ContextParam.EntryType.COLUMN, column.id, 2, bookListId)) : contextParam);
		}
	};

	/**
	 * Returns early when there is no activity, while a toggle window is open, or when the network
	 * type is NONE or UNKNOWN; the last case shows a message first. Otherwise the toggle runs
	 * inside requestAutheticatedAction.
	 */
	private View.OnClickListener collectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BaseActivity activity = (BaseActivity) getActivity();
			if (activity == null)
				return;
			if (!clickable)
				return;
			if (activity.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE
					|| activity.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.UNKNOWN) {
				EBookUtils.showNetworkNotAvailable(activity);
				return;
			}

			activity.requestAutheticatedAction(new Runnable() {
				@Override
				public void run() {
					// For a list with status 0, this sends collect with true, then posts
					// backRunnable after 600 ms to leave the screen.
					if ((booklistDetail != null) && (booklistDetail.status == 0)) {
						collectingManager.collect(bookListId, 2, true, false, bookList);
						safeHandler.postDelayed(backRunnable, 600);
					} else {
						if (pendingCollect) {
							favoriteFlag = true;
							pendingCollect = false;
						}
						clickable = false;
						collectView.setEnabled(false);
						// The state is read before the view flips. So if the view shows collected
						// (true), collect receives true, and setCollected then changes the view to
						// false.
						boolean newState = collectView.getState();
						collectingManager.collect(bookListId, 2, newState, favoriteFlag, bookList);
						// Dropping the earlier runnable means only the latest 650 ms window
						// re-enables the view.
						if (enableRunnable != null) {
							uiHandler.removeCallbacks(enableRunnable);
						}
						enableRunnable = new Runnable() {
							@Override
							public void run() {
								clickable = true;
								// The runnable can fire after the view is gone, hence the null and
								// isAdded checks; onDestroyView also removes it.
								if (collectView != null && isAdded()) {
									collectView.setEnabled(true);
								}
							}
						};
						uiHandler.postDelayed(enableRunnable, 650);
						collectView.setCollected(collectView.getState() ? false : true, true);
						collectChanged = true;
					}
				}
			});
		}
	};

	public BooklistFragment() {
		// The params are built here because the field is final; the gravity is added later in
		// onActivityCreated.
		actionBarLayoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state replaces the arguments. onSaveInstanceState writes every key read here,
		// so a restore yields the same values as the arguments.
		Bundle arguments = savedInstanceState != null ? savedInstanceState : getArguments();
		sceneParams = (StatsUtils.SceneParams) arguments.getSerializable("scene_params");
		this.bookListId = arguments.getLong(ARGUMENT_BOOKLIST_ID);
		this.bookListName = arguments.getString(ARGUMENT_BOOKLIST_NAME);
		this.bookListBackground = arguments.getString(ARGUMENT_BOOKLIST_BACKGROUND);
		contextParam = arguments.getParcelable("argument_context_param");
		this.showHeader = arguments.getBoolean(ARGUMENT_SHOW_HEADER);
		// Registered in onCreate and stopped in onDestroy, so events can arrive while no view
		// exists; onCollectChanged then uses collectView.
		this.collectChangeListener = new MainThreadEventListener<CollectChangeEvent>() {
			@Override
			public void onEventMainThread(CollectChangeEvent event) {
				onCollectChanged(event);
			}
		};
		this.collectChangeListener.startListening();
	}

	/**
	 * bookList is recreated with each view. ButterKnife.inject fills mEmptyView and
	 * mBooklistStatusLayout, and both must exist in fragment_booklist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		InjectUtils.injects(getActivity(), this);
		bookList = new ServerApi.UserBookListCollection.BookList();
		View rootView = inflater.inflate(R.layout.fragment_booklist, container, false);
		ButterKnife.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getRecyclerView();
		// The progress indicator stays visible until syncCollectState hides it.
		showProgress(true);
		headerShown = showHeader;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BaseActivity activity = (BaseActivity) getActivity();
		// collectingManager must be set before the loaders start below, because applyFavorites
		// uses it.
		collectingManager = activity.getCollectingManager();
		clickable = true;
		// With a header and a background argument, the bar is tinted at once, falling back to
		// seagreen. syncCollectState later replaces this with the loaded color.
		if (!TextUtils.isEmpty(bookListBackground) && (showHeader)) {
			activity.replaceActionBarBackground(new ColorDrawable(
					EBookUtils.parseColor(bookListBackground,
							getResources().getColor(R.color.mz_theme_color_seagreen))));
		}

		actionBarLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		imageLoader = ImageLoader.getInstance();
		this.layoutInflater = getLayoutInflater(savedInstanceState);
		paddingStart = getResources().getDimensionPixelSize(R.dimen.list_padding_start);
		paddingEnd = getResources().getDimensionPixelSize(R.dimen.list_padding_end);
		EBRecyclerView recyclerView = (EBRecyclerView) getRecyclerView();
		if ((recyclerView == null) && (getActivity() == null))
			return;
		recyclerView.setLongClickable(false);
		EBookUtils.initActionBarHeight(getActivity());
		// The list's top margin equals the fake title height, so the first row begins below the
		// title area.
		int topMargin = EBookUtils.getFakeTitleHeight(getActivity());
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
		layoutParams.topMargin = topMargin;
		recyclerView.setLayoutParams(layoutParams);

		this.safeHandler = new SafeHandler(this);
		adapter = new BookListAdapter();
		setAdapter(adapter);

		this.actionBarWrapper = new EBRecyclerView.ActionBarControllerWrapper(activity);
		if (showHeader) {
		}

		// Loader 1 starts only when logged in. syncCollectState's logged-in branch waits for both
		// loaders, so loggedIn must match whether loader 1 was started.
		loggedIn = activity.getAuthorityManager().isFlymeAuthenticated();
		getLoaderManager().initLoader(2, null, booklistCallbacks);
		if (loggedIn) {
			getLoaderManager().initLoader(1, null, favoritesCallbacks);
		}
	}

	@Override
	public void setupActionBar(ActionBar bar) {
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.removeAllTabs();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(0x1c);
		actionBar.setTitle(bookListName);

		uiHandler = new Handler();

		/* add collect layout into actionbar */
		collectLayout = LayoutInflater.from(getActivity()).inflate(R.layout.collect_button_layout, null);
		collectView = (EBListCollectingView) collectLayout.findViewById(R.id.collect);
		// The collect layout is attached to the action bar later, in syncCollectState, once the list
		// status is known.
		actionBar.setDisplayShowCustomEnabled(showHeader);
		if (showHeader) {
			// With a header, the title turns white and the light back indicator is used.
			actionBar.setTitleTextColor(0xffffffff);
			actionBar.setHomeAsUpIndicator(R.drawable.mz_titlebar_ic_back_light);
		}
		collectView.setOnClickListener(collectClickListener);
		this.backRunnable = new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					getActivity().onBackPressed();
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		this.clickable = true;
		collectView.setEnabled(true);
	}

	@Override
	public RecyclerView.LayoutManager onInitLayoutManager() {
		layoutManager = new LinearLayoutManager(getActivity());
		return layoutManager;
	}

	@Override
	protected void onLoginStateChanged(boolean loggedIn) {
		this.loggedIn = loggedIn;
		// Marks the detail as already present, so the join in syncCollectState completes when
		// favorites reload without refetching the list. After a logout nothing is reloaded here.
		booklistLoaded = true;
		if (this.loggedIn) {
			getLoaderManager().restartLoader(1, null, favoritesCallbacks);
		}
	}

	@Override
	public void onEmptyViewClick() {
		showProgress(true);
		if (mEmptyView != null) {
			mEmptyView.setVisibility(View.GONE);
		}
		this.loggedIn = ((BaseActivity) getActivity()).getAuthorityManager().isFlymeAuthenticated();
		getLoaderManager().restartLoader(2, null, booklistCallbacks);
		if (this.loggedIn) {
			getLoaderManager().restartLoader(1, null, favoritesCallbacks);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes every key onCreate reads, including scene_params and argument_context_param.
		super.onSaveInstanceState(outState);
		outState.putLong(ARGUMENT_BOOKLIST_ID, this.bookListId);
		outState.putString(ARGUMENT_BOOKLIST_NAME, this.bookListName);
		outState.putString(ARGUMENT_BOOKLIST_BACKGROUND, this.bookListBackground);
		outState.putSerializable("scene_params", this.sceneParams);
		outState.putParcelable("argument_context_param", this.contextParam);
		outState.putBoolean(ARGUMENT_SHOW_HEADER, this.showHeader);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.actionBar.setCustomView(null);
		if (loggedIn && collectChanged) {
			collectingManager.collect(bookListId, 2, !collectView.getState(), false, bookList);
		}
		if ((uiHandler != null) && enableRunnable != null) {
			uiHandler.removeCallbacks(enableRunnable);
		}
		if ((safeHandler != null) && (backRunnable != null)) {
			safeHandler.removeCallbacks(backRunnable);
		}
		ButterKnife.reset(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.collectChangeListener != null) {
			this.collectChangeListener.stopListening();
			this.collectChangeListener = null;
		}
	}

	/**
	 * Keeps its own books, detail and column, set only by setData and separate from the fragment's
	 * fields. The header follows headerShown, the footer is off, and item ids equal positions,
	 * since stable ids are on.
	 */
	class BookListAdapter extends HeaderRecyclerViewAdapter {
		BooklistDetail detail;
		ServerApi.Columns.Column column;
		List<ServerApi.Book> books;

		@Override
		public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
			bindItem((ViewHolder) holder, position);
		}

		@Override
		public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
			bindFooter((FootViewHolder) holder, position);
		}

		@Override
		public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {
			bindHeader((HeaderViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
			return createItemViewHolder(parent, viewType);
		}

		@Override
		public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
			return createFooterViewHolder(parent, viewType);
		}

		@Override
		public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
			return createHeaderViewHolder(parent, viewType);
		}

		public BookListAdapter() {
			super();
			setHasStableIds(true);
		}

		public void setData(List<ServerApi.Book> books, BooklistDetail detail, ServerApi.Columns.Column column) {
			this.books = books;
			this.detail = detail;
			this.column = column;
			// adapter is the fragment field that holds this instance, so this refreshes the list
			// it is bound to.
			adapter.notifyDataSetChanged();
		}

		@Override
		public long getBasicItemId(int position) {
			// Rows within the book list use their position as id. Any other position falls back to
			// the base class.
			if ((books != null) && (books.size() > position))
				return (position);
			return super.getBasicItemId(position);
		}

		@Override
		public boolean useHeader() {
			return headerShown;
		}

		@Override
		public boolean useFooter() {
			return false;
		}

		@Override
		public boolean alwaysShowHeaderFooter() {
			return detail != null;
		}

		public HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
			final View headerView = layoutInflater.inflate(R.layout.booklist_header, parent, false);
			HeaderViewHolder headerViewHolder = new HeaderViewHolder(headerView);
			return headerViewHolder;
		}

		public void bindHeader(HeaderViewHolder headerViewHolder, int position) {
			headerViewHolder.bind(detail);
		}

		public FootViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
			final View footerView = layoutInflater.inflate(R.layout.booklist_footer, parent, false);
			FootViewHolder footViewHolder = new FootViewHolder(footerView);
			return footViewHolder;
		}

		public void bindFooter(FootViewHolder footViewHolder, int position) {
			footViewHolder.bind(column);
		}

		public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			final View itemView = layoutInflater.inflate(R.layout.booklist_item_layout, parent, false);
			ViewHolder viewHolder = new ViewHolder(itemView);
			return viewHolder;
		}

		public void bindItem(ViewHolder viewHolder, int position) {
			// With 3 books, position 0 binds as first only, 1 as neither, and 2 as last only. With
			// a single book, position 0 takes the first branch, so it is never marked last.
			if (this.books != null) {
				if (position == 0) {
					viewHolder.bind(this.books.get(position), false, true, position);
				} else {
					if (this.books.size() - 1 == position) {
						viewHolder.bind(this.books.get(position), true, false, position);
					} else {
						viewHolder.bind(this.books.get(position), false, false, position);
					}
				}
			}
		}

		@Override
		public int getBasicItemCount() {
			// Rows appear only when the status is 1. For example, a status of 0 with 5 books
			// yields 0 rows.
			return ((books != null) && (detail != null) && (detail.status == 1)) ? books.size() : 0;
		}
	}

	/**
	 * bind reads the column passed in, plus the fragment's booklistDetail, favorites and
	 * bookListId.
	 */
	class FootViewHolder extends RecyclerView.ViewHolder {
		@InjectView(R.id.image)
		ImageView image;
		@InjectView(R.id.summary)
		TextView summary;
		@InjectView(R.id.name)
		TextView name;
		@InjectView(R.id.count)
		TextView count;
		@InjectView(R.id.content_layout)
		View mContentLayout;
		@InjectView(R.id.status_layout)
		View mStatusLayout;
		@InjectView(R.id.cancel_collect)
		Button mCancelCollectButton;

		public FootViewHolder(View itemView) {
			super(itemView);
			ButterKnife.inject(this, itemView);
		}

		public void bind(ServerApi.Columns.Column column) {
			name.setText(column.name);
			// The count is shown followed by a fixed suffix label.
			count.setText(column.count + " 订阅");
			summary.setText(column.summary);
			// The default drawable is reset first, so a recycled holder shows no stale icon while
			// the new one loads.
			image.setImageResource(R.drawable.default_drawable);
			if (!TextUtils.isEmpty(column.icon)) {
				imageLoader.displayImage(column.icon, image);
			}
			mStatusLayout.setOnClickListener(collectClickListener);
			// A status of 1 hides the status layout. Otherwise it is shown, and the cancel button
			// appears only if the favorite ids contain this list's id.
			if(booklistDetail.status == 1) {
				mStatusLayout.setVisibility(View.GONE);
			} else {
				mStatusLayout.setVisibility(View.VISIBLE);
				mStatusLayout.setSelected(true);
				mStatusLayout.setFocusable(true);
				if (favorites.ids != null && favorites.ids.contains(bookListId)) {
					mCancelCollectButton.setVisibility(View.VISIBLE);
				} else {
					mCancelCollectButton.setVisibility(View.GONE);
				}
				mCancelCollectButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Runs the collect call on a background task and leaves the screen at
						// once, without waiting for it.
						new AsyncTask<Void, Void, Void>(){
							@Override
							protected Void doInBackground(Void... voids) {
								collectingManager.collect(bookListId, 2, true, false, bookList);
								return null;
							}
						}.execute();
						getActivity().onBackPressed();
					}
				});
			}
		}
	}

	/**
	 * bind paints the background with the list color, then tints the action bar through
	 * ActionBarController. If the cast or call throws, it is ignored.
	 */
	class HeaderViewHolder extends RecyclerView.ViewHolder {
		@InjectView(R.id.bg_image)
		ImageView bgImage;
		@InjectView(R.id.image)
		ImageView image;
		@InjectView(R.id.summary)
		FoldableTextView summary;
		@InjectView(R.id.summary_layout)
		LinearLayout summaryLayout;
		View itemView;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			ButterKnife.inject(this, itemView);
			bgImage.setImageDrawable(getResources().getDrawable(R.drawable.default_drawable));
		}

		@SuppressWarnings("deprecation")
		public void bind(BooklistDetail detail) {
			if (detail != null) {
				bgImage.setBackgroundColor(detail.backgroundColor);
				bgImage.setImageDrawable(new ColorDrawable(detail.backgroundColor));
				try {
					ColorDrawable drawable = new ColorDrawable(detail.backgroundColor);
					((ActionBarController) getActivity()).replaceActionBarBackground(drawable);
				} catch (Exception ignored) {
				}
				if (!TextUtils.isEmpty(detail.image)) {
					imageLoader.displayImage(detail.image, image,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
									if (!isDetached()) {
										if (getActivity() == null) {
											return;
										}
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
				}
				if ((summary == null) || (getActivity() == null)) {
					return;
				}
				// The text size is 12 times the screen density in pixels; at density 3 that is 36
				// px.
				summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * ScreenUtils.getDensity(getActivity()));
				summary.setText(detail.summary);
				// A status of 0 makes the summary inert and sets its link color to the 40% black
				// text color.
				if (detail.status == 0) {
					summary.setClickable(false);
					summary.setEnabled(false);
					int color = getResources().getColor(R.color.text_color_black_40);
					summary.setLinkColor(color);
				} else {
					summary.setClickable(true);
					summary.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Click listeners are set once, when the holder is created. Each row's data reaches them
	 * through view tags that bind refreshes.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		@InjectView(R.id.image)
		ImageView cover;
		@InjectView(R.id.title)
		TextView title;
		@InjectView(R.id.author)
		TextView author;
		@InjectView(R.id.serialize_info)
		TextView serializeInfo;
		@InjectView(R.id.button)
		@Optional Button button;
		@InjectView(R.id.summary)
		@Optional TextView summary;
		@InjectView(R.id.divider)
		View divider;
		View itemView;

		public ViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			ButterKnife.inject(this, itemView);

			itemView.setOnClickListener(itemClickListener);
			if (button != null) {
				button.setOnClickListener(readClickListener);
			}
		}

		public void bind(ServerApi.Book book, boolean isLast, boolean isFirst, int position) {
			if(book != null) {
				// The first row gets no padding, the last gets distance_4 on top and distance_16
				// at the bottom, and the others get only distance_4 on top.
				if (isFirst) {
					this.itemView.setPadding(0, 0, 0, 0);
				} else if (isLast) {
					this.itemView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.distance_4), 0, getResources().getDimensionPixelOffset(R.dimen.distance_16));
				} else {
					this.itemView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.distance_4), 0, 0);
				}

				ContextParam param = null;
				// When contextParam was passed in, that same object is changed on every bind.
				// Otherwise a fresh COLUMN entry is built, which needs column to be non-null.
				if (contextParam == null) {
					param = new ContextParam(ContextParam.EntryType.COLUMN, column.id, 2, bookListId);
				} else {
					param = contextParam;
				}
				param.setEntryName(bookListName);
				param.setEntryId(bookListId);
				param.setUserId(((BaseActivity) getActivity()).getAuthorityManager().getUid());
				// position + 1 gives a 1-based rank, so the row at position 0 reports 1. showBook
				// records the book on every bind.
				StatsUtils.SceneParams sceneParams = new StatsUtils.SceneParams(BooklistFragment.this.sceneParams, ContextParam.EntryType.BOOKLIST.toString(), 0, position + 1, String.valueOf(bookListId), bookListName);
				StatsUtils.showBook(book.id, book.rootCategoryId, book.category, param, new StatsUtils.RecommendationParams(sceneParams, BooklistFragment.this.sceneParams));
				EBookUtils.setWaterMark(book, cover);
				itemView.setTag(book);
				itemView.setTag(R.id.store_scene_param, sceneParams);
				if (button != null) {
					button.setTag(book);
				}
				cover.setImageResource(R.drawable.default_drawable);
				imageLoader.displayImage(book.image, cover);
				title.setText(book.name);
				author.setText(book.author);
				if (summary != null) {
					summary.setText(book.summary);
				}
				itemView.setTag(book);
				// An endStatus of 0 shows the serializing label. Any other value clears the text.
				if (book.endStatus == 0) {
					serializeInfo.setText(R.string.serializing);
				} else {
					serializeInfo.setText("");
				}
			}
		}
	}

	/**
	 * Acts only on type-2 events for this list's id, and only before the user toggles here. A flag
	 * of 1 sets the view on; any other flag sets it off.
	 */
	private void onCollectChanged(CollectChangeEvent event) {
		if (event == null || event.getBookList() == null) {
			return;
		}
		if (event.getType() == 2
				&& event.getBookList().id == bookListId && !collectChanged) {
			if (event.getFlag() == 1) {
				collectView.setState(true);
			} else {
				collectView.setState(false);
			}
		}
	}

	/**
	 * When logged in, it acts only once both join flags are set. For example, if the detail
	 * arrives first, nothing happens until the favorites arrive too; then the flags are cleared
	 * and the collected state is applied. When logged out, it acts as soon as the detail is
	 * loaded, forces the view off, and leaves booklistLoaded set.
	 */
	private void syncCollectState() {
		boolean needHide = false;
		if (loggedIn) {
			if (booklistLoaded && favoritesLoaded) {
				if (booklistDetail != null && favorites != null) {
					// The long id is boxed to Long for the contains check against the favorite
					// ids.
					if (favorites.ids != null && favorites.ids.contains(booklistDetail.id)) {
						booklistDetail.collected = true;
					} else {
						booklistDetail.collected = false;
					}
					if (booklistDetail.collected) {
						// The view's state is set only when it differs from the computed value.
						if (!collectView.getState()) {
							collectView.setState(true);
						}
					} else {
						if (collectView.getState()) {
							collectView.setState(false);
						}
					}
				}
				booklistLoaded = false;
				favoritesLoaded = false;
				needHide = true;
			}
		} else {
			if (booklistLoaded) {
				if (collectView.getState()) {
					collectView.setState(false);
				}
				needHide = true;
			}
		}
		if (needHide) {
			if (booklistDetail != null && favorites != null) {
				// A status of 1 puts the collect layout in the bar and hides the status layout.
				// Otherwise the status layout shows only with a header, and the collect layout
				// appears only for a logged-in user who has collected the list.
				if(booklistDetail.status == 1) {
					actionBar.setCustomView(collectLayout, actionBarLayoutParams);
					if (mBooklistStatusLayout != null) {
						mBooklistStatusLayout.setVisibility(View.GONE);
					}
				} else {
					if (showHeader) {
						if (mBooklistStatusLayout != null) {
							mBooklistStatusLayout.setVisibility(View.VISIBLE);
						}
					}
					if (loggedIn && booklistDetail.collected) {
						actionBar.setCustomView(collectLayout, actionBarLayoutParams);
					}
				}
				if (showHeader) {
					((ActionBarController) getActivity()).replaceActionBarBackground(new ColorDrawable(booklistDetail.backgroundColor));
				}
			}
			// Reached even when the detail is null, so a failed load still ends the progress and
			// shows the list with no rows.
			hideProgress(true);
			setRecyclerViewShown(true, isResumed());
			adapter.setData(books, booklistDetail, column);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with pageStopBooklistDetail in onStop to bound the page's stats session.
		StatsUtils.pageStartBooklistDetail();
	}

	@Override
	public void onStop() {
		super.onStop();
		StatsUtils.pageStopBooklistDetail();
	}
}
