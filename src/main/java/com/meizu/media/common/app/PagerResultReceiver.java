package com.meizu.media.common.app;

import com.meizu.media.common.utils.ResultNotifyHelper;

/**
 * A receiver of a pager screen's results: told of each page the pager selects.
 */
public interface PagerResultReceiver extends ResultNotifyHelper.ResultReceiver {
    void onPageSelected(int position);
}
