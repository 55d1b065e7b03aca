/*
 * Shows one column's detail screen: a header with the column's name, summary and artwork, a paged
 * timeline of posts, and a subscribe button placed in the action bar. Three loaders fetch the
 * column info, the timeline and, for a logged-in user, the attended-column list. Each loader
 * callback sets its own loaded flag and calls refreshViews, which fills the list or an empty view
 * only once all three flags are set. A click on the button flips the local state at once, then a
 * delayed runnable starts a background task that sends the follow or cancel request. The task's
 * result comes back through a weakly held handler to applyAttendResult, which either broadcasts
 * the change or undoes the flip.
 */
package com.meizu.media.ebook.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import flyme.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import flyme.support.v7.app.AppCompatActivity;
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
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.model.AttendingManager;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.widget.EBEmptyView;
import com.meizu.media.ebook.widget.EBRecyclerView;
import com.meizu.media.ebook.widget.EBSubscribeButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import android.support.v4.content.Loader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.event.AttendChangedEvent;
import com.meizu.media.ebook.util.StatsUtils;
import android.os.Message;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import com.meizu.media.ebook.common.AsyncHttpLoader;
import com.meizu.media.ebook.model.HttpResult;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.ButterKnife;
import butterknife.InjectView;
import com.meizu.media.common.widget.FoldableTextView;
import android.os.Handler;
import java.lang.ref.WeakReference;
import com.meizu.media.ebook.common.PaginateAsyncHttpLoader;

public class ColumnDetailFragment2 extends BaseTimelineFragment {

    /**
     * Argument keys read in onCreate: the id is a long, while name and icon are strings that serve
     * until the column-info loader replaces them.
     */
    public static final String ARGUMENT_ID = "id";
    public static final String ARGUMENT_NAME = "name";
    public static final String ARGUMENT_ICON = "icon";
    /**
     * Type code sent with both the attend request and the attended-list query.
     */
    public static final int ATTEND_TYPE = 1;

    /**
     * Bundle key under which the background attend task hands its result to the handler; the task
     * and the handler both spell out the same literal.
     */
    public static final String REQUEST_VALUE = "request_value";

    /**
     * Set on the action-bar view by refreshViews; it runs the network, last-one and animation
     * checks before any toggle happens.
     */
    private View.OnClickListener clickListener = new ColumnDetailFragment2$1(this);

