/*
 * Tracks the continue-reading item's exposure once per item. On click it tracks the click and
 * dispatches a continue-read event to listeners.
 */
package com.lanrera.zxbook.ad.task;

import android.view.View;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.stat.StatTracker2;

import java.util.HashMap;

public class ContinueReadViewHolder extends BaseViewHolder<ContinueReadItem> {
    public ContinueReadViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(ContinueReadItem item, int position) {
        HashMap<String, String> map = new HashMap<>();
        // The flag lives on the item, so binding the same item again after scrolling does not
        // track its exposure a second time.
        if (!item.exposed) {
            StatTracker2.trackPageEvent("chapter_ad_continue_read_exposed", "read_chapter_ad", map);
            item.exposed = true;
        }
        itemView.setOnClickListener(v -> {
            StatTracker2.trackPageEvent("chapter_ad_continue_read_click", "read_chapter_ad", new HashMap<>());
            dispatchItemEvent(ItemClickListener.ItemEvent.CHAPTER_CONTINUE_READ, item, position);
        });
    }
}
