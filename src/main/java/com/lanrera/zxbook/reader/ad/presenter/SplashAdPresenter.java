/*
 * Holds a strategy stage and a request code until the controller reaches a frequency point; show
 * then launches the reader splash activity for the splash position, and cancel does nothing.
 */
package com.lanrera.zxbook.reader.ad.presenter;

import android.support.v4.app.FragmentActivity;

import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.zxbook.ad.splash.AdReaderSplashActivity;
import com.lanrera.zxbook.reader.ad.AdStrategyBean;

public class SplashAdPresenter implements AdPresenter {
    private int requestCode;
    private AdStrategyBean.Strategy.Stage stage;

    SplashAdPresenter(AdStrategyBean.Strategy.Stage stage, int requestCode) {
        this.stage = stage;
        this.requestCode = requestCode;
    }

    @Override
    public void show(FragmentActivity context) {
        AdReaderSplashActivity.start(context, "reader", stage, PositionCode.reader_pop_splash, requestCode);
    }

    @Override
    public void cancel() {

    }
}
