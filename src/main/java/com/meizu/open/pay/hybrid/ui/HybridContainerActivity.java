/*
 * Hosts a stack of hybrid fragments in one container view and routes back and home navigation
 * through them. initFragment, startFragment and startFragmentForResult all go through
 * showFragmentWithRequestCode. That method replaces the container with a new fragment tagged by
 * its url and pushes a back-stack entry named by that url. The tags of calling fragments are kept
 * in backStackTags; finishTo and finishToLast trim that list while popping the fragment manager
 * back to one of them, then pass a result string to the closed fragment's target. Back presses go
 * first to the newest registered BackPressedListener, then to finishToLast, and finish the
 * activity when no tags remain.
 */
package com.meizu.open.pay.hybrid.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import com.meizu.open.pay.base.BaseActivity;
import com.meizu.pay_hybrid.R;

import java.util.ArrayList;

public class HybridContainerActivity extends BaseActivity {

    private static final String TAG = HybridContainerActivity.class.getSimpleName();

    protected FragmentManager mFragmentManager;
    /**
     * Tags of the fragments that opened later pages, in call order; finishTo pops back to one of
     * these entries.
     */
    private ArrayList<String> backStackTags;
    /**
     * Blocks a new show or finish from starting while another one is running; it is set and
     * cleared within the same call.
     */
    private boolean transactionInProgress;
    /**
     * Url tag of the page last shown, used by finishToLast to find the fragment whose target
     * should get a result.
     */
    private String currentFragmentTag;

