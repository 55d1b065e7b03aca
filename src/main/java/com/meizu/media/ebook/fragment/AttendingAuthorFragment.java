/*
 * Shows a paged list of authors for one list id, marks the ones the user follows, and lets the
 * user toggle following from each row. Loader 2 (AuthorsLoader) fetches the author pages. Loader 1
 * (AttendedAuthorIdsLoader), or the AttendingManager cache, supplies the followed ids. Both
 * results flow into updateAttendState, which sets each author's attend flag and hands the list to
 * Adapter. When logged out it clears the flags without waiting for ids. A button tap flips the row
 * locally, updates the cache, schedules a delayed attend request and records the tap in
 * attendStates, which onDestroyView replays when logged in.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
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
import com.meizu.media.ebook.widget.EBSubscribeButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AttendingAuthorFragment extends RecyclerViewFragment {


    /**
     * The same key carries the list id in the arguments and in the saved instance state.
     */
    public static final String ARGUMENT_ID = "attend_author_list_id";
    /**
     * Type code sent with every attend call and the attended-list request; handleAttendChanged
     * ignores events of any other type.
     */
    public static final int AUTHOR_TYPE = 2;


    private SlideNotice notice;

    private int listId;

    /**
     * authorsLoaded and attendedIdsLoaded gate updateAttendState. Authors are shown only after
     * they load, and when logged in also only after the followed ids are available.
     */
    private boolean authorsLoaded;
    private AuthorsLoader authorsLoader;
    private ServerApi.Authors.Value authorsValue = new ServerApi.Authors.Value();

    private AttendedAuthorIdsLoader attendedIdsLoader;
    private ServerApi.AttendedList.Value attendedValue = new ServerApi.AttendedList.Value();

    /**
     * True after a cache hit in loadRunnable or after loader 1 delivers; handleAttendedIds uses
     * its false state to decide whether to write the cache.
     */
    private boolean attendedIdsLoaded;

    private boolean loggedIn;
    /**
     * Set by onLoginStateChanged and consumed by the next attend tap, which then sends one forced
     * update.
     */
    private boolean loginStateChanged;

    /**
     * Set by any attend tap; together with loggedIn it makes onDestroyView replay attendStates.
     */
    private boolean attendChanged;

    private AttendingManager attendingManager;

    private ImageLoader imageLoader;

    private LayoutInflater layoutInflater;

    /**
     * Kept in a field so onDestroyView can cancel it if the view goes away before the delay
     * expires.
     */
    private Runnable loadRunnable;

    /**
     * Holds the fragment through a WeakReference so messages queued here do not keep a destroyed
     * fragment in memory; handleMessage returns as soon as the fragment has been collected.
     */
    static class SafeHandler extends Handler {
        WeakReference<AttendingAuthorFragment> fragmentRef;

        SafeHandler(AttendingAuthorFragment fragment) {
            fragmentRef = new WeakReference<AttendingAuthorFragment>(fragment);
        }

        SafeHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AttendingAuthorFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

        }
    }


    private SafeHandler safeHandler;

    /**
     * Author id to the button's selected state read just before a tap flipped it; a later tap on
     * the same author overwrites the entry.
     */
    private Map<Integer, Boolean> attendStates = new HashMap<>();

    /**
     * Set on click before authentication is requested, because the authenticated runnable reads
     * them rather than the bound row.
     */
    private int selectedAuthorId;
    private String selectedAuthorName;

    private boolean forceUpdate;

    private EBSubscribeButton attendButton;

    private MainThreadEventListener<AttendChangedEvent> attendChangedListener;

    private Adapter adapter;

    private LinearLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the id comes from onSaveInstanceState under the same key; on first
        // creation it comes from the arguments.
        Bundle bundle = (savedInstanceState == null ? getArguments() : savedInstanceState);
        listId = bundle.getInt(ARGUMENT_ID);

        attendChangedListener = new MainThreadEventListener<AttendChangedEvent>() {
            @Override
            public void onEventMainThread(AttendChangedEvent event) {
                handleAttendChanged(event);

            }
        };

        // Listening starts here and stops in onDestroy, so it spans every view created during the
        // fragment's life.
        attendChangedListener.startListening();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        safeHandler = new SafeHandler(this);

        final BaseActivity activity = (BaseActivity) getActivity();

        attendingManager = activity.getAttendingManager();

        showProgress(true);

        imageLoader = ImageLoader.getInstance();

        EBookUtils.initActionBarHeight(getActivity());

        getRecyclerView().setEnabled(false);

        notice = SlideNotice.makeNotice(getActivity(), getResources().getString(R.string.notice_information));
        notice.setDuration(0);

        adapter = new Adapter();

        setAdapter(adapter);

        // Prefers cached attended ids. On a miss the ids start empty and loader 1 runs only when
        // logged in. A logged-out user still reaches updateAttendState, because that path does not
        // wait for ids.
        loadRunnable = new Runnable() {
            @Override
            public void run() {

                loggedIn = activity.getAuthorityManager().isFlymeAuthenticated();

                attendedValue = attendingManager.getCachedContent(BookContentManager.ContentType.ATTENDED_AUTHOR_IDS);

                if (attendedValue == null) {
                    attendedIdsLoaded = false;
                    attendedValue = new ServerApi.AttendedList.Value();
                    attendedValue.ids = new ArrayList<>();
                    if (loggedIn) {
                        getLoaderManager().initLoader(1, null, attendedCallbacks);
                    }
                } else {
                    attendedIdsLoaded = true;

                }

                getLoaderManager().initLoader(2, null, authorsCallbacks);
            }
        };

        // Defers the cache check and loader start by 200 ms; onDestroyView removes the runnable.
        getHandler().postDelayed(loadRunnable, 200);

        // Starts each view with no recorded taps, so onDestroyView replays only taps made on this
        // view.
        attendStates.clear();

        layoutInflater = getLayoutInflater(savedInstanceState);

        // The list stays hidden until updateAttendState has data to show.
        setRecyclerViewShown(false);
    }

    @Override
    public void setupActionBar(ActionBar actionbar) {
        // do nothing
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARGUMENT_ID, listId);
    }


    @Override
    public void onDestroyView() {

        getHandler().removeCallbacks(loadRunnable);
        // Sends one non-forced attend per tapped author, using the state stored for it. Example:
        // author 7 starts unselected and is tapped twice; the first tap stores false and the
        // second stores true, so 7 is replayed with true.
        if (loggedIn && attendChanged) {
            // Keys come back as Integer objects; the int cast unboxes them for attend, while get
            // uses the boxed key.
            Object[] ids = attendStates.keySet().toArray();

            for (int i = 0; i < ids.length; i++) {

                attendingManager.attend((int) ids[i],
                        AUTHOR_TYPE, attendStates.get(ids[i]), false, null);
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
    protected void onLoginStateChanged(boolean stateChanged) {
        loggedIn = stateChanged;
        loginStateChanged = true;
        if (loggedIn) {
            getLoaderManager().restartLoader(1, null, attendedCallbacks);
        } else {
            updateAttendState();
        }
    }

    private void handleAttendChanged(AttendChangedEvent event) {
        if (event.getType() == AUTHOR_TYPE) {

            restartLoader();
        }
    }

    /**
     * A cache hit redraws straight away. A miss resets the ids to an empty list and refetches.
     * attendedIdsLoaded is left as it is, so a refetch here never writes the cache.
     */
    public void restartLoader() {

        attendedValue = attendingManager.getCachedContent(BookContentManager.ContentType.ATTENDED_AUTHOR_IDS);

        if (attendedValue == null) {

            attendedValue = new ServerApi.AttendedList.Value();
            attendedValue.ids = new ArrayList<>();
            // restartLoader forces a new request even if loader 1 already exists, unlike
            // initLoader in loadRunnable.
            getLoaderManager().restartLoader(1, null, attendedCallbacks);

        } else {
            updateAttendState();
        }

    }

    private LoaderManager.LoaderCallbacks<ServerApi.Authors.Value> authorsCallbacks
            = new LoaderManager.LoaderCallbacks<ServerApi.Authors.Value>() {

        @Override
        public Loader<ServerApi.Authors.Value> onCreateLoader(int id, Bundle args) {

            BaseActivity activity = (BaseActivity) getActivity();

            // Requests pages of 10 authors for this fragment's list id and keeps the loader so
            // hasMore and loadMore can page it.
            authorsLoader = new AuthorsLoader(getActivity(),
                    activity.getHttpClientManager().getUserAsyncClient(),
                    ServerApi.Authors.METHOD, listId, 10);

            return authorsLoader;
        }

        @Override
        public void onLoadFinished(Loader<ServerApi.Authors.Value> loader,
                                   ServerApi.Authors.Value data) {

            handleAuthors(loader, data);

        }

        @Override
        public void onLoaderReset(Loader<ServerApi.Authors.Value> arg0) {

            // Do nothing
        }

        public void handleAuthors(Loader<ServerApi.Authors.Value> loader,
                                  ServerApi.Authors.Value data) {


            // Marked loaded even on a failed or empty response so the list is not left hidden
            // waiting for it.
            authorsLoaded = true;

            if (data == null || data.authors == null) {

                // Keeps the current Value but empties its list so updateAttendState can always
                // iterate it.
                authorsValue.authors = new ArrayList<>();

            } else {
                // The delivered Value replaces the current one, and the adapter is handed this new
                // object by updateAttendState.
                authorsValue = data;
            }

            updateAttendState();
        }
    };


    private LoaderManager.LoaderCallbacks<ServerApi.AttendedList.Value> attendedCallbacks
            = new LoaderManager.LoaderCallbacks<ServerApi.AttendedList.Value>() {

        @Override
        public Loader<ServerApi.AttendedList.Value> onCreateLoader(int id, Bundle args) {
            return createAttendedIdsLoader(id, args);
        }

        @Override
        public void onLoadFinished(Loader<ServerApi.AttendedList.Value> loader,
                                   ServerApi.AttendedList.Value data) {

            handleAttendedIds(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<ServerApi.AttendedList.Value> arg0) {
            // Do nothing
        }

        public AttendedAuthorIdsLoader createAttendedIdsLoader(int id, Bundle args) {

            BaseActivity activity = (BaseActivity) getActivity();

            // The current selectedAuthorId goes into the request as its id parameter; it is 0
            // until a row has been tapped.
            attendedIdsLoader = new AttendedAuthorIdsLoader(getActivity(),
                    activity.getHttpClientManager().getUserAsyncClient(),
                    ServerApi.AttendedList.METHOD, AUTHOR_TYPE, selectedAuthorId);

            return attendedIdsLoader;
        }


        public void handleAttendedIds(Loader<ServerApi.AttendedList.Value> loader,
                                      ServerApi.AttendedList.Value data) {

            // On a null response the current Value is kept with an empty id list, so every author
            // ends up not followed.
            if (data == null || data.ids == null) {
                attendedValue.ids = new ArrayList<>();
            } else {
                attendedValue = data;
            }
            // The cache is written only when the ids were not already loaded, that is, on the
            // first fetch after a cache miss. Later fetches leave it alone because
            // attendedIdsLoaded stays true.
            if (!attendedIdsLoaded) {
                attendingManager.cacheAndStoreContent(BookContentManager.ContentType.ATTENDED_AUTHOR_IDS, attendedValue);

            }

            attendedIdsLoaded = true;

            updateAttendState();

        }

    };


    /**
     * Logged out, it waits only for authors and forces every flag to false. Logged in, it waits
     * for both authors and ids, then marks an author followed only if its id is in the id list.
     * Example: ids [3, 9] and authors 3 and 5 give 3 followed and 5 not.
     */
    private void updateAttendState() {
        if (!loggedIn) {
            if (authorsLoaded) {
                setRecyclerViewShown(true, isResumed());

                // authors is never null here, because handleAuthors runs before authorsLoaded is
                // set true and replaces a missing list with an empty one.
                for (int i = 0; i < authorsValue.authors.size(); i++) {

                    authorsValue.authors.get(i).attend = false;

                }
                adapter.setAuthors(authorsValue);

            }
            return;
        }
        if (authorsLoaded && attendedIdsLoaded) {
            setRecyclerViewShown(true, isResumed());

            for (int i = 0; i < authorsValue.authors.size(); i++) {


                if (attendedValue.ids.contains(authorsValue.authors.get(i).id)) {

                    authorsValue.authors.get(i).attend = true;
                } else {
                    authorsValue.authors.get(i).attend = false;

                }

            }

            adapter.setAuthors(authorsValue);

        }

    }


    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {

        layoutManager = new LinearLayoutManager(getActivity());

        return layoutManager;
    }


    /**
     * Pages through one author list. Every page uses the same URL, with offset, count and list id
     * carried as parameters. The total comes from value.total, or -1 without a value. The item
     * count falls to 0 when the response, value or list is missing.
     */
    static class AuthorsLoader extends PaginateAsyncHttpLoader<HttpResult<ServerApi.Authors.Value>, ServerApi.Authors.Value> {
        private int listId;

        public AuthorsLoader(Context context, AsyncHttpClient httpClient,
                             HttpMethod httpMethod,
                             int id, int pageSize) {
            super(context, httpClient, httpMethod, pageSize);

            this.listId = id;
        }

        @Override
        public ServerApi.Authors.Value convertResponseToTarget(HttpResult<ServerApi.Authors.Value> responseObject) {

            return parseResult(responseObject);
        }

        public ServerApi.Authors.Value parseResult(HttpResult<ServerApi.Authors.Value> result) {

            if (result == null) return null;
            return result.value;

        }


        @Override
        public String getPaginateUrl(int offset, int limit) {
            return ServerApi.Authors.getUrl();
        }


        @Override
        public void getPaginateParams(RequestParams params, int offset, int limit) {
            // Example: with offset 20 and limit 10 the request carries offset=20, count=10 and id
            // set to listId.
            params.put("offset", String.valueOf(offset));
            params.put("count", String.valueOf(limit));
            params.put("id", String.valueOf(listId));
        }

        @Override
        public int getTotal(HttpResult<ServerApi.Authors.Value> responseObject) {
            return getTotalCount(responseObject);
        }


        public int getTotalCount(HttpResult<ServerApi.Authors.Value> result) {
            if (result == null || result.value == null) return -1;
            return result.value.total;
        }

        @Override
        public int getCount(HttpResult<ServerApi.Authors.Value> responseObject) {
            return getItemCount(responseObject);
        }

        public int getItemCount(HttpResult<ServerApi.Authors.Value> result) {
            if (result == null || result.value == null || result.value.authors == null) return 0;
            return result.value.authors.size();
        }

        @Override
        public ServerApi.Authors.Value mergeData(ServerApi.Authors.Value oldData, ServerApi.Authors.Value newData) {
            return mergeAuthors(oldData, newData);
        }

        /**
         * If there is no old data, the new page is returned as is. A page with no authors leaves
         * the old data unchanged. Otherwise a new Value lists the old authors then the new ones,
         * so two pages of 10 give 20 in order. Only the authors field is filled in on the merged
         * Value.
         */
        public ServerApi.Authors.Value mergeAuthors(ServerApi.Authors.Value oldData, ServerApi.Authors.Value newData) {
            if (oldData == null) return newData;
            if (newData == null || newData.authors == null) return oldData;
            ServerApi.Authors.Value merged = new ServerApi.Authors.Value();
            merged.authors = new ArrayList<ServerApi.Authors.Author>(oldData.authors.size() + newData.authors.size());
            merged.authors.addAll(oldData.authors);
            merged.authors.addAll(newData.authors);
            return merged;
        }
    }


    /**
     * Makes one request for the followed ids of the given type, sending type, id and a sign
     * derived from those same two values.
     */
    static class AttendedAuthorIdsLoader extends AsyncHttpLoader<HttpResult<ServerApi.AttendedList.Value>, ServerApi.AttendedList.Value> {

        private int id;
        private int type;

        public AttendedAuthorIdsLoader(Context context, AsyncHttpClient httpClient,
                                       HttpMethod httpMethod, int type, int id) {
            super(context, httpClient, httpMethod);
            this.id = id;
            this.type = type;
        }

        @Override
        public ServerApi.AttendedList.Value convertResponseToTarget(HttpResult<ServerApi.AttendedList.Value> responseObject) {
            return parseResult(responseObject);
        }

        public ServerApi.AttendedList.Value parseResult(HttpResult<ServerApi.AttendedList.Value> result) {

            return result != null ? result.value : null;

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

    /**
     * handler and pendingRunnable belong to one row and let that row cancel its own delayed attend
     * request.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.image)
        ImageView mAuthorImage;
        @InjectView(R.id.name)
        TextView mAuthorName;
        @InjectView(R.id.amount)
        TextView mAttendAmount;
        @InjectView(R.id.summary)
        TextView mAuthorSummary;
        @InjectView(R.id.attend_button)
        EBSubscribeButton mAttendButton;

        @InjectView(R.id.button_layout)
        FrameLayout mButtonLayout;

        @InjectView(R.id.view_layout)
        RelativeLayout mAuthorLayout;

        Handler handler;
        Runnable pendingRunnable;

        View rootView;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            ButterKnife.inject(this, view);
        }
    }


    class Adapter extends HeaderRecyclerViewAdapter {


        private ServerApi.Authors.Value authors;

        /**
         * Item ids come from author ids through getBasicItemId.
         */
        public Adapter() {
            setHasStableIds(true);
        }

        public void setAuthors(ServerApi.Authors.Value authors) {
            this.authors = authors;
            notifyDataSetChanged();
        }

        @Override
        public boolean useFooter() {
            return true;
        }


        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return createFooterView(parent, viewType);
        }

        public FooterViewHolder createFooterView( ViewGroup parent, int viewType) {

            View v = layoutInflater.inflate(R.layout.foooter_holder, parent, false);

            return new FooterViewHolder(v);

        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
            bindFooterView((FooterViewHolder) holder, position);
        }


        /**
         * Binding the footer while the loader has more pages shows the loading view and asks for
         * the next page, so scrolling to the end pages the list.
         */
        public void bindFooterView(final FooterViewHolder holder,
                                   int position) {

            if (hasMore()) {
                holder.showLoadingView();

                loadMore();
            } else {
                holder.hideLoadingView();
            }

        }


        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            return createBasicItemView(parent, viewType);
        }

        public ViewHolder createBasicItemView(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.attending_author_item, null);

            ViewHolder holder = new ViewHolder(inflate);
            return holder;
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {

            bindItemView((ViewHolder) holder, position);

        }


        public void bindItemView(final ViewHolder holder, final int position) {

            holder.mAuthorImage.setImageResource(R.drawable.default_drawable);

            // The placeholder stays visible while ImageLoader fetches the icon into the same
            // ImageView; a row with no icon keeps it.
            if (!TextUtils.isEmpty(authors.authors.get(position).icon)) {


                holder.mAuthorImage.setImageResource(R.drawable.account_grey_46);

                imageLoader.displayImage(authors.authors.get(position).icon,
                        holder.mAuthorImage);

            } else {

                holder.mAuthorImage.setImageResource(R.drawable.account_grey_46);

            }

            holder.mAuthorName.setText(authors.authors.get(position).name);
            // Concatenation hands setText a String rather than a number.
            holder.mAttendAmount.setText(authors.authors.get(position).count + "");
            holder.mAuthorSummary.setText(authors.authors.get(position).summary);


            // Sets the button from the model flag, so a rebind after a tap shows the flipped
            // state.
            if (authors.authors.get(position).attend) {

                holder.mAttendButton.setSelectedableWithTime(true);

            } else {
                holder.mAttendButton.setSelectedableWithTime(false);

            }

            if (holder.handler == null) {
                holder.handler = new Handler();
            }

            holder.mAttendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final BaseActivity activity = (BaseActivity) getActivity();

                    // Taps are rejected while there is no connection or the network type is
                    // unknown.
                    if (activity.getNetworkManager().getNetworkType() ==
                            NetworkManager.NetworkType.NONE || activity.getNetworkManager()
                            .getNetworkType() == NetworkManager.NetworkType.UNKNOWN) {
                        EBookUtils.showNetworkNotAvailable(activity);
                        return;
                    }

                    // position and holder are the ones captured at bind time.
                    selectedAuthorId = authors.authors.get(position).id;
                    selectedAuthorName = authors.authors.get(position).name;
                    attendButton = holder.mAttendButton;
                    attendButton.setTag(position);

                    // The runnable is handed to the activity's authenticated-action request rather
                    // than run directly.
                    activity.requestAutheticatedAction(new Runnable() {
                        @Override
                        public void run() {

                            // The first tap after a login change sends a forced update, and the
                            // flag is cleared so later taps do not.
                            if (loginStateChanged) {
                                forceUpdate = true;
                                loginStateChanged = false;
                            }

                            // Cancels the request still pending from an earlier tap on this row.
                            if (holder.pendingRunnable != null) {
                                holder.handler.removeCallbacks(holder.pendingRunnable);
                            }

                            final boolean state = attendButton.getSelectedState();

                            // Final copies freeze this tap's values for the delayed runnable,
                            // since another tap can overwrite the fields before it runs.
                            final int idTemp = selectedAuthorId;
                            final String nameTemp = selectedAuthorName;
                            final boolean forceTemp = forceUpdate;
                            final EBSubscribeButton buttonTemp = attendButton;


                            // Sends the attend request after a short delay so rapid taps collapse into one
                            holder.pendingRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The button state is read when the runnable runs, after the
                                    // toggle below. Example: an unselected button is tapped, state
                                    // is false, the toggle makes it true, and 200 ms later attend
                                    // is called with true.
                                    attendingManager.attend(idTemp,
                                            AUTHOR_TYPE, buttonTemp.getSelectedState(), forceTemp,
                                            nameTemp);
                                }
                            };

                            attendStates.put(selectedAuthorId, state);

                            holder.handler.postDelayed(holder.pendingRunnable, 200);

                            // Flips the button before any server response, so the row reacts
                            // immediately.
                            attendButton.setSelectedable(!attendButton.getSelectedState());

                            // The cache gets the new state at once, so a restartLoader that hits
                            // the cache draws the row the same way.
                            attendingManager.updateCache(selectedAuthorId,
                                    AUTHOR_TYPE, attendButton.getSelectedState(), forceUpdate,
                                    selectedAuthorName);
                            forceUpdate = false;

                            // Mirrors the toggle in the model so the row rebinds with the new
                            // state.
                            if (state) {
                                authors.authors.get(position).attend = false;

                            } else {
                                authors.authors.get(position).attend = true;

                            }

                            attendChanged = true;

                        }
                    });


                }
            });

            // Captured at bind time for the detail click below.
            final ServerApi.Authors.Author author = authors.authors.get(position);

            holder.mButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the button's container runs the same handler as the button
                    // itself.
                    holder.mAttendButton.callOnClick();
                }
            });

            holder.mAuthorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final BaseActivity activity = (BaseActivity) getActivity();

                    activity.startAuthorDetailActivity(author.id,
                            author.name, null, true);

                }
            });
        }


        @Override
        public int getBasicItemCount() {
            // Stays 0 until setAuthors supplies a list.
            return authors == null || authors.authors == null ? 0 : authors.authors.size();
        }

        @Override
        public long getBasicItemId(int position) {
            // Falls back to the base id when there is no data or the position lies past the author
            // list.
            return authors == null || authors.authors.size() <= position ?
                    super.getItemId(position) :
                    authors.authors.get(position).id;
        }

    }

    protected boolean hasMore() {

        // Reads the loader created in onCreateLoader; footer binding starts only after setAuthors
        // has run, which comes after that loader exists.
        return !authorsLoader.isFinished();
    }


    protected void loadMore() {
        // Skips the call while a page is already loading, so repeated footer binds do not start
        // overlapping requests.
        if (!authorsLoader.isFinished() && !authorsLoader.isLoading()) {
            authorsLoader.loadMore();
        }
    }


    @Override
    public void onEmptyViewClick() {
        // Retry from the empty view: the login state is re-read, the ids are refetched only when
        // logged in, and the authors are always refetched.
        final BaseActivity activity = (BaseActivity) getActivity();

        loggedIn = activity.getAuthorityManager().isFlymeAuthenticated();

        if (loggedIn) {
            getLoaderManager().restartLoader(1, null, attendedCallbacks);
        }

        getLoaderManager().restartLoader(2, null, authorsCallbacks);

    }

}
