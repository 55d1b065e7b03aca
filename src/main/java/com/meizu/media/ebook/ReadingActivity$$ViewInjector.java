/*
 * Binds three image buttons in a ReadingActivity layout to fields of the activity and routes their
 * clicks to its handler methods; reset clears the fields again.
 */
package com.meizu.media.ebook;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ReadingActivity$$ViewInjector<T extends ReadingActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is not found, and the description string is used in
        // that error message.
        view = finder.findRequiredView(source, R.id.tts_btn_paly, "field 'mTtsBtnPaly' and method 'onTtsPlayClick'");
        target.mTtsBtnPaly = (ImageView) finder.castView(view, R.id.tts_btn_paly, "field 'mTtsBtnPaly'");
        // The debouncing listener ignores a repeat click that arrives before it re-enables itself,
        // so a quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onTtsPlayClick();
            }
        });
        view = finder.findRequiredView(source, R.id.tts_btn_setting, "field 'mTtsBtnSetting' and method 'onTtsSettingClick'");
        target.mTtsBtnSetting = (ImageView) finder.castView(view, R.id.tts_btn_setting, "field 'mTtsBtnSetting'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onTtsSettingClick();
            }
        });
        view = finder.findRequiredView(source, R.id.tts_btn_close, "field 'mTtsBtnClose' and method 'onTtsCloseClick'");
        target.mTtsBtnClose = (ImageView) finder.castView(view, R.id.tts_btn_close, "field 'mTtsBtnClose'");
        // The close button's click is routed to onTtsExitClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onTtsExitClick();
            }
        });
    }

    /**
     * Only the field references are cleared; the click listeners stay attached to the views.
     */
    @Override public void reset(T target) {
        target.mTtsBtnPaly = null;
        target.mTtsBtnSetting = null;
        target.mTtsBtnClose = null;
    }
}
