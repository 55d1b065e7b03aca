/*
 * Second-level settings page that lists the choices for one reading option as radio-style rows and
 * stores the tapped choice in ReadingConfig. The intent's "type" extra picks the option: auto
 * close time, left-tap action, page animation or reading progress. Each row's click handler writes
 * the value, reports a stat event through reportEvent and reloads the same list. Because of that
 * reload, the selected mark always follows the stored config.
 */
package com.lanrera.zxbook.reader.settings;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.reader.config.AnimationType;
import com.lanrera.zxbook.reader.config.AutoCloseDuration;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.ReadingProgress;
import com.lanrera.zxbook.reader.theme.DayTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.HashMap;
import java.util.Map;

public class ReaderSettingsDetailActivity extends SwipeBackActivity {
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
     * type should be one of the codes handled in initData, 1 to 4; ReaderSettingsActivity passes
     * these from its rows.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, ReaderSettingsDetailActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected boolean isLightStatusBar() {
        return ReadingConfig.getInstance().getThemeStyle().isLightTheme();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (ReadingConfig.getInstance().isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        // Reuses the main settings layout, which is why initData sets the title text for each
        // page.
        return R.layout.zx_reader_settings_activity;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ItemAdapter();
        mRecyclerView.setAdapter(adapter);

        ReaderTheme theme = ReadingConfig.getInstance().getThemeStyle();
        mLlRoot.setBackgroundColor(theme.getStatusBarColor());
        mTvTitle.setTextColor(theme.getSecondaryTextColor());
        ImageLoader.applyTint((View) mIvBack, theme.getCoverColor());
        ImageLoader.applyTint((View) mIvBack, theme.getCoverColor());

        // Same theming as the main settings screen: status bar color on the root, decor and status
        // bar, and dark icons only for DayTheme.
        Window window = getWindow();
        int statusBarColor = theme.getStatusBarColor();
        window.getDecorView().setBackgroundColor(statusBarColor);
        ScreenUtil.setStatusBarColor(window, statusBarColor);
        ScreenUtil.setStatusBarLightMode(window, theme instanceof DayTheme);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // A missing extra defaults to 1, the auto close page. A value outside 1 to 4 matches no
        // case, which leaves the list empty and the title as laid out.
        int type = intent.getIntExtra("type", 1);
        switch (type) {
            case 1:
                loadAutoCloseItems();
                mTvTitle.setText(ResourceUtils.getString(R.string.zx_reader_auto_close));
                break;
            case 2:
                loadTurnPageItems();
                mTvTitle.setText(ResourceUtils.getString(R.string.zx_reader_click_left));
                break;
            case 3:
                loadAnimationItems();
                mTvTitle.setText(ResourceUtils.getString(R.string.zx_reader_click_page_animation));
                break;
            case 4:
                loadProgressItems();
                mTvTitle.setText(ResourceUtils.getString(R.string.zx_reader_click_progress));
                break;
        }

    }

    /**
     * Rows come in a fixed order, and each builder reads the config to set its selected flag, so
     * calling a load method again is how the selection gets refreshed.
     */
    private void loadProgressItems() {
        adapter.clear();
        adapter.add(createProgressItem(ReadingProgress.CHAPTER_PAGE));
        adapter.add(createProgressItem(ReadingProgress.PERCENT));
        adapter.notifyDataSetChanged();
    }

    private void loadAnimationItems() {
        adapter.clear();
        adapter.add(createAnimationItem(AnimationType.SLIDE));
        adapter.add(createAnimationItem(AnimationType.UPDOWN));
        adapter.add(createAnimationItem(AnimationType.SIMULATION));
        adapter.add(createAnimationItem(AnimationType.NONE));
        adapter.notifyDataSetChanged();
    }

    private void loadTurnPageItems() {
        adapter.clear();
        // Two complementary rows over one boolean, so exactly one of them is selected. Each click
        // stores the flag, reloads this list and then reports the chosen label.
        boolean isClickLeftToTurnPageBack = ReadingConfig.getInstance().isClickLeftToTurnPageBack();

        SelectItem item = new SelectItem();
        item.setTitle(getString(R.string.zx_reader_turn_page_back));
        item.setSelected(isClickLeftToTurnPageBack);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadingConfig.getInstance().setClickLeftToTurnPageBack(true);
                loadTurnPageItems();
                reportEvent("click_left_action_in_reader", getString(R.string.zx_reader_turn_page_back),
                        "set_click_left_action");
            }
        });
        adapter.add(item);

        SelectItem backItem = new SelectItem();
        backItem.setTitle(getString(R.string.zx_reader_turn_page_forward));
        backItem.setSelected(!isClickLeftToTurnPageBack);
        backItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadingConfig.getInstance().setClickLeftToTurnPageBack(false);
                loadTurnPageItems();
                reportEvent("click_left_action_in_reader", getString(R.string.zx_reader_turn_page_forward),
                        "set_click_left_action");
            }
        });
        adapter.add(backItem);

        adapter.notifyDataSetChanged();
    }

    /**
     * 统计
     *
     * @param prop  属性
     * @param value 值
     * @param event 事件
     */
    private void reportEvent(String prop, String value, String event) {
        // For example, reportEvent("click_set_reading_progress", "PERCENT",
        // "set_page_reading_progress") tracks set_page_reading_progress with the single property
        // click_set_reading_progress=PERCENT.
        Map<String, String> properties = new HashMap<>();
        properties.put(prop, value);
        StatTracker2.track(event, properties);
    }

    /**
     * The duration labels are literal strings rather than resources, and the same text is sent as
     * the stat value when a row is chosen.
     */
    private void loadAutoCloseItems() {
        adapter.clear();
        adapter.add(createAutoCloseItem("5分钟", AutoCloseDuration.FIVE));
        adapter.add(createAutoCloseItem("10分钟", AutoCloseDuration.TEN));
        adapter.add(createAutoCloseItem("15分钟", AutoCloseDuration.FIFTEEN));
        adapter.add(createAutoCloseItem("30分钟", AutoCloseDuration.THIRTY));
        adapter.add(createAutoCloseItem("60分钟", AutoCloseDuration.HOUR));
        adapter.add(createAutoCloseItem("常亮", AutoCloseDuration.ALWAYS));
        adapter.notifyDataSetChanged();
    }

    private SelectItem createProgressItem(ReadingProgress progress) {
        SelectItem item = new SelectItem();
        // A value that matches neither case leaves the row without a title; the selected flag
        // below is still set.
        switch (progress) {
            case CHAPTER_PAGE:
                item.setTitle(ResourceUtils.getString(R.string.zx_reader_reading_progress_chapter_page));
                break;
            case PERCENT:
                item.setTitle(ResourceUtils.getString(R.string.zx_reader_reading_progress_percent));
                break;
        }
        // Selected only when this constant equals the stored reading progress.
        item.setSelected(ReadingConfig.getInstance().getReadingProgress() == progress);
        item.setOnClickListener(v -> {
            ReadingConfig.getInstance().setReadingProgress(progress);
            // The enum constant name, not the displayed label, is sent as the stat value.
            reportEvent("click_set_reading_progress", progress.name(),
                    "set_page_reading_progress");
            loadProgressItems();
        });
        return item;
    }

    private SelectItem createAnimationItem(final AnimationType animationType) {
        SelectItem item = new SelectItem();
        switch (animationType) {
            case NONE:
                item.setTitle(ResourceUtils.getString(R.string.zx_reader_animation_none));
                break;
            case SLIDE:
                item.setTitle(ResourceUtils.getString(R.string.zx_reader_animation_slide));
                break;
            case UPDOWN:
                item.setTitle(ResourceUtils.getString(R.string.zx_reader_animation_up_down));
                break;
            case SIMULATION:
                item.setTitle(ResourceUtils.getString(R.string.zx_reader_animation_simulation));
                break;
        }
        // Each animation row is marked when its constant matches the stored animation; rebuilding
        // the list after a click moves the mark.
        item.setSelected(ReadingConfig.getInstance().getAnimation() == animationType);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadingConfig.getInstance().setAnimation(animationType);
                reportEvent("click_set_page_turn_animation", animationType.name(),
                        "set_page_turn_animation");
                loadAnimationItems();
            }
        });
        return item;
    }


    @NonNull
    private SelectItem createAutoCloseItem(final String duration, final AutoCloseDuration autoCloseDuration) {
        SelectItem item1 = new SelectItem();
        item1.setTitle(duration);
        // The final parameters are captured by the click handler, so each row keeps its own
        // duration and label.
        item1.setSelected(ReadingConfig.getInstance().getAutoCloseDuration() == autoCloseDuration);
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadingConfig.getInstance().setAutoCloseDuration(autoCloseDuration);
                loadAutoCloseItems();
                reportEvent("click_set_page_auto_close_duration", duration,
                        "set_page_auto_close_duration");
            }
        });
        return item1;
    }

}
