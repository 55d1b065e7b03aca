package com.meizu.media.ebook.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;
import com.meizu.media.ebook.EBookActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.controller.ActionBarController;
import com.meizu.media.ebook.event.UserAttendChangeEvent;
import com.meizu.media.ebook.model.NetworkManager$NetworkType;
import com.meizu.media.ebook.model.ServerApi$Attend;
import com.meizu.media.ebook.model.ServerApi$Attend$Value;
import com.meizu.media.ebook.model.ServerApi$AttendedList$Value;
import com.meizu.media.ebook.model.ServerApi$ColumnInfo$Value;
import com.meizu.media.ebook.model.ServerApi$ColumnTimeline$Post;
import com.meizu.media.ebook.model.ServerApi$Columns$Column;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.meizu.media.ebook.widget.EBRecyclerView;
import com.meizu.media.ebook.widget.EBRecyclerView$ActionBarControllerWrapper;
import com.meizu.media.ebook.widget.EBSubscribeButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Column detail page. It shows a header with the column's info, then the column's posts, with a
 * subscribe button in the action bar. Content appears only after the column info, timeline and
 * attended-list loads have all finished.
 */
public class ColumnDetailFragment2 extends BaseTimelineFragment {

    public static final String ARGUMENT_ID = "id";
    public static final String ARGUMENT_NAME = "name";
    public static final String ARGUMENT_ICON = "icon";
    public static final int ATTEND_TYPE = 1;

    public static final String REQUEST_VALUE = "request_value";

    /**
     * Set on the action bar custom view each time refreshViews runs.
     */
    private View.OnClickListener clickListener = new ColumnDetailFragment2$1(this);

