/*
 * Receives the intent for one of the custom share targets. It works out which target was chosen
 * from the class name of the intent's component, then hands that choice to the listener held by
 * the ShareUtils singleton as a numeric code plus the "share_type" extra. A WeChat entry intent
 * goes instead to ShareToWeChatUtils, so the WeChat SDK can process its reply. The activity shows
 * no screen of its own and finishes at the end of onCreate.
 */
package com.meizu.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.meizu.share.utils.ShareToWeChatUtils;
import com.meizu.share.utils.ShareUtils;

/**
 * 这个Activity，主要是用来响应分享选择页面中，那几个自定义的分享选项.
 * 因为微信Timeline，微信Favorite，微博等分享APP，他们本身不需要通过share方式启动。但是，我们要支持这几个
 * app的分享，则必须通过一个Activity来分享，这个Activity就是ShareActivity.没有界面，就是用来接收这几个（微信,微博）
 * Timeline，微信Favorite，微博等分享APP丰富的数据，然后调用微信，微博sdk分享来分享.
 */
public class ShareActivity extends Activity {
    public static final String TAG = "MzShare";
    private Intent intent;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero resources for both animations, so opening this activity causes no visible
        // transition.
        overridePendingTransition(0, 0);

        intent = getIntent();
        if (null != intent) {
            // With no registered listener nothing is dispatched, not even a WeChat reply, and the
            // activity just finishes.
            if (null != ShareUtils.getInstance().getShareListener()) {
                String className = intent.getComponent().getClassName();
                Log.d(TAG, "ShareActivity-->ClassName = " + className);

                /** 分享到微信朋友圈 */
                if (ShareUtils.ACTIVITY_NAME_CUSTOM_SHARE_WECHAT_TIMELINE.equals(className)) {
                    Log.d(TAG, "ShareActivity-->WECHAT_TIME");
                    // Target codes passed to onCreateShareExtra are 0 for Weibo, 1 for WeChat
                    // timeline, 2 for session and 3 for favorite. Codes 1 to 3 match the type
                    // switch in ShareToWeChatUtils, and a missing share_type extra arrives as -1.
                    ShareUtils.getInstance().getShareListener()
                            .onCreateShareExtra(1, intent.getIntExtra("share_type", -1));
                } else if (ShareUtils.ACTIVITY_NAME_CUSTOM_SHARE_WECHAT_SESSION.equals(className)) {
                    Log.d(TAG, "ShareActivity-->WECHAT_SESSION");
                    ShareUtils.getInstance().getShareListener()
                            .onCreateShareExtra(2, intent.getIntExtra("share_type", -1));
                } else if (ShareUtils.ACTIVITY_NAME_CUSTOM_SHARE_WECHAT_FAVORITE.equals(className)) {
                    Log.d(TAG, "ShareActivity-->WECHAT_FAVORITE");
                    ShareUtils.getInstance().getShareListener()
                            .onCreateShareExtra(3, intent.getIntExtra("share_type", -1));
                } else if (ShareUtils.ACTIVITY_NAME_CUSTOM_SHARE_WX_ENTRY.equals(className)) {
                    ShareToWeChatUtils.getInstance().onWXResp(intent);
                } else if (ShareUtils.ACTIVITY_NAME_CUSTOM_SHARE_WEIBO.equals(className)) {
                    Log.d(TAG, "ShareActivity-->SINA_WEIBO");
                    ShareUtils.getInstance().getShareListener()
                            .onCreateShareExtra(0, intent.getIntExtra("share_type", -1));
                }
            }
        }
        // Reached on every path, including a null intent or an unmatched class name.
        finish();
    }
}
