/*
 * Builds the purchase bar in code as a vertical stack of text rows and buttons, and routes taps to
 * the PurchaseListener. A bind call first hides every child, then shows the rows that fit the
 * chapter, the welfare offer and the reward controller; setBalance supplies the coin count later.
 * The buy button's action depends on the stored welfare, uid, coins and chapter price, so each
 * change to them calls updateButton. Buttons made by addButton ignore taps until a listener is
 * set.
 */
package com.lanrera.zxbook.reader.purchase;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.online.BaseChapter;
import com.lanrera.zxbook.reader.model.online.OnlineBook;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.ExclusiveWelfare;
import com.lanrera.zxbook.view.dialog.LoadingDialogTransformer;

/**
 * The purchase bar over a paid chapter the user hasn't bought: the price, buying this chapter or
 * the following ones, the user's welfare offer (chapter welfare, coupon, first recharge), the coin
 * reward video and the free-read title. Its requests go to the PurchaseListener.
 */
public class PurchaseView extends LinearLayout implements LoadingDialogTransformer.LoadingView {
    private final TextView freeReadTitle;
    private final TextView price;
    private final TextView balance;
    private final Button buy;
    private final TextView giftTip;
    private final TextView couponMark;
    private final PurchaseButtonHelper buttonHelper;
    private final Button buyFollowing;
    private final Button welfare;
    private final Button reward;
    private final ProgressBar loading;
    private PurchaseListener listener;
    private PurchaseAdRewardController rewardController;
    private ExclusiveWelfare shownWelfare;
    private BaseChapter boundChapter;
    private int chapterPrice;
    /**
     * -1 means no signed-in user, and onBuyClick then asks for sign-in.
     */
    private long uid = -1;
    /** The user's coins; -1 until the balance is known. */
    private int coins = -1;

    public PurchaseView(Context context) {
        this(context, null);
    }

