/*
 * Data for one user-centre row, plus helpers that bind its icon, label and red point into given
 * views. A row is built through one of two constructors, then filled with chained setters that
 * each return the item. setPosition marks the row's place in its group and hides the divider under
 * a group's last row.
 */
package com.lanrera.zxbook.user.account;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.StringDef;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrera.zxbook.base.arch.ListItem;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A row of the user centre: icon (a resource or a URL), title, hint (summary), tip, a guide label
 * and a red point. type names what the row opens. Rows are grouped: position 1 marks a group's
 * first row, 2 its last.
 */
public class AccountItem implements ListItem {
    /**
     * Retention SOURCE makes this a compile-time lint check only; at run time type is a plain
     * String.
     */
    @StringDef({"buyed", "history", "bind", "setting", "feedback", "my_feedback", "check_update", "about", "jump_v2"})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public final int iconRes;
    public final String iconUrl;
    public String title;
    @Type
    public final String type;
    public Intent intent;
    public String key;
    public String hint;
    public String tip;
    public String tag;
    public String guide;
    /**
     * TRANSPARENT stands for no guide colour chosen, and bindLabel then does not use it.
     */
    public int guideColor = Color.TRANSPARENT;
    public String guideV2;
    public int guideColorV2 = Color.GRAY;
    public boolean checked;
    public boolean showRedPoint;
    public boolean showDivider = true;
    private int position;

    public AccountItem(int iconRes, String title, @Type String type) {
        this.iconRes = iconRes;
        this.iconUrl = null;
        this.title = title;
        this.type = type;
    }

    /**
     * iconRes is 0 here, which makes bindIcon use the URL.
     */
    public AccountItem(String iconUrl, String title, Intent intent, @Type String type) {
        this.iconRes = 0;
        this.iconUrl = iconUrl;
        this.title = title;
        this.intent = intent;
        this.type = type;
    }

    /** The group position: 0 none, 1 first, 2 last. */
    public int getType() {
        return position;
    }

    public boolean isFirst() {
        return position == 1;
    }

    public boolean isLast() {
        return position == 2;
    }

    public void setPosition(int position) {
        this.position = position;
        // Only the last row of a group loses its divider; positions 0 and 1 keep it.
        showDivider = position != 2;
    }

    public AccountItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public AccountItem setSummary(String summary) {
        this.hint = summary;
        return this;
    }

    public AccountItem setTips(String tips) {
        this.tip = tips;
        return this;
    }

    public AccountItem setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public AccountItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public AccountItem setKey(String key) {
        this.key = key;
        return this;
    }

    public AccountItem setGuide(String guide) {
        this.guide = guide;
        return this;
    }

    public AccountItem setGuideColor(int color) {
        this.guideColor = color;
        return this;
    }

    public AccountItem setGuideV2(String guideV2) {
        this.guideV2 = guideV2;
        return this;
    }

    public AccountItem setGuideColorV2(int color) {
        this.guideColorV2 = color;
        return this;
    }

    public AccountItem setShowRedPoint(boolean show) {
        this.showRedPoint = show;
        return this;
    }

    public void bindIcon(ImageView view) {
        // A resource icon wins over a URL. With neither, the image is cleared so that no earlier
        // icon stays on the view.
        if (iconRes != 0) {
            view.setImageResource(iconRes);
        } else if (!TextUtils.isEmpty(iconUrl)) {
            Glide.with(view).load(iconUrl).into(view);
        } else {
            view.setImageDrawable(null);
        }
    }

    /** The guide label: the row's tag, else its guide text, in the guide colour. */
    public void bindLabel(TextView view) {
        // The text is the tag when it is set, else guideV2, else guide: with tag "VIP" and guide
        // "new" the label reads VIP.
        String text = !TextUtils.isEmpty(tag) ? tag : !TextUtils.isEmpty(guideV2) ? guideV2 : guide;
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setText(text);
        // The colour is picked separately from the text. It is guideColorV2 when guideV2 is set,
        // else guideColor when guide is set and that colour is not TRANSPARENT, else gray for a
        // checked row, else the view's current colour. So tag "VIP" with guide "new" in red shows
        // VIP in red.
        view.setTextColor(!TextUtils.isEmpty(guideV2) ? guideColorV2
                : !TextUtils.isEmpty(guide) && guideColor != Color.TRANSPARENT ? guideColor
                : checked ? Color.GRAY : view.getCurrentTextColor());
    }

    public void bindRedPoint(View view) {
        view.setVisibility(showRedPoint ? View.VISIBLE : View.GONE);
    }
}