    /**
     * Shown by the click listener when the network type is NONE or UNKNOWN; the positive button
     * opens system settings and the negative one only dismisses, and touching outside does not
     * cancel it.
     */
    public void showNoNetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.mz_wif_setting_dialog_message));
        ColumnDetailFragment2$7 btnListener = new ColumnDetailFragment2$7(this);
        ColumnDetailFragment2$8 btnListenerCancel = new ColumnDetailFragment2$8(this);
        builder.setPositiveButton(getResources().getString(R.string.setup_network_connect), btnListener);
        builder.setNegativeButton(getResources().getString(R.string.cancel), btnListenerCancel);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    //关注的有且只剩一个
    public void showLastOneDialog() {
        // Its single button only dismisses, so nothing is toggled or sent.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.can_not_canel_last_one));
        ColumnDetailFragment2$9 btnListener = new ColumnDetailFragment2$9(this);
        builder.setPositiveButton(getResources().getString(R.string.ok), btnListener);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Lives inside actionBarView, not in the list; its selected state is what the attend task
     * reads to choose between follow and cancel.
     */
    EBSubscribeButton subscribeButton;
    /**
     * Created in onViewCreated and handed the header foreground by HeaderViewHolder.bind, so the
     * header can only bind after the view exists.
     */
    EBRecyclerView.ActionBarControllerWrapper headerWrapper;

    ActionBar actionBar;
    private View actionBarView;
    /**
     * Right-aligned and vertically centred, with a right margin taken from distance_24, all set in
     * onCreateView; used when the custom view is attached.
     */
    private ActionBar.LayoutParams actionBarLayoutParams =
            new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);

    /**
     * Last attend outcome: 1 keeps the change and 0 reverts the local flip. It is written by the
     * request helper and then again by the handler from the task's bundle.
     */
    int attendResult;

    AsyncTask<Integer, Void, Boolean> attendTask;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    private ColumnDetailFragment2$ColumnDetailAdapter adapter;
    ColumnDetailFragment2$ColumnInfo columnInfo;
    List<ServerApi.ColumnTimeline.Post> posts;
    ColumnDetailFragment2$TimelineLoader timelineLoader;

    /**
     * One readiness flag per loader; refreshViews fills the screen only when all three are true.
     * attendedLoaded is forced true while logged out, because the attended loader is then never
     * started.
     */
    boolean attendedLoaded;
    boolean infoLoaded;
    boolean timelineLoaded;

    /**
     * loggedIn mirrors the latest login state, authenticated turns true on login, and authPending
     * marks a click that is waiting on requestAutheticatedAction.
     */
    private boolean loggedIn;
    boolean authenticated;
    boolean authPending;
    /**
     * True after a resume or a confirmed change, so the next toggle's request goes out with no
     * delay; each toggle clears it.
     */
    boolean justResumed = true;
    /**
     * Holds the in-flight request; both the success and the failure callback set it back to null.
     */
    HttpRequestHelper<ServerApi.Attend.Value> attendRequest = null;

    /**
     * Starts with an empty id list, so contains checks work before the attended loader returns and
     * while the user is logged out.
     */
    ServerApi.AttendedList.Value attendedList = new ServerApi.AttendedList.Value();
    /**
     * Created in onViewCreated on the main thread, where it receives the attend task's result
     * message.
     */
    ColumnDetailFragment2$SafeHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If this yields null, checkNotNull throws a NullPointerException carrying this message
        // and creation stops.
        Bundle arguments = getArguments(savedInstanceState);
        Preconditions.checkNotNull(arguments, String.valueOf(getClass()) + " should start with arguments");
        columnInfo = new ColumnDetailFragment2$ColumnInfo();
        columnInfo.columnId = arguments.getLong(ARGUMENT_ID);
        columnInfo.name = arguments.getString(ARGUMENT_NAME);
        columnInfo.icon = arguments.getString(ARGUMENT_ICON);
        // The theme colour is used until the column-info loader supplies a parsed one.
        columnInfo.backgroundColor = getResources().getColor(R.color.mc_default_theme_color);
        attendedList.ids = new ArrayList<>();
    }

    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((ActionBarController) getActivity()).pushActionBarBackground(getResources().getDrawable(R.color.mz_theme_color_seagreen));
        // The seagreen background pushed above is popped in onDestroyView, so the two calls must
        // stay paired. The custom-view layout params get their gravity and margin here.
        actionBarLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        actionBarLayoutParams.rightMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.distance_24);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EBRecyclerView recyclerView = (EBRecyclerView) getRecyclerView();
        EBookActivity activity = (EBookActivity) getActivity();
        // The header height equals the title height; it drives the header through the action-bar
        // wrapper and also serves as top scroll-bar padding.
        int headerHeight = EBookUtils.getTitleHeight(activity);
        headerWrapper = new EBRecyclerView.ActionBarControllerWrapper(activity);
        recyclerView.motivateHeader(headerWrapper, headerHeight, R.id.header);
        recyclerView.setScrollBarPaddings(headerHeight, 0, 0, 0);

        // Inflated without a parent; refreshViews attaches it to the action bar only when the
        // column is not forced.
        actionBarView = LayoutInflater.from(activity).inflate(R.layout.attend_button_for_custom_layout, null);

        // The handler holds only a weak reference to this fragment, so a result that arrives after
        // the fragment is gone is dropped.
        handler = new ColumnDetailFragment2$SafeHandler(ColumnDetailFragment2.this);
        subscribeButton = (EBSubscribeButton) actionBarView.findViewById(R.id.attend_button);
        subscribeButton.setBtnBeAddedTextColor(getResources().getColor(R.color.mc_default_theme_color));
        subscribeButton.setBtnNormalTextColor(getResources().getColor(R.color.mc_default_theme_color));
        subscribeButton.setResDrawble(getResources().getDrawable(R.drawable.strock_button_background));
        subscribeButton.setTextPaintBAlpha(255);
    }

    /**
     * When a subscribe click started the login (authPending), the flag is cleared, authenticated
     * is reset to false and nothing reloads. Otherwise the attended list (loader 3) restarts, so
     * the button follows the new account.
     */
    @Override
    protected void onLoginStateChanged(boolean isLoggedIn) {
        loggedIn = isLoggedIn;
        if (loggedIn) {
            authenticated = true;
        }
        if (authPending) {
            authPending = false;
            authenticated = false;
        } else {
            getLoaderManager().restartLoader(3, null, attendedCallbacks);
        }
    }

    @Override
    public void setupActionBar(ActionBar bar) {
        // Reads the activity's support action bar rather than the bar parameter and keeps it in a
        // field. refreshViews, the info callback and the header bind all use that field.
        this.actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.removeAllTabs();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowCustomEnabled(true);
        // This initial title comes from the argument; HeaderViewHolder.bind replaces it with the
        // loaded name.
        actionBar.setTitle(columnInfo.name);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list stays hidden until refreshViews sees that all three loads have finished.
        setRecyclerViewShown(false);

        imageLoader = ImageLoader.getInstance();
        inflater = getLayoutInflater(savedInstanceState);

        adapter = new ColumnDetailFragment2$ColumnDetailAdapter(this);
        setAdapter(adapter);

        // The attended list (id 3) is fetched only for an authenticated user; otherwise
        // refreshViews marks it loaded itself. Ids 1 and 2 are the info and timeline loaders.
        loggedIn = ((EBookActivity) getActivity()).getAuthorityManager().isFlymeAuthenticated();
        if (loggedIn) {
            authenticated = true;
            getLoaderManager().initLoader(3, null, attendedCallbacks);
        }
        getLoaderManager().initLoader(1, null, columnInfoCallbacks);
        // The instance is also stored by the timeline callbacks' onCreateLoader; hasMore and
        // loadMore rely on this field.
        timelineLoader = (ColumnDetailFragment2$TimelineLoader) getLoaderManager().initLoader(2, null, timelineCallbacks);
    }

    @Override
    protected ImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes onCreateView: it restores full bar and title alpha, pops the pushed background
        // and removes the custom subscribe view.
        ActionBarController actionBarController = (ActionBarController) getActivity();
        actionBarController.setActionBarAlpha(1.0f, false);
        actionBarController.setActionBarTitleAlpha(1.0f);
        actionBarController.popActionBarBackground();
        actionBar.setCustomView(null);
    }

    /**
     * First syncs the subscribe button with the attended list, then, once all three flags are set,
     * shows either the posts or an empty view. Example: logged in with attended ids [5, 9] and
     * column 9, the button is selected; logged out, it is always unselected.
     */
    final void refreshViews() {
        if (loggedIn) {
            if (attendedLoaded) {
                // columnId is a long but ids holds Integers, so it is cast to int to match by
                // value.
                if (attendedList.ids.contains((int) columnInfo.columnId)) {
                    subscribeButton.setSelectedableWithTime(true);
                } else {
                    subscribeButton.setSelectedableWithTime(false);
                }
            }
        } else {
            attendedLoaded = true;
            subscribeButton.setSelectedableWithTime(false);
        }
         // The listener is reattached on every call, and the listener itself decides whether a
         // click proceeds.
         actionBarView.setOnClickListener(clickListener);

        if (attendedLoaded && timelineLoaded && infoLoaded) {
            // A null list of posts counts as empty, the same as a list of size 0.
            if (posts != null && posts.size() > 0) {
                setRecyclerViewShown(true, isResumed());
                hideProgress(true);
                adapter.setData(posts);
                // Forced columns get no subscribe view; the info callback also changes the display
                // options for them.
                if(columnInfo.force == false ) {
                    actionBar.setCustomView(actionBarView, actionBarLayoutParams);
                }
                adapter.notifyDataSetChanged();
                ((ActionBarController) getActivity()).replaceActionBarBackground(new ColorDrawable(columnInfo.backgroundColor));
            } else {
                setRecyclerViewShown(false, isResumed());
                hideProgress(true);
                EBEmptyView emptyView = (EBEmptyView) getEmptyView();
                emptyView.setVisibility(View.VISIBLE);
                // With no network, the empty view shows a picture, a line and the click-to-set-net
                // message in the f6 colour; otherwise it shows the no-recommend message with no
                // picture.
                if (((EBookActivity) getActivity()).getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE) {
                    emptyView.setInfoPic(getResources().getDrawable(R.drawable.no_network));
                    emptyView.showLine(true, getResources().getColor(R.color.theme_color_f6));
                    emptyView.setMessage(getString(R.string.click_to_set_net), getResources().getColor(R.color.theme_color_f6));
                } else {
                    emptyView.setInfoPic(null);
                    emptyView.showLine(false, getResources().getColor(R.color.text_color_black_40));
                    emptyView.setMessage(getResources().getString(R.string.no_recommend), getResources().getColor(R.color.text_color_black_40));
                    emptyView.setMessageTextSize(getResources().getDimension(R.dimen.text_size_16));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the next toggle send its request at once instead of after the 600 ms delay.
        justResumed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds a request for the given id and flag (the task passes 1 to follow and 0 to cancel) and
     * runs it on the user sync client. It returns attendResult as it stands once doRequest
     * returns, and it is called from the background task.
     */
    public int attendOrCancel(int id, int flag) {
        attendRequest = new ColumnDetailFragment2$5(this, ServerApi.Attend.METHOD, true, id, flag);
        attendRequest.doRequest();
        return attendResult;
    }

    /**
     * Posted by the click runnable with a 0 or 600 ms delay. Every post is preceded by
     * removeCallbacks, so quick repeated taps collapse into one request carrying the final button
     * state.
     */
    Runnable attendRunnable = new ColumnDetailFragment2$6(this);

    /**
     * Runs on the main thread through the handler. On 1, it posts a UserAttendChangeEvent with 1
     * if the button is now selected and 0 otherwise. On 0, it toggles the id back in attendedList
     * and flips the button back. Any other value changes nothing.
     */
    final void applyAttendResult() {
        if (attendResult == 1) {
            // A confirmed change lets the next toggle go out at once.
            justResumed = true;
            ServerApi.Columns.Column column = new ServerApi.Columns.Column();
            column.id = (int) columnInfo.columnId;
            if (!subscribeButton.getSelectedState()) {
                EventBus.getDefault().post(new UserAttendChangeEvent(0, column));
            } else {
                EventBus.getDefault().post(new UserAttendChangeEvent(1, column));
            }
        }
        if (attendResult == 0) {
            if (attendedList.ids.contains((int) columnInfo.columnId)) {
                attendedList.ids.remove(Integer.valueOf((int) columnInfo.columnId));
            } else {
                attendedList.ids.add(Integer.valueOf((int) columnInfo.columnId));
            }
            subscribeButton.setSelectedable(!subscribeButton.getSelectedState());
        }
    }

    @Override
    protected boolean hasMore() {
        // Paging state belongs to the timeline loader, which must already exist from
        // onActivityCreated.
        return !timelineLoader.isFinished();
    }

    @Override
    protected void loadMore() {
        // Skipped while a page is in flight or after the last page, so repeated scroll-triggered
        // calls never start parallel requests.
        if (!timelineLoader.isLoading() && !timelineLoader.isFinished()) {
            timelineLoader.loadMore();
        }
    }

    /**
     * Each of these three callback objects sets its loaded flag and then calls refreshViews.
     */
    private LoaderManager.LoaderCallbacks<ServerApi.ColumnInfo.Value> columnInfoCallbacks =
            new ColumnDetailFragment2$2(this);

    private LoaderManager.LoaderCallbacks<List<ServerApi.ColumnTimeline.Post>> timelineCallbacks =
            new ColumnDetailFragment2$3(this);

    private LoaderManager.LoaderCallbacks<ServerApi.AttendedList.Value> attendedCallbacks =
            new ColumnDetailFragment2$4(this);
}

/**
 * Runnable handed to requestAutheticatedAction. It flips the column in attendedList and on the
 * button, then schedules attendRunnable after cancelling any pending one. Example: the first tap
 * after a resume posts at 0 ms, a second tap posts at 600 ms, and a third tap within that window
 * removes and reposts it, so one request carries the final state.
 */
class ColumnDetailFragment2$1$1
  implements Runnable
{
  final ColumnDetailFragment2$1 listener;

  ColumnDetailFragment2$1$1(ColumnDetailFragment2$1 listener)
  {
    this.listener = listener;
  }

  @Override
  public void run()
  {
    // Clearing authPending lets later login changes reload the attended list again.
    this.listener.fragment.authPending = false;
    if (this.listener.fragment.attendedList.ids.contains((int)this.listener.fragment.columnInfo.columnId))
      this.listener.fragment.attendedList.ids.remove(Integer.valueOf((int)this.listener.fragment.columnInfo.columnId));
    else
      this.listener.fragment.attendedList.ids.add(Integer.valueOf((int)this.listener.fragment.columnInfo.columnId));
    this.listener.fragment.subscribeButton.setSelectedable(!this.listener.fragment.subscribeButton.getSelectedState());
    this.listener.fragment.handler.removeCallbacks(this.listener.fragment.attendRunnable);
    if (this.listener.fragment.justResumed)
      this.listener.fragment.handler.postDelayed(this.listener.fragment.attendRunnable, 0L);
    else
      this.listener.fragment.handler.postDelayed(this.listener.fragment.attendRunnable, 600L);
    this.listener.fragment.justResumed = false;
  }
}

/**
 * Gate for the subscribe view. It shows a dialog and stops when offline or when this is the only
 * attended column, ignores clicks during the fade-in, and otherwise marks authPending and asks the
 * activity for an authenticated action.
 */
class ColumnDetailFragment2$1
  implements View.OnClickListener
{
  final ColumnDetailFragment2 fragment;

  ColumnDetailFragment2$1(ColumnDetailFragment2 fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view)
  {
    EBookActivity activity = (EBookActivity)this.fragment.getActivity();
    if ((activity.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.NONE) || (activity.getNetworkManager().getNetworkType() == NetworkManager.NetworkType.UNKNOWN))
    {
      this.fragment.showNoNetDialog();
      return;
    }
    // The rule applies only to an authenticated user whose list is exactly this column: ids [7]
    // with column 7 shows the dialog, while ids [7, 8] passes.
    if ((this.fragment.attendedList.ids.size() == 1) && (this.fragment.attendedList.ids.contains((int)this.fragment.columnInfo.columnId)) && (this.fragment.authenticated))
    {
      this.fragment.showLastOneDialog();
      return;
    }
    // A running fade-in means the previous toggle is still animating, so the click is dropped.
    if ((this.fragment.subscribeButton.getFadeInAnimator() != null) && (this.fragment.subscribeButton.getFadeInAnimator().isRunning()))
      return;
    // Set before the request, so a login it triggers is not handled as an independent login
    // change.
    this.fragment.authPending = true;
    activity.requestAutheticatedAction(new ColumnDetailFragment2$1$1(this));
  }
}

/**
 * Fetches column info with the device client. A null value keeps the argument values but still
 * marks the info as loaded, so the screen is not left waiting.
 */
class ColumnDetailFragment2$2
  implements LoaderManager.LoaderCallbacks<ServerApi.ColumnInfo.Value>
{
  final ColumnDetailFragment2 fragment;

  ColumnDetailFragment2$2(ColumnDetailFragment2 fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public Loader<ServerApi.ColumnInfo.Value> onCreateLoader(int id, Bundle args)
  {
    return new ColumnDetailFragment2$ColumnInfoLoader(this.fragment.getActivity(),
        ((EBookActivity)this.fragment.getActivity()).getHttpClientManager().getDeviceAsyncClient(),
        ServerApi.ColumnInfo.METHOD, this.fragment.columnInfo.columnId);
  }

  @Override
  public void onLoadFinished(Loader<ServerApi.ColumnInfo.Value> loader, ServerApi.ColumnInfo.Value value)
  {
    if (value != null)
    {
      this.fragment.columnInfo.name = value.name;
      this.fragment.columnInfo.summary = value.summary;
      this.fragment.columnInfo.icon = value.icon;
      this.fragment.columnInfo.image = value.image;
      this.fragment.columnInfo.force = value.force;
      // The theme colour is passed to parseColor as the fallback.
      this.fragment.columnInfo.backgroundColor = EBookUtils.parseColor(value.backgroundColor, this.fragment.getResources().getColor(R.color.mc_default_theme_color));
      this.fragment.columnInfo.count = value.count;
      // Forced columns get a different set of bar display options, and refreshViews also leaves
      // their subscribe view off.
      if (value.force)
        this.fragment.actionBar.setDisplayOptions(12);
    }
    this.fragment.infoLoaded = true;
    this.fragment.refreshViews();
  }

  @Override
  public void onLoaderReset(Loader<ServerApi.ColumnInfo.Value> loader)
  {
  }
}

/**
 * Creates the paged timeline loader with 20 per page and stores it on the fragment, so hasMore and
 * loadMore use the same instance.
 */
class ColumnDetailFragment2$3
  implements LoaderManager.LoaderCallbacks<List<ServerApi.ColumnTimeline.Post>>
{
  final ColumnDetailFragment2 fragment;

  ColumnDetailFragment2$3(ColumnDetailFragment2 fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public Loader<List<ServerApi.ColumnTimeline.Post>> onCreateLoader(int id, Bundle args)
  {
    this.fragment.timelineLoader = new ColumnDetailFragment2$TimelineLoader(this.fragment.getActivity(),
        ((EBookActivity)this.fragment.getActivity()).getHttpClientManager().getDeviceAsyncClient(),
        ServerApi.ColumnTimeline.METHOD, 20, this.fragment.columnInfo.columnId);
    return this.fragment.timelineLoader;
  }

  @Override
  public void onLoadFinished(Loader<List<ServerApi.ColumnTimeline.Post>> loader, List<ServerApi.ColumnTimeline.Post> data)
  {
    // posts takes whatever the loader delivered, null included, and refreshViews treats null as
    // empty.
    this.fragment.posts = data;
    this.fragment.timelineLoaded = true;
    this.fragment.refreshViews();
  }

  @Override
  public void onLoaderReset(Loader<List<ServerApi.ColumnTimeline.Post>> loader)
  {
  }
}

/**
 * Queries the attended list with the user client. A missing value or ids list becomes an empty
 * list, so the button shows unselected.
 */
class ColumnDetailFragment2$4
  implements LoaderManager.LoaderCallbacks<ServerApi.AttendedList.Value>
{
  final ColumnDetailFragment2 fragment;

  ColumnDetailFragment2$4(ColumnDetailFragment2 fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public Loader<ServerApi.AttendedList.Value> onCreateLoader(int id, Bundle args)
  {
    return new ColumnDetailFragment2$ColumnAttendedListLoader(this.fragment.getActivity(),
        ((EBookActivity)this.fragment.getActivity()).getHttpClientManager().getUserAsyncClient(),
        ServerApi.AttendedList.METHOD, ColumnDetailFragment2.ATTEND_TYPE, (int)this.fragment.columnInfo.columnId);
  }

  @Override
  public void onLoadFinished(Loader<ServerApi.AttendedList.Value> loader, ServerApi.AttendedList.Value value)
  {
    // A good result replaces the fragment's list object as a whole, so any local flips made before
    // it are dropped.
    if ((value != null) && (value.ids != null))
      this.fragment.attendedList = value;
    else
      this.fragment.attendedList.ids = new ArrayList<>();
    this.fragment.attendedLoaded = true;
    this.fragment.refreshViews();
  }

  @Override
  public void onLoaderReset(Loader<ServerApi.AttendedList.Value> loader)
  {
  }
}

/**
 * The follow or cancel request. It sends signed id, type and flag values and stores the server's
 * value in attendResult. On 1 it posts an AttendChangedEvent for columns and logs a stat chosen by
 * flag.
 */
class ColumnDetailFragment2$5 extends HttpRequestHelper<ServerApi.Attend.Value>
{
  final ColumnDetailFragment2 fragment;
  final int id;
  final int flag;

  ColumnDetailFragment2$5(ColumnDetailFragment2 fragment, HttpMethod method, boolean option, int id, int flag)
  {
    super(method, option);
    this.fragment = fragment;
    this.id = id;
    this.flag = flag;
  }

  @Override
  public AsyncHttpClient getAsyncHttpClient()
  {
    return ((EBookActivity)this.fragment.getActivity()).getHttpClientManager().getUserSyncClient();
  }

  @Override
  public void getParams(RequestParams params)
  {
    params.put("id", this.id);
    params.put("type", ColumnDetailFragment2.ATTEND_TYPE);
    params.put("flag", this.flag);
    // The signature covers flag, id and type in that order, not in the order the params are put.
    params.put("sign", EBookUtils.signUserParams(Integer.valueOf(this.flag), Integer.valueOf(this.id), Integer.valueOf(ColumnDetailFragment2.ATTEND_TYPE)));
  }

  @Override
  public String getUrl()
  {
    return ServerApi.Attend.getUrl();
  }

  @Override
  public void onFailure(int statusCode, ServerApi.Attend.Value value, Throwable error)
  {
    // A failure clears the request and records 0, so the local toggle is undone.
    this.fragment.attendResult = 0;
    this.fragment.attendRequest = null;
  }

  @Override
  public void onSuccess(int statusCode, ServerApi.Attend.Value value)
  {
    this.fragment.attendResult = value.value;
    this.fragment.attendRequest = null;
    // Only a 1 counts as a change; flag 0 logs an unsubscribe and any other flag logs a subscribe.
    if (this.fragment.attendResult == 1)
    {
      EventBus.getDefault().post(new AttendChangedEvent(AttendingManager.TYPE_COLUMN));
      if (this.flag == 0)
        StatsUtils.unsubscribeColumn(this.fragment.columnInfo.columnId, this.fragment.columnInfo.name);
      else
        StatsUtils.subscribeColumn(this.fragment.columnInfo.columnId, this.fragment.columnInfo.name);
    }
  }
}

/**
 * Sends the request off the main thread: an unselected button means cancel (flag 0) and a selected
 * one means follow (flag 1). The result goes into the bundle, and onPostExecute passes it on to
 * the handler.
 */
class ColumnDetailFragment2$6$1 extends AsyncTask<Integer, Void, Boolean>
{
  final ColumnDetailFragment2$6 runnable;
  final Bundle bundle;
  final Message message;

  ColumnDetailFragment2$6$1(ColumnDetailFragment2$6 runnable, Bundle bundle, Message message)
  {
    super();
    this.runnable = runnable;
    this.bundle = bundle;
    this.message = message;
  }

  @Override
  protected Boolean doInBackground(Integer... params)
  {
    // The click runnable has already flipped the button, so its state is the outcome being asked
    // for.
    if (!this.runnable.fragment.subscribeButton.getSelectedState())
    {
      this.bundle.putInt("request_value", this.runnable.fragment.attendOrCancel((int)this.runnable.fragment.columnInfo.columnId, 0));
      return null;
    }
    this.bundle.putInt("request_value", this.runnable.fragment.attendOrCancel((int)this.runnable.fragment.columnInfo.columnId, 1));
    return null;
  }

  @Override
  protected void onPostExecute(Boolean result)
  {
    // Runs on the main thread, yet the result still goes through the handler's queue rather than
    // being applied inline.
    this.message.setData(this.bundle);
    this.runnable.fragment.handler.sendMessage(this.message);
  }

  @Override
  protected void onPreExecute()
  {
  }
}

/**
 * This is attendRunnable; each run builds a fresh message, bundle and task, replacing the stored
 * attendTask.
 */
class ColumnDetailFragment2$6
  implements Runnable
{
  final ColumnDetailFragment2 fragment;

  ColumnDetailFragment2$6(ColumnDetailFragment2 fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void run()
  {
    final Message message = new Message();
    final Bundle bundle = new Bundle();
    this.fragment.attendTask = new ColumnDetailFragment2$6$1(this, bundle, message);
    this.fragment.attendTask.execute(new Integer[] { Integer.valueOf(1) });
  }
}

/**
 * Opens the system settings screen in a new task, then closes the dialog.
 */
class ColumnDetailFragment2$7
  implements DialogInterface.OnClickListener
{
  final ColumnDetailFragment2 fragment;

  ColumnDetailFragment2$7(ColumnDetailFragment2 fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    this.fragment.startActivity(intent);
    dialog.dismiss();
  }
}

/**
 * Cancel button of the no-network dialog; it only dismisses.
 */
class ColumnDetailFragment2$8
  implements DialogInterface.OnClickListener
{
  final ColumnDetailFragment2 fragment;

  ColumnDetailFragment2$8(ColumnDetailFragment2 fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}

/**
 * Button of the last-one dialog; closing it leaves the subscription as it is.
 */
class ColumnDetailFragment2$9
  implements DialogInterface.OnClickListener
{
  final ColumnDetailFragment2 fragment;

  ColumnDetailFragment2$9(ColumnDetailFragment2 fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}

/**
 * Loads the user's attended list with the user async client, handing on the response's value, or
 * null when no result arrived.
 */
class ColumnDetailFragment2$ColumnAttendedListLoader extends AsyncHttpLoader
{
  private int columnId;
  private int type;

  public ColumnDetailFragment2$ColumnAttendedListLoader(Context context, AsyncHttpClient client, HttpMethod method, int type, int columnId)
  {
    super(context, client, method);
    this.columnId = columnId;
    this.type = type;
  }

  public ServerApi.AttendedList.Value extractAttendedList(HttpResult<ServerApi.AttendedList.Value> result)
  {
    return result != null ? result.value : null;
  }

  @Override
  public Object convertResponseToTarget(Object response)
  {
    return extractAttendedList((HttpResult) response);
  }

  @Override
  public void getParams(RequestParams params)
  {
    this.columnId = 0;
    params.put("id", String.valueOf(this.columnId));
    params.put("type", String.valueOf(this.type));
    // The signature is built from the same id and type values that are put above, in that order.
    params.put("sign", EBookUtils.signUserParams(Integer.valueOf(this.columnId), Integer.valueOf(this.type)));
  }

  @Override
  public String getUrl()
  {
    return ServerApi.AttendedList.getUrl();
  }
}

/**
 * Adapter on the shared timeline base: one header bound from columnInfo, then item rows inflated
 * from the column_timeline_item layouts. Header and footer are forced visible once info and
 * timeline have both loaded.
 */
class ColumnDetailFragment2$ColumnDetailAdapter extends BaseTimelineFragment.Adapter
{
  final ColumnDetailFragment2 fragment;

  ColumnDetailFragment2$ColumnDetailAdapter(ColumnDetailFragment2 fragment)
  {
    fragment.super();
    this.fragment = fragment;
  }

  @Override
  public boolean alwaysShowHeaderFooter()
  {
    return this.fragment.infoLoaded && this.fragment.timelineLoaded;
  }

  public ColumnDetailFragment2$HeaderViewHolder createHeader(ViewGroup parent, int viewType)
  {
    // Uses the inflater the fragment set in onActivityCreated, so the adapter must not build views
    // before that.
    View view = this.fragment.inflater.inflate(R.layout.column_detail_header, parent, false);
    return new ColumnDetailFragment2$HeaderViewHolder(this.fragment, view);
  }

  public void bindHeader(ColumnDetailFragment2$HeaderViewHolder holder, int position)
  {
    holder.bind(this.fragment.columnInfo);
  }

  @Override
  public void onBindHeaderView(RecyclerView.ViewHolder holder, int position)
  {
    bindHeader((ColumnDetailFragment2$HeaderViewHolder)holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType)
  {
    return createHeader(parent, viewType);
  }

  @Override
  public BaseTimelineFragment.AuthorSingleViewHolder makeAuthorSingleItem(ViewGroup parent)
  {
    return null;
  }

  @Override
  public BaseTimelineFragment.BooklistViewHolder makeBookListItem(ViewGroup parent)
  {
    View view = this.fragment.inflater.inflate(R.layout.column_timeline_item_booklist, parent, false);
    // These holders are inner classes of the base fragment, so they are created through this
    // fragment instance.
    return this.fragment.new BooklistViewHolder(view);
  }

  @Override
  public BaseTimelineFragment.GridViewHolder makeGridItem(ViewGroup parent)
  {
    View view = this.fragment.inflater.inflate(R.layout.column_timeline_item_grid, parent, false);
    return this.fragment.new GridViewHolder(view);
  }

  @Override
  public BaseTimelineFragment.ListViewHolder makeListItem(ViewGroup parent)
  {
    View view = this.fragment.inflater.inflate(R.layout.column_timeline_item_list, parent, false);
    return this.fragment.new ListViewHolder(view);
  }

  @Override
  public BaseTimelineFragment.RowViewHolder makeRowItem(ViewGroup parent)
  {
    View view = this.fragment.inflater.inflate(R.layout.column_timeline_item_row, parent, false);
    return this.fragment.new RowViewHolder(view);
  }

  @Override
  public BaseTimelineFragment.SingleViewHolder makeSingleItem(ViewGroup parent)
  {
    View view = this.fragment.inflater.inflate(R.layout.column_timeline_item_single, parent, false);
    return this.fragment.new SingleViewHolder(view);
  }

  @Override
  public boolean showFirstDate()
  {
    return true;
  }

  @Override
  public boolean useHeader()
  {
    return true;
  }
}

/**
 * Mutable column state shared by the loaders, the header and refreshViews; when info loads, the
 * argument values are overwritten field by field.
 */
class ColumnDetailFragment2$ColumnInfo
{
  int backgroundColor;
  int count;
  long columnId;
  String icon;
  String image;
  boolean force;
  String name;
  String summary;
}

/**
 * Loads column info by id with the device client; a null HTTP result gives a null value, and the
 * info callback then keeps the argument values.
 */
class ColumnDetailFragment2$ColumnInfoLoader extends AsyncHttpLoader
{
  private long columnId;

  public ColumnDetailFragment2$ColumnInfoLoader(Context context, AsyncHttpClient client, HttpMethod method, long columnId)
  {
    super(context, client, method);
    this.columnId = columnId;
  }

  public ServerApi.ColumnInfo.Value extractColumnInfo(HttpResult<ServerApi.ColumnInfo.Value> result)
  {
    return result != null ? result.value : null;
  }

  @Override
  public Object convertResponseToTarget(Object response)
  {
    return extractColumnInfo((HttpResult) response);
  }

  @Override
  public void getParams(RequestParams params)
  {
    params.put("id", this.columnId);
  }

  @Override
  public String getUrl()
  {
    return ServerApi.ColumnInfo.getUrl();
  }
}

/**
 * Header row: it binds name, summary, colour and images from the column info and registers its
 * foreground with the fragment's headerWrapper.
 */
class ColumnDetailFragment2$HeaderViewHolder extends RecyclerView.ViewHolder
{

    @InjectView(R.id.header_foreground)
    View foreground;

    @InjectView(R.id.image)
    ImageView image;

    @InjectView(R.id.icon)
    ImageView icon;

    @InjectView(R.id.name)
    TextView name;

    @InjectView(R.id.summary)
    FoldableTextView summary;

    final ColumnDetailFragment2 fragment;

    public ColumnDetailFragment2$HeaderViewHolder(ColumnDetailFragment2 fragment, View view)
    {
        super(view);
        this.fragment = fragment;
        ButterKnife.inject(this, view);
    }

    public void bind(ColumnDetailFragment2$ColumnInfo columnInfo)
    {
        this.name.setText(columnInfo.name);
        this.summary.setFolding(4, null);
        this.summary.setFoldText(null, null, true);
        this.summary.setText(columnInfo.summary);
        // The background colour is drawn first, so it shows until the remote image arrives, or in
        // its place when the image URL is empty.
        this.image.setBackgroundColor(this.fragment.columnInfo.backgroundColor);
        this.image.setImageDrawable(new ColorDrawable(this.fragment.columnInfo.backgroundColor));
        this.foreground.setBackgroundColor(this.fragment.columnInfo.backgroundColor);
        this.fragment.headerWrapper.setHeaderForeground(this.foreground);
        if (!TextUtils.isEmpty(columnInfo.image))
        {
            this.fragment.imageLoader.displayImage(columnInfo.image, this.image);
        }
        // The default icon is set only when none is showing, so a rebind does not blank an icon
        // that has already loaded.
        if (this.icon.getDrawable() == null)
            this.icon.setImageResource(R.drawable.default_drawable);
        if (!TextUtils.isEmpty(columnInfo.icon))
        {
            this.fragment.imageLoader.displayImage(columnInfo.icon, this.icon);
        }
        // Keeps the bar title in step with the loaded name.
        this.fragment.actionBar.setTitle(columnInfo.name);
    }
}

/**
 * Delivers attend results on the main thread. The weak reference lets the fragment be collected
 * while a message is pending, and the message is then ignored.
 */
class ColumnDetailFragment2$SafeHandler extends Handler
{
  WeakReference<ColumnDetailFragment2> fragmentRef;

  ColumnDetailFragment2$SafeHandler(ColumnDetailFragment2 fragment)
  {
    this.fragmentRef = new WeakReference<ColumnDetailFragment2>(fragment);
  }

  @Override
  public void handleMessage(Message message)
  {
    super.handleMessage(message);
    ColumnDetailFragment2 fragment = this.fragmentRef.get();
    if (fragment != null)
    {
      Bundle bundle = message.getData();
      // A missing key reads as 0, which applyAttendResult treats as a failed change and reverts.
      fragment.attendResult = bundle.getInt("request_value");
      fragment.applyAttendResult();
    }
  }
}

/**
 * Paged timeline loader. Each later page asks for count posts using the last held post's msgid as
 * max_id, and pages are appended in order.
 */
class ColumnDetailFragment2$TimelineLoader extends PaginateAsyncHttpLoader
{
  private long columnId;

  public ColumnDetailFragment2$TimelineLoader(Context context, AsyncHttpClient client, HttpMethod method, int pageSize, long columnId)
  {
    super(context, client, method, pageSize);
    this.columnId = columnId;
  }

  public int extractCount(HttpResult<ServerApi.ColumnTimeline.Value> result)
  {
    // The page count comes from booklists and is 0 when any part is missing; the total below falls
    // back to -1 instead.
    return result != null && result.value != null && result.value.booklists != null ? result.value.booklists.size() : 0;
  }

  public List<ServerApi.ColumnTimeline.Post> extractPosts(HttpResult<ServerApi.ColumnTimeline.Value> result)
  {
    return result != null && result.value != null ? result.value.booklists : null;
  }

  public int extractTotal(HttpResult<ServerApi.ColumnTimeline.Value> result)
  {
    return result != null && result.value != null ? result.value.total : -1;
  }

  @Override
  public Object convertResponseToTarget(Object response)
  {
    return extractPosts((HttpResult) response);
  }

  @Override
  public int getCount(Object response)
  {
    return extractCount((HttpResult) response);
  }

  @Override
  public void getPaginateParams(RequestParams params, int page, int pageSize)
  {
    params.put("count", String.valueOf(pageSize));
    // Before the first page there is no data yet, so max_id is left out.
    List<ServerApi.ColumnTimeline.Post> posts = (List) getResultData();
    if ((posts != null) && (posts.size() > 0))
      params.put("max_id", String.valueOf(posts.get(posts.size() - 1).msgid));
  }

  @Override
  public String getPaginateUrl(int page, int pageSize)
  {
    return ServerApi.ColumnTimeline.getUrl();
  }

  @Override
  public void getPlainParams(RequestParams params)
  {
    // Column id parameter; the paging parameters are added separately in getPaginateParams.
    params.put("id", this.columnId);
  }

  @Override
  public int getTotal(Object response)
  {
    return extractTotal((HttpResult) response);
  }

  /**
   * Appends the new page after the old list in a new list; if either side is null, the other is
   * returned unchanged. Example: 20 old and 20 new posts give a 40-item list with the old first,
   * and a null old list returns the new one as it is.
   */
  @SuppressWarnings("unchecked") 
  public List<ServerApi.ColumnTimeline.Post> mergePosts(List<ServerApi.ColumnTimeline.Post> posts, List<ServerApi.ColumnTimeline.Post> newPosts)
  {
    if (posts != null)
    {
      if (newPosts == null)
      {
        newPosts = posts;
      }
      else
      {
        List<ServerApi.ColumnTimeline.Post> merged = new ArrayList<>(posts.size() + newPosts.size());
        merged.addAll(posts);
        merged.addAll(newPosts);
        newPosts = merged;
      }
    }
    return newPosts;
  }

  @Override
  public Object mergeData(Object oldData, Object newData)
  {
    // Base-class hook; it casts both sides to post lists and merges them.
    return mergePosts((List) oldData, (List) newData);
  }
}
