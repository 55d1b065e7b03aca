/*
 * Lets the web page either push share content to the share manager or open a share dialog. share
 * parses the page's JSON and shows one dialog at a time. When the user picks a platform, it copies
 * the page fields into a ShareInfo, shares it and logs a stat event. The dialog is kept in a field
 * so that a second call while it shows is ignored and onDestroy can dismiss it.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.share.ShareDialog;
import com.lanrera.zxbook.common.share.ShareInfo;
import com.lanrera.zxbook.common.share.ShareInfoH5;
import com.lanrera.zxbook.common.share.ShareListener2;
import com.lanrera.zxbook.common.share.ShareManager;
import com.lanrera.zxbook.common.share.SharePlatform;

import java.util.HashMap;

public class ShareUrlHandler extends BaseUrlHandler {
    /**
     * Holds the last dialog created by share; it stays null until the first share call.
     */
    private ShareDialog shareDialog;


    @HandlerMethod
    public void shareInfo(@Parameter("shareInfo") String shareInfo) {
        Logger.d("ShareUrlHandler", "shareInfo: " + shareInfo);
        // The raw JSON string is handed on as is; nothing is parsed or checked here.
        ShareManager.getInstance().updateShareInfo(shareInfo);
    }

    @HandlerMethod
    public void share(
            @Parameter("shareInfo") String shareH5Json) {
        // When parsing gives null, the call ends with only a log line and no dialog.
        final ShareInfoH5 shareInfoH5 = JsonUtil.fromJson(shareH5Json, ShareInfoH5.class);
        if (shareInfoH5 == null) {
            Logger.d("ShareUrlHandler", "share: shareInfoH5 ==null");
            return;
        }
        if (shareDialog != null && shareDialog.isShowing()) {
            //弹窗显示时不触发
            return;
        }
        shareDialog = new ShareDialog(mActivity);
        shareDialog.setShareListener(new ShareListener2() {
            @Override
            public void onShare(SharePlatform platform) {
                // The dialog is dismissed before the share is handed to the share manager.
                shareDialog.dismiss();
                ShareInfo shareInfo = new ShareInfo(platform);
                shareInfo.setTitle(shareInfoH5.title);
                shareInfo.setText(shareInfoH5.text);
                shareInfo.setTitleUrl(shareInfoH5.titleUrl);
                shareInfo.setImgUrl(shareInfoH5.imgUrl);
                shareInfo.setMark(shareInfoH5.mark);
                ShareManager.getInstance().share(shareInfo);
                // The stat params take id and pageType from the page, and platform as the enum
                // constant's name.
                HashMap<String, String> params = new HashMap<>();
                params.put("id", shareInfoH5.id);
                params.put("platform", platform.name());
                params.put("type", shareInfoH5.pageType);
                StatTracker2.track("share_activity", "H5", params);
            }
        });
        shareDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the latest dialog is held, so only that one is dismissed on teardown.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.handler.ShareUrlHandler";
    }

}
