/*
 * Top-level reader settings screen: a themed list of five rows whose values all come from and go
 * to the ReadingConfig singleton. Four rows show the current value of an option and open
 * ReaderSettingsDetailActivity to change it, and one is a switch for volume-key page turning.
 * initViews registers the row types, sets up the adapter and applies theme colors. onResume
 * rebuilds the rows, so a value changed on the detail screen shows up on return.
 */
package com.lanrera.zxbook.reader.settings;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.reader.config.AnimationType;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.ReadingProgress;
import com.lanrera.zxbook.reader.theme.DayTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.HashMap;
import java.util.Map;

public class ReaderSettingsActivity extends SwipeBackActivity {
    private ItemAdapter adapter;

    @BindView(R.id.ll_root)
    LinearLayout mLlRoot;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Starts the screen with no extras, since everything it shows is read from ReadingConfig.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, ReaderSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The orientation follows the reader's own landscape setting and is requested before
        // super.onCreate, so the settings screen keeps the reader's orientation.
        if (ReadingConfig.getInstance().isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isLightStatusBar() {
        return ReadingConfig.getInstance().getThemeStyle().isLightTheme();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_reader_settings_activity;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Maps each row model class to its layout and view holder so ItemAdapter can inflate the
        // right view; these mappings must exist before refreshItems adds items.
        ViewHolderRegistry.getInstance().register(TwoRowItem.class, R.layout.zx_reader_settings_two_row_item, TwoRowItemViewHolder.class);
        ViewHolderRegistry.getInstance().register(SwitchItem.class, R.layout.zx_reader_settings_switch_item, SwitchItemViewHolder.class);
        ViewHolderRegistry.getInstance().register(SelectItem.class, R.layout.zx_reader_settings_select_item, SelectItemViewHolder.class);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ItemAdapter();
        mRecyclerView.setAdapter(adapter);

        ReaderTheme theme = ReadingConfig.getInstance().getThemeStyle();
        // The root, the decor view and the status bar all take the theme's status bar color, and
        // dark status bar icons are used only for DayTheme.
        mLlRoot.setBackgroundColor(theme.getStatusBarColor());
        mTvTitle.setTextColor(theme.getSecondaryTextColor());
        ImageLoader.applyTint((View) mIvBack, theme.getCoverColor());

        Window window = getWindow();
        int statusBarColor = theme.getStatusBarColor();
        window.getDecorView().setBackgroundColor(statusBarColor);
        ScreenUtil.setStatusBarColor(window, statusBarColor);
        ScreenUtil.setStatusBarLightMode(window, theme instanceof DayTheme);

        mIvBack.setOnClickListener(v -> finish());
    }

    @Override
    public void initData() {

    }

    /**
     * Clears and rebuilds all rows from the current config, then notifies the adapter once. It
     * runs from onResume and after each switch toggle, so no row keeps a stale value.
     */
    private void refreshItems() {
        adapter.clear();

        TwoRowItem item1 = new TwoRowItem();
        item1.setTitle(getString(R.string.zx_reader_click_page_animation));
        item1.setSubtitle(getAnimationName());
        // The int passed to openDetail picks the page in ReaderSettingsDetailActivity.initData: 3
        // animation, 2 left-tap action, 1 auto close, 4 progress. The codes on both screens must
        // match.
        item1.setOnClickListener(v -> openDetail(3));
        adapter.add(item1);

        TwoRowItem item2 = new TwoRowItem();
        item2.setTitle(getString(R.string.zx_reader_click_left));
        item2.setSubtitle(getTurnPageLabel());
        item2.setOnClickListener(v -> openDetail(2));
        adapter.add(item2);

        TwoRowItem item3 = new TwoRowItem();
        item3.setTitle(getString(R.string.zx_reader_auto_close));
        item3.setSubtitle(ReadingConfig.getInstance().getAutoCloseLabel());
        item3.setOnClickListener(v -> openDetail(1));
        adapter.add(item3);

        TwoRowItem item4 = new TwoRowItem();
        item4.setTitle(getString(R.string.zx_reader_click_progress));
        item4.setSubtitle(getProgressName());
        item4.setOnClickListener(v -> openDetail(4));
        adapter.add(item4);

        SwitchItem item5 = new SwitchItem();
        item5.setTitle(getString(R.string.zx_reader_volume_turn_page));
        item5.setChecked(ReadingConfig.getInstance().isVolumeTurnPage());
        // Flips the stored value and reports the new state ("on" if it was off before). It then
        // rebuilds the list so the switch shows the stored config rather than its own toggle.
        item5.setOnClickListener(v -> {
            boolean isVolumeTurnPage = ReadingConfig.getInstance().isVolumeTurnPage();
            ReadingConfig.getInstance().setVolumeTurnPage(!isVolumeTurnPage);
            Map<String, String> properties = new HashMap<>();
            properties.put("volume_state", !isVolumeTurnPage ? "on" : "off");
            StatTracker2.track("click_to_change_volume_state", properties);
            refreshItems();
        });
        adapter.add(item5);

        adapter.notifyDataSetChanged();
    }

    /**
     * Maps the configured animation to its display label; any value the cases don't match falls
     * back to the none label.
     */
    private String getAnimationName() {
        AnimationType animation = ReadingConfig.getInstance().getAnimation();
        switch (animation) {
            case SLIDE:
                return ResourceUtils.getString(R.string.zx_reader_animation_slide);
            case NONE:
                return ResourceUtils.getString(R.string.zx_reader_animation_none);
            case SIMULATION:
                return ResourceUtils.getString(R.string.zx_reader_animation_simulation);
            case UPDOWN:
                return ResourceUtils.getString(R.string.zx_reader_animation_up_down);
        }
        return ResourceUtils.getString(R.string.zx_reader_animation_none);
    }

    /**
     * Same mapping for the progress style, falling back to the chapter/page label.
     */
    private String getProgressName() {
        ReadingProgress progress = ReadingConfig.getInstance().getReadingProgress();
        switch (progress) {
            case CHAPTER_PAGE:
                return ResourceUtils.getString(R.string.zx_reader_reading_progress_chapter_page);
            case PERCENT:
                return ResourceUtils.getString(R.string.zx_reader_reading_progress_percent);
        }
        return ResourceUtils.getString(R.string.zx_reader_reading_progress_chapter_page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show and on every return from the detail screen, which is how changed
        // values reach the subtitles.
        refreshItems();
    }

    private void openDetail(int type) {
        ReaderSettingsDetailActivity.start(this, type);
    }

    /**
     * Subtitle for the left-tap row: the back label when a left tap turns back, otherwise the
     * forward label.
     */
    private String getTurnPageLabel() {
        boolean isClickLeftToTurnPageBack = ReadingConfig.getInstance().isClickLeftToTurnPageBack();
        if (isClickLeftToTurnPageBack) {
            return getString(R.string.zx_reader_turn_page_back);
        } else {
            return getString(R.string.zx_reader_turn_page_forward);
        }
    }

}
