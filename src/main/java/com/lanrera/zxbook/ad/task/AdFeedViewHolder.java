/*
 * Shows an ad list item by moving its ad view into this holder's container, and asks listeners to
 * load the ad if it has not loaded yet.
 */
package com.lanrera.zxbook.ad.task;

import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class AdFeedViewHolder extends BaseViewHolder<AdFeedItem> {

    public AdFeedViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(AdFeedItem item, int position) {
        // A view can have only one parent, so the ad view is first removed from whatever container
        // showed it before. Adding it while it is still attached would throw.
        if (item.view != null && item.view.getParent() != null) {
            ((ViewGroup) item.view.getParent()).removeView(item.view);
        }
        ViewGroup containerView = (ViewGroup) itemView;
        containerView.removeAllViews();
        containerView.addView(item.view);
        if (!item.loaded) {
            dispatchItemEvent(ItemClickListener.ItemEvent.CHAPTER_LOAD_AD, item, position);
        }
    }
}
