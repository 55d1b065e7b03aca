/*
 * Builds a navigation title bar from an inflated layout and switches it between three modes held
 * in titleType: a plain title, a row of tabs, or a title shown together with tabs. initChildView
 * looks up the child views and re-applies the stored icon, title click listener and back icon
 * mode, so reset can rebuild the bar without losing them. setNormalTitle, setTabTitle and
 * setArrowTabTitle set the mode first and then fill the views, because setTitle, setSubtitle and
 * the tab methods check titleType and skip work that does not fit it. Tabs are RadioButtons whose
 * ids are kept in tabIds, and tab indexes passed in or reported back are positions in that list.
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

import com.meizu.common.widget.SelectionButton;
import com.meizu.media.common2.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewCustomTitleView extends CustomTitleView {
    /**
     * Kept so reset can re-run initChildView and so setTabs can get a LayoutInflater.
     */
    private Context context2;
    private ImageView iconView;
    private boolean backIconSlidable;
    private ImageView backIconView;
    /**
     * Last icon passed to setIcon, re-applied by initChildView after reset.
     */
    private Drawable icon;
    private TextView titleText;
    private View titleClickContainer;
    /**
     * Holds the last non-null listener from setTitleClickListener; a null call clears the view's
     * listener but leaves this field, so reset restores the earlier one.
     */
    private OnClickListener titleClickListener2;
    private SelectionButton selectionButton;

    private View normalTitleContainer;
    /**
     * 单Title
     */
    public static final int CUSTOM_TYPE_NORMAL = 0;
    /**
     * Tabs
     */
    public static final int CUSTOM_TYPE_TAB = 1;
    /**
     * 可选择Tabs
     */
    public static final int CUSTOM_TYPE_ARROW_TAB = 2;

    /**
     * Current mode; setTitle, setSubtitle and their visibility setters do nothing in
     * CUSTOM_TYPE_TAB, and the tab methods do nothing in CUSTOM_TYPE_NORMAL.
     */
    private int titleType = CUSTOM_TYPE_NORMAL;
    /**
     * 标记由单个Tab转换为Title显示的情况
     */
    private boolean titleFromTab;

    private View tabTitleContainer;
    private TabRadioGroup tabGroup2;
    private TextView subtitleText;
    private Drawable backMenuDrawable;
    private Drawable backDrawable;
    private ViewGroup specialViewContainer2;

    /**
     * Ids of the tab buttons in display order, so a tab index is a position here; dividers between
     * tabs are children of tabGroup2 but have no entry, so three tabs give five children and three
     * ids.
     */
    List<Integer> tabIds = new ArrayList<Integer>();
    /**
     * Turned off while setTabSelection checks a button in code, so that a selection made in code
     * is not reported to the tab listener.
     */
    boolean tabListening = true;

    public NewCustomTitleView(Context paramContext){
        super(paramContext);
    }

    public NewCustomTitleView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public NewCustomTitleView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    @Override
    public void initChildView(Context paramContext) {
        this.context2 = paramContext;
        titleType = CUSTOM_TYPE_NORMAL;
        ViewGroup localView = (ViewGroup)((LayoutInflater)paramContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.new_media_custom_title_view, this);
        iconView = (ImageView)localView.findViewById(R.id.media_title_icon);
        // ImageView.setWithShadow is looked up by reflection; if the lookup or the call fails, the
        // exception is printed and the icon is shown without that call.
        try {
            Method setShadow = ImageView.class.getDeclaredMethod("setWithShadow", boolean.class);
            setShadow.invoke(iconView, true);
        } catch (Exception e){
            e.printStackTrace();
        }
        backIconView = (ImageView)localView.findViewById(R.id.back_icon);
        titleText = (TextView)localView.findViewById(R.id.media_title_text);
        subtitleText = (TextView)localView.findViewById(R.id.media_subtitle_text);
        tabGroup2 = (TabRadioGroup)localView.findViewById(R.id.media_list_tab);
        selectionButton = (SelectionButton) localView.findViewById(R.id.selection_button);
        titleClickContainer = localView.findViewById(R.id.icon_container);

        normalTitleContainer = localView.findViewById(R.id.normal_title_container);
        tabTitleContainer = localView.findViewById(R.id.tab_title_container);
        specialViewContainer2 = (ViewGroup)localView.findViewById(R.id.media_special_view_container);
        // The back drawables are loaded once and kept across reset; setBackIconSlidable below
        // needs them.
        if (backMenuDrawable == null || backDrawable == null) {
            backMenuDrawable =  getResources().getDrawable(R.drawable.mz_ic_ab_back_menu_light);
            backDrawable = getResources().getDrawable(R.drawable.mz_ic_ab_back_light);
        }
        // Re-applies the state kept in fields, which matters when reset has just replaced every
        // child view.
        setTitleClickListener(this.titleClickListener2);
        if (null != icon) {
            iconView.setImageDrawable(icon);
        }
        setBackIconSlidable(backIconSlidable);
    }

    @Deprecated
    @Override
    public  void clearAll() {}

    /**
     * The slidable flag picks the back-menu drawable over the plain back drawable and is what
     * canSlide reports.
     */
    public void setBackIconSlidable(boolean paramBoolean) {
        backIconSlidable = paramBoolean;
        Drawable localDrawable;
        if (paramBoolean) {
            localDrawable = backMenuDrawable;
        } else {
            localDrawable = backDrawable;
        }
        backIconView.setImageDrawable(localDrawable);
    }

    public void setBackIconVisible(boolean paramBoolean) {
        if (paramBoolean) {
            backIconView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the back icon's space in the layout, unlike setIconVisible, which
            // uses GONE.
            backIconView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setIcon(Drawable paramDrawable) {
        icon = paramDrawable;
        iconView.setImageDrawable(paramDrawable);
    }

    @Override
    public void setIcon(int paramInt) {
        icon = getResources().getDrawable(paramInt);
        iconView.setImageDrawable(icon);
    }

    @Override
    public void setIconVisible(boolean paramBoolean) {
        if (paramBoolean) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }
    /**
     * 修改标题的字体大小
     *
     * @param textSizeSP 字体大小
     */
    @Override
    public void setTitleSize(float textSizeSP) {
        titleText.setTextSize(textSizeSP);
    }
    /**
     * 修改标题的字体颜色
     *
     * @param colorId 字体颜色
     */
    @Override
    public void setTitleColor(int colorId) {
        titleText.setTextColor(colorId);
    }

    /**
     * subTitle is not used; the subtitle is always cleared, as in the int overload.
     */
    public void setNormalTitle(String title, String subTitle) {
        titleType  = CUSTOM_TYPE_NORMAL;
        tabTitleContainer.setVisibility(GONE);
        normalTitleContainer.setVisibility(VISIBLE);
        setTitle(title);
        setSubtitle(null);
    }
    /**
     * 只有Title导航栏的Title显示.
     *
     * @param titleRes     title内容
     * @param subtitleRes  未使用,subtitle总是被清空
     */
    public void setNormalTitle(int titleRes, int subtitleRes) {
        titleType  = CUSTOM_TYPE_NORMAL;
        tabTitleContainer.setVisibility(GONE);
        normalTitleContainer.setVisibility(VISIBLE);
        setTitle(titleRes);
        setSubtitle(null);
    }

    /**
     * The type must be set before setTabs, which ignores CUSTOM_TYPE_NORMAL; a one-item list turns
     * this into CUSTOM_TYPE_ARROW_TAB with the tab text as the title (see
     * promoteSingleTabToTitle).
     */
    public void setTabTitle(List<String> paramList, int tabIndex, OnTabChangedListener tabChangedListener) {
        titleType = CUSTOM_TYPE_TAB;
        tabTitleContainer.setVisibility(VISIBLE);
        normalTitleContainer.setVisibility(GONE);
        setTabs(paramList);
        setTabSelection(tabIndex);
        setTabChangedListener(tabChangedListener);
    }

    public void setArrowTabTitle(List<String> paramList,String title , String subTitle, int tabIndex, OnTabChangedListener tabChangedListener) {
        titleType = CUSTOM_TYPE_ARROW_TAB;
        tabTitleContainer.setVisibility(VISIBLE);
        normalTitleContainer.setVisibility(VISIBLE);
        setTitle(title);
        setSubtitle(null);
        // The larger tab style is used only when both a tab list and a title are given; the
        // subTitle argument is not used.
        setTabs(paramList, paramList != null && title != null);
        setTabSelection(tabIndex);
        setTabChangedListener(tabChangedListener);
        // The title width is capped only when two or more tabs share the bar with it; with one tab
        // the tab row is hidden.
        if (paramList != null && paramList.size() > 1) {
            applyTitleMaxWidth();
        }
    }
    /**
     * 有选择器Tab的导航栏显示.
     *
     * @param tabs     tab 的title
     * @param titleRes 标题
     * @param subtitleRes 未使用,subtitle总是被清空
     * @param tabIndex tab索引
     * @param tabChangedListener tab改变事件
     */
    public void setArrowTabTitle(List<String> tabs, int titleRes,int subtitleRes, int tabIndex, OnTabChangedListener tabChangedListener) {
        titleType = CUSTOM_TYPE_ARROW_TAB;
        tabTitleContainer.setVisibility(VISIBLE);
        normalTitleContainer.setVisibility(VISIBLE);
        setTitle(titleRes);
        setSubtitle(null);
        setTabs(tabs);
        setTabSelection(tabIndex);
        setTabChangedListener(tabChangedListener);
        if (tabs != null && tabs.size() > 1) {
            applyTitleMaxWidth();
        }
    }
    /**
     * 有选择器Tab的导航栏显示：尺寸限制
     */
    private void applyTitleMaxWidth() {
        int spinnerAndDrawablePadding = getResources().getDimensionPixelOffset(R.dimen.new_media_custom_title_max_width);
        titleText.setMaxWidth(spinnerAndDrawablePadding);
    }

    public void setTabs(List<String> paramList) {
        setTabs(paramList, false);
    }
    /**
     * 设置Tabs组件
     *
     * @param paramList 字符串List
     * @param isTabLarger 是否是放大模式
     */
    public void setTabs(List<String> paramList, boolean isTabLarger) {
        // Nothing happens in CUSTOM_TYPE_NORMAL; an empty or null list only hides the tab row and
        // leaves the old buttons and tabIds in place.
        if (titleType != CUSTOM_TYPE_NORMAL) {
            if (paramList == null || paramList.size() == 0) {
                setTabVisible(false);
            }else {
                setTabVisible(true);
                Iterator<String> iterator = paramList.iterator();
                LayoutInflater layoutInflater = LayoutInflater.from(context2);
                // Old ids and buttons are dropped before rebuilding, so tabIds matches the new
                // buttons one for one.
                tabIds.clear();
                tabGroup2.removeAllViews();
                boolean isFirst = true;
                while (iterator.hasNext()) {
                    String tabTitle = iterator.next();
                    if (!isFirst){
                        // A divider, sized 2 by 50 pixels, goes before every tab but the first, so
                        // child 0 is always the first tab button.
                        View dividerLayout = layoutInflater.inflate(R.layout.topbar_divider, null);
                        LinearLayout.LayoutParams depthParams = new LinearLayout.LayoutParams(2, 50);
                        tabGroup2.addView(dividerLayout, depthParams);
                    }
                    // The button id is the absolute hash of its title, so two tabs with the same
                    // title get the same id, and tabIds.indexOf then finds the first of them.
                    int hashCode = Math.abs(tabTitle.hashCode());
                    RadioButton localRadioButton = (RadioButton)layoutInflater.inflate(R.layout.media_radio_button, null);
                    localRadioButton.setId(hashCode);
                    localRadioButton.setText(tabTitle);
                    if(isTabLarger){
                        localRadioButton.setTextSize(14f);
                        localRadioButton.setTextColor(getResources().getColor(R.color.media_delete_tip_count));
                    }
                    tabIds.add(hashCode);
                    RadioGroup.LayoutParams localLayoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
                    tabGroup2.addView(localRadioButton, localLayoutParams);
                    // Each button is also registered with the group's tab scroller, which
                    // setTabSelection and onTabScroll drive.
                    tabGroup2.getTabScroller().addTabView(localRadioButton);
                    isFirst = false;
                }
                // One tab is shown as a title, and a later list of several tabs undoes a title
                // that came from a single tab; setTitle(null) runs before titleType becomes
                // CUSTOM_TYPE_TAB because setTitle is ignored in that mode.
                if (paramList.size() == 1) {
                    promoteSingleTabToTitle();
                } else if (titleFromTab) {
                    setTitle(null);
                    normalTitleContainer.setVisibility(GONE);
                    titleType = CUSTOM_TYPE_TAB;
                    titleFromTab = false;
                }
            }
        }
    }

    /**
     * 如果只有一个Tab,将Tab转换为Title显示
     */
    private void promoteSingleTabToTitle() {
        if (titleType == CUSTOM_TYPE_NORMAL) {
            return;
        }
        switch (titleType) {
        // Plain tab mode switches to arrow mode so that setTitle will accept the text of child 0,
        // the only tab button; titleFromTab lets setTabs undo this later.
        case CUSTOM_TYPE_TAB:
            titleType = CUSTOM_TYPE_ARROW_TAB;
            RadioButton child = (RadioButton) tabGroup2.getChildAt(0);
            if (child != null) {
                setTitle(child.getText().toString());
                normalTitleContainer.setVisibility(VISIBLE);
                titleFromTab = true;
            }
            setTabVisible(false);
            break;
        // In arrow mode the title is already shown, so only the tab row is hidden.
        case CUSTOM_TYPE_ARROW_TAB:
            setTabVisible(false);
            break;
        }
    }

    @Deprecated
    @Override
    public void setTabTitles(List<String> paramList) {}



    @Deprecated
    @Override
    public void setTabTitleVisible(boolean paramBoolean) {
    }
    /**
     * 设置Tab是否可见.
     *
     * @param isVisible boolean
     */
    private void setTabVisible(boolean isVisible) {
        if (titleType == CUSTOM_TYPE_NORMAL) {
            return;
        }
        tabGroup2.setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public void setTabSelection(int paramInt) {
        if (titleType == CUSTOM_TYPE_NORMAL) {
            return;
        }
        // Checking a button fires the group's change listener, so tabListening stays off until the
        // selection and the scroller are updated.
        tabListening = false;
        int childCount = tabGroup2.getChildCount();
        // childCount counts dividers too, but it is only used to skip an empty group.
        if (childCount > 0) {
            // An index outside 0 to the tab count - 1 falls back to the first tab.
            if (paramInt < 0 || paramInt >= tabIds.size()) {
                paramInt = 0;
            }
            int checkedButtonId = tabGroup2.getCheckedRadioButtonId();
            // check is skipped when the wanted tab is already checked; for example, with tabIds of
            // size 3 and index 1 already checked, nothing is re-checked, but the scroller is still
            // set to 1.
            if (tabIds.indexOf(checkedButtonId) != paramInt) {
                tabGroup2.check(tabIds.get(paramInt));
            }
            tabGroup2.getTabScroller().setCurrentTab(paramInt);
        }
        tabListening = true;
    }

    @Override
    public void onTabScroll(int position, float positionOffset) {
        if (titleType == CUSTOM_TYPE_NORMAL) {
            return;
        }
        tabGroup2.getTabScroller().onTabScrolled(position, positionOffset);
    }

    @Deprecated
    @Override
    public void onClick(View v) {
    }

    @Override
    public void setTabChangedListener(final OnTabChangedListener listener) {
        if (titleType == CUSTOM_TYPE_NORMAL) {
            return;
        }
        // One listener is set on the group itself and stays across setTabs, which only replaces
        // the buttons.
        if (listener != null) {
            tabGroup2
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group,
                                                     int checkedId) {
                            if (tabListening) {
                                // The id is mapped back to its position in tabIds; an id not in
                                // the list, such as the -1 RadioGroup reports when the check is
                                // cleared, gives -1.
                                int tabIndex = tabIds.indexOf(checkedId);
                                listener.onTabSelected(tabIndex);
                            }
                        }
                    });
        } else {
            tabGroup2.setOnCheckedChangeListener(null);
        }

    }

    @Override
    public void setTitle(String title) {
        if (titleType != CUSTOM_TYPE_TAB){
            titleText.setText(title);
            // A null or whitespace-only title hides the view as well as setting its text.
            setTitleVisible(!isEmpty(title));
        }
    }

    @Override
    public void setTitle(int title) {
        if (titleType != CUSTOM_TYPE_TAB){
            // Any positive value is treated as a string resource id; 0 or less clears and hides
            // the title.
            if (title > 0){
                titleText.setText(title);
            } else {
                titleText.setText(null);
            }
            setTitleVisible(title > 0);
        }
    }

    @Override
    public void setTitleVisible(boolean paramBoolean) {
        if (titleType != CUSTOM_TYPE_TAB){
            titleText.setVisibility(paramBoolean ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setSubtitle(String subtitle) {
        if (titleType != CUSTOM_TYPE_TAB){
            subtitleText.setText(subtitle);
            setSubtitleVisible(!isEmpty(subtitle));
        }
    }

    @Override
    public void setSubtitle(int subtitle) {
        if (titleType != CUSTOM_TYPE_TAB){
            if (subtitle>0){
                subtitleText.setText(subtitle);
            } else {
                subtitleText.setText(null);
            }
            setSubtitleVisible(subtitle > 0);
        }
    }

    @Override
    public void setSubtitleVisible(boolean paramBoolean) {
        if (titleType != CUSTOM_TYPE_TAB){
            subtitleText.setVisibility(paramBoolean ? View.VISIBLE: View.GONE);
        }
    }

    /**
     * True for null or for a string of only whitespace, so "  " counts as empty.
     */
    public static boolean isEmpty(String paramString) {
        return (paramString == null) || (paramString.trim().length() == 0);
    }

    @Override
    public void setTitleClickListener(OnClickListener paramOnClickListener) {
        // A null listener is not stored, so the last real one is what initChildView re-applies
        // after reset, though the container loses its listener right away.
        if (paramOnClickListener != null) {
            this.titleClickListener2 = paramOnClickListener;
        }
        titleClickContainer.setOnClickListener(paramOnClickListener);
    }

    @Override
    public void setTitleClickEnable(boolean paramBoolean) {
        // Only the clickable flag changes and the listener stays; a later non-null
        // setTitleClickListener makes the view clickable again, as View.setOnClickListener does.
        titleClickContainer.setClickable(paramBoolean);
    }

    /**
     * 是否可以进行抽屉滑动
     *
     * @return 若抽屉滑动，则返回true。否则返回false
     */
    public boolean canSlide(){
        return backIconSlidable;
    }

    /**
     * 用于需要将特殊View放入CustomTitleView中的场景下
     * 如果不再使用这个View，请记得将其清空
     *
     * @param specialView 特殊显示View
     */
    @Override
    public void setSpecialView(View specialView) {
        // The container holds at most one special view: any earlier one is removed before adding,
        // and null leaves it empty and hidden.
        if (specialViewContainer2.getChildCount() > 0){
            specialViewContainer2.removeAllViews();
        }
        if (specialView == null){
            specialViewContainer2.setVisibility(GONE);
        } else {
            specialViewContainer2.addView(specialView);
            specialViewContainer2.setVisibility(VISIBLE);

        }
    }

    /**
     * 获取SelectionButton
     *
     * @return SelectionButton
     */
    public SelectionButton getSelectionButton() {
        return selectionButton;
    }

    /**
     * 重置View
     */
    public void reset() {
        // Every child is removed and the layout is inflated again; the icon, back icon mode and
        // title click listener come back from fields, while the titles, tabs, tab listener and
        // special view do not.
        removeAllViews();
        initChildView(context2);
    }
}
