/*
 * Reader splash ad screen that carries one ad-strategy stage's identifiers into the stats event.
 * start copies the stage fields into extras and launches for a result with no transition
 * animation. parseIntent reads them back with -1 defaults and accepts every intent. A real
 * exposure sets RESULT_OK, so the caller can tell it apart from a screen that closed without
 * showing an ad.
 */
package com.lanrera.zxbook.ad.splash;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.content.Intent;

import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.zxbook.reader.ad.AdStrategyBean;

public class AdReaderSplashActivity extends BaseAdSplashActivity {
    /**
     * 阅读器闪屏值
     */
    private long strategyId;
    private int stageIndex;
    private int hasExposed;
    private int totalExposed;

    public static void start(Activity activity, String pageName, AdStrategyBean.Strategy.Stage stage, PositionCode positionCode, int requestCode) {
        Intent intent = new Intent(activity, AdReaderSplashActivity.class);
        intent.putExtra("strategy_id", stage.strategyId);
        intent.putExtra("stage_index", stage.stageIndex);
        // When stage.index is false, the has-exposed count is sent as -1.
        intent.putExtra("stage_has_exposed", stage.index ? stage.hasExposed : -1);
        intent.putExtra("stage_total_exposed", stage.totalExposed);

        // No rule config is passed, so the base class depends on the position code being non-null.
        putLaunchExtras(intent, null, positionCode, pageName);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected boolean parseIntent(Intent intent) {
        strategyId = intent.getLongExtra("strategy_id", -1);
        stageIndex = intent.getIntExtra("stage_index", -1);
        hasExposed = intent.getIntExtra("stage_has_exposed", -1);
        totalExposed = intent.getIntExtra("stage_total_exposed", -1);
        return true;
    }

    @Override
    protected void onExposed() {
        setResult(RESULT_OK);
    }

    @Override
    protected EventBean createEventBean(String pageName) {
        return new EventBean.Builder()
                .setPageName(pageName)
                .setStrategyId(strategyId)
                .setStage(stageIndex)
                .setStageHasExposed(hasExposed)
                .setStageTotalExposed(totalExposed)
                .build();
    }

    @Override
    protected int getBottomResId() {
        return R.drawable.zx_bg_ad_splash_bottom;
    }
}
