// Missing piece of the in-tree Meizu share SDK: opens the system chooser for a share, with
// the WeChat/Weibo entries of this app (activity aliases of ShareActivity) first and the other apps
// that take the MIME type after them; each other app's intent is filled in by the listener.
package com.meizu.share.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.LabeledIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shares through one system chooser. The first target becomes the chooser's main intent, and the
 * rest go in as EXTRA_INITIAL_INTENTS, which the chooser lists first. The singleton keeps the
 * package name and the latest listener between calls, so getShareListener returns the listener
 * passed to the most recent shareWebpage.
 */
public class ShareUtils {
    public static final String ACTIVITY_NAME_CUSTOM_SHARE_WEIBO = "com.meizu.share.activity.ShareToWeibo";
    public static final String ACTIVITY_NAME_CUSTOM_SHARE_WECHAT_TIMELINE = "com.meizu.share.activity.ShareToWeChatTimeline";
    public static final String ACTIVITY_NAME_CUSTOM_SHARE_WECHAT_SESSION = "com.meizu.share.activity.ShareToWeChatSession";
    public static final String ACTIVITY_NAME_CUSTOM_SHARE_WECHAT_FAVORITE = "com.meizu.share.activity.ShareToWeChatFavorite";
    public static final String ACTIVITY_NAME_CUSTOM_SHARE_WX_ENTRY = "com.meizu.share.activity.WXEntry";

    /**
     * The order of this array is the order of the custom entries. Each entry is kept only if this
     * package has a matching activity for the MIME type.
     */
    private static final String[] CUSTOM_TARGETS = {
            ACTIVITY_NAME_CUSTOM_SHARE_WECHAT_TIMELINE, ACTIVITY_NAME_CUSTOM_SHARE_WECHAT_SESSION,
            ACTIVITY_NAME_CUSTOM_SHARE_WECHAT_FAVORITE, ACTIVITY_NAME_CUSTOM_SHARE_WEIBO};

    public interface onShareListener {
        /** shareTo: 0 Weibo, 1 WeChat timeline, 2 WeChat session, 3 WeChat favourite. */
        void onCreateShareExtra(int shareTo, int shareType);

        void onSetupOthersExtra(Intent intent, ResolveInfo resolver);
    }

    private static final ShareUtils INSTANCE = new ShareUtils();

    /**
     * When this is null, the activity's own package name is used.
     */
    private String appPackageName;
    private onShareListener shareListener;

    public static ShareUtils getInstance() {
        return INSTANCE;
    }

    public void setAppPackageName(String packageName) {
        appPackageName = packageName;
    }

    public onShareListener getShareListener() {
        return shareListener;
    }

    public void shareWebpage(Activity activity, String mimeType, onShareListener listener, CharSequence chooserTitle) {
        // The listener is stored before anything else, even when no target is found and nothing is
        // shown.
        shareListener = listener;
        String pkg = appPackageName != null ? appPackageName : activity.getPackageName();
        PackageManager pm = activity.getPackageManager();
        List<Intent> targets = new ArrayList<>();
        for (String alias : CUSTOM_TARGETS) {
            Intent intent = new Intent(Intent.ACTION_SEND).setType(mimeType).setComponent(new ComponentName(pkg, alias));
            // An intent with an explicit component resolves only to that component. An empty
            // result means the alias is absent or does not take this type, so it is left out.
            if (!pm.queryIntentActivities(intent, 0).isEmpty()) targets.add(intent);
        }
        List<ResolveInfo> others = pm.queryIntentActivities(new Intent(Intent.ACTION_SEND).setType(mimeType), 0);
        // Other apps are sorted by the comparator before they are added, which fixes their order
        // after the custom entries.
        Collections.sort(others, new ShareDisplayNameComparator(pm));
        for (ResolveInfo ri : others) {
            // All of this app's own activities are skipped here. Only the aliases in
            // CUSTOM_TARGETS were added above.
            if (pkg.equals(ri.activityInfo.packageName)) continue;
            Intent intent = new Intent(Intent.ACTION_SEND).setType(mimeType)
                    .setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
            if (listener != null) listener.onSetupOthersExtra(intent, ri);
            // The LabeledIntent gives each entry its app's label and icon in the chooser.
            targets.add(new LabeledIntent(intent, ri.activityInfo.packageName, ri.loadLabel(pm), ri.getIconResource()));
        }
        // With no targets at all, no chooser is started.
        if (targets.isEmpty()) return;
        // For example, with two available aliases and three other apps, the first alias becomes
        // the main intent and the other four are passed as initial intents.
        Intent chooser = Intent.createChooser(targets.remove(0), chooserTitle);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Intent[0]));
        activity.startActivity(chooser);
    }
}
