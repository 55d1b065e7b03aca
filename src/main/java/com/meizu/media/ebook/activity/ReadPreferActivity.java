/*
 * Shows a reading-preference picker: onCreate inflates the layout, hides the action bar and places
 * a UserChoiceSettingFragment in the list container, registering this activity as that fragment's
 * choice listener. Each choice change recounts the checked entries and enables OK only when at
 * least one is checked; OK asks the fragment to check and save the selection and then closes,
 * while cancel just closes.
 */
package com.meizu.media.ebook.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.meizu.media.ebook.FragmentsActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.entity.UserPreference;
import com.meizu.media.ebook.fragment.UserChoiceSettingFragment;
import com.meizu.media.ebook.util.LogUtils;

import flyme.support.v7.app.ActionBar;

public class ReadPreferActivity extends FragmentsActivity implements UserChoiceSettingFragment.OnChoiceChangedListener {

    @InjectView(R.id.read_prefer_ok)
    Button btnOk;
    UserChoiceSettingFragment choiceFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_read_prefer, null);
        // Adds the status_bar_height dimension to the layout's own top padding, so the content
        // starts that far lower.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop()
                + getResources().getDimensionPixelSize(R.dimen.status_bar_height), view.getPaddingRight(),
                view.getPaddingBottom());

        setContentView(view);
        // Injection has to follow setContentView, because btnOk and the cancel button are looked
        // up in that layout.
        ButterKnife.inject(this);

        setupActionBar();

        choiceFragment = UserChoiceSettingFragment.newInstance(false);
        choiceFragment.setChoiceChangeListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.prefer_list_container, choiceFragment).commit();

    }
    @OnClick(R.id.read_prefer_ok)
    public void onOkClick(){
        // Whether anything is stored is left to the fragment; the activity closes right after in
        // every case.
        choiceFragment.checkAndSaveUserSelection();
        finish();
    }

    @OnClick(R.id.read_prefer_cancel)
    public void onCancelClick(){
        finish();
    }

    @Override
    protected void createWithNetworkPermission(Bundle savedInstanceState, boolean isFirst) {

    }

    @Override
    protected void startWithNetworkPermission() {

    }

    @Override
    protected void stopWithNetworkPermission() {

    }

    public void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void onChoiceChanged(UserPreference[] listData) {
        // Example: three entries with one checked give count 1 and enable OK; with none checked
        // count is 0 and OK is disabled.
        int count = 0;
        for (UserPreference up : listData) {
            if (up.isChecked) {
                count++;
            }
        }
        LogUtils.d("checkedCount = " + count);
        if (count > 0) {
            btnOk.setEnabled(true);
        } else {
            btnOk.setEnabled(false);
        }
    }
}
