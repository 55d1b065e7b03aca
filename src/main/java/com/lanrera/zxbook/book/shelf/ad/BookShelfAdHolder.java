/*
 * Binds a list row that shows one ad view, either directly in the ad container or inside a
 * template layout that is inflated once per holder and reused on later binds.
 */
package com.lanrera.zxbook.book.shelf.ad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;

public class BookShelfAdHolder extends BaseViewHolder<BookShelfAdItem> {

    ViewGroup adContainer;
    private View templateView;

    public BookShelfAdHolder(View itemView) {
        super(itemView);
        adContainer = itemView.findViewById(R.id.ad_container);
    }

    @Override
    public void bind(BookShelfAdItem item, int pos) {
        Logger.d("BookShelfAdHolder", "onBind: pos: " + pos);
        // Clearing first keeps a recycled row from showing the previous ad, and a null ad leaves
        // the row empty.
        adContainer.removeAllViews();
        View adView = item.adView;
        if (adView == null) {
            return;
        }
        // A View can have only one parent, so the ad is detached from wherever an earlier bind
        // placed it before it is added here.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        if (!item.useTemplate) {
            adContainer.addView(adView);
        } else {
            if (templateView == null) {
                templateView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.zx_item_book_shelf_ad_template, adContainer, false);
            }
            adContainer.addView(templateView);
            ViewGroup base = templateView.findViewById(R.id.base_ad_container);
            base.removeAllViews();
            base.addView(adView);
        }
    }
}
