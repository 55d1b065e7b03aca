package com.meizu.media.common.app;

/**
 * A second-level fragment that may handle the back key itself before its level is popped.
 */
public interface SecondLevelFragmentContainer {
    /** True when the back key was handled. */
    boolean onBackPressed();
}
