package com.meizu.media.ebook.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.meizu.media.ebook.EBookActivity;
import com.meizu.media.ebook.model.NetworkManager$NetworkType;
import com.meizu.media.ebook.widget.EBEmptyView;

import java.util.ArrayList;

class SearchFragment$5 implements TextWatcher {
    final SearchFragment fragment;
    final View clearButton;
    final TextView searchButton;

    SearchFragment$5(SearchFragment fragment, View view, TextView textView) {
        this.fragment = fragment;
        this.clearButton = view;
        this.searchButton = textView;
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    /**
     * Empty field: hide the clear button (8 is GONE), disable search and drop all results. The
     * message depends on whether there is a network.
     */
    public void afterTextChanged(Editable editable) {
        if (TextUtils.isEmpty(this.fragment.searchEditText.getText().toString())) {
            this.clearButton.setVisibility(8);
            this.searchButton.setEnabled(false);
            this.searchButton.setAlpha(1.0F);
            EBEmptyView emptyView = (EBEmptyView)this.fragment.getEmptyView();
            if (((EBookActivity)this.fragment.getActivity()).getNetworkManager().getNetworkType() != NetworkManager$NetworkType.NONE) {
                emptyView.setMassage(null, this.fragment.getResources().getColor(2131689706));
                emptyView.setInfoPic(null);
                emptyView.showLine(false, this.fragment.getResources().getColor(2131689706));
                emptyView.setIgnoreSoftInput(true);
            } else {
                emptyView.setInfoPic(this.fragment.getResources().getDrawable(2130838401));
                emptyView.showLine(true, this.fragment.getResources().getColor(2131689686));
                emptyView.setMassage(this.fragment.getString(2131296626), this.fragment.getResources().getColor(2131689686));
            }
            // New lists rather than clear(), since the old ones may be shared with earlier copies.
            this.fragment.searchResults.books = new ArrayList<>();
            this.fragment.searchResults.authors = new ArrayList<>();
            this.fragment.adapter.setData(this.fragment.searchResults);
            this.fragment.adapter.notifyDataSetChanged();
        } else {
            // 0 is VISIBLE.
            this.clearButton.setVisibility(0);
            this.searchButton.setEnabled(true);
            this.searchButton.setAlpha(1.0F);
        }
    }
}
