/*
 * Passes activity results on to the nested fragment that asked for them. startActivityForResult
 * records the requester, and onActivityResult hands the next result to it once; when no requester
 * is pending, default handling applies.
 */
package com.meizu.media.common.app;

import android.content.Intent;
import android.support.v4.app.Fragment;

public abstract class FirstLevelFragment extends Fragment implements FirstLevelFragmentContainer {

    @Override
    public void startActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        // Only one requester is remembered; a second call before the result arrives replaces it.
        mPendingFragment = fragment;
        FragmentUtils.startActivityForResultInFirstLevel(this, intent, requestCode);
    }

    private Fragment mPendingFragment;

    /**
     * By default no sliding menu is closed, and the sliding-window setters are empty hooks.
     */
    public boolean tryCloseSlidingMenu() {
        return false;
    }

    protected void setSlidingWindowState(boolean opened) {
    }

    protected void setSlidingWindowState(boolean opened, boolean animate) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPendingFragment != null) {
            Fragment fragment = mPendingFragment;
            mPendingFragment = null;
            fragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
