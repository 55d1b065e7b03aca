/*
 * Shows a paginated list of columns for the list id passed in the arguments, each row with a
 * subscribe button that reflects whether the user attends that column. Two loaders feed it: loader
 * 2 fetches column pages ten at a time and loader 1 fetches the attended column ids. Each load
 * sets a flag and calls updateAttendState, which marks each column's attend field and hands the
 * list to the adapter once the data it needs is in. A button tap flips the row at once, updates
 * the manager's cache and posts the server request 200 ms later. pendingStates keeps the last
 * state per column so it can be sent again when the view is destroyed. Attend-change events of the
 * column type reload the attended ids.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.common.app.SlideNotice;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.common.PaginateAsyncHttpLoader;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.fragment.RecyclerViewFragment;
import com.meizu.media.ebook.event.AttendChangedEvent;
import com.meizu.media.ebook.model.AttendingManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.widget.EBSubscribeButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AttendingColumnFragment extends RecyclerViewFragment {
    /**
     * Type code passed to the attending manager and to the ids loader; handleAttendChanged ignores
     * events of any other type.
     */
    public static final int COLUMN_TYPE = 1;
    /**
     * Bundle key for the list id, read from the arguments on first creation and from the saved
     * state after that.
     */
    public final static String ARGUMENT_ID = "attend_column_list_id";

    private int listId;
    private LayoutInflater layoutInflater;
    private MainThreadEventListener<AttendChangedEvent> attendChangedListener;
    private ImageLoader imageLoader;
    private SafeHandler safeHandler;

    private SlideNotice notice;

    /**
     * Set by the attend button's click handler and read by the authenticated action it starts;
     * selectedColumnId is also the id the ids loader sends.
     */
    private EBSubscribeButton selectedButton;
    private int selectedColumnId;
    private String selectedColumnName;

    /**
     * True only for the first toggle after a login change; that toggle passes it to the manager,
     * then it is reset to false.
     */
    private boolean forceRefresh;

    /**
     * Set by every toggle; onDestroyView replays pendingStates only when this is true and the user
     * is logged in.
     */
    private boolean attendChanged;
    private boolean loginChanged;
    private boolean loggedIn;

    /**
     * Last requested state per column id. A repeated tap on the same column overwrites the earlier
     * entry, so onDestroyView sends one call per column.
     */
    private Map<Integer, Boolean> pendingStates = new HashMap<Integer, Boolean>();

    private ColumnsLoader columnsLoader;
    private AttendedColumnIdsLoader attendedIdsLoader;
    private LinearLayoutManager layoutManager;

    /**
     * Starts as an empty value so the field is non-null before loader 2 finishes; onLoadFinished
     * either replaces it or gives it an empty column list.
     */
    private ServerApi.Columns.Value columns = new ServerApi.Columns.Value();
    private ServerApi.AttendedList.Value attendedList = new ServerApi.AttendedList.Value();

    private AttendingManager attendingManager;

    private Adapter columnAdapter;

    private Runnable refreshRunnable;

    /**
     * columnsLoaded and attendedIdsLoaded gate updateAttendState: when logged in it needs both,
     * when logged out only columnsLoaded.
     */
    private boolean columnsLoaded;
    private boolean attendedIdsLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prefers the saved state when there is one; whichever bundle is used must hold
        // ARGUMENT_ID, or getInt yields 0.
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        listId = args.getInt(ARGUMENT_ID);

        // Started here and stopped in onDestroy, so attend changes are received across view
        // recreation as well.
        attendChangedListener = new MainThreadEventListener<AttendChangedEvent>() {
            @Override
            public void onEventMainThread(AttendChangedEvent event) {
                handleAttendChanged(event);
            }

        };
        attendChangedListener.startListening();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InjectUtils.injects(getActivity(), this);
        // The host must be a BaseActivity; it supplies the attending manager, the auth state, the
        // network manager and the HTTP clients used throughout.
        final BaseActivity activity = (BaseActivity) getActivity();
        attendingManager = activity.getAttendingManager();
        safeHandler = new SafeHandler(this);

        // The progress indicator shows and the list stays hidden until updateAttendState has data to
        // show.
        showProgress(true);
        imageLoader = ImageLoader.getInstance();

        EBookUtils.initActionBarHeight(getActivity());

        getRecyclerView().setEnabled(false);

        notice = SlideNotice.makeNotice(getActivity(),
                getResources().getString(R.string.notice_information));
        notice.setDuration(0);

        columnAdapter = new Adapter();
        setAdapter(columnAdapter);

        // The map is a field that outlives the view, so each new view starts with no queued
        // states.
        pendingStates.clear();

        // Runs 200 ms after activity creation on the fragment's handler; onDestroyView removes it
        // so it never runs for a destroyed view.
        refreshRunnable = new Runnable(){
            @Override
            public void run(){
                // Login state is read here first, and it decides whether updateAttendState waits
                // for the attended ids.
                loggedIn = activity.getAuthorityManager().isFlymeAuthenticated();
                attendedList = attendingManager.getCachedContent(BookContentManager.ContentType.ATTENDED_COLUMN_IDS);
                // With no cached ids, start from an empty list so updateAttendState and the click
                // handler never see null. The ids loader runs only when logged in. When logged
                // out, only the column list is needed before the rows are shown.
                if (attendedList == null) {
                    // 需要发送请求获取关注情况
                    attendedIdsLoaded = false;
                    attendedList = new ServerApi.AttendedList.Value();
                    attendedList.ids = new ArrayList<Integer>();
                    if (loggedIn) {
                        // loader 1: attended column ids
                        getLoaderManager().initLoader(1, null, attendedCallbacks);
                    }
                } else {
                    // Cached ids count as loaded, so the rows appear as soon as the columns
                    // arrive.
                    attendedIdsLoaded = true;
                }

                // loader 2: column list
                getLoaderManager().initLoader(2, null, columnsCallbacks);
            }
        };
        getHandler().postDelayed(refreshRunnable, 200);
        // Kept for inflating the footer view.
        layoutInflater = getLayoutInflater(savedInstanceState);

        setRecyclerViewShown(false);
    }

    @Override
    public void setupActionBar(ActionBar actionBar){

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written so onCreate can restore the list id from the saved state.
        outState.putInt(ARGUMENT_ID, listId);
    }

    @Override
    public void onDestroyView() {
        // Drops the delayed first load if it has not run yet.
        getHandler().removeCallbacks(refreshRunnable);
        // Replays each column's last state with forceRefresh false and no name. Example: tapping
        // column 7 twice leaves one entry for 7 holding the state read at the second tap, so
        // exactly one attend call is made for it.
        if (loggedIn && attendChanged) {
            Object [] keys;
            keys = pendingStates.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                attendingManager.attend((Integer) keys[i], COLUMN_TYPE,
                        pendingStates.get(keys[i]), false, null);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (attendChangedListener != null) {
            attendChangedListener.stopListening();
            attendChangedListener = null;
        }
    }

    @Override
    protected void onLoginStateChanged(boolean isLoggedIn) {
        // loginChanged makes the next toggle carry forceRefresh.
        loggedIn = isLoggedIn;
        loginChanged = true;
        if (loggedIn) {
            // reload attended column ids
            getLoaderManager().restartLoader(1, null,
                    attendedCallbacks);
        } else {
            // When logged out the rows are redrawn with every attend flag false, without waiting
            // for ids.
            updateAttendState();
        }
    }

    /**
     * Uses the cached ids when present and redraws at once; otherwise starts from an empty list
     * and restarts loader 1, whose finish calls updateAttendState. attendedIdsLoaded keeps its
     * value here, so onLoadFinished caches the result only if that flag was still false.
     */
    public void restartLoader() {
        attendedList = attendingManager.getCachedContent(BookContentManager.ContentType.ATTENDED_COLUMN_IDS);
        if (attendedList == null) {
            // 需要发送请求获取关注情况
            attendedList = new ServerApi.AttendedList.Value();
            attendedList.ids = new ArrayList<Integer>();
            getLoaderManager().restartLoader(1, null, attendedCallbacks);
        } else {
            updateAttendState();
        }
    }

    private void handleAttendChanged(AttendChangedEvent event) {
        if (event.getType() == COLUMN_TYPE) {
            restartLoader();
        }
    }

    /**
     * Sets each column's attend flag from the id list and pushes the list to the adapter; does
     * nothing while a required load is outstanding. Example: logged in with ids [3, 5] and columns
     * 3, 4, 5 gives attend true, false, true.
     */
    private void updateAttendState() {
        if (loggedIn) {
            if (columnsLoaded && attendedIdsLoaded) {
                setRecyclerViewShown(true, isResumed());
                for(int i = 0; i < columns.columns.size(); i++) {
                    if (attendedList.ids.contains(columns.columns.get(i).id)) {
                        columns.columns.get(i).attend = true;
                    } else {
                        columns.columns.get(i).attend = false;
                    }
                }
                columnAdapter.setColumns(columns);
            }
        } else if(columnsLoaded) {
            setRecyclerViewShown(true, isResumed());
            for(int i = 0; i < columns.columns.size(); i++) {
                columns.columns.get(i).attend = false;
            }
            columnAdapter.setColumns(columns);
        }
    }

    /**
     * Reports more pages until the paginating loader says it is finished; columnsLoader exists
     * only after loader 2 has been created.
     */
    protected boolean hasMore() {
        if (columnsLoader.isFinished()) {
            return false;
        }
        return true;
    }

    /**
     * Ignores the call while a page is loading, so repeated footer binds do not stack requests.
     */
    protected void loadMore() {
        if (columnsLoader.isFinished() || columnsLoader.isLoading()) {
            return;
        }
        columnsLoader.loadMore();
    }

    /**
     * Column rows plus a footer; item ids are the column ids, which keeps ids stable across page
     * merges.
     */
    class Adapter extends HeaderRecyclerViewAdapter {
        private ServerApi.Columns.Value columns;

        public Adapter() {
            setHasStableIds(true);
        }

        /**
         * Keeps the same object the fragment edits, so attend flags changed by a tap show on the
         * next bind.
         */
        public void setColumns(ServerApi.Columns.Value value) {
            columns = value;
            notifyDataSetChanged();
        }

        @Override
        public boolean useFooter() {
            return true;
        }

        @Override
        public RecyclerViewFragment.FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return createFooterView(parent, viewType);
        }

        public RecyclerViewFragment.FooterViewHolder createFooterView(ViewGroup parent, int viewType) {
            final View view = layoutInflater.inflate(R.layout.foooter_holder, parent, false);
            return new RecyclerViewFragment.FooterViewHolder(view);
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
            bindFooterView((RecyclerViewFragment.FooterViewHolder) holder, position);
        }

        /**
         * Binding the footer is what pulls the next page: while more remain, showing it calls
         * loadMore; once the loader is finished the loading view is hidden.
         */
        public void bindFooterView(RecyclerViewFragment.FooterViewHolder holder, int position) {
            if (hasMore()) {
                holder.showLoadingView();
                loadMore();
            } else {
                holder.hideLoadingView();
            }
        }


        @Override
        public int getBasicItemCount() {
            // Zero rows until setColumns has been given a list.
            if (columns == null || columns.columns == null) {
                return 0;
            }
            return columns.columns.size();
        }

        @Override
        public long getBasicItemId(int position) {
            // A position past the list falls back to the base class id.
            if (columns == null || columns.columns.size() <= position) {
                return super.getItemId(position);
            }
            return columns.columns.get(position).id;
        }

        @Override
        public ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            return createBasicView(parent, viewType);
        }

        public ViewHolder createBasicView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attending_column_item, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, final int position) {
            bindBasicView((ViewHolder)holder, position);
        }

        public void bindBasicView(final ViewHolder holder, final int position) {
            // Resets every view a previous bind may have changed, since holders are reused across
            // rows.
            holder.mDefaultForce.setVisibility(View.INVISIBLE);
            holder.mAttendButton.setVisibility(View.VISIBLE);
            holder.mButtonLayout.setClickable(false);

            // The default image goes first so a reused row never keeps the previous column's icon
            // while the new one loads or when the icon is empty.
            holder.mColumnImage.setImageResource(R.drawable.default_drawable);
            if (!TextUtils.isEmpty(columns.columns.get(position).icon)) {
                imageLoader.displayImage(columns.columns.get(position).icon, holder.mColumnImage);
            }
            holder.mColumnName.setText(columns.columns.get(position).name);
            // The count is joined directly to the label string, with no separator.
            holder.mAttendAmount.setText(columns.columns.get(position).count + getResources().getString(R.string.attending_button_text));
            holder.mColumnSummary.setText(columns.columns.get(position).summary);
            if (columns.columns.get(position).attend) {
                holder.mAttendButton.setSelectedableWithTime(true);
            } else {
                holder.mAttendButton.setSelectedableWithTime(false);
            }

            // Forced columns hide the count and button and show the default-force label; the
            // button layout stays clickable, but its listener does nothing while that label is
            // visible.
            if (columns.columns.get(position).force) {
                holder.mAttendAmount.setVisibility(View.GONE);
                holder.mAttendButton.setVisibility(View.GONE);
                holder.mDefaultForce.setVisibility(View.VISIBLE);
                holder.mButtonLayout.setClickable(true);
                // The padding grows only from exactly 6 to 12; a later bind of the same holder
                // sees 12 and skips it, so padding does not grow on each rebind.
                if (holder.mColumnSummary.getPaddingTop() == 6) {
                    // 顶部 padding 仅在初始值时增加一次
                    holder.mColumnSummary.setPadding(holder.mColumnSummary.getPaddingLeft(),
                            holder.mColumnSummary.getPaddingTop() + 6,
                            holder.mColumnSummary.getPaddingRight(),
                            holder.mColumnSummary.getPaddingBottom());
                }
            } else {
                holder.mAttendButton.setVisibility(View.VISIBLE);
                holder.mAttendAmount.setVisibility(View.VISIBLE);
                holder.mButtonLayout.setClickable(true);
                // Restores the top padding captured when the holder was built, undoing any
                // increase from a forced column bound to this holder earlier.
                holder.mColumnSummary.setPadding(holder.mColumnSummary.getPaddingLeft(),
                        holder.summaryPaddingTop,
                        holder.mColumnSummary.getPaddingRight(),
                        holder.mColumnSummary.getPaddingBottom());
            }

            // The holder keeps one Handler across binds. The delayed attend request is posted on
            // it.
            if (holder.handler == null) {
                // Created lazily on the main thread, the thread this bind runs on.
                holder.handler = new Handler();
            }

            holder.mAttendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColumnId = columns.columns.get(position).id;
                    selectedColumnName = columns.columns.get(position).name;
                    selectedButton = holder.mAttendButton;
                    // The row position is kept on the button as its tag.
                    selectedButton.setTag(position);
                    final BaseActivity activity =
                            (BaseActivity)getActivity();

                    // With no or an unknown network, only the notice is shown and nothing changes.
                    if (activity.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE
                            || activity.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.UNKNOWN) {
                        EBookUtils.showNetworkNotAvailable(activity);
                    } else if (attendedList.ids.size() == 1 && columns.columns.get(position).attend) {
                        showLastOneDialog();
                    } else {
                        activity.requestAutheticatedAction(new Runnable() {
                            public void run() {
                                // onLoginStateChanged sets loginChanged, and the first toggle
                                // after it clears the flag. forceRefresh is true for that toggle
                                // only.
                                if (loginChanged) {
                                    forceRefresh = true;
                                    loginChanged = false;
                                }
                                // Cancels this holder's request if it has not been sent yet, so
                                // rapid taps send only the last one. Example: taps at 0 ms and 100
                                // ms remove the first request, and the second runs at 300 ms.
                                if (holder.pendingRunnable != null) {
                                    holder.handler.removeCallbacks(holder.pendingRunnable);
                                }
                                // Copied into finals so the delayed request uses this tap's values
                                // even if the selected fields change before it runs.
                                final boolean selectedState = selectedButton.getSelectedState();
                                final int id =  selectedColumnId;
                                final String name = selectedColumnName;
                                final boolean forceFresh = forceRefresh;
                                holder.pendingRunnable = new Runnable(){
                                    @Override
                                    public void run(){
                                        attendingManager.attend(id, COLUMN_TYPE,
                                                selectedState, forceFresh, name);
                                    }
                                };
                                // Records the state read before the toggle, which is also what the
                                // delayed request sends.
                                pendingStates.put(selectedColumnId, selectedState);
                                holder.handler.postDelayed(holder.pendingRunnable, 200);

                                // The button, the manager's cache and the column's attend flag all
                                // change at once, before the server call runs.
                                selectedButton.setSelectedable(!selectedButton.getSelectedState());
                                attendingManager.updateCache(selectedColumnId, COLUMN_TYPE,
                                        selectedState, forceRefresh, selectedColumnName);
                                // Cleared after one use; the posted request keeps its own copy in
                                // forceFresh.
                                forceRefresh = false;
                                // Sets attend opposite to the state before the tap, so the next
                                // bind of this row shows the toggled button.
                                if (selectedState) {
                                    columns.columns.get(position).attend = false;
                                } else {
                                    columns.columns.get(position).attend = true;
                                }
                                attendChanged = true;
                            }
                        });
                    }
                }
            });

            // Captured per bind so the layout listener refers to this row's column.
            final ServerApi.Columns.Column column = columns.columns.get(position);
            holder.mButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the button area is forwarded to the attend button except on forced
                    // rows, where the default-force label is visible.
                    if (holder.mDefaultForce.getVisibility() != View.VISIBLE) {
                        holder.mAttendButton.callOnClick();
                    }
                }
            });
            // An empty listener makes the row layout clickable while a tap on it does nothing.
            holder.mColumnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Views are bound by ButterKnife; handler is created on first bind, pendingRunnable is the
     * last posted request and summaryPaddingTop is the layout's original top padding.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        Handler handler;
        Runnable pendingRunnable;
        int summaryPaddingTop;

        @InjectView(R.id.image)
        ImageView mColumnImage;
        @InjectView(R.id.name)
        TextView mColumnName;
        @InjectView(R.id.amount)
        TextView mAttendAmount;
        @InjectView(R.id.default_force)
        TextView mDefaultForce;
        @InjectView(R.id.summary)
        TextView mColumnSummary;
        @InjectView(R.id.attend_button)
        EBSubscribeButton mAttendButton;
        @InjectView(R.id.view_layout)
        RelativeLayout mColumnLayout;
        @InjectView(R.id.button_layout)
        FrameLayout mButtonLayout;

        public ViewHolder(final View view) {
            super(view);
            itemView = view;
            // Injection must come before the padding read, which uses the bound summary view.
            ButterKnife.inject(this, view);
            summaryPaddingTop = mColumnSummary.getPaddingTop();
        }
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager(){
        layoutManager = new LinearLayoutManager(getActivity());
        return layoutManager;
    }

    @Override
    public void onEmptyViewClick(){
        // Retry from the empty view re-reads the login state and restarts both loaders, the ids
        // loader only when logged in.
        loggedIn = ((BaseActivity) getActivity()).getAuthorityManager().isFlymeAuthenticated();
        if (loggedIn) {
            getLoaderManager()
                    .restartLoader(1,
                            null, attendedCallbacks);
        }
        getLoaderManager().restartLoader(2, null, columnsCallbacks);
    }

    /**
     * Shown when the user tries to drop their only attended column; its single button only
     * dismisses it, and touches outside do not cancel it.
     */
    public void showLastOneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.can_not_canel_last_one));
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        };
        builder.setPositiveButton(getResources().getString(R.string.ok), listener);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Paginates the column list: every page uses the same URL, and paging is carried in the
     * request parameters.
     */
    static class ColumnsLoader extends PaginateAsyncHttpLoader<HttpResult<ServerApi.Columns.Value>, ServerApi.Columns.Value> {
        private int columnId;

        public ColumnsLoader(Context context, AsyncHttpClient client, HttpMethod method, int columnId, int pageSize) {
            super(context, client, method, pageSize);
            this.columnId = columnId;
        }

        public ServerApi.Columns.Value parseColumns(HttpResult<ServerApi.Columns.Value> result) {
            return result != null ? result.value : null;
        }

        @Override
        public ServerApi.Columns.Value convertResponseToTarget(HttpResult<ServerApi.Columns.Value> response) {
            return parseColumns(response);
        }

        @Override
        public int getCount(HttpResult<ServerApi.Columns.Value> response) {
            return readCount(response);
        }

        @Override
        public int getTotal(HttpResult<ServerApi.Columns.Value> response) {
            return readTotal(response);
        }

        @Override
        public String getPaginateUrl(int offset, int count) {
            return ServerApi.Columns.getUrl();
        }

        @Override
        public void getPaginateParams(RequestParams params, int offset, int count) {
            // Example: offset 10, count 10 and list id 4 give offset=10, count=10, id=4.
            params.put("offset", String.valueOf(offset));
            params.put("count", String.valueOf(count));
            params.put("id", String.valueOf(columnId));
        }

        public int readTotal(HttpResult<ServerApi.Columns.Value> result) {
            // Yields -1 when the response or its value is missing.
            return (result != null && result.value != null) ? result.value.total : -1;
        }

        public int readCount (HttpResult<ServerApi.Columns.Value> result) {
            // A missing response, value or list counts as zero columns.
            if (result == null || result.value == null || result.value.columns == null) {
                return 0;
            }
            return result.value.columns.size();
        }

        @Override
        public ServerApi.Columns.Value mergeData(ServerApi.Columns.Value o1, ServerApi.Columns.Value o2) {
            return mergeColumns(o1, o2);
        }

        /**
         * A null first value returns the second, and a null or empty second returns the first.
         * Otherwise a new value holds the first list followed by the second; only the list is
         * copied, not total.
         */
        public ServerApi.Columns.Value mergeColumns(ServerApi.Columns.Value col1, ServerApi.Columns.Value col2) {
            if (col1 == null) {
                return col2;
            } else if (col2 == null || col2.columns == null) {
                return col1;
            }
            ServerApi.Columns.Value result = new ServerApi.Columns.Value();
            result.columns = new ArrayList<ServerApi.Columns.Column>(col1.columns.size() + col2.columns.size());
            result.columns.addAll(col1.columns);
            result.columns.addAll(col2.columns);
            return result;
        }
    }

    /**
     * Fetches the attended ids for one type and id, sending both together with a signature
     * computed from them.
     */
    static class AttendedColumnIdsLoader extends AsyncHttpLoader<HttpResult<ServerApi.AttendedList.Value>, ServerApi.AttendedList.Value> {
        private int type;
        private int id;
        public AttendedColumnIdsLoader(Context context, AsyncHttpClient client, HttpMethod method, int type, int id) {
            super(context, client, method);
            this.id = id;
            this.type = type;
        }

        public ServerApi.AttendedList.Value parseAttendedList(HttpResult<ServerApi.AttendedList.Value> result) {
            return result != null ? result.value : null;
        }

        @Override
        public ServerApi.AttendedList.Value convertResponseToTarget(HttpResult<ServerApi.AttendedList.Value> response) {
            return parseAttendedList(response);
        }

        @Override
        public String getUrl() {
            return ServerApi.AttendedList.getUrl();
        }

        @Override
        public void getParams(RequestParams params) {
            params.put("type", String.valueOf(type));
            params.put("id", String.valueOf(id));
            params.put("sign", EBookUtils.signUserParams(id, type));
        }
    }

    private LoaderManager.LoaderCallbacks<ServerApi.Columns.Value> columnsCallbacks
            = new LoaderManager.LoaderCallbacks<ServerApi.Columns.Value>() {

        @Override
        public Loader<ServerApi.Columns.Value> onCreateLoader(int id, Bundle args) {
            // Each creation of loader 2 uses the fragment's list id and a page size of 10.
            columnsLoader = new ColumnsLoader(getActivity(),
                    ((BaseActivity)getActivity()).getHttpClientManager().getUserAsyncClient(), ServerApi.Columns.METHOD, listId,
                    10);
            return columnsLoader;
        }

        @Override
        public void onLoadFinished(Loader<ServerApi.Columns.Value> loader, ServerApi.Columns.Value value) {
            // The flag is set even when a load fails, and an empty list is used, so the rows show
            // as empty rather than waiting.
            columnsLoaded = true;
            if (value != null && value.columns != null) {
                columns = value;
            } else {
                columns.columns = new ArrayList<ServerApi.Columns.Column>();
            }
            updateAttendState();
        }

        @Override
        public void onLoaderReset(Loader<ServerApi.Columns.Value> loader) {
        }
    };

    private LoaderManager.LoaderCallbacks<ServerApi.AttendedList.Value> attendedCallbacks
            = new LoaderManager.LoaderCallbacks<ServerApi.AttendedList.Value>() {

        @Override
        public Loader<ServerApi.AttendedList.Value> onCreateLoader(int id, Bundle args) {
            // Sends selectedColumnId, which is 0 until a row has been tapped.
            attendedIdsLoader = new AttendedColumnIdsLoader(getActivity(),
                    ((BaseActivity)getActivity()).getHttpClientManager().getUserAsyncClient(), ServerApi.AttendedList.METHOD,
                    COLUMN_TYPE, selectedColumnId);
            return attendedIdsLoader;
        }

        @Override
        public void onLoadFinished(Loader<ServerApi.AttendedList.Value> loader, ServerApi.AttendedList.Value value) {
            // A failed or empty result leaves an empty id list rather than null.
            if (value != null && value.ids != null) {
                attendedList = value;
            } else {
                attendedList.ids = new ArrayList<Integer>();
            }
            // Caches the ids only on the first load after the flag was cleared; later reloads only
            // update the field.
            if (!attendedIdsLoaded) {
                attendingManager.cacheAndStoreContent(BookContentManager.ContentType.ATTENDED_COLUMN_IDS, attendedList);
            }
            attendedIdsLoaded = true;
            updateAttendState();
        }

        @Override
        public void onLoaderReset(Loader<ServerApi.AttendedList.Value> loader) {
        }
    };

    /**
     * Holds the fragment weakly so a queued message does not keep it alive.
     */
    static class SafeHandler extends Handler {
        WeakReference<AttendingColumnFragment> fragmentRef;
        SafeHandler(AttendingColumnFragment fragment) {
            fragmentRef = new WeakReference<AttendingColumnFragment>(fragment);
        }

        SafeHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stops if the fragment has been collected; nothing further is handled.
            AttendingColumnFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
        }
    }
}
