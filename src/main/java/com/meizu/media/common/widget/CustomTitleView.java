/*
 * Builds a title bar from an inflated layout with an icon, a title and a subtitle, a RadioGroup of
 * tabs and a container for one caller-supplied view. Clicks on the icon and on the title container
 * both arrive at onClick, which passes them on only when title clicks are enabled and a listener
 * is set. Each tab button gets its index as its view id, so a checked id reported by the
 * RadioGroup is already a tab position. The shared flag tabListenerEnabled is switched off around
 * checks made from code, so only user choices reach the OnTabChangedListener.
 */
package com.meizu.media.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meizu.media.common.R;

import java.util.List;

public class CustomTitleView extends LinearLayout implements View.OnClickListener {

    private ImageView iconView;
    private TextView titleView, subtitleView;
    private RadioGroup tabGroup;
    private ViewGroup specialViewContainer;

    private boolean titleClickEnabled;
    private OnClickListener titleClickListener;
    private Context context;

    public CustomTitleView(Context context) {
        super(context);
        initChildView(context);
    }

    public CustomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildView(context);
    }

    public CustomTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChildView(context);
    }

    /**
     * Runs from every constructor. The tab listener and both click hooks are attached here once,
     * and later setters only change the state those hooks read.
     */
    public void initChildView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.media_custom_title_view, this);

        iconView = (ImageView) rootView.findViewById(R.id.media_title_icon);
        titleView = (TextView) rootView.findViewById(R.id.media_title_text);
        subtitleView = (TextView) rootView.findViewById(R.id.media_subtitle_text);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.media_list_tab);
        specialViewContainer = (ViewGroup) rootView.findViewById(R.id.media_special_view_container);
        tabGroup.setOnCheckedChangeListener(tabCheckedListener);

        iconView.setOnClickListener(this);
        View container = rootView.findViewById(R.id.media_title_container);
        container.setOnClickListener(this);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setIconVisible(boolean visible) {
        iconView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitleSize(float titleSize) {
        titleView.setTextSize(titleSize);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitleClickListener(OnClickListener listener) {
        titleClickListener = listener;
    }

    public void setTitleClickEnable(boolean enable) {
        titleClickEnabled = enable;
    }

    public void setSubtitle(String subTitle) {
        subtitleView.setText(subTitle);
    }

    public void setSubtitle(int resId) {
        subtitleView.setText(resId);
    }

    public void setSubtitleVisible(boolean visible) {
        subtitleView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Null hides the tab row and sets the plain background. Otherwise buttons are inflated until
     * there are at least as many as titles, and extra buttons are hidden rather than removed. For
     * example, three titles with five existing buttons leave buttons 0 to 2 visible with their
     * titles and 3 to 4 GONE; with one existing button, two more are inflated first.
     */
    public void setTabTitles(List<String> titles) {
        if (titles == null) {
            tabGroup.setVisibility(GONE);
            setBackgroundResource(R.drawable.media_tab_transparent_holo);
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            int rbCount = titles.size();
            while (tabGroup.getChildCount() < rbCount) {
                inflater.inflate(R.layout.media_radio_button, tabGroup);
            }
            int btnCount = tabGroup.getChildCount();
            for (int i = 0; i < btnCount; i++) {
                RadioButton rb = (RadioButton) tabGroup.getChildAt(i);
                // Making the id equal to the position lets onCheckedChanged pass checkedId
                // straight on as a tab index, and lets setTabSelection check a tab by index.
                rb.setId(i);
                if (i < rbCount) {
                    rb.setVisibility(VISIBLE);
                    rb.setText(titles.get(i));
                } else {
                    rb.setVisibility(GONE);
                }
            }
            setBackgroundResource(R.drawable.media_tab_transparent_light_holo);
        }
    }

    public void setTabTitleVisible(boolean visible) {
        tabGroup.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * False only while a check is changed from code, so the RadioGroup callback stays silent
     * during that change.
     */
    boolean tabListenerEnabled = true;

    /**
     * Does nothing when the group has no buttons. An index outside 0 to childCount-1 falls back to
     * 0, and that count includes hidden extra buttons. check is skipped when that button is
     * already checked, and the listener is muted for the whole call.
     */
    public void setTabSelection(int index) {
        tabListenerEnabled = false;
        int btnCount = tabGroup.getChildCount();
        if (btnCount > 0) {
            if (index < 0 || index >= btnCount) {
                index = 0;
            }
            if (tabGroup.getCheckedRadioButtonId() != index) {
                tabGroup.check(index);
            }
        }
        tabListenerEnabled = true;
    }

    public void onTabScroll(int index, float offset) {

    }

    /** Told of a tab the user checks. */
    public interface OnTabChangedListener {
        void onTabSelected(int position);
    }

    CustomTitleView.OnTabChangedListener tabChangedListener;

    public void setTabChangedListener(CustomTitleView.OnTabChangedListener tabChangedListener) {
        this.tabChangedListener = tabChangedListener;
    }

    /**
     * Reports the checked id as a position, but only when not muted and only when a listener is
     * set.
     */
    private RadioGroup.OnCheckedChangeListener tabCheckedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (tabListenerEnabled && tabChangedListener != null) {
                tabChangedListener.onTabSelected(checkedId);
            }
        }
    };

    /**
     * Holds at most one caller view: any previous child is removed first, and null just hides the
     * empty container.
     */
    public void setSpecialView(View view) {
        if (specialViewContainer.getChildCount() > 0) {
            specialViewContainer.removeAllViews();
        }
        if (view == null) {
            specialViewContainer.setVisibility(GONE);
        } else {

            specialViewContainer.addView(view);
            specialViewContainer.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // titleClickEnabled starts false and clearAll resets it, so both setTitleClickEnable(true)
        // and a listener are needed; v is either the icon or the title container.
        if (titleClickEnabled && (titleClickListener != null)) {
            titleClickListener.onClick(v);
        }
    }

    /**
     * Resets the bar for reuse. It clears and hides all content, disables title clicks, removes
     * every tab button so setTabTitles must inflate them again, drops the special view and
     * detaches the tab listener. The title click listener itself is kept, and setTabTitles(null)
     * restores the plain background.
     */
    public void clearAll() {
        iconView.setVisibility(GONE);

        titleView.setText(null);
        titleView.setVisibility(GONE);

        titleClickEnabled = false;

        subtitleView.setText(null);
        subtitleView.setVisibility(GONE);

        tabGroup.setVisibility(GONE);
        // The tab listener is still attached at this point, so it is disabled while the check
        // is cleared.
        tabListenerEnabled = false;
        tabGroup.check(-1);
        tabListenerEnabled = true;
        tabGroup.removeAllViews();

        specialViewContainer.removeAllViews();
        specialViewContainer.setVisibility(GONE);

        setTabTitles(null);
        tabChangedListener = null;
    }
}
