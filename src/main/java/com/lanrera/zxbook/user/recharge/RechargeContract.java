/*
 * Pairs the recharge screen's view callbacks with an abstract presenter: a presenter receives the
 * view at construction, loads payment channels and recharge plans, and starts a payment, reporting
 * back through the view's show, result, loading and finish methods.
 */
package com.lanrera.zxbook.user.recharge;

import android.content.Context;
import android.content.Intent;

import java.util.List;

interface RechargeContract {
    interface RechargeView {
        Context getContext();
        void showPayTypes(List<RechargeItem> rechargeItems);
        void showPlans(List<RechargePlanItem> planItems);
        void dismissLoading();
        void finish();
        void setResult(int resultCode, Intent data);
        void showError();

    }

    abstract class BasePresenter {
        RechargeView view;
        public BasePresenter(RechargeView view) {
            this.view = view;
        }
        abstract void loadPayChannels();
        abstract void requestPay(RechargeItem rechargeItem, RechargePlanItem mCurrentRechargePlanItem, int rechargeRequestCode);
        abstract void loadRechargePlans();
    }
}