    public PurchaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp in pixels: at a density of 2.0 the padding is 32 px on each side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        freeReadTitle = addText();
        price = addText();
        balance = addText();
        buy = addButton(context.getString(R.string.zx_buy_this_chapter), v -> onBuyClick());
        couponMark = addText();
        couponMark.setText(R.string.zx_reader_coupon_mark);
        giftTip = addText();
        buttonHelper = new PurchaseButtonHelper(buy, giftTip);
        buyFollowing = addButton("", v -> listener.onBuyChapterDiscount());
        welfare = addButton("", v -> onWelfareClick());
        reward = addButton("看视频领书币", v -> {
            if (rewardController != null) {
                rewardController.showRewardVideo(getContext());
            }
        });
        loading = new ProgressBar(context);
        addView(loading);
        // The bar starts hidden until a bind call shows it.
        hidePurchase();
    }

    private TextView addText() {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.DKGRAY);
        text.setGravity(Gravity.CENTER);
        addView(text);
        return text;
    }

    private Button addButton(String label, OnClickListener click) {
        Button button = new Button(getContext());
        button.setText(label);
        // This guard lets the click lambdas call listener without their own null check, so a tap
        // before setPurchaseClickListener does nothing.
        button.setOnClickListener(v -> {
            if (listener != null) {
                click.onClick(v);
            }
        });
        addView(button);
        return button;
    }

    public void setPurchaseClickListener(PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * The button says what a tap does (PurchaseButtonHelper): sign in, refresh the balance, recharge
     * and buy when the coins are too few, use the coupon, or buy this chapter.
     */
    private void onBuyClick() {
        // A coupon offer wins over every other state, even before sign-in. Otherwise, with a price
        // of 30: no user triggers sign-in, and coins of -1 ask for a refresh. 20 coins means
        // recharge and buy, while 30 or more buys, since the test is strictly less than.
        if (PurchaseViewHelper.getWelfareTypeCode(shownWelfare) == 3) {
            listener.onBuyCouponClick();
        } else if (uid == -1) {
            // Both handlers are empty, so the login outcome is not acted on here.
            UserManager.getInstance().ensureLogin(getContext(), null).subscribe(loggedIn -> { }, error -> { });
        } else if (coins == -1) {
            listener.refreshCredits();
        } else if (coins < chapterPrice) {
            listener.onRechargeAndBuy();
        } else {
            listener.buyRecommend(chapterPrice);
        }
    }

    private void updateButton() {
        // Runs after coins, uid, welfare or chapter change, so the helper sees the current values.
        buttonHelper.updateForChapter(chapterPrice, coins, uid, shownWelfare, boundChapter, couponMark);
    }

    private void onWelfareClick() {
        int code = PurchaseViewHelper.getWelfareTypeCode(shownWelfare);
        // Codes outside 1 to 3 do nothing.
        if (code == 1) {
            listener.onBuyWelfare();
        } else if (code == 2) {
            listener.onRechargeWelfare();
        } else if (code == 3) {
            listener.onBuyCouponClick();
        }
    }

    /** A chapter the user may unlock by watching a video instead of paying. */
    public void showAdRewardPurchase(OnlineBook book, PurchaseAdRewardController controller) {
        rewardController = controller;
        setVisibility(VISIBLE);
        // hideAll also hides the buy button and the spinner. Only the price text and the reward
        // button come back.
        hideAll();
        price.setText("观看视频即可免费阅读本章");
        price.setVisibility(VISIBLE);
        reward.setText("看视频解锁本章");
        // This replaces the guarded click set in the constructor, so it works without a listener.
        // bindWelfare sets it back to the reward video.
        reward.setOnClickListener(v -> PurchaseViewHelper.onAdAwardClick(getContext()));
        reward.setVisibility(VISIBLE);
    }

    public void bindPurchase(OnlineBook book, BaseChapter chapter, int chapterPosition, long uid,
                             ExclusiveWelfare exclusiveWelfare, PurchaseAdRewardController controller) {
        bindWelfare(exclusiveWelfare, exclusiveWelfare != null, book, chapter, chapterPosition, uid, controller);
    }

    public void bindWelfare(ExclusiveWelfare exclusiveWelfare, boolean showWelfare, OnlineBook book, BaseChapter chapter,
                            int chapterPosition, long uid, PurchaseAdRewardController controller) {
        rewardController = controller;
        setVisibility(VISIBLE);
        // refreshLayout runs first, so the theme background and width are current before rows
        // reappear.
        refreshLayout();
        hideAll();
        if (chapter != null) {
            price.setText("本章价格：" + chapter.getPrice() + " 书币");
            price.setVisibility(VISIBLE);
        }
        // The balance row returns only if an earlier setBalance gave it text.
        balance.setVisibility(balance.length() > 0 ? VISIBLE : GONE);
        buy.setVisibility(VISIBLE);
        shownWelfare = showWelfare ? exclusiveWelfare : null;
        int code = PurchaseViewHelper.getWelfareTypeCode(shownWelfare);
        if (code != -1) {
            // Code 1 names the chapter count from the offer's value, code 2 is first recharge, and
            // any other code gets the coupon label.
            welfare.setText(code == 1 ? "福利：" + shownWelfare.value + "章特价" : code == 2 ? "首充福利" : "使用优惠券");
            welfare.setVisibility(VISIBLE);
        }
        reward.setOnClickListener(v -> controller.showRewardVideo(getContext()));
        // The button stays GONE without a controller or when no coin reward is allowed, so the
        // lambda above never runs with a null controller.
        reward.setVisibility(controller != null && controller.canWatchCoinReward() ? VISIBLE : GONE);
        boundChapter = chapter;
        // A missing chapter counts as price 0, so any balance of 0 or more passes the coins check
        // in onBuyClick.
        chapterPrice = chapter == null ? 0 : chapter.getPrice();
        this.uid = uid;
        updateButton();
        // The old coins value stays until setBalance replaces it.
        if (uid != -1 && listener != null) {
            listener.refreshCredits();
        }
    }

    public void updatePurchaseCount(int count, ExclusiveWelfare exclusiveWelfare, BaseChapter chapter) {
        buyFollowing.setText("购买后续" + count + "章");
        // Shown only for two or more chapters.
        buyFollowing.setVisibility(count > 1 ? VISIBLE : GONE);
    }

    public void setBalance(int coins) {
        this.coins = coins;
        updateButton();
        balance.setText("余额：" + coins + " 书币");
        // Visible only while the bar shows and a price is on screen. Otherwise the text is kept
        // for the next bind.
        balance.setVisibility(isShowing() && price.getVisibility() == VISIBLE ? VISIBLE : GONE);
    }

    /** The welfare kinds the bar can offer: chapter welfare (1), first recharge (2), coupon (3). */
    static boolean isSupportedType(int code) {
        return code >= 1 && code <= 3;
    }

    public void showFreeReadTitle(String title) {
        freeReadTitle.setText(title);
        // A null title hides the row, but an empty one still shows it.
        freeReadTitle.setVisibility(title == null ? GONE : VISIBLE);
    }

    public void hideFreeReadTitle() {
        freeReadTitle.setVisibility(GONE);
    }

    public void hideWelfareView() {
        welfare.setVisibility(GONE);
    }

    public void hidePurchase() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /** Lays the bar out again for the current orientation and theme (on the page's background). */
    public void refreshLayout() {
        Drawable page = ReadingConfig.getInstance().getThemeStyle().getBackgroundDrawable();
        // newDrawable gives the bar its own instance, since one Drawable holds a single set of
        // bounds and a single callback. Without a constant state, the theme's drawable is used as
        // is.
        setBackground(page.getConstantState() != null ? page.getConstantState().newDrawable() : page);
        // Layout params are null until the view has a parent, and then only the background
        // changes.
        if (getLayoutParams() != null) {
            getLayoutParams().width = ReadingConfig.getInstance().isMatchParent() ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        }
        requestLayout();
    }

    private void hideAll() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }
    }

    @Override
    public void showLoading() {
        loading.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loading.setVisibility(GONE);
    }

    /** The loading ends; the bar itself shows once a bind has filled it. */
    @Override
    public void showContent() {
        hideLoading();
    }
}
