/*
 * Implements OfflineNoticeFactory with a SlideNotice whose custom view is a ContentToastLayout
 * showing the text. Tapping the notice cancels it and opens the system Wi-Fi settings.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.meizu.common.app.SlideNotice;
import com.meizu.common.widget.ContentToastLayout;

public class OfflineNoticeHelper implements OfflineNoticeFactory {
    private Context context;
    private SlideNotice notice;

    public static OfflineNoticeHelper from(Context context) {
        return new OfflineNoticeHelper(context);
    }

    private OfflineNoticeHelper(Context context) {
        this.context = context;
    }

    @Override
    public void showNotice(String content) {
        // The notice is built once on first use and kept in the field. Later calls reuse it, so
        // the text from the first call stays.
        if (notice == null) {
            SlideNotice notice = new SlideNotice(context);
            ContentToastLayout contentToastLayout = new ContentToastLayout(context);
            contentToastLayout.setToastType(0);
            contentToastLayout.setText(content);
            notice.setCustomView(contentToastLayout);
            notice.setOnClickNoticeListener(new SlideNotice.OnClickNoticeListener() {
                @Override
                public void onClick(SlideNotice notice) {
                    notice.cancelNotice();
                    context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
            this.notice = notice;
        }
        // This guard keeps a notice that is already showing from being shown again.
        if (!notice.isShowing()) {
            notice.showNotice(true);
        }
    }

    @Override
    public void cancelNotice() {
        // Does nothing before the first showNotice or when the notice is already hidden.
        if (notice != null && notice.isShowing()) {
            notice.cancelNotice();
        }
    }
}
