/*
 * Base fragment that ties background work, network state and sign-in state to the fragment
 * lifecycle. A sticky main-thread listener for NetworkEvent lives from onCreate to onDestroy and
 * funnels each event into onNetworkChanged, which subclasses may override but must chain to. A
 * sticky authentication listener lives from onStart to onStop and turns account changes into
 * onLoginState and onLoginStateChanged calls. Subclasses supply an EBEmptyView through
 * getEmptyView, which is restyled for the current network type and opens system settings on tap
 * when offline. runInUILifetime starts AsyncTasks and registers them with a helper cleaned in
 * onDestroyView.
 */
package com.meizu.media.ebook.common.fragment;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.EBookActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.CleanHelper;
import com.meizu.media.ebook.common.event.MainThreadStickyEventListener;
import com.meizu.media.ebook.event.NetworkEvent;
import com.meizu.media.ebook.fragment.BookshelfFragment;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.service.IEBookService;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.widget.EBEmptyView;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;

import org.geometerplus.fbreader.fbreader.ColorProfile;

public abstract class BaseFragment extends Fragment{

    /**
     * Called from onActivityCreated only when the host is an AppCompatActivity with a non-null
     * support action bar.
     */
    public abstract void setupActionBar(ActionBar actionBar);

    @SafeVarargs
    protected final <Param,Progress,Result> boolean runInUILifetime(final AsyncTask<Param,Progress,Result> task ,final Param... params){
        // Returns false without starting the task when there is no view, or when called off the
        // main thread with no activity to post to.
        if(getView()==null){
            return false;
        }
        // AsyncTask execution must start on the main thread, so off-thread callers post it there;
        // the task is then registered below before it has actually started.
        if(Looper.myLooper()!=Looper.getMainLooper()){
            FragmentActivity activity=getActivity();
            if(activity==null){
                return false;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,params);
                }
            });
        }else{
            // Uses the shared thread pool, so tasks run in parallel rather than one after another.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        cleanHelper.add(task);
        return true;
    }

    @Override
    public void onDestroyView() {
        // Every task registered by runInUILifetime is handed to cleanHelper.clean() here, before
        // the view is torn down.
        cleanHelper.clean();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                setupActionBar(actionBar);
            }
        }

        // Runs after action bar setup so the empty view reflects the network type known so far,
        // which the sticky delivery in onCreate may already have set.
        initEmptyView();
    }

    protected Bundle getArguments(Bundle savedInstanceState){
        // Saved state, when present, wins over the original arguments; after recreation a non-null
        // savedInstanceState is returned instead of getArguments().
        return savedInstanceState == null ? getArguments() : savedInstanceState;
    }

    protected void showView(final View v, boolean animate) {
        showView(v, animate, 0);
    }

    /**
     * Same cancel-then-show order as the list fade-in, using the short duration and an optional
     * start delay; setListener(null) drops any hide listener left on the view's animator.
     */
    protected void showView(final View v, boolean animate, long delay) {
        if(v!=null) {
            v.animate().cancel();
            v.setVisibility(View.VISIBLE);
            if (animate) {
                v.setAlpha(0f);
                v.animate()
                        .alpha(1f)
                        .setDuration(
                                getResources().getInteger(
                                        android.R.integer.config_shortAnimTime))
                        .setStartDelay(delay).setListener(null).start();
            } else {
                v.setAlpha(1f);
            }
        }
    }

    protected void hideView(final View v, boolean animate)
    {
        hideView(v, animate, 0);
    }

    /**
     * Hides with the short duration after delay milliseconds; GONE is applied on end or cancel, so
     * an interrupted fade still hides the view.
     */
    protected void hideView(final View v, boolean animate, int delay) {
        if (v != null) {
            v.animate().cancel();
            if (animate) {
                v.animate()
                        .alpha(0f)
                        .setDuration(
                                getResources().getInteger(
                                        android.R.integer.config_shortAnimTime))
                        .setStartDelay(delay).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                v.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                v.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        }).start();
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sticky registration delivers the last NetworkEvent right away, so mNetworkType is up to
        // date from creation on.
        networkListener = new MainThreadStickyEventListener<NetworkEvent>() {
            @Override
            public void onEventMainThread(NetworkEvent networkEvent) {
                // Reset before each dispatch so only an override that reaches the base
                // onNetworkChanged sets it back; skipping super throws.
                networkChangeHandled = false;
                onNetworkChanged(networkEvent.getNetworkType());
                if (!networkChangeHandled)
                    throw new IllegalStateException("super onNetworkChanged should be called in override method");
            }
        };
        // Registered for the whole fragment life, not only while started, and undone in onDestroy.
        networkListener.startListening();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (networkListener != null) {
            networkListener.stopListening();
        }
    }

    public Context getApplicationContext(){
        // Requires the fragment to be attached, since it goes through getActivity().
        return getActivity().getApplicationContext();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky, so each start redelivers the latest authentication event; the stored
        // authentication field decides whether it counts as a change.
        authenticationListener.startListening();
        View emptyView = getEmptyView();
        if (emptyView != null) {
            View lineLayout = emptyView.findViewById(R.id.line_layout);
            if (lineLayout != null) {
                lineLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Bookshelf fragments never redirect to settings; other fragments send a
                        // tap to system settings only while the network type is NONE, and
                        // otherwise to onEmptyViewClick.
                        if (atBookshelfFragment()) {
                            onEmptyViewClick();
                        } else if (mNetworkType == NetworkManager.NetworkType.NONE)
                            openNetworkSettings();
                        else
                            onEmptyViewClick();
                    }
                });
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authenticationListener != null) {
            authenticationListener.stopListening();
        }
    }

    /**
     * Subclasses return their empty view to opt into the restyling and tap handling; null disables
     * both.
     */
    protected View getEmptyView() {
        return null;
    }

    public void onEmptyViewClick() {
    }

    public boolean atBookshelfFragment() {
        return false;
    }

    /**
     * Set by the base onNetworkChanged so the listener can detect overrides that do not chain to
     * it.
     */
    private boolean networkChangeHandled = false;
    /**
     * UNKNOWN until the first NetworkEvent arrives.
     */
    protected NetworkManager.NetworkType mNetworkType = NetworkManager.NetworkType.UNKNOWN;

    protected void onNetworkChanged(NetworkManager.NetworkType networkType) {
        networkChangeHandled = true;
        NetworkManager.NetworkType oldNetworkType=mNetworkType;
        mNetworkType=networkType;
        // The empty view is restyled here only while the fragment is resumed.
        if (isResumed()) {
            initEmptyView();
        }

        // Fires only on leaving NONE: NONE followed by any other type, UNKNOWN included, reloads
        // and uploads, while UNKNOWN followed by another type does not, so the first event after
        // creation never triggers it.
        if (networkType != NetworkManager.NetworkType.NONE
                && oldNetworkType == NetworkManager.NetworkType.NONE) {
            reloadDataInNeed();
            uploadUserData();
        }

        if (networkType == NetworkManager.NetworkType.NONE
                || networkType == NetworkManager.NetworkType.UNKNOWN) {
            // The preferences are looked up once, lazily, the first time the type is NONE or
            // UNKNOWN.
            if (preferences == null) {
                preferences = getApplicationContext().getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
            }
        }
    }

    private CleanHelper cleanHelper=new CleanHelper();
    private MainThreadStickyEventListener<NetworkEvent> networkListener;
    private void uploadUserData() {
        // Only a BookshelfFragment uploads, and only when its activity is an EBookActivity
        // returning a non-null service.
        if(this instanceof BookshelfFragment){
            if(ebookActivity==null && getActivity() instanceof EBookActivity){
                ebookActivity=(EBookActivity)getActivity();
            }
            if(ebookActivity!=null){
                IEBookService bookService = ebookActivity.getEBookService();
                if (bookService != null) {
                    // Each upload has its own try, so a RemoteException from the progress upload
                    // is logged and the bookshelf id upload is still tried.
                    try {
                        bookService.uploadReadProgress();
                    } catch (RemoteException e) {
                        Log.d("networkchange","report read progress fail"+e);
                    }
                }
                if (bookService != null) {
                    try {
                        bookService.uploadBookshelfIds();
                    } catch (RemoteException e) {
                        Log.d("networkchange","report book ids fail"+e);
                    }
                }
            }
        }
    }
    private SharedPreferences preferences;
    private EBookActivity ebookActivity;

    protected void initEmptyView() {
        View emptyView = getEmptyView();
        if (emptyView instanceof EBEmptyView) {
            ((EBEmptyView) emptyView).showEBookStyle();
            // NONE gets the no-network picture and a tap-to-set-network message; any other type,
            // UNKNOWN included, gets the network-exception look. Visibility is left unchanged,
            // unlike showNoNetworkView and showNetworkErorView.
            if (mNetworkType == NetworkManager.NetworkType.NONE) {
                ((EBEmptyView) emptyView).setInfoPic(getResources().getDrawable(R.drawable.no_network));
                ((EBEmptyView) emptyView).showLine(true, getResources().getColor(R.color.text_color_black_40));
                ((EBEmptyView) emptyView).setMessage(getString(R.string.click_to_set_net), getResources().getColor(R.color.text_color_black_40));
            } else {
                ((EBEmptyView) emptyView).setInfoPic(getResources().getDrawable(R.drawable.network_exception));
                ((EBEmptyView) emptyView).showLine(true, getResources().getColor(R.color.text_color_black_40));
                ((EBEmptyView) emptyView).setMessage(getString(R.string.network_exception), getResources().getColor(R.color.text_color_black_40));
            }
        }
    }

    protected void showSimpleEmptyView(String title){
        View emptyView = getEmptyView();
        if (emptyView instanceof EBEmptyView) {
            EBEmptyView view = (EBEmptyView)emptyView;
            // Switches to the plain style with a title of text size 16 and makes the view visible.
            view.showNormalStyle();
            view.setTitle(title);
            view.setTitleTextSize(16);
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void showNetworkErorView() {
        View emptyView = getEmptyView();
        // Same styling as the non-NONE branch of initEmptyView, plus making the view visible.
        if (emptyView instanceof EBEmptyView) {
            ((EBEmptyView) emptyView).showEBookStyle();
            ((EBEmptyView) emptyView).setInfoPic(getResources().getDrawable(R.drawable.network_exception));
            ((EBEmptyView) emptyView).showLine(true,getResources().getColor(R.color.text_color_black_40));
            ((EBEmptyView) emptyView).setMessage(getString(R.string.network_exception),getResources().getColor(R.color.text_color_black_40));
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    protected void showNoNetworkView() {
        View emptyView = getEmptyView();
        // Same styling as the NONE branch of initEmptyView, plus making the view visible.
        if (emptyView instanceof EBEmptyView) {
            ((EBEmptyView) emptyView).showEBookStyle();
            ((EBEmptyView) emptyView).setInfoPic(getResources().getDrawable(R.drawable.no_network));
            ((EBEmptyView) emptyView).showLine(true, getResources().getColor(R.color.text_color_black_40));
            ((EBEmptyView) emptyView).setMessage(getString(R.string.click_to_set_net), getResources().getColor(R.color.text_color_black_40));
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hook run when the network comes back from NONE; empty by default.
     */
    protected void reloadDataInNeed() {
    }

    protected void onLoginStateChanged(boolean isLogged){

    }

    protected void onLoginState(boolean isLogged){
        // Acts only on a signed-out state inside a BaseActivity: the attended author and column
        // ids and the collected book and book-list ids are cleared.
        if(isLogged || !(getActivity() instanceof BaseActivity)){
            return;
        }
        BaseActivity baseActivity=(BaseActivity)getActivity();
        if(baseActivity!=null && baseActivity.getAttendingManager()!=null) {
            baseActivity.getAttendingManager().clearData(BookContentManager.ContentType.ATTENDED_AUTHOR_IDS);
            baseActivity.getAttendingManager().clearData(BookContentManager.ContentType.ATTENDED_COLUMN_IDS);
            baseActivity.getCollectingManager().clearData(BookContentManager.ContentType.COLLECTED_BOOK_IDS);
            baseActivity.getCollectingManager().clearData(BookContentManager.ContentType.COLLECTED_BOOK_LIST_IDS);
        }
    }

    private AuthorityManager.FlymeAuthentication authentication;
    private MainThreadStickyEventListener<AuthorityManager.FlymeAuthentication> authenticationListener = new MainThreadStickyEventListener<AuthorityManager.FlymeAuthentication>() {
        @Override
        public void onEventMainThread(AuthorityManager.FlymeAuthentication event) {
            // Called for every event, changed or not.
            onAuthenticationChanged(event);
            // A change counts when there was no earlier event, the earlier one had no user info,
            // the authenticated flag differs, or the user id differs or the new event lacks user
            // info.
            if (authentication == null
                    || authentication.getFlymeUserInfo() == null
                    || authentication.isAuthenticated() != event.isAuthenticated()
                    || (authentication.getFlymeUserInfo() != null && (event.getFlymeUserInfo() == null
                    || authentication.getFlymeUserInfo().getUserId() != event.getFlymeUserInfo().getUserId()))) {
                // onLoginStateChanged is skipped on the very first event, such as the sticky
                // delivery at the first onStart, while onLoginState still runs for it.
                if (authentication != null) {
                    onLoginStateChanged(event.isAuthenticated());
                }
                onLoginState(event.isAuthenticated());
            }
            // Kept across onStop, so a redelivered event for the same signed-in user on the next
            // onStart is not treated as a change.
            authentication = event;
        }
    };

    protected void onAuthenticationChanged(AuthorityManager.FlymeAuthentication authentication) {
    }

    public void networkNotAvailable() {
        Runnable okRunnable = new Runnable() {
            @Override
            public void run() {
                openNetworkSettings();
            }
        };
        // The dialog uses a day-theme color profile; confirming opens settings and cancel has no
        // action.
        ColorProfile colorProfile = new ColorProfile(ColorProfile.ThemeType.DAY);
        EBookUtils.showDoubleButtonAlertDialog(getActivity(), okRunnable, null, getString(R.string.network_not_available_tip), null, R.string.setup_network_connect, R.string.cancel, colorProfile,false);
    }

    private void openNetworkSettings() {
        // startActivity needs the fragment attached, so the call is dropped otherwise.
        if(isAdded()) {
            // Opens the main system settings screen; NEW_TASK starts it in its own task.
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

}
