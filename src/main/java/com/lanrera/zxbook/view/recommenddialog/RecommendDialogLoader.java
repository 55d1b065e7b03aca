/*
 * Picks at most one dialog to show by requesting each group's window list in a fixed order and
 * keeping the first window whose type is known and whose shown counts are under their caps. Counts
 * come from RecommendDialogHistoryStorage, and markShown records a showing there, so counts grow
 * only when the caller marks a dialog after showing it. The fetch methods are marked @WorkerThread
 * because they wait on the API call's result.
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogListBean.DialogBean;

class RecommendDialogLoader {

    private RecommendDialogHistoryStorage historyStorage = RecommendDialogHistoryStorage.getInstance();

    /**
     * Records the group the dialog was fetched under together with the window's uniqueKey; call it
     * once per showing so that the daily and total counts checked by isWithinLimit advance.
     */
    void markShown(GroupedDialog groupedDialog) {
        historyStorage.addHistory(groupedDialog.group, groupedDialog.dialogBean.uniqueKey);
    }

    @WorkerThread
    GroupedDialog fetchDefaultDialog() {
        // Tries system first and falls back to yunying only when system yields nothing, so array
        // order sets priority.
        return fetchDialog(new String[]{"system", "yunying"});
    }

    @WorkerThread
    GroupedDialog fetchPushDialog() {
        return fetchDialog(new String[]{"push_user"});
    }

    @WorkerThread
    private GroupedDialog fetchDialog(String[] groups) {
        if (groups == null || groups.length == 0) {
            return null;
        }
        //create once for multi groups
        RecommendDialogApi recommendDialogApi = ApiServiceFactory.getInstance().create(RecommendDialogApi.class);
        for (int i = 0; i < groups.length; i++) {
            //tries groups one by one
            String group = groups[i];
            DialogBean dialogBean = fetchDialogByGroup(recommendDialogApi, group);
            if (dialogBean != null) {
                return new GroupedDialog(group, dialogBean);
            }
        }
        Logger.d("RecommendDialogLoader", "fetchDialog found nothing to show");
        return null;
    }

    private DialogBean fetchDialogByGroup(RecommendDialogApi recommendDialogApi, String group) {
        RecommendDialogListBean dialogListBean = requestDialogList(recommendDialogApi, group);
        return filterDialog(dialogListBean);
    }

    private RecommendDialogListBean requestDialogList(RecommendDialogApi recommendDialogApi, String groupKey) {
        HttpResultBean<RecommendDialogListBean> resultBean = recommendDialogApi.geRecommendList(groupKey);
        // A null result or a failed call is treated like an empty group, letting fetchDialog move
        // on to the next group.
        if (resultBean == null || !resultBean.isSuccess()) {
            Logger.e("RecommendDialogLoader", "Load dialog by group failed: group=" + groupKey);
            return null;
        }
        return resultBean.getValue();
    }

    private DialogBean filterDialog(RecommendDialogListBean dialogListBean) {
        // A group answered without a window list has nothing to show, like an empty one.
        if (dialogListBean != null && dialogListBean.windows != null) {
            //get first available dialog
            for (DialogBean dialogBean : dialogListBean.windows) {
                // Windows whose type id has no case in fromId are skipped before any cap is
                // checked.
                RecommendDialogType dialogType = RecommendDialogType.fromId(dialogBean.windowType);
                if (dialogType == null) {
                    Logger.e("RecommendDialogLoader", "Unknown dialog type:" + dialogBean.windowType);
                    continue;
                }
                // Caps are checked against the key carried in the response, not against the group
                // name used for the request.
                boolean result = isWithinLimit(dialogListBean.key, dialogListBean.perDayLimit, dialogBean);
                if (result) {
                    Logger.i("RecommendDialogLoader", "Filtrate dialog success:group=" + dialogListBean.key + ",key=" + dialogBean.uniqueKey);
                    return dialogBean;
                }
            }
        }
        return null;
    }

    /**
     * The group cap is checked first: with groupDailyLimit 3 and 3 group showings today, every
     * window fails. Otherwise a window passes only if both of its counts are below their caps;
     * with perDayLimit 1 and limit 5, daily 0 and total 4 pass, but total 5 fails. A cap of 0
     * fails any count of zero or more.
     */
    private boolean isWithinLimit(String group, int groupDailyLimit, DialogBean dialogBean) {
        int groupDailyCount = historyStorage.getGroupDailyCount(group);
        if (groupDailyCount >= groupDailyLimit) {
            Logger.i("RecommendDialogLoader", "Dialog group reach daily limit: group=" + group + ",daily=" + groupDailyCount);
            return false;
        }
        //check if key reach limit
        int keyDailyCount = historyStorage.getKeyDailyCount(dialogBean.uniqueKey);
        int keyTotalCount = historyStorage.getKeyTotalCount(dialogBean.uniqueKey);
        boolean result = keyDailyCount < dialogBean.perDayLimit && keyTotalCount < dialogBean.limit;
        if (!result) {
            Logger.i("RecommendDialogLoader", "Dialog type reach limit: group=" + group + ",key=" + dialogBean.uniqueKey + ",daily=" + keyDailyCount + ",total=" + keyTotalCount);
            return false;
        }
        return true;
    }

    /**
     * Pairs the chosen window with the group it came from so that markShown records the right
     * group; toWindowBean builds a new RecommendDialogBean with hasWindow set on each call.
     */
    public static final class GroupedDialog {
        private final String group;
        private final DialogBean dialogBean;

        GroupedDialog(String group, DialogBean dialogBean) {
            this.group = group;
            this.dialogBean = dialogBean;
        }

        public RecommendDialogBean toWindowBean() {
            return buildDialogBean();
        }

        /**
         * Compares with TextUtils.equals, so a null key matches a null uniqueKey.
         */
        boolean matchesKey(String key) {
            return TextUtils.equals(key, dialogBean.uniqueKey);
        }

        private RecommendDialogBean buildDialogBean() {
            RecommendDialogBean bean = new RecommendDialogBean();
            bean.hasWindow = true;
            bean.windowContent = dialogBean.toOldBean();
            return bean;
        }
    }
}
