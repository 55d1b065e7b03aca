/*
 * One row of the deletion conditions list, with a title, a pass or fail status badge and a view
 * button. bind sets the text and switches the badge's text, color and background by the failing
 * flag. setViewClickListener wires the view button, which is visible only for failing rows.
 */
package com.lanrera.zxbook.user.setting.account;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;


public class RemoveAccountItemView extends FrameLayout {
    private TextView titleText;
    private TextView statusText;
    private TextView viewButton;

    public RemoveAccountItemView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Rows span the parent's width and take the height of their content.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.zx_layout_remove_account_item, this);
        titleText = findViewById(R.id.tv_left);
        statusText = findViewById(R.id.tv_status);
        viewButton = findViewById(R.id.tv_view);
    }

    /**
     * hasProperty true means the condition is not met, so the row gets the error text, color and
     * background and shows the view button.
     */
    public void bind(String content, boolean hasProperty) {
        titleText.setText(content);
        if (hasProperty) {
            statusText.setText("未通过");
            statusText.setTextColor(getResources().getColor(R.color.zx_color_remove_account_status_error));
            statusText.setBackgroundResource(R.drawable.zx_bg_remove_account_text_status_error);
            viewButton.setVisibility(View.VISIBLE);
        } else {
            statusText.setText("已通过");
            statusText.setTextColor(getResources().getColor(R.color.zx_color_remove_account_status_pass));
            statusText.setBackgroundResource(R.drawable.zx_bg_remove_account_text_status_pass);
            // INVISIBLE rather than GONE keeps the button's space, so passed and failed rows keep
            // the same layout.
            viewButton.setVisibility(View.INVISIBLE);
        }

    }

    public void setViewClickListener(OnClickListener clickListener) {
        viewButton.setOnClickListener(clickListener);
    }
}