    /**
     * Shown instead of sending a subscribe change when there is no usable network. Only its
     * buttons close it; touching outside does not.
     */
    public void showNoNetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(2131296562));
        ColumnDetailFragment2$7 btnListener = new ColumnDetailFragment2$7(this);
        ColumnDetailFragment2$8 btnListenerCancel = new ColumnDetailFragment2$8(this);
        builder.setPositiveButton(getResources().getString(2131296577), btnListener);
        builder.setNegativeButton(getResources().getString(2131296423), btnListenerCancel);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    //关注的有且只剩一个
    public void showLastOneDialog() {
        // Blocks unsubscribing when this column is the only one the user follows. Its single
        // button just closes the dialog and leaves the subscription as it is.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(2131296540));
        ColumnDetailFragment2$9 btnListener = new ColumnDetailFragment2$9(this);
        builder.setPositiveButton(getResources().getString(2131296602), btnListener);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    EBSubscribeButton subscribeButton;
    EBRecyclerView$ActionBarControllerWrapper headerWrapper;

    ActionBar actionBar;
    private View actionBarView;
    private ActionBar.LayoutParams actionBarLayoutParams =
            new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);

    /**
     * Latest server answer to a subscribe change. applyAttendResult treats 1 as success, and on 0
     * it undoes the local toggle.
     */
    int attendResult;

    AsyncTask<Integer, Void, Boolean> attendTask;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    private ColumnDetailFragment2$ColumnDetailAdapter adapter;
    ColumnDetailFragment2$ColumnInfo columnInfo;
    List<ServerApi$ColumnTimeline$Post> posts;
    ColumnDetailFragment2$TimelineLoader timelineLoader;

    /**
     * Each flag turns true once its loader delivers, even with a null result. refreshViews waits
     * for all three.
     */
    boolean attendedLoaded;
    boolean infoLoaded;
    boolean timelineLoaded;

    private boolean loggedIn;
    boolean authenticated;
    /**
     * True while a login started by a subscribe tap is under way. onLoginStateChanged then skips
     * reloading the attended list.
     */
    boolean authPending;
    /**
     * While true, the next subscribe tap sends its request at once instead of after 600 ms.
     */
    boolean justResumed = true;
    HttpRequestHelper<ServerApi$Attend$Value> attendRequest = null;

    /**
     * ids holds Integer column ids, so lookups cast columnId to int; a Long would never equal an
     * Integer element.
     */
    ServerApi$AttendedList$Value attendedList = new ServerApi$AttendedList$Value();
    ColumnDetailFragment2$SafeHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments(savedInstanceState);
        // The column id, name and icon come only from the arguments, so the fragment cannot start
        // without them.
        Preconditions.checkNotNull(arguments, String.valueOf(getClass()) + " should start with arguments");
        columnInfo = new ColumnDetailFragment2$ColumnInfo();
        columnInfo.columnId = arguments.getLong(ARGUMENT_ID);
        columnInfo.name = arguments.getString(ARGUMENT_NAME);
        columnInfo.icon = arguments.getString(ARGUMENT_ICON);
        // Starts empty so click handling and refreshViews can query ids before the attended list
        // loads.
        attendedList.ids = new ArrayList<>();
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((ActionBarController) getActivity()).pushActionBarBackground(getResources().getDrawable(2131689654));
        actionBarLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        actionBarLayoutParams.rightMargin = getActivity().getResources().getDimensionPixelSize(2131427623);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EBRecyclerView recyclerView = (EBRecyclerView) getRecyclerView();
        EBookActivity activity = (EBookActivity) getActivity();
        int headerHeight = EBookUtils.getTitleHeight(activity);
        headerWrapper = new EBRecyclerView$ActionBarControllerWrapper(activity);
        // headerWrapper receives the header's foreground view later, in HeaderViewHolder.bind.
        recyclerView.motivateHeader(headerWrapper, headerHeight, 2131755214);
        recyclerView.setScrollBarPaddings(headerHeight, 0, 0, 0);

        actionBarView = LayoutInflater.from(activity).inflate(2130903070, null);

        // Built on the thread running onViewCreated; subscribe results are delivered back to that
        // thread.
        handler = new ColumnDetailFragment2$SafeHandler(ColumnDetailFragment2.this);
        subscribeButton = (EBSubscribeButton) actionBarView.findViewById(R.id.attend_button);
        subscribeButton.setBtnBeAddedTextColor(getResources().getColor(2131689715));
        subscribeButton.setBtnNormalTextColor(getResources().getColor(2131689715));
        subscribeButton.setResDrawble(getResources().getDrawable(2130837585));
        subscribeButton.setTextPaintBAlpha(255);
    }

    @Override
    protected void onLoginStateChanged(boolean isLoggedIn) {
        loggedIn = isLoggedIn;
        if (loggedIn) {
            authenticated = true;
        }
        // A login that finishes during a subscribe tap only clears the pending flag. Any other
        // login change refetches the attended list through restartLoader.
        if (authPending) {
            authPending = false;
            authenticated = false;
        } else {
            getLoaderManager().restartLoader(3, null, attendedCallbacks);
        }
    }

    @Override
    public void setupActionBar(ActionBar bar) {
        // Uses the activity's support action bar rather than the argument; loader callbacks and
        // the header also use this field.
        this.actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.removeAllTabs();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setTitle(columnInfo.name);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setRecyclerViewShown(false);

        imageLoader = ImageLoader.getInstance();
        inflater = getLayoutInflater(savedInstanceState);

        adapter = new ColumnDetailFragment2$ColumnDetailAdapter(this);
        setAdapter(adapter);

        // Loader 3 starts only for a logged-in user. For a logged-out user, refreshViews marks the
        // attended list as loaded so the page is not held back.
        loggedIn = ((EBookActivity) getActivity()).getAuthorityManager().isFlymeAuthenticated();
        if (loggedIn) {
            authenticated = true;
            getLoaderManager().initLoader(3, null, attendedCallbacks);
        }
        // Loader ids: 1 column info, 2 timeline, 3 attended list.
        getLoaderManager().initLoader(1, null, columnInfoCallbacks);
        getLoaderManager().initLoader(2, null, timelineCallbacks);
    }

    @Override
    protected ImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ActionBarController actionBarController = (ActionBarController) getActivity();
        // The bar is shared with the activity, so this restores full opacity and the background
        // from before onCreateView, and removes the subscribe view.
        actionBarController.setActionBarAlpha(1.0f, false);
        actionBarController.setActionBarTitleAlpha(1.0f);
        actionBarController.popActionBarBackground();
        actionBar.setCustomView(null);
    }

    /**
     * Called after every loader result, so it may run several times before all three are in.
     */
    final void refreshViews() {
        if (loggedIn) {
            if (attendedLoaded) {
                if (attendedList.ids.contains((int) columnInfo.columnId)) {
                    subscribeButton.setSelectedableWithTime(true);
                } else {
                    subscribeButton.setSelectedableWithTime(false);
                }
            }
        } else {
            // Logged out: there is nothing to load, so the button shows unsubscribed and the
            // attended part counts as loaded.
            attendedLoaded = true;
            subscribeButton.setSelectedableWithTime(false);
        }
         actionBarView.setOnClickListener(clickListener);

        if (attendedLoaded && timelineLoaded && infoLoaded) {
            if (posts != null && posts.size() > 0) {
                setRecyclerViewShown(true, isResumed());
                hideProgress(true);
                adapter.setData(posts);
                // Forced columns get no subscribe button in the action bar.
                if(columnInfo.force == false ) {
                    actionBar.setCustomView(actionBarView, actionBarLayoutParams);
                }
                adapter.notifyDataSetChanged();
                ((ActionBarController) getActivity()).replaceActionBarBackground(new ColorDrawable(columnInfo.backgroundColor));
            } else {
                // A null or empty timeline shows the empty view; the offline variant has a picture
                // and its own message.
                setRecyclerViewShown(false, isResumed());
                hideProgress(true);
                EBEmptyView emptyView = (EBEmptyView) getEmptyView();
                emptyView.setVisibility(View.VISIBLE);
                if (((EBookActivity) getActivity()).getNetworkManager().getNetworkType() == NetworkManager$NetworkType.NONE) {
                    emptyView.setInfoPic(getResources().getDrawable(2130838401));
                    emptyView.showLine(true, getResources().getColor(2131689686));
                    emptyView.setMassage(getString(2131296626), getResources().getColor(2131689686));
                } else {
                    emptyView.setInfoPic(null);
                    emptyView.showLine(false, getResources().getColor(2131689706));
                    emptyView.setMassage(getResources().getString(2131296599), getResources().getColor(2131689706));
                    emptyView.setMassageTextSize(getResources().getDimension(2131428241));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        justResumed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends a subscribe (flag 1) or unsubscribe (flag 0) request. Returns attendResult as it
     * stands after doRequest; called from a background task.
     */
    public int attendOrCancel(int id, int flag) {
        attendRequest = new ColumnDetailFragment2$5(this, ServerApi$Attend.METHOD, true, id, flag);
        attendRequest.doRequest();
        return attendResult;
    }

    Runnable attendRunnable = new ColumnDetailFragment2$6(this);

    /**
     * On 1 the button already shows the new state, so only the change is broadcast: 1 for
     * subscribed, 0 for unsubscribed. On 0 the toggle made in the click runnable is reversed in
     * both the id list and the button.
     */
    final void applyAttendResult() {
        if (attendResult == 1) {
            // Lets the next tap send without the delay.
            justResumed = true;
            ServerApi$Columns$Column column = new ServerApi$Columns$Column();
            column.id = (int) columnInfo.columnId;
            if (!subscribeButton.getSelectedState()) {
                EventBus.getDefault().post(new UserAttendChangeEvent(0, column));
            } else {
                EventBus.getDefault().post(new UserAttendChangeEvent(1, column));
            }
        }
        if (attendResult == 0) {
            if (attendedList.ids.contains((int) columnInfo.columnId)) {
                // Integer.valueOf makes remove match by value; remove(int) would remove by index.
                attendedList.ids.remove(Integer.valueOf((int) columnInfo.columnId));
            } else {
                attendedList.ids.add(Integer.valueOf((int) columnInfo.columnId));
            }
            subscribeButton.setSelectedable(!subscribeButton.getSelectedState());
        }
    }

    @Override
    protected boolean hasMore() {
        return !timelineLoader.isFinished();
    }

    @Override
    protected void loadMore() {
        // Skips while a page is still loading, so the same page is not requested twice.
        if (!timelineLoader.isLoading() && !timelineLoader.isFinished()) {
            timelineLoader.loadMore();
        }
    }

    private LoaderManager.LoaderCallbacks<ServerApi$ColumnInfo$Value> columnInfoCallbacks =
            new ColumnDetailFragment2$2(this);

    private LoaderManager.LoaderCallbacks<List<ServerApi$ColumnTimeline$Post>> timelineCallbacks =
            new ColumnDetailFragment2$3(this);

    private LoaderManager.LoaderCallbacks<ServerApi$AttendedList$Value> attendedCallbacks =
            new ColumnDetailFragment2$4(this);
}
