/*
 * Binds a bottom tab's icon and title from a TabItem and copies the selected state onto the root
 * view and both children, so selector drawables or color lists on any of them can react.
 */
package com.lanrera.zxbook.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;

/**
 * The view of a bottom tab: an icon (tab_icon) over a title (tab_title); selection changes both.
 */
public class TabView {
    private final View view;
    private final ImageView icon;
    private final TextView title;

    public TabView(View view) {
        this.view = view;
        // The inflated layout must contain tab_icon and tab_title, or bind and setSelected fail on
        // a null child.
        this.icon = view.findViewById(R.id.tab_icon);
        this.title = view.findViewById(R.id.tab_title);
    }

    public void bind(TabItem item) {
        icon.setImageResource(item.iconRes);
        title.setText(item.title);
    }

    public void setSelected(boolean selected) {
        view.setSelected(selected);
        icon.setSelected(selected);
        title.setSelected(selected);
    }

    public View getView() {
        return view;
    }
}
