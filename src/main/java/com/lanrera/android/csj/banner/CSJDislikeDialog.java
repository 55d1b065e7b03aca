/*
 * Gives the ad SDK a custom dislike dialog. It names the layout and the dislike list view id, and
 * keeps a flattened list of filter words. Its confirm and cancel buttons are routed to a
 * DislikeDialogListener that the owner sets.
 */
package com.lanrera.android.csj.banner;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.lanrera.android.csj.R;

import java.util.ArrayList;
import java.util.List;

public class CSJDislikeDialog extends TTDislikeDialogAbstract {
    /**
     * Holds only leaf words: each word that has second-level options is replaced by those options,
     * recursively.
     */
    final List<FilterWord> filterWords;
    private DislikeDialogListener listener;

    public CSJDislikeDialog(@NonNull Context context, List<FilterWord> filterWords) {
        super(context);
        this.filterWords = flattenFilterWords(filterWords);
    }

    @Override
    public int getLayoutId() {
        return R.layout.zx_csj_dislike_dialog;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        return new int[]{
                R.id.btn_dislike
        };
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setListener(DislikeDialogListener l) {
        this.listener = l;
    }

    /**
     * Flattens depth-first. For A, B{B1, B2{C}} the result is A, B1, C: parent words are dropped.
     * A null input gives an empty list.
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> filterWords) {
        List<FilterWord> list = new ArrayList<>();
        if (filterWords != null) {
            for (FilterWord filterWord : filterWords) {
                if (filterWord.hasSecondOptions()) {
                    List<FilterWord> options = filterWord.getOptions();
                    list.addAll(flattenFilterWords(options));
                } else {
                    list.add(filterWord);
                }
            }
        }

        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both button ids must exist in zx_csj_dislike_dialog. Otherwise setting their click
        // listeners throws NullPointerException.
        TextView confirmTv = findViewById(R.id.btn_confirm);
        TextView cancelTv = findViewById(R.id.btn_cancel);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setListener are ignored. The dialog never dismisses itself and
                // leaves that to the listener.
                if (null == listener) {
                    return;
                }
                listener.onConfirmClick();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == listener) {
                    return;
                }
                listener.onCancelClick();
            }
        });
    }

    public interface DislikeDialogListener {
        void onConfirmClick();

        void onCancelClick();
    }
}
