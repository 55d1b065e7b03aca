package com.lanrera.zxbook.reader.exit;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

/**
 * One exit window ready to show: its key, type, link, cost in credits and, for a recharge offer,
 * the package (both read from the window's ext JSON).
 */
public class ExitWindowItem {
    public final String key;
    public final ExitDialog.WindowType type;
    public final String uri;
    public final String img;
    public RechargePlanBean.PackagesBean packagesBean;
    private final RecommendDialogBean.WindowContentBean content;
    private final boolean exposed;
    private final boolean hadRecharge;
    private int cost;
    private boolean clicked;
    private int chapterIndex = -1;

    public ExitWindowItem(RecommendDialogBean.WindowContentBean content, boolean exposed, boolean hadRecharge) {
        this.content = content;
        this.exposed = exposed;
        this.hadRecharge = hadRecharge;
        this.key = content.uniqueKey;
        this.type = ExitDialog.WindowType.fromValue(content.windowType);
        this.uri = content.url;
        this.img = content.img;
        if (!TextUtils.isEmpty(content.ext)) {
            try {
                JsonObject ext = new Gson().fromJson(content.ext, JsonObject.class);
                if (ext.has("cost")) {
                    cost = ext.get("cost").getAsInt();
                }
                if (ext.has("planId")) {
                    packagesBean = new Gson().fromJson(ext, RechargePlanBean.PackagesBean.class);
                }
            } catch (RuntimeException ignored) {
                // an unreadable ext leaves no cost and no package
            }
        }
    }

    public boolean isHadRecharge() {
        return hadRecharge;
    }

    public int getWindowId() {
        return content.id;
    }

    public int getCost() {
        return cost;
    }

    /** Shown fewer times than the window's limit (0 = no limit). */
    public boolean canShow(int shownCount) {
        return content.limit <= 0 || shownCount < content.limit;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }
}