    /**
     * The newest listener sits at index 0 and is the only one asked about back and home presses.
     */
    protected ArrayList<BackPressedListener> mBackPressedListeners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBusinessContainerLayout());
        mFragmentManager = getFragmentManager();
        backStackTags = new ArrayList<>();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow behaves exactly like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes force, so the first page is shown even while transactionInProgress is set.
     */
    public void initFragment(String url, Bundle bundle, boolean animated){
        showFragment(null, url, bundle, animated, true);
    }
    public void startFragment(String url, Bundle bundle){
        startFragment(url, bundle, true);
    }
    public void startFragment(String url, Bundle bundle, boolean animated) {
        startFragment(null, url, bundle, animated);
    }
    public void startFragment(Fragment targetFragment, String url, Bundle bundle) {
        startFragment(targetFragment, url, bundle, true);
    }
    public void startFragment(Fragment targetFragment, String url, Bundle bundle, boolean animated) {
        // No request code is passed, so the new page gets no target and finishTo later delivers no
        // result for it, though targetFragment's tag is still recorded.
        showFragment(targetFragment, url, bundle, animated, false);
    }

    /**
     * requestCode must be above zero for targetFragment to become the new page's target and later
     * receive onResult.
     */
    public void startFragmentForResult(Fragment targetFragment, String url, int requestCode, Bundle bundle){
        showFragmentWithRequestCode(targetFragment, url, bundle, true, false, requestCode);
    }

    private void showFragment(Fragment targetFragment, String url, Bundle bundle, boolean animated, boolean force) {
        showFragmentWithRequestCode(targetFragment, url, bundle, animated, force, 0);
    }

    private void showFragmentWithRequestCode(Fragment targetFragment, String url, Bundle bundle, boolean animated, boolean force, int requestCode) {
        // A second non-forced request made while one is under way is dropped, not queued.
        if (transactionInProgress && !force) {
            return;
        }
        // The subclass hook decides the fragment type; the url reaches it in its arguments under
        // the key "url".
        HybridBaseFragment visitLogFragment = getFragment();
        transactionInProgress = true;
        if(bundle==null){
            bundle = new Bundle();
        }
        bundle.putString("url", url);
        visitLogFragment.setArguments(bundle);
        if(requestCode > 0 && targetFragment!=null){
            visitLogFragment.setTargetFragment(targetFragment, requestCode);
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (animated) {
            transaction.setCustomAnimations(
                    R.animator.fragment_open_slide_left_enter,
                    R.animator.fragment_open_slide_left_exit,
                    R.animator.fragment_open_slide_right_enter,
                    R.animator.fragment_open_slide_right_exit);
        }
        // The url is both the fragment tag and the back-stack name, so a caller shown here has a
        // tag equal to its entry's name, and popping by that tag returns to it.
        transaction.replace(getBusinessContainerId(), visitLogFragment, url);
        currentFragmentTag = url;
        // add to back stack
        transaction.addToBackStack(url);

        // Records the caller, not the new page: the list holds return points.
        if(targetFragment!=null){
            backStackTags.add(targetFragment.getTag());
        }
        // Commits with state loss allowed, so a show after onSaveInstanceState does not throw for
        // lost state.
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {

        }
        transactionInProgress = false;
    }

    protected HybridBaseFragment getFragment() {
        return new HybridBaseFragment();
    }


    /**
     * Returns to the newest recorded caller and gives the current page's target an empty result.
     */
    public void finishToLast() {
        int backStackCount = backStackTags.size();
        if (backStackCount > 0) {
            String lastFragmentTag = backStackTags.get(backStackCount - 1);
            // Looks up the current page before currentFragmentTag moves to the caller's tag.
            finishTo(mFragmentManager.findFragmentByTag(currentFragmentTag), lastFragmentTag, "");
            currentFragmentTag = lastFragmentTag;
        }
    }

    /**
     * Pops back to backFragmentTag and keeps that entry, or, when the tag is null, returns to the
     * oldest recorded caller; then it calls onResult on taskFragment's target. The result is
     * delivered even when the pop is skipped because no tags are recorded, and the target must be
     * a HybridBaseFragment for the cast to succeed.
     */
    public void finishTo(Fragment taskFragment, String backFragmentTag, String result) {
        if (!transactionInProgress && backStackTags.size() > 0) {
            transactionInProgress = true;
            if (backFragmentTag != null) {
                int index = backStackTags.indexOf(backFragmentTag);
                if (index >= 0) {
                    // Drops the tag and every later one: with tags [A, B, C] and backFragmentTag
                    // B, indexes 2 and 1 are removed, leaving [A].
                    for(int i=backStackTags.size()-1; i>=index; i--){
                        backStackTags.remove(i);
                    }
                }
                if (mFragmentManager.getBackStackEntryCount() > 0) {
                    try {
                        // Flag 0 pops only the entries above the one named backFragmentTag, so
                        // that page shows again; the immediate pop settles the stack before the
                        // flag is cleared.
                        mFragmentManager.popBackStackImmediate(backFragmentTag, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        android.util.Log.e(TAG, "finish error:" + e);
                    }
                }
            } else {
                try {
                    // Returns to the oldest caller's page; unlike the branch above, popBackStack
                    // only schedules the pop.
                    mFragmentManager.popBackStack(backStackTags.get(0), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    android.util.Log.e(TAG, "finish error:" + e);
                }
                backStackTags.clear();
            }
            transactionInProgress = false;
        }
        if (taskFragment != null) {
            HybridBaseFragment targetFragment = (HybridBaseFragment) taskFragment
                    .getTargetFragment();
            if (targetFragment != null) {
                targetFragment.onResult(result);
            }
        }
    }

    protected void onDestroy() {
        if (backStackTags != null) {
            backStackTags.clear();
        }
        if(mBackPressedListeners != null) {
            mBackPressedListeners.clear();
            mBackPressedListeners = null;
        }
        super.onDestroy();
    }

    public void onBackPressed() {
        // Only the first listener, the newest one added, is asked; if it returns true the press is
        // consumed.
        BackPressedListener listener = mBackPressedListeners != null && !mBackPressedListeners.isEmpty() ? mBackPressedListeners.get(0) : null;
        if(listener == null || !listener.handleBackPressed()) {
            // With no recorded callers there is no page to return to, so the whole activity
            // closes.
            if (backStackTags.size() > 0) {
                finishToLast();
            } else {
                finish();
            }
        }
    }

    @Override
    protected boolean onHomePressed() {
        BackPressedListener listener = mBackPressedListeners != null && !mBackPressedListeners.isEmpty() ? mBackPressedListeners.get(0) : null;
        // If the listener does not handle home, the press falls through to the base class.
        return (listener != null && listener.handleHomePressed()) || super.onHomePressed();
    }

    public void addBackPressedListener(BackPressedListener listener) {
        if(mBackPressedListeners == null) {
            mBackPressedListeners = new ArrayList<BackPressedListener>();
        }
        // Duplicates are ignored, so adding a listener again does not move it to the front.
        if(!mBackPressedListeners.contains(listener)) {
            mBackPressedListeners.add(0, listener);
        }
    }

    public static interface BackPressedListener {
        boolean handleBackPressed();
        boolean handleHomePressed();
    }

    public void removeBackPressedListener(BackPressedListener listener) {
        if(mBackPressedListeners != null && mBackPressedListeners.contains(listener)) {
            mBackPressedListeners.remove(listener);
        }
    }

    /**
     * Subclasses override these two methods to supply their own layout and the id of the view that
     * fragments are placed in; that id must exist in the layout.
     */
    protected int getBusinessContainerLayout() {
        return R.layout.activity_open_pay_hybrid_base;
    }

    protected int getBusinessContainerId() {
        return R.id.fragment_content;
    }
}
