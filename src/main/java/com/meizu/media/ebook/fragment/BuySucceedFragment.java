/*
 * Shows the page that confirms a purchase. setupActionBar gives it a title and an Up arrow,
 * onCreateView inflates the layout, and onViewCreated wires the done button, which needs the view
 * to exist.
 */
package com.meizu.media.ebook.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.fragment.BaseFragment;

import flyme.support.v7.app.ActionBar;

/**
 * The page shown after a purchase went through (FragmentsActivity, action buy_succeed): a notice
 * and a button that leaves the page.
 */
public class BuySucceedFragment extends BaseFragment {

    @Override
    public void setupActionBar(ActionBar actionBar) {
        // Title and Up arrow are enabled here because this page carries its own title.
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.buy_succeed_title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buy_succeed, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.buy_succeed_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done acts as Back, so leaving the page goes through the activity's usual back
                // handling.
                getActivity().onBackPressed();
            }
        });
    }
}
