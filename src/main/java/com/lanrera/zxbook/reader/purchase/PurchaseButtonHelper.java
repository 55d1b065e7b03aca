/*
 * Sets the label, enabled state and text size of a purchase button and of an optional gift-coin
 * tip under it, based on price, balance, user id and any exclusive coupon welfare.
 * updateForChapter and updateButtonState choose the button text, then call loadGiftCoins.
 * loadGiftCoins fetches the user's gift coins on an io thread until a value is cached in
 * giftCoins, and updateGiftCoinTip shows the tip only when the balance falls short. The fetch
 * result is delivered on the main thread, where the views are touched.
 */
package com.lanrera.zxbook.reader.purchase;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.reader.model.online.BaseChapter;
import com.lanrera.zxbook.user.purchase.ExclusiveWelfare;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchaseText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class PurchaseButtonHelper {

    TextView mTvButton;
    @Nullable
    TextView mTvTip;
    Context mContext;

    /**
     * -1 means not loaded yet; loadGiftCoins fetches while the value is negative and reuses it
     * after that.
     */
    int giftCoins = -1;
    /**
     * Last chapter reported by trackExposure, so repeated updates for one chapter log only one
     * exposure.
     */
    private long lastExposedId;
    /**
     * Format string for the tip, filled with giftCoins; it can be changed through setTextResId.
     */
    private int textResId = R.string.zx_present;

    public PurchaseButtonHelper(TextView tvButton, @Nullable TextView tvTip) {
        mTvButton = tvButton;
        mTvTip = tvTip;
        mContext = mTvButton.getContext();
    }

    public void setTextResId(int textResId) {
        this.textResId = textResId;
    }

    public void updateForChapter(int price, int balance, long uid, @Nullable ExclusiveWelfare exclusiveWelfare, @Nullable BaseChapter chapter, View tvCoupon) {
        // The coupon layout needs the tip view, a welfare of type code 3 and a chapter; that
        // branch loads no gift coins, because the tip shows the start chapter instead.
        if (mTvTip != null && exclusiveWelfare != null && chapter != null && PurchaseViewHelper.getWelfareTypeCode(exclusiveWelfare) == 3) {
            //展示减免尾巴内容
            tvCoupon.setVisibility(View.VISIBLE);

            mTvTip.setVisibility(View.VISIBLE);
            mTvTip.setText(mContext.getResources().getString(R.string.zx_start_chapter, chapter.getName()));
            mTvButton.setText(mContext.getResources().getString(R.string.zx_coupons_buy, exclusiveWelfare.couponsBean.amount, exclusiveWelfare.couponsBean.chapters));
            mTvButton.setTextSize(14);
        } else {
            tvCoupon.setVisibility(View.GONE);

            // The checks run in this order: a uid of -1 means logged out, a balance of -1 means
            // the balance is unknown, and only then are price and balance compared.
            if (uid == -1) {
                mTvButton.setText(mContext.getResources().getString(R.string.zx_login));
            } else if (balance == -1) {
                //余额刷新失败，本地的uid是有效值，但没有余额
                mTvButton.setText(R.string.zx_refresh_balance);
            } else if (balance < price) {
                //余额不足，拼接文注
                PurchaseText purchaseText = PurchaseViewHelper.getPurchaseText();
                mTvButton.setText(purchaseText.title);
                if (chapter != null) {
                    // Called after setText, so the exposure records the title just shown.
                    trackExposure(chapter.getId());
                }
            } else {
                mTvButton.setText(R.string.zx_buy_this_chapter);
            }
            loadGiftCoins(price, balance, uid);
        }
    }

    private void trackExposure(long chapterId) {
        if (lastExposedId == chapterId) {
            return;
        }
        lastExposedId = chapterId;
        CharSequence text = mTvButton.getText();
        HashMap<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(text));
        StatTracker2.trackEvent("expose_reader_puchase_button", "reader", map);
    }

    @MainThread
    public void updateButtonState(boolean startDownloading, int price, long balance, long uid) {
        // While downloading, the button is disabled and the tip hidden, and no gift coins are
        // loaded.
        if (startDownloading) {
            //需要下载时，只显示“下载”
            mTvButton.setText(R.string.zx_download);
            mTvButton.setEnabled(false);
            updateGiftCoinTip(false, price, balance);
            return;
        } else {
            mTvButton.setEnabled(true);
        }
        // A zero price shows download before the balance comparison can pick recharge.
        if (price == 0) {
            mTvButton.setText(R.string.zx_download);
        } else if (balance < price) {
            mTvButton.setText(R.string.zx_recharge_coins);
        } else {
            mTvButton.setText(R.string.zx_buy);
        }

        loadGiftCoins(price, balance, uid);
    }

    private void loadGiftCoins(int price, long balance, long uid) {
        if (uid == -1) {
            //需要先登录
            updateGiftCoinTip(false, price, balance);
            return;
        }
        // Each call made while the value is still negative starts a fetch and hides the tip until
        // one succeeds; an error is only logged and leaves -1, so the next call tries again.
        if (giftCoins < 0) {
            updateGiftCoinTip(false, price, balance);

            Observable.fromCallable(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return PurchaseManager.getInstance().getGiftCoins();
                }
            })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer giftCoinUser) throws Exception {
                            giftCoins = giftCoinUser;
                            // Uses the price and balance of the call that started this fetch.
                            updateGiftCoinTip(true, price, balance);
                        }
                    })
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger.i("PurchaseButtonHelper", "obtain gift coin error!");
                        }
                    })
                    .subscribe();
        } else {
            updateGiftCoinTip(true, price, balance);
        }
    }

    private void updateGiftCoinTip(boolean refresh, int price, long balance) {
        // Without a tip view, only the button text size is reset.
        if (mTvTip == null) {
            mTvButton.setTextSize(16);
            return;
        }
        // Example: price 50, balance 30 and giftCoins 20 show the tip with 20 and shrink the
        // button text to 14; a balance of 60 or giftCoins of 0 hides the tip and restores 16.
        if (refresh && balance < price && giftCoins > 0) {
            mTvTip.setText(mContext.getResources().getString(textResId, giftCoins));
            mTvTip.setVisibility(View.VISIBLE);
            mTvButton.setTextSize(14);
        } else {
            mTvTip.setVisibility(View.GONE);
            mTvButton.setTextSize(16);
        }
    }
}
