/*
 * Shows a scrolling list of free-limit groups loaded from the server. Each group is drawn by a
 * holder chosen from its type and template, and wish groups let users vote for books.
 * FreeLimitLoader fetches the groups, onDataLoaded hands them to FreeLimitAdapter, and each
 * FreeLimitViewHolder spreads a group's books over its BookItemView cells. Countdowns use
 * serverTimeOffset, which is taken from the server_time of loaded data, and refreshRunnable
 * redraws the visible countdowns once a second between onResume and onPause. Wishes appear on
 * screen before the request finishes; they are kept in wantedBooks and written to shared
 * preferences in onDestroyView, keyed to the current subject id.
 */
package com.meizu.media.ebook.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;
import butterknife.Optional;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.fragment.LoaderRecyclerViewFragment;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.meizu.media.ebook.widget.EBRecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreeLimitFragment extends LoaderRecyclerViewFragment<List<ServerApi.FreeLimitList.FreeLimit>> {
    public static final String HEAD_BACKGROUND_IMAGE = "head_background_image";
    public static final String HEAD_BACKGROUND_COLOR = "head_background_color";
    public static final String DIFF_TIME = "diff_time";
    public static final String HAS_GET_TIME = "has_get_time";
    // Difference in seconds between the local elapsed-realtime clock and the server time
    private long serverTimeOffset = 0;

    /**
     * Created in onViewCreated. The listeners and holders dereference it, so they assume the view
     * already exists.
     */
    private FreeLimitAdapter<?, ?> adapter;
    /**
     * Set in onViewCreated and used by createItemViewHolder for every row layout.
     */
    private LayoutInflater layoutInflater;
    /**
     * Read from the "channel" argument. The value -1 makes FreeLimitLoader leave the channel
     * parameter out.
     */
    private int channel;
    /**
     * Kept from onInitLayoutManager so refreshRunnable can find the visible range. It is null
     * until then.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Opened lazily on the "wanted_books" file by isWished or saveWantedBooks.
     */
    private SharedPreferences wantedBooksPrefs;
    /**
     * Maps a book id, as a string, to the wish window's end time. Only the presence of a key marks
     * a book as wished; the value is just stored alongside.
     */
    Map<String, Long> wantedBooks = new HashMap<String, Long>();

    /**
     * Redraws the countdowns of visible rows, then posts itself again after 1000 ms, so it runs
     * once a second until onPause removes it. It updates only holders whose remainTime tag holds a
     * FreeLimit, and updateRemainTime sets that tag for non-wanted rows only.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (layoutManager != null && getRecyclerView() != null) {
                int startPosition = layoutManager.findFirstVisibleItemPosition();
                int endPosition = layoutManager.findLastVisibleItemPosition();
                // The visible range may include header positions or rows not yet laid out; a null
                // holder is skipped.
                for (int i = startPosition; i <= endPosition; i++) {
                    FreeLimitViewHolder viewHolder = (FreeLimitViewHolder) getRecyclerView().findViewHolderForAdapterPosition(i);
                    if (viewHolder != null && viewHolder.remainTime != null && viewHolder.remainTime.getTag() != null) {
                        viewHolder.updateRemainTime((ServerApi.FreeLimitList.FreeLimit) viewHolder.remainTime.getTag());
                    }
                }
            }
            // The runnable re-posts even when the manager or list is not ready yet, so the loop
            // keeps going until it can draw.
            getHandler().postDelayed(refreshRunnable, 1000);
        }
    };

    /**
     * Opens the target of a tapped cell according to its tag. A Book tag opens that book's detail.
     * A FreeLimit tag, which banner cells carry, opens either the group's only book or the group's
     * book list.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                BaseActivity activity = (BaseActivity) getActivity();
                if (v.getTag() instanceof ServerApi.Book) {
                    ServerApi.Book book = (ServerApi.Book) v.getTag();
                    // Subject id and title come from the keyed tags set in BookItemView.bind. If a
                    // tag is absent or of another type, it falls back to 0 or null.
                    Object entryIdTagValue = v.getTag(entryIdTagKey);
                    Object entryNameTagValue = v.getTag(entryNameTagKey);
                    activity.startBookDetailActivity(book, new ContextParam(ContextParam.EntryType.FREES, entryIdTagValue instanceof Long ? (Long) entryIdTagValue : 0, ((BaseActivity) (getActivity())).getAuthorityManager().getUid(), entryNameTagValue instanceof String ? (String) entryNameTagValue : null), false);
                } else if (v.getTag() instanceof ServerApi.FreeLimitList.FreeLimit) {
                    ServerApi.FreeLimitList.FreeLimit freeLimit = (ServerApi.FreeLimitList.FreeLimit) v.getTag();
                    ContextParam contextParam = new ContextParam(ContextParam.EntryType.FREES, freeLimit.subject_id, ((BaseActivity) (getActivity())).getAuthorityManager().getUid(), freeLimit.title);
                    // Exactly one book skips the list and opens that book directly. A null list or
                    // two or more books open the list instead, passing the server offset and the
                    // time window so the list can show the same countdown.
                    if (freeLimit.limit_books != null && freeLimit.limit_books.size() == 1) {
                        activity.startBookDetailActivity(freeLimit.limit_books.get(0), contextParam, false);
                    } else {
                        ((BaseActivity) FreeLimitFragment.this.getActivity()).startFreeBooksActivity(freeLimit.subject_id, freeLimit.title, serverTimeOffset, freeLimit.time_begin, freeLimit.time_end);
                    }
                }
            }
        }
    };

    /**
     * Handles a tap on a wish toggle, whose tag is a WantedBook carrying the window copied in
     * FreeLimitViewHolder.bind. It refuses after the window ends or when there is no network.
     * Otherwise it records the wish at once and sends the request from an AsyncTask.
     */
    private final View.OnClickListener wantClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getTag() != null && v.getTag() instanceof ServerApi.FreeLimitList.WantedBook) {
                // Compares server-time seconds with the window end; a value equal to the end still
                // counts as open. The toggle already flipped itself on tap, so the refusal paths
                // uncheck it to show that no wish was made.
                if (getCurrentServerSeconds() > ((ServerApi.FreeLimitList.WantedBook) v.getTag()).limitTimeEnd) {
                    ((ToggleButton) v).setChecked(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(FreeLimitFragment.this.getActivity(), 5);
                    builder.setMessage("本期许愿活动已结束");
                    builder.setNegativeButton(R.string.mc_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                    // The button is disabled and the list rebound only after the dialog closes.
                    // The rebind then shows the ended state from BookItemView.bind.
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            v.setEnabled(false);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    return;
                }
                // With no network the notice is shown and the toggle is unchecked before
                // returning; the count is left untouched.
                if (((BaseActivity) FreeLimitFragment.this.getActivity()).getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE) {
                    EBookUtils.showNetworkNotAvailable(FreeLimitFragment.this.getActivity());
                    ((ToggleButton) v).setChecked(false);
                    return;
                }

                // The count, the wished record and the disabled state are all updated before the
                // request is sent. The screen therefore shows the wish at once, and a failed
                // request rolls them back so the wish can be made again.
                final ServerApi.FreeLimitList.WantedBook tag = (ServerApi.FreeLimitList.WantedBook) v.getTag();
                tag.wishCount++;
                // Because isWished checks only the key, the rebind from notifyDataSetChanged shows
                // this book as wished straight away.
                wantedBooks.put(String.valueOf(tag.id), Long.valueOf(tag.limitTimeEnd));
                v.setEnabled(false);
                adapter.notifyDataSetChanged();
                // The client is fetched here on the main thread. doRequest then runs with it
                // inside the AsyncTask's background method.
                final AsyncHttpClient syncClient = ((BaseActivity) FreeLimitFragment.this.getActivity()).getHttpClientManager().getSyncClient();
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        HttpRequestHelper task = new HttpRequestHelper(ServerApi.FreeLimitWishBook.METHOD, true) {
                            @Override
                            public void onFailure(int statusCode, Object responseBody, Throwable error) {
                                handleFailure(statusCode, (HttpResult) responseBody, error);
                            }

                            @Override
                            public void onSuccess(int statusCode, Object result) {
                                handleSuccess(statusCode, (HttpResult) result);
                            }

                            @Override
                            public String getUrl() {
                                return ServerApi.FreeLimitWishBook.getUrl();
                            }

                            @Override
                            public void getParams(RequestParams params) {
                                params.put("book_id", String.valueOf(tag.id));
                                // subjectId is read when the parameters are built. It was set by
                                // the first wanted row that was bound.
                                params.put("subject_id", String.valueOf(subjectId));
                            }

                            // Success only passes through to the helper, because the wish was
                            // already applied before sending.
                            public void handleSuccess(int statusCode, HttpResult<ServerApi.FreeLimitWishBook> result) {
                                super.onSuccess(statusCode, result);
                            }

                            // On failure the count is decremented and the wish dropped, posted
                            // through getHandler(), the same handler that runs refreshRunnable.
                            // The following rebind finds the id missing from wantedBooks and,
                            // inside the window, enables the button again.
                            public void handleFailure(int statusCode, HttpResult<ServerApi.FreeLimitWishBook> responseBody, Throwable error) {
                                super.onFailure(statusCode, responseBody, error);
                                FreeLimitFragment.this.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        tag.wishCount--;
                                        wantedBooks.remove(String.valueOf(tag.id));
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }

                            @Override
                            public AsyncHttpClient getAsyncHttpClient() {
                                return syncClient;
                            }
                        };
                        task.doRequest();
                        return null;
                    }
                }.execute();
            }
        }
    };

    /**
     * Subject id of the wish group; it is 0 until a wanted row is bound. It scopes the stored
     * wishes and is sent with each wish request.
     */
    private long subjectId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = getArguments().getInt("channel", -1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the countdown loop; removeCallbacks drops every pending post of the runnable.
        getHandler().removeCallbacks(refreshRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on resume refreshes countdowns and wish states that may have gone stale while
        // paused.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Starts the one-second countdown loop that onPause stops.
        getHandler().postDelayed(refreshRunnable, 1000);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created before any load result arrives, because onDataLoaded calls
        // setData on it.
        adapter = new FreeLimitAdapter<>(getApplicationContext());
        setAdapter(adapter);
        layoutInflater = getLayoutInflater(savedInstanceState);
        int fakeTitleHeight = EBookUtils.getFakeTitleHeight(getActivity());
        // Top padding equal to the fake title height, with clipping turned off, lets rows scroll
        // under the title area while the first row starts below it.
        getRecyclerView().setClipToPadding(false);
        getRecyclerView().setPadding(0, fakeTitleHeight, 0, 0);
        // The empty view stays hidden until onDataLoaded turns it back on, so it is not shown
        // before the first result.
        if (getRecyclerView() instanceof EBRecyclerView) {
            ((EBRecyclerView) getRecyclerView()).setShowEmpty(false);
        }
    }

    @Override
    public void onDataLoaded(Loader<List<ServerApi.FreeLimitList.FreeLimit>> loader, List<ServerApi.FreeLimitList.FreeLimit> data) {
        // From here on an empty result may show the empty view.
        if (getRecyclerView() instanceof EBRecyclerView) {
            ((EBRecyclerView) getRecyclerView()).setShowEmpty(true);
        }
        // The empty view's style, color and text size depend on whether any network is available.
        // Only the online branch sets the no-free-book title.
        if (((BaseActivity) FreeLimitFragment.this.getActivity()).getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE) {
            ((EBEmptyView) this.getEmptyView()).showEBookStyle();
            ((TextView) getEmptyView().findViewById(R.id.empty_title)).setTextColor(this.getResources().getColor(R.color.text_color_black_70));
            ((TextView) getEmptyView().findViewById(R.id.empty_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.text_size_16));
        } else {
            ((EBEmptyView) this.getEmptyView()).showNormalStyle();
            ((EBEmptyView) this.getEmptyView()).setTitle(getResources().getString(R.string.no_free_book));
            ((TextView) getEmptyView().findViewById(R.id.empty_title)).setTextColor(this.getResources().getColor(R.color.text_color_black_50));
            ((TextView) getEmptyView().findViewById(R.id.empty_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.text_size_14));
        }

        // setData also derives serverTimeOffset from the first group, before the rebind draws
        // countdowns.
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        // The manager is kept in a field for refreshRunnable's visible-range lookup.
        layoutManager = new LinearLayoutManager(getContext());
        return layoutManager;
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTabEnabled(true);
        actionBar.setTitle(R.string.book_for_free_limit);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page-start stat is paired with pageStopFrees in onStop.
        StatsUtils.pageStartFrees();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopFrees();
    }

    @Override
    public Loader<List<ServerApi.FreeLimitList.FreeLimit>> onCreateLoader(int id, Bundle args) {
        // The loader gets the channel and the activity's shared async client. The method constant
        // comes from FreeLimitList.
        return new FreeLimitLoader(getApplicationContext(), channel, ((BaseActivity) (getActivity())).getHttpClientManager().getAsyncHttpClient(), ServerApi.FreeLimitList.METHOD);
    }

    /**
     * Loads the free-limit groups over HTTP and unwraps them from the response wrapper. A channel
     * of -1 leaves the channel parameter out.
     */
    static class FreeLimitLoader extends AsyncHttpLoader<HttpResult<ServerApi.FreeLimitList.Value>, List<ServerApi.FreeLimitList.FreeLimit>> {
        private int channel;

        public FreeLimitLoader(Context context, int channel, AsyncHttpClient client, HttpMethod method) {
            super(context, client, method);
            this.channel = channel;
        }

        @Override
        public String getUrl() {
            return ServerApi.FreeLimitList.getUrl();
        }

        @Override
        public void getParams(RequestParams args) {
            // The channel is put first, then the base class adds its own parameters.
            if (channel != -1) {
                args.put("channel", channel);
            }
            super.getParams(args);
        }

        public List<ServerApi.FreeLimitList.FreeLimit> parseResult(HttpResult<ServerApi.FreeLimitList.Value> result) {
            // A null anywhere along result, value or groups yields null, and the adapter counts
            // that as zero rows.
            return result == null || result.value == null || result.value.groups == null ? null : result.value.groups;
        }

        @Override
        public List<ServerApi.FreeLimitList.FreeLimit> convertResponseToTarget(HttpResult<ServerApi.FreeLimitList.Value> result) {
            return parseResult(result);
        }
    }

    /**
     * Reports whether a book id is in wantedBooks. The first call opens the prefs: if the stored
     * subject id equals the current subjectId, the in-memory map is replaced by every Long entry
     * in the file; otherwise the file is cleared, which drops wishes stored for another subject.
     * Later calls only check the map.
     */
    private boolean isWished(ServerApi.Book book) {
        if (wantedBooksPrefs == null) {
            wantedBooksPrefs = getActivity().getSharedPreferences("wanted_books", Context.MODE_PRIVATE);
            long lastwishBookSubjectId = wantedBooksPrefs.getLong("wanted_books_subject_id", -1);
            // Example: a stored id of 12 with subjectId 12 reloads the wishes. A stored -1,
            // meaning nothing was saved, or a stored 11 clears the file.
            if (lastwishBookSubjectId == subjectId) {
                wantedBooks.clear();
                Map<String, ?> spBooks = wantedBooksPrefs.getAll();
                for (Map.Entry<String, ?> entry : spBooks.entrySet()) {
                    if (entry.getValue() instanceof Long) {
                        wantedBooks.put(entry.getKey(), (Long) entry.getValue());
                    }
                }
            } else {
                SharedPreferences.Editor editor = wantedBooksPrefs.edit();
                editor.clear().commit();
            }
        }
        return wantedBooks.containsKey(String.valueOf(book.id));
    }

    /**
     * Overwrites the prefs file with the current wishes plus the subject id, so isWished can
     * reload them for the same subject later. Nothing is written while subjectId is 0 or the map
     * is empty, so any earlier file is left as it is.
     */
    private void saveWantedBooks() {
        if (subjectId == 0 || wantedBooks.size() == 0) {
            return;
        }
        if (wantedBooksPrefs == null) {
            wantedBooksPrefs = getActivity().getSharedPreferences("wanted_books", Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = wantedBooksPrefs.edit();
        editor.clear();
        for (Map.Entry<String, Long> entry : wantedBooks.entrySet()) {
            editor.putLong(entry.getKey(), entry.getValue());
        }
        editor.putLong("wanted_books_subject_id", subjectId);
        // commit writes synchronously, so the data is stored before this returns.
        editor.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Wishes are persisted every time the view is torn down.
        saveWantedBooks();
    }

    private long getCurrentServerSeconds() {
        // Example: an offset of -995000 and 5060 s since boot give 1000060 server seconds.
        return SystemClock.elapsedRealtime() / 1000 - serverTimeOffset;
    }

    /**
     * Feeds the groups to HeaderRecyclerViewAdapter as its basic items. Each group maps to one
     * view type and one holder, and holders call getItem to look at the previous group.
     */
    class FreeLimitAdapter<HVH extends RecyclerView.ViewHolder, FVH extends RecyclerView.ViewHolder> extends HeaderRecyclerViewAdapter {
        Context context;
        List<ServerApi.FreeLimitList.FreeLimit> items;

        public FreeLimitAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isBasicItemEnabled(int position) {
            return false;
        }

        /**
         * Inflates the layout for the view type and wraps it in the matching holder.
         * VIEW_TYPE_EMPTY and any unknown type fall back to the list layout, so every row gets a
         * holder. ROW uses its own layout with list behavior.
         */
        public FreeLimitViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            FreeLimitViewHolder itemView;
            View view;
            switch (viewType) {
                case VIEW_TYPE_LIST:
                    view = layoutInflater.inflate(R.layout.free_limit_item_list, parent, false);
                    itemView = new ListItemView(view);
                    break;
                case VIEW_TYPE_BANNER:
                    view = layoutInflater.inflate(R.layout.free_limit_item_banner, parent, false);
                    itemView = new BannerItemView(view);
                    break;
                case VIEW_TYPE_GRID:
                    view = layoutInflater.inflate(R.layout.free_limit_item_grid, parent, false);
                    itemView = new GridItemView(view);
                    break;
                case VIEW_TYPE_ROW:
                    view = layoutInflater.inflate(R.layout.free_limit_item_row, parent, false);
                    itemView = new RowItemView(view);
                    break;
                case VIEW_TYPE_WANTED:
                    view = layoutInflater.inflate(R.layout.free_limit_item_wanted, parent, false);
                    itemView = new WantedItemView(view);
                    break;
                // The default branch also covers VIEW_TYPE_EMPTY.
                default:
                    view = layoutInflater.inflate(R.layout.free_limit_item_list, parent, false);
                    itemView = new ListItemView(view);
            }
            return itemView;
        }

        public void bindViewHolder(FreeLimitViewHolder holder, int position) {
            holder.bind(getItem(position), position);
        }

        @Override
        public int getBasicItemCount() {
            // A null list counts as no rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((FreeLimitViewHolder) holder, position);
        }

        /**
         * Values 1 to 5 pick the layouts. Value 0 marks a missing group, an unknown template or an
         * unknown type.
         */
        static final int VIEW_TYPE_EMPTY = 0;
        static final int VIEW_TYPE_GRID = 1;
        static final int VIEW_TYPE_LIST = 2;
        static final int VIEW_TYPE_BANNER = 3;
        static final int VIEW_TYPE_WANTED = 4;
        static final int VIEW_TYPE_ROW = 5;

        private ServerApi.FreeLimitList.FreeLimit getItem(int position) {
            // Returns null while no data is set.
            return items != null && items.size() >= position ? items.get(position) : null;
        }

        @Override
        public int getBasicItemType(int position) {
            ServerApi.FreeLimitList.FreeLimit item = getItem(position);
            if (item == null) {
                return VIEW_TYPE_EMPTY;
            }
            int returnValue = VIEW_TYPE_EMPTY;
            switch (item.type) {
                case ServerApi.FreeLimitList.TYPE_FREE:
                    if (item.template.equals("LIST")) {
                        returnValue = VIEW_TYPE_LIST;
                    } else if (item.template.equals("BANNER")) {
                        returnValue = VIEW_TYPE_BANNER;
                    } else if (item.template.equals("GRID")) {
                        returnValue = VIEW_TYPE_GRID;
                    } else if (item.template.equals("ROW")) {
                        returnValue = VIEW_TYPE_ROW;
                    }
                    break;
                case ServerApi.FreeLimitList.TYPE_WANTED:
                    returnValue = VIEW_TYPE_WANTED;
                    break;
            }
            return returnValue;
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * Replaces the group list without notifying; the caller triggers the rebind.
         */
        public void setData(List<ServerApi.FreeLimitList.FreeLimit> data) {
            items = data;

            if (items != null && items.size() > 0) {
                // The offset is recomputed from the first group's server_time on every non-empty
                // load, and a null or empty list keeps the previous offset. Example: 5000 s since
                // boot and a server_time of 1000000 give -995000.
                serverTimeOffset = SystemClock.elapsedRealtime() / 1000 - items.get(0).server_time;
            }
        }
    }

    /**
     * Base row holder. It binds the shared header views and fills its BookItemView cells from a
     * group. Subclasses supply the cell views through getSubItemViews and must call initBookItems
     * after construction, because bind iterates bookItems.
     */
    abstract class FreeLimitViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.free_limit_item_title)
        @Optional
        TextView title;
        @InjectView(R.id.free_limit_item_subtitle)
        @Optional
        TextView subTitle;
        @InjectView(R.id.block)
        @Optional
        View block;
        @InjectView(R.id.free_limit_item_time)
        @Optional
        TextView remainTime;
        @InjectView(R.id.free_limit_item_see_more)
        @Optional
        TextView seeMore;
        @InjectView(R.id.large_divider)
        @Optional
        View largeDivider;
        @InjectView(R.id.free_limit_item_subview_container)
        @Optional
        RecyclerView container;
        /**
         * Holds one BookItemView per sub-item view, in layout order; bind matches them to books by
         * index.
         */
        private List<BookItemView> bookItems;

        @OnClick(R.id.free_limit_item_see_more)
        @Optional
        void onSeeMoreClick(View view) {
            // The tag is the group set in bind; without it, nothing opens.
            if (view.getTag() != null && view.getTag() instanceof ServerApi.FreeLimitList.FreeLimit) {
                ServerApi.FreeLimitList.FreeLimit freeLimit = (ServerApi.FreeLimitList.FreeLimit) view.getTag();
                ((BaseActivity) FreeLimitFragment.this.getActivity()).startFreeBooksActivity(freeLimit.subject_id, freeLimit.title, serverTimeOffset, freeLimit.time_begin, freeLimit.time_end);
            }
        }

        public FreeLimitViewHolder(View view) {
            super(view);
            // inject(this, view) uses the injector of the runtime subclass, which also fills that
            // subclass's subItemViews before the subclass constructor body runs.
            ButterKnife.inject(this, view);
        }

        /**
         * Wraps each sub-item view in a new BookItemView, whose constructor attaches the click
         * listeners. A null list leaves bookItems empty.
         */
        protected void initBookItems() {
            bookItems = new ArrayList<>();

            List<View> views = getSubItemViews();
            if (views != null) {
                for (View view : views) {
                    BookItemView bookItemView = new BookItemView(view);
                    bookItems.add(bookItemView);
                }
            }
        }

        protected abstract List<View> getSubItemViews();

        /**
         * Binds the group at the given position: the header texts, the divider, the see-more view,
         * the subtitle block and the countdown, and then each cell by index. A null group leaves
         * the recycled row unchanged.
         */
        public void bind(ServerApi.FreeLimitList.FreeLimit freeLimit, int position) {
            if (freeLimit == null) return;
            if (title != null) {
                title.setText(freeLimit.title);
            }
            if (largeDivider != null) {
                // The divider is hidden for the first row and for any row directly after a wanted
                // row.
                if (position == 0) {
                    largeDivider.setVisibility(View.GONE);
                } else {
                    ServerApi.FreeLimitList.FreeLimit previousLimit = adapter.getItem(position - 1);
                    if (previousLimit.type == ServerApi.FreeLimitList.TYPE_WANTED) {
                        largeDivider.setVisibility(View.GONE);
                    } else {
                        largeDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The see-more view keeps the group as its tag for onSeeMoreClick. Without more items
            // it is removed, except at the last adapter position, where it stays invisible at a
            // second height so the list keeps space at its end.
            if(seeMore != null) {
                seeMore.setTag(freeLimit);
                if(freeLimit.has_more) {
                    seeMore.setVisibility(View.VISIBLE);
                    seeMore.getLayoutParams().height = (int)getResources().getDimension(R.dimen.free_limit_see_more_height);
                } else {
                    seeMore.setVisibility(View.GONE);
                    if(position == adapter.getItemCount()-1){
                        seeMore.setVisibility(View.INVISIBLE);
                        seeMore.getLayoutParams().height = (int)getResources().getDimension(R.dimen.free_limit_see_more_height_2);
                    }
                }
            }

            if (subTitle != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) block.getLayoutParams();
                // getItemViewType() minus 2 equal to 3 matches the value of VIEW_TYPE_BANNER.
                // Banner rows never show the header subtitle, because their cell shows the
                // subtitle as its summary. The block is sized for one or two lines to match.
                if (TextUtils.isEmpty(freeLimit.sub_title) || getItemViewType() - 2 == 3) {
                    subTitle.setVisibility(View.GONE);
                    layoutParams.height = (int) getResources().getDimension(R.dimen.bookstore_block_default_height);
                } else {
                    layoutParams.height = (int) getResources().getDimension(R.dimen.bookstore_block_two_line_height);
                    subTitle.setVisibility(View.VISIBLE);
                    subTitle.setText(freeLimit.sub_title);
                }

                // The countdown is drawn only for rows whose layout has a subtitle view.
                updateRemainTime(freeLimit);
            }

            // Wish rows show whole rows of three, at most nine: 7 books keep 6, 12 keep 9 and 2
            // keep 0. The group's list is replaced by the trimmed subList, so later rebinds see
            // the shorter list.
            if (getItemViewType() - 2 == 4 && freeLimit.wish_books != null) {
                int size = freeLimit.wish_books.size();
                if (size % 3 != 0) {
                    size = (size / 3) * 3;
                }
                if (size > 9) size = 9;
                freeLimit.wish_books = freeLimit.wish_books.subList(0, size);
            }

            for (BookItemView view : bookItems) {
                // index is the cell's position in layout order.
                int index = bookItems.indexOf(view);
                if (getItemViewType() - 2 == 4) {//wish
                    // subjectId is taken from the first wanted row bound and is not changed
                    // afterwards.
                    if (subjectId == 0) {
                        subjectId = freeLimit.subject_id;
                    }
                    if (freeLimit.wish_books != null && freeLimit.wish_books.size() > index) {
                        ServerApi.FreeLimitList.WantedBook book = freeLimit.wish_books.get(index);
                        // The window is copied onto each book so that BookItemView.bind and
                        // wantClickListener can check it through the tag.
                        book.limitTimeBegin = freeLimit.time_begin;
                        book.limitTimeEnd = freeLimit.time_end;
                        view.bind(book, freeLimit.subject_id, freeLimit.title);
                    } else {
                        // Cells past the list are hidden. BookItemView.bind makes a cell visible
                        // again when a later group gives it a book.
                        view.itemView.setVisibility(View.GONE);
                    }
                } else if (getItemViewType() - 2 == 3) { //banner
                    // The cover tag holds the last loaded URL. The image is reset and reloaded
                    // only when the URL changes, so rebinding the same banner does not flash the
                    // placeholder.
                    if (view.cover.getTag() == null || !view.cover.getTag().equals(freeLimit.image)) {
                        view.cover.setImageResource(R.drawable.default_drawable);
                        ImageLoader.getInstance().displayImage(freeLimit.image, view.cover);
                        view.cover.setTag(freeLimit.image);
                    }
                    if (TextUtils.isEmpty(freeLimit.sub_title)) {
                        view.summary_layout.setVisibility(View.GONE);
                    } else {
                        view.summary_layout.setVisibility(View.VISIBLE);
                        view.summary.setText(freeLimit.sub_title);
                    }
                    subTitle.setVisibility(View.GONE);
                    // Tagging the cell with the group sends a tap to the FreeLimit branch of
                    // itemClickListener.
                    view.itemView.setTag(freeLimit);
                } else {
                    if (freeLimit.limit_books == null || freeLimit.limit_books.size() <= index) {
                        view.itemView.setVisibility(View.GONE);
                    } else {
                        // Regular rows take limit_books by index and hide cells beyond the list.
                        view.bind(freeLimit.limit_books.get(index), freeLimit.subject_id, freeLimit.title);
                    }
                }
            }
        }

        /**
         * Writes the countdown text and tags the view with the group so refreshRunnable can redraw
         * it every second. An offset of 0 is treated as unset and derived from this group's
         * server_time. Wanted groups hide the countdown and are not tagged, so the refresh loop
         * skips them.
         */
        private void updateRemainTime(ServerApi.FreeLimitList.FreeLimit freeLimit) {
            if (serverTimeOffset == 0) {
                serverTimeOffset = SystemClock.elapsedRealtime() / 1000 - freeLimit.server_time;
            }
            if (freeLimit.type == ServerApi.FreeLimitList.TYPE_WANTED) {
                remainTime.setVisibility(View.GONE);
            } else {
                long currentSeconds = getCurrentServerSeconds();
                // The text says not started before time_begin and ended after time_end; inside the
                // window, with both ends included, it shows the seconds left. Example: time_end
                // 1003600 at server second 1000000 passes 3600 to changeTimeToStr.
                if (currentSeconds < freeLimit.time_begin) {
                    remainTime.setText("限免未开始");
                } else if (currentSeconds > freeLimit.time_end) {
                    remainTime.setText("限免已结束");
                } else {
                    long timeLong = freeLimit.time_end - currentSeconds;
                    remainTime.setText(EBookUtils.changeTimeToStr(timeLong));
                }
                remainTime.setTag(freeLimit);
            }
        }
    }

    /**
     * Three-cell row. RowItemView reuses it with the row layout.
     */
    class ListItemView extends FreeLimitViewHolder {
        @InjectViews({R.id.subitem_one, R.id.subitem_two, R.id.subitem_three})
        public List<View> subItemViews;

        /**
         * subItemViews has no initializer, so the value set by the super constructor's injection
         * survives; initBookItems must come after super(view) for that reason.
         */
        public ListItemView(View view) {
            super(view);
            ButterKnife.inject(view);
            initBookItems();
        }

        @Override
        protected List<View> getSubItemViews() {
            return subItemViews;
        }
    }

    /**
     * Shares ListItemView's three-cell handling; only the inflated layout differs.
     */
    class RowItemView extends ListItemView {
        public RowItemView(View view) {
            super(view);
        }
    }

    /**
     * Six-cell row whose cells are bound from limit_books by index.
     */
    class GridItemView extends FreeLimitViewHolder {
        @InjectViews({R.id.subitem_one, R.id.subitem_two, R.id.subitem_three, R.id.subitem_four, R.id.subitem_five, R.id.subitem_six})
        public List<View> subItemViews;

        public GridItemView(View view) {
            super(view);
            ButterKnife.inject(view);
            initBookItems();
        }

        @Override
        protected List<View> getSubItemViews() {
            return subItemViews;
        }
    }

    /**
     * Single-cell row whose cell shows the group's own image and subtitle rather than a book.
     */
    class BannerItemView extends FreeLimitViewHolder {
        @InjectViews(R.id.banner)
        public List<View> subItemViews;

        public BannerItemView(View view) {
            super(view);
            ButterKnife.inject(view);
            initBookItems();
        }

        @Override
        protected List<View> getSubItemViews() {
            return subItemViews;
        }
    }

    /**
     * Nine-cell wish row. bind trims wish_books to fit these cells in rows of three.
     */
    class WantedItemView extends FreeLimitViewHolder {
        @InjectViews({R.id.subitem_one, R.id.subitem_two, R.id.subitem_three, R.id.subitem_four, R.id.subitem_five, R.id.subitem_six, R.id.subitem_seven, R.id.subitem_eight, R.id.subitem_nine})
        List<View> subItemViews;

        public WantedItemView(View view) {
            super(view);
            ButterKnife.inject(this, view);
            initBookItems();
        }

        @Override
        protected List<View> getSubItemViews() {
            return subItemViews;
        }
    }

    /**
     * Keys for the extra view tags that carry a cell's subject id and title to itemClickListener.
     */
    private static final int entryIdTagKey = ("ENTRY_ID").hashCode();
    private static final int entryNameTagKey = ("ENTRY_NAME").hashCode();

    /**
     * One book cell inside a row. It is not a RecyclerView holder; it keeps its own itemView and
     * is bound again each time the parent row is rebound.
     */
    class BookItemView {
        @InjectView(R.id.image)
        ImageView cover;
        @InjectView(R.id.title)
        TextView title;
        @InjectView(R.id.author)
        @Optional
        TextView author;
        @InjectView(R.id.button)
        @Optional
        ToggleButton button;
        @InjectView(R.id.summary)
        @Optional
        TextView summary;
        @InjectView(R.id.summary_layout)
        @Optional
        View summary_layout;
        @InjectView(R.id.original)
        @Optional
        TextView origin;
        @InjectView(R.id.price)
        @Optional
        TextView price;
        @InjectView(R.id.divider_hash_line)
        @Optional
        View divider_hash;

        /**
         * The cell root, whose tags carry the data that the click listeners read.
         */
        View itemView;

        public BookItemView(View itemView) {
            this.itemView = itemView;
            ButterKnife.inject(this, itemView);
            // Every cell opens details on tap; only cells with a wish button also get
            // wantClickListener.
            itemView.setOnClickListener(itemClickListener);
            if (button != null) {
                button.setOnClickListener(wantClickListener);
            }
        }

        /**
         * Draws one book and stores the tags the click listeners read. A null book keeps the
         * cell's space but hides it and turns off taps.
         */
        public void bind(ServerApi.Book book, long subjectId, String subjectTitle) {
            if (book == null) {
                itemView.setVisibility(View.INVISIBLE);
                itemView.setClickable(false);
            } else {
                itemView.setClickable(true);
                itemView.setVisibility(View.VISIBLE);
                // set image
                cover.setImageResource(R.drawable.default_drawable);
                // The cover is reset to the placeholder first, so a reused cell does not show the
                // previous cover while the new one loads.
                ImageLoader.getInstance().displayImage(book.image, cover);
                title.setText(book.name);
                // A show event is logged on every bind, rebinds included.
                StatsUtils.showBook(book.id, book.rootCategoryId, book.category,
                        new ContextParam(ContextParam.EntryType.FREES, subjectId, ((BaseActivity) FreeLimitFragment.this.getActivity()).getAuthorityManager().getUid(), subjectTitle));
                // The hash divider is hidden only on the first cell of a row.
                if (divider_hash != null && itemView.getId() == R.id.subitem_one) {
                    divider_hash.setVisibility(View.GONE);
                } else if (divider_hash != null) {
                    divider_hash.setVisibility(View.VISIBLE);
                }
                // inLimitFree, true when freeType equals 3, decides both the price label and the
                // struck-through original price.
                boolean inLimitFree = book.freeType == 3;
                EBookUtils.setWaterMark(book, cover);
                if (price != null && inLimitFree) {
                    price.setText("免费");
                    price.setVisibility(View.VISIBLE);
                } else if (price != null) {
                    price.setVisibility(View.GONE);
                }

                if (origin != null) {
                    // setFlags replaces the paint's flags, leaving only anti-aliasing and
                    // strike-through.
                    origin.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                    // Example: originalTotalPrice 1250 shows as ￥12.5 and 1200 as ￥12.0, since a
                    // float is concatenated into the text.
                    float price = book.originalTotalPrice / 100f;
                    if (inLimitFree) {
                        String priceStr = "￥" + price;
                        origin.setText(priceStr);
                        origin.setVisibility(View.VISIBLE);
                    } else {
                        origin.setVisibility(View.GONE);
                    }
                }

                if (author != null) {
                    author.setText(book.author);
                }


                if (summary != null) {
                    // Wish cells show the wish count, and the button has three states: outside the
                    // window it is disabled; when wished it is checked and disabled; otherwise it
                    // is unchecked and enabled.
                    if (book instanceof ServerApi.FreeLimitList.WantedBook && button != null) { //wish book
                        int wishCount = ((ServerApi.FreeLimitList.WantedBook) book).wishCount;
                        summary.setText(wishCount + " 人已许愿");
                        // Outside the window means before limitTimeBegin or after limitTimeEnd, in
                        // server seconds.
                        if (getCurrentServerSeconds() > book.limitTimeEnd || getCurrentServerSeconds() < book.limitTimeBegin) {
                            button.setEnabled(false);
                            button.setText("已结束");
                        } else {
                            // isWished may load and reconcile the stored wishes on its first call.
                            boolean isWished = FreeLimitFragment.this.isWished(book);
                            if (isWished) {
                                button.setChecked(true);
                                button.setEnabled(false);
                                button.setText("已许愿");
                            } else {
                                button.setChecked(false);
                                button.setEnabled(true);
                                button.setText("许愿");
                            }
                        }
                    } else {
                        summary.setText(book.summary);
                    }
                }

                // The tags are set last. itemClickListener reads the book and the keyed tags, and
                // wantClickListener reads the button's book.
                itemView.setTag(book);
                itemView.setTag(entryIdTagKey, subjectId);
                itemView.setTag(entryNameTagKey, subjectTitle);
                if (button != null) {
                    button.setTag(book);
                }
            }
        }
    }
}
