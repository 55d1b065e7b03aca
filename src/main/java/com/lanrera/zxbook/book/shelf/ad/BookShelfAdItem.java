/*
 * Shelf list item that carries an ad view and whether that view is shown in the template layout.
 */
package com.lanrera.zxbook.book.shelf.ad;

import android.support.annotation.Nullable;
import android.view.View;

import com.lanrera.zxbook.book.shelf.GroupItem;

public class BookShelfAdItem extends GroupItem {

    View adView;
    boolean useTemplate;

    public void setAd(View adView, boolean template) {
        this.adView = adView;
        useTemplate = template;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Two items are equal only when they hold the same ad View instance; useTemplate is not
        // compared.
        return obj instanceof BookShelfAdItem && ((BookShelfAdItem) obj).adView == adView;
    }
}
