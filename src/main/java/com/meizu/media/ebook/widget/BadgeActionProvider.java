/*
 * Wraps a view that holds an iv_icon image, attaching a badge counter to that icon. Callers can
 * change the icon drawable and the badge number, and get the root view back.
 */
package com.meizu.media.ebook.widget;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.meizu.common.widget.BadgeView;
import com.meizu.media.ebook.R;

public class BadgeActionProvider {
    private View view;
    private ImageView icon;
    private BadgeView badge;

    public BadgeActionProvider(View view) {
        this.view = view;
        icon = (ImageView) view.findViewById(R.id.iv_icon);
        // The badge is created in code with the view's context and bound to the icon, not inflated
        // from the layout.
        badge = new BadgeView(view.getContext());
        badge.setTargetView(icon);
    }

    public void setIcon(@DrawableRes int icon) {
        this.icon.setImageResource(icon);
    }

    public void setBadge(int badge) {
        this.badge.setBadgeNum(badge);
    }

    public View getView() {
        return this.view;
    }

}
