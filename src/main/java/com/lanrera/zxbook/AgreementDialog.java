/*
 * Shows a consent dialog that cannot be cancelled. Its body text comes from a string resource
 * chosen by channel. The bracketed user-agreement and privacy-policy titles in that text become
 * colored tappable spans that open the matching page in WebViewActivity. onCreate inflates the
 * layout and calls setupViews, which builds the spans and wires the two buttons, and show widens
 * the root view. Button taps reach callers only through the listener set with setOnClickListener,
 * as BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.lanrera.zxbook;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ChannelUtil;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.utils.ResourceUtils;

public class AgreementDialog extends Dialog {
    /**
     * Receives both button taps, and when it is null the taps do nothing. Neither button dismisses
     * the dialog here, so closing it is left to this listener or the caller.
     */
    DialogInterface.OnClickListener onClickListener;

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public AgreementDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zx_confirm_dialog);

        setupViews();
        // With the next line, back presses and outside touches cannot close the dialog, so the
        // user has to pick one of the two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        if (getWindow() != null) {
            View root = findViewById(R.id.confirm_root);
            // The root width is replaced with a fixed dimension only after super.show(), once the
            // content view is attached to the window.
            root.getLayoutParams().width = getContext().getResources().getDimensionPixelOffset(R.dimen.zx_dialog_width_v6);
        }
    }

    private void setupViews() {
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        String agreement = getAgreementText();
        SpannableString spannableString = new SpannableString(agreement);

        ClickableSpan userAgreementSpan = new ClickableSpan() {
            // An empty updateDrawState removes the default link underline and link color, so the
            // only styling left is the ForegroundColorSpan added by setColorSpan.
            @Override
            public void updateDrawState(TextPaint ds) {

            }

            @Override
            public void onClick(View widget) {
                WebViewActivity.startWithTitle(getContext(), "https://res.reader.example/h5/protocol_user.html?____scheme____=reader", "用户协议");
            }
        };

        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {

            }

            @Override
            public void onClick(View widget) {
                WebViewActivity.startWithTitle(getContext(), "https://res.reader.example/h5/protocol_policy.html?____scheme____=reader", "隐私政策");
            }
        };

        // Each range starts at the first occurrence of a title marker and covers the whole marker.
        // A marker is 6 characters including its brackets, so a title found at index 10 spans 10
        // to 16. The resource text is expected to contain both markers.
        int userAgreementIndex = agreement.indexOf("《用户协议》");
        int privacyPolicyIndex = agreement.indexOf("《隐私政策》");

        setClickSpan(spannableString, userAgreementSpan, userAgreementIndex,
                userAgreementIndex + "《用户协议》".length());
        setClickSpan(spannableString, privacyPolicySpan, privacyPolicyIndex,
                privacyPolicyIndex + "《隐私政策》".length());
        setColorSpan(spannableString, userAgreementIndex,
                userAgreementIndex + "《用户协议》".length());
        setColorSpan(spannableString, privacyPolicyIndex,
                privacyPolicyIndex + "《隐私政策》".length());

        // On this channel the text may repeat both titles, so their last occurrences get their own
        // click and color spans. If a title appears only once, lastIndexOf equals indexOf and that
        // range simply receives a second pair of spans.
        if (ChannelUtil.isSamsungnz()) {
            int featuredAgreementIndex = agreement.lastIndexOf("《用户协议》");
            int featuredPrivacyPolicyIndex = agreement.lastIndexOf("《隐私政策》");
            setClickSpan(spannableString, new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {

                }

                @Override
                public void onClick(@NonNull View widget) {
                    WebViewActivity.startWithTitle(getContext(), "https://res.reader.example/h5/protocol_user.html?____scheme____=reader", "用户协议");
                }
            }, featuredAgreementIndex, featuredAgreementIndex + "《用户协议》".length());
            setClickSpan(spannableString, new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {

                }

                @Override
                public void onClick(@NonNull View widget) {
                    WebViewActivity.startWithTitle(getContext(), "https://res.reader.example/h5/protocol_policy.html?____scheme____=reader", "隐私政策");
                }
            }, featuredPrivacyPolicyIndex, featuredPrivacyPolicyIndex + "《隐私政策》".length());
            setColorSpan(spannableString, featuredAgreementIndex,
                    featuredAgreementIndex + "《用户协议》".length());
            setColorSpan(spannableString, featuredPrivacyPolicyIndex,
                    featuredPrivacyPolicyIndex + "《隐私政策》".length());
        }

        // LinkMovementMethod is what routes taps on the text to the ClickableSpans; without it the
        // spans are drawn but never respond.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(spannableString);

        ((TextView) findViewById(R.id.tv_ok)).setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
        });
        ((TextView) findViewById(R.id.tv_cancel)).setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
        });
    }

    /**
     * The isZhongXing channel gets zx_agreement_zhongxing, and every other channel gets
     * zx_agreement_samsungnz.
     */
    private String getAgreementText() {
        int resId = R.string.zx_agreement_samsungnz;
        if (ChannelUtil.isSamsungnz()) {
            resId = R.string.zx_agreement_samsungnz;
        } else if (ChannelUtil.isZhongXing()) {
            resId = R.string.zx_agreement_zhongxing;
        }
        return AppUtils.getString(resId);
    }

    /**
     * The inclusive/exclusive flag only matters when text is inserted, which a SpannableString
     * never allows, so the span covers exactly start to end.
     */
    private void setClickSpan(SpannableString ss, ClickableSpan span, int start, int end) {
        ss.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private void setColorSpan(SpannableString ss, int start, int end) {
        ss.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.zx_color_blue_light)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }
}
