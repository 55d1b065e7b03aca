package com.meizu.media.common.app;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * A first-level fragment that starts activities for the fragments it holds and hands each result
 * back to the one that asked.
 */
public interface FirstLevelFragmentContainer {
    void startActivityForResult(Fragment fragment, Intent intent, int requestCode);
}
