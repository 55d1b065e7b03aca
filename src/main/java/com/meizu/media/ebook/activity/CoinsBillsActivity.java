/*
 * Shows CoinsBillsFragment inside the shared activity_ebook layout, closes when the user navigates
 * up, and reports page start and stop to StatsUtils.
 */
package com.meizu.media.ebook.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.fragment.CoinsBillsFragment;
import com.meizu.media.ebook.util.StatsUtils;

import flyme.support.v7.app.AppCompatActivity;

public class CoinsBillsActivity extends AppCompatActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebook);

        // replace runs on every onCreate, so after a recreation a new fragment takes the place of
        // any one the fragment manager restored into the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container,new CoinsBillsFragment())
                .commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the support library that the up action was handled here by closing
        // the screen.
        finish();
        return true;
    }

    @Override
    protected void onStart() {
        StatsUtils.pageStartCoinBill();
        super.onStart();
    }

    @Override
    protected void onStop() {
        StatsUtils.pageStopCoinBill();
        super.onStop();
    }

}
