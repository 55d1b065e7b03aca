/*
 * Base class for a single payment channel call. The constructor checks its dependencies, pay
 * stores the ChannelPayInfo and hands off to the subclass's invokePay, and the subclass reports
 * the outcome through notifySuccess, notifyError or notifyCanceled. Each of those posts to
 * mUiHandler, so the IPayResultListener runs on that handler's thread, and the callback is dropped
 * with a log line if the Activity is destroyed by the time it runs.
 */
package com.meizu.pay_base_channel;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

/**
 * 支付接口部分代码封装
 */
public abstract class ThirdPartyBaseClient {

    // 调用接口的Activity
    protected Activity mActivity;
    protected final IPayResultListener mListener;
    protected final String mType;

    /**
     * Set by pay and read when a posted callback runs, not when it was posted, so a later pay call
     * changes what an earlier pending notification reports.
     */
    protected ChannelPayInfo mChargeInfo;

    protected Handler mUiHandler;

    /**
     * @param activity  调起接口的Activity
     * @param uiHandler 回调结果所在的Handler
     * @param listener  接口调用结果回调
     * @param type      三方支付名字
     */
    public ThirdPartyBaseClient(Activity activity, Handler uiHandler, IPayResultListener listener, String type) {
        this.mActivity = activity;
        this.mListener = listener;
        this.mType = type;
        this.mUiHandler = uiHandler;

        // Fields are assigned first and then checked together; an empty type string fails the same
        // way as a null.
        if (this.mActivity == null
                || this.mListener == null
                || TextUtils.isEmpty(this.mType)
                || this.mUiHandler == null) {
            throw new IllegalArgumentException("something null!");
        }
    }

    /**
     * 释放资源
     */
    public void release() {
    }

    /**
     * 开始调用三方支付接口
     *
     * @param chargeInfo 支付信息
     */
    public void pay(ChannelPayInfo chargeInfo) {
        this.mChargeInfo = chargeInfo;
        // A null chargeInfo throws before invokePay, so subclasses can rely on mChargeInfo being
        // non-null.
        if (mChargeInfo == null) {
            throw new IllegalArgumentException("something null!");
        }

        PayChannelLoger.e("start invoke pay component");
        invokePay();
    }

    /**
     * 具体第三方支付接口封装
     */
    abstract protected void invokePay();

    /**
     * 当前调用的activity是否已经被销毁
     *
     * @return true : 已经被销毁 false : 未被销毁
     */
    protected boolean isActivityDestroyed() {
        try {
            // isDestroyed needs API 17. Below that the activity counts as not destroyed; on any
            // exception it counts as destroyed, so no listener callback is delivered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return mActivity.isDestroyed();
            }
        } catch (Exception ex) {
            // ignore
            return true;
        }
        return false;
    }

    /**
     * 支付成功的回调调用onSuccess
     */
    protected void notifySuccess() {
        PayChannelLoger.trace("onSuccess");
        // Posting defers the destroyed check to when the runnable runs, so an Activity finished
        // between payment completion and delivery gets no callback.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isActivityDestroyed()) {
                    mListener.onSuccess(mType, mChargeInfo);
                } else {
                    PayChannelLoger.e("pay success while activity destroyed!");
                }
            }
        });
    }


    /**
     * 支付失败的回调调用onError
     *
     * @param message 错误信息
     */
    protected void notifyError(final String message) {
        PayChannelLoger.e("onError!!!");
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isActivityDestroyed()) {
                    mListener.onError(mType, mChargeInfo, message);
                } else {
                    PayChannelLoger.e("pay error while activity destroyed:" + message);
                }

            }
        });
    }

    /**
     * 支付取消的回调调用onCanceled
     */
    protected void notifyCanceled() {
        PayChannelLoger.trace("onCanceled");
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isActivityDestroyed()) {
                    mListener.onCanceled(mType, mChargeInfo);
                } else {
                    PayChannelLoger.e("pay canceled while activity destroyed!");
                }

            }
        });
    }

    /**
     * 三方支付结果回调接口
     */
    public interface IPayResultListener {
        /**
         * type is the name given to the constructor and chargeInfo is the current mChargeInfo.
         */
        void onSuccess(String type, ChannelPayInfo chargeInfo);

        void onError(String type, ChannelPayInfo chargeInfo, String errorInfo);

        void onCanceled(String type, ChannelPayInfo chargeInfo);
    }
}
