/*
 * Hosts CoinComboChargeFragment in R.id.container and picks its window look from the jump_type
 * extra. A value of 2 gives a transparent, dimmed window with edit-style transitions; any other
 * value, including the default 1, gives fade transitions. Tapping topView finishes the activity.
 * finish applies a matching exit animation, and onStart and onStop report the page to StatsUtils.
 */
package com.meizu.media.ebook.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.fragment.CoinComboChargeFragment;
import com.meizu.media.ebook.util.StatsUtils;

import flyme.support.v7.app.AppCompatActivity;

public class CoinComboActivity extends AppCompatActivity {

    @InjectView(R.id.top_view)
    View topView;

    int jumpType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields 1, so only an explicit 2 takes the transparent path. For example,
        // jump_type 3 behaves like 1.
        jumpType=getIntent().getIntExtra( "jump_type",1 );
        if(jumpType==2){
            // The window background must be changed before setContentView so the layout is drawn
            // over a transparent, dimmed backdrop.
            makeWindowTransparent();
            overridePendingTransition(R.anim.mz_edit_new_open_enter , R.anim.mz_edit_new_close_exit);
        }else{
            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        }
        setContentView(R.layout.activity_coin_combo);
        ButterKnife.inject(this);
        if(getActionBar() != null) {
            getActionBar().hide();
        }
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 finish();
            }
        });

        // toolbar_mode defaults to 0. The fragment receives both it and jumpType, so its own
        // layout can follow the same mode as the window.
        int toolbarMode = getIntent().getIntExtra("toolbar_mode",0);
        CoinComboChargeFragment.showFragment(getSupportFragmentManager(), R.id.container,toolbarMode,jumpType);
    }
    private void makeWindowTransparent() {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        // Dim amount 0.5 darkens the activity underneath to half strength, but only because
        // FLAG_DIM_BEHIND is set on the line before.
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.5f);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The transition is overridden right after super.finish, which is when Android applies it
        // to this activity's exit. Doing it earlier would not affect the closing animation.
        super.finish();
        if(jumpType==2){
            overridePendingTransition(R.anim.mz_edit_new_open_enter , R.anim.mz_edit_new_close_exit);
        }else{
            overridePendingTransition(R.anim.mz_search_activity_open_enter_alpha, R.anim.mz_search_activity_open_exit_alpha);
        }
    }

    @Override
    protected void onStart() {
        // The page timing starts before super.onStart and stops before super.onStop, so the stats
        // calls bracket the framework's own start and stop work.
        StatsUtils.pageStartCoinCombo();
        super.onStart();
    }

    @Override
    protected void onStop() {
        StatsUtils.pageStopCoinCombo();
        super.onStop();
    }
}
