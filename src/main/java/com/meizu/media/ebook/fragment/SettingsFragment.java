/*
 * Shows the reader's settings screen and keeps each row in step with a private SharedPreferences
 * file and, for page-turning options, with the reading engine's ScrollingPreferences singleton.
 * onViewCreated loads each row's state from the file and registers this fragment as the click
 * listener. Switches are inverted in onPreferenceClick, while the two list rows save through
 * change listeners that map the chosen label to a position. Rows that lead elsewhere call launch
 * methods on the host, cast to BaseActivity. Most actions report to StatsUtils, and onStart and
 * onStop send page start and stop events.
 */
package com.meizu.media.ebook.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;

import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.common.preference.SwitchPreference;
import com.meizu.compaign.CompaignConfig;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.fragment.PreferenceFragment;
import com.meizu.media.ebook.entity.UserPreferenceItem;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.util.UserPreferenceUtils;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;

import java.util.List;

import org.geometerplus.fbreader.fbreader.ScrollingPreferences;
import org.geometerplus.zlibrary.core.view.ZLView;

/**
 * One listener serves every row; onPreferenceClick dispatches on the preference key.
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Opened in onViewCreated because the row setup there reads it, and again in
     * onActivityCreated; both name the same private file.
     */
    private SharedPreferences prefs;
    private AppCompatActivity activity;
    private ActionBar actionBar;

    private SwitchPreference remindSwitch;
    private SwitchPreference volumeTurnPageSwitch;
    private ListPreference anyClickPreference;
    private ListPreference flipAnimationPreference;
    private PreferenceScreen autoDeductPreference;
    private PreferenceScreen userChoicePreference;
    private PreferenceScreen serialUpdateNotificationPreference;
    private SwitchPreference hideOtherThoughtSwitch;
    private SwitchPreference acceptPushSwitch;
    private SwitchPreference praiseCommentRemindSwitch;

    /**
     * Passed as the last argument of StatsUtils.clickUserPreference when the user-choice row is
     * clicked; nothing here assigns it after its initial -1.
     */
    private int readChoiceIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the rows from the settings XML; every key passed to findPreference below must
        // exist there, or the calls made on the returned preference fail on null.
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int height = EBookUtils.getFakeTitleHeight(getActivity());
        // Pushes the list down by the fake title bar height so the first row is not drawn under
        // it.
        view.findViewById(android.R.id.list).setPadding(0, height, 0, 0);

        prefs = getActivity().getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);

        // remind switchPreference
        remindSwitch = (SwitchPreference) findPreference("remind_switchPreference");
        // Default true, the same default toggleRemind reads, so a missing key shows the switch on.
        boolean isRemindOpen = prefs.getBoolean("remind_switchPreference", true);
        remindSwitch.setChecked(isRemindOpen);
        remindSwitch.setOnPreferenceClickListener(this);


        //hide Other Thought
        hideOtherThoughtSwitch = (SwitchPreference) findPreference("hide_other_thought");
        Boolean isHideOtherThoughtOpen = prefs.getBoolean("hide_other_thought", false);
        hideOtherThoughtSwitch.setChecked(isHideOtherThoughtOpen);
        hideOtherThoughtSwitch.setOnPreferenceClickListener(this);

        // volume turn page
        volumeTurnPageSwitch = (SwitchPreference) findPreference("volume_turn_page");
        boolean isVolumeTurnPageOpen = prefs.getBoolean("volume_turn_page", true);
        volumeTurnPageSwitch.setChecked(isVolumeTurnPageOpen);
        volumeTurnPageSwitch.setOnPreferenceClickListener(this);

        // any click
        anyClickPreference = (ListPreference) findPreference("any_click");
        boolean isAnyClickOpen = prefs.getBoolean("any_click", false);
        if (isAnyClickOpen) {
            anyClickPreference.setSummary(getResources().getString(R.string.turn_to_next_page));
        } else {
            anyClickPreference.setSummary(getResources().getString(R.string.turn_to_previous_page));
        }
        anyClickPreference.setOnPreferenceClickListener(this);
        // Replaces the summary set just above and also sets the list's selected value from the
        // stored flag.
        updateAnyClickSummary();
        anyClickPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference anyClickPreference, Object newValue) {
                // isAdded guards the getResources calls in applyAnyClick, which throw on a
                // detached fragment; returning true lets the ListPreference keep the new value.
                if (newValue != null && isAdded()) {
                    applyAnyClick((String) newValue);
                }
                return true;
            }
        });

        // flip animation
        flipAnimationPreference = (ListPreference) findPreference("flip_animation");
        updateFlipAnimationSummary();
        flipAnimationPreference.setOnPreferenceClickListener(this);
        flipAnimationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference flipAnimationPreference, Object newValue) {
                if (newValue != null && isAdded()) {
                    applyFlipAnimation((String) newValue);
                }
                return true;
            }
        });

        // The auto-deduct, user-choice and serial-update rows only navigate; their clicks start
        // activities on the host.
        autoDeductPreference = (PreferenceScreen) findPreference("auto_deduct");
        autoDeductPreference.setOnPreferenceClickListener(this);

        userChoicePreference = (PreferenceScreen) findPreference("user_choice");
        userChoicePreference.setOnPreferenceClickListener(this);

        //accept push
        acceptPushSwitch = (SwitchPreference) findPreference("accept_push");
        Boolean isAcceptPushOpen = prefs.getBoolean("accept_push", true);
        acceptPushSwitch.setChecked(isAcceptPushOpen);
        acceptPushSwitch.setOnPreferenceClickListener(this);

        // praise or comment remind notification
        praiseCommentRemindSwitch = (SwitchPreference) findPreference("praise_comment_remind");
        boolean isRemindPraiseCommentRemind = prefs.getBoolean("praise_comment_remind", true);
        praiseCommentRemindSwitch.setChecked(isRemindPraiseCommentRemind);
        praiseCommentRemindSwitch.setOnPreferenceClickListener(this);

        // serial update notification setting
        serialUpdateNotificationPreference = (PreferenceScreen) findPreference("serial_update_notification_setting");
        serialUpdateNotificationPreference.setOnPreferenceClickListener(this);
    }

    /**
     * Builds the user-choice summary from the titles of the checked items. With a null list or at
     * most one item it returns and leaves the summary unchanged. The separator is added only once
     * text exists, so none leads: items A (checked), B (unchecked) and C (checked) give A,
     * separator, C.
     */
    private void updateUserChoiceSummary() {
        List<UserPreferenceItem> list = UserPreferenceUtils.getUserPreferenceItems(prefs);
        if (list == null || list.size() <= 1) {
            return;
        }
        StringBuilder userChoiceText = new StringBuilder();
        final String country = getContext().getResources().getConfiguration().locale.getCountry();
        // Chinese locales use the ideographic comma as separator
        final String separator = (country.equals("CN") || country.equals("TW") || country.equals("HK")) ? "\u3001" :  ",";
        for (UserPreferenceItem item : list) {
            if (item.isChecked) {
                if (userChoiceText.length() > 0) {
                    userChoiceText.append(separator);
                }
                userChoiceText.append(item.title);
            }
        }
        if (userChoiceText != null) {
            userChoicePreference.setSummary(userChoiceText.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the summary picks up changes made in the user-choice activity
        // that onPreferenceClick starts.
        updateUserChoiceSummary();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prefs = getActivity().getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
        // The cast requires an AppCompatActivity host, and the calls below need
        // getSupportActionBar to return a bar.
        activity = (AppCompatActivity) getActivity();
        actionBar = activity.getSupportActionBar();
        // Clears any tabs on the host's action bar before showing this screen's title with an up
        // arrow.
        actionBar.removeAllTabs();
        actionBar.setTitle(R.string.setting_fragment_name);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Returns true for every key, marking each click handled. The flip-animation and any-click
     * branches are empty because those rows save in their change listeners once a list entry is
     * picked.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals("remind_switchPreference")) {
            toggleRemind();
        } else if (preference.getKey().equals("flip_animation")) {
            ;
        } else if (preference.getKey().equals("volume_turn_page")) {
            toggleVolumeTurnPage();
        } else if (preference.getKey().equals("any_click")) {
            ;
        } else if (preference.getKey().equals("auto_deduct")) {
            openAutoDeductBookList();
        }
        else if (preference.getKey().equals("user_choice")) {
            if (getActivity() != null) {
                BaseActivity ebooksActivity = (BaseActivity) getActivity();
                if (prefs != null) {
                    // Reports the stored read_choice (0 when absent) together with readChoiceIndex
                    // before leaving the screen.
                    StatsUtils.clickUserPreference(1, prefs.getInt("read_choice", 0) , readChoiceIndex);
                }
                ebooksActivity.startUserChoiceSettingActivity();
            }
        } else if (preference.getKey().equals("hide_other_thought")) {
            // Inverts the stored value, default false, so the file follows each tap of the switch
            // whose initial state came from this key.
            Boolean isHideOtherThoughtOpen = prefs.getBoolean("hide_other_thought", false);
            if (isHideOtherThoughtOpen) {
                prefs.edit().putBoolean("hide_other_thought", false).apply();
            } else {
                prefs.edit().putBoolean("hide_other_thought", true).apply();
            }
        } else if (preference.getKey().equals("accept_push")) {
            togglePush();
        } else if (preference.getKey().equals("serial_update_notification_setting")) {
            openUpdateNotificationSetting();
        } else if (preference.getKey().equals("praise_comment_remind")) {
            // Same invert-on-click pattern, default true, matching the default used when the
            // switch was initialised.
            boolean isRemindPraiseCommentOpen = prefs.getBoolean("praise_comment_remind", true);
            if (isRemindPraiseCommentOpen) {
                prefs.edit().putBoolean("praise_comment_remind", false).apply();
            } else {
                prefs.edit().putBoolean("praise_comment_remind", true).apply();
            }
        }
        return true;
    }

    /**
     * Inverts accept_push (default true), passes the new state to CompaignConfig, and reports 1
     * for on or 0 for off.
     */
    private void togglePush() {
        Boolean isAcceptPushOpen = prefs.getBoolean("accept_push", true);
        if (!isAcceptPushOpen) {
            // open the push
            CompaignConfig.setPushEnabled(true);
            prefs.edit().putBoolean("accept_push", true).apply();
            StatsUtils.clkPushNotifi(1);
        } else {
            // close the push
            CompaignConfig.setPushEnabled(false);
            prefs.edit().putBoolean("accept_push", false).apply();
            StatsUtils.clkPushNotifi(0);
        }
        // Skipped with no host or no push id yet. isAcceptPushOpen still holds the value from
        // before the flip, so the last argument is the new state: switching from on sends false.
        if (getActivity() != null && !TextUtils.isEmpty(PushManager.getPushId(getActivity()))) {
            PushManager.switchPush(getActivity().getApplicationContext(), "YOUR_PUSH_APP_ID", "YOUR_PUSH_APP_KEY", PushManager.getPushId(getActivity().getApplicationContext()), 0, isAcceptPushOpen ? false : true);
        }
    }

    /**
     * When detached, getActivity returns null and the click is ignored.
     */
    private void openUpdateNotificationSetting(){
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if(baseActivity!=null){
            baseActivity.startUpdateNotificationSettingActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with pageStopSetting in onStop so each visible period of the screen is reported.
        StatsUtils.pageStartSetting();
    }

    @Override
    public void onStop() {
        super.onStop();
        StatsUtils.pageStopSetting();
    }

    private void openAutoDeductBookList(){
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if(baseActivity!=null){
            baseActivity.startAutoDeductBookListActivity();
        }
    }

    /**
     * Maps the stored flip_animation int to a label: 0 gives slide, while 1 and any other value
     * give no animation. The label becomes both the summary and the list value, so the selected
     * value is a display string, the form applyFlipAnimation compares against the entries.
     */
    private void updateFlipAnimationSummary() {
        int flipAnimationInt = prefs.getInt("flip_animation", 0);
        int flipAnimationRes = R.string.slide;
        switch (flipAnimationInt) {
        case 0:
            flipAnimationRes = R.string.slide;
            break;
        case 1:
            flipAnimationRes = R.string.no_animation;
            break;
        default:
            flipAnimationRes = R.string.no_animation;
            break;
        }
        flipAnimationPreference.setSummary(getResources().getString(flipAnimationRes));
        flipAnimationPreference.setValue(getResources().getString(flipAnimationRes));
    }

    /**
     * Stored true, also the default here, selects the previous-page label and false the next-page
     * label, matching what applyAnyClick writes for positions 0 and 1.
     */
    private void updateAnyClickSummary() {
        int anyClickRes;
        if (prefs.getBoolean("any_click", true)) {
            anyClickRes = R.string.turn_to_previous_page;
        } else {
            anyClickRes = R.string.turn_to_next_page;
        }
        anyClickPreference.setSummary(getResources().getString(anyClickRes));
        anyClickPreference.setValue(getResources().getString(anyClickRes));
    }

    /**
     * Finds the chosen string among the list's entries, its display labels, and applies that
     * position. A value matching no entry keeps position 0 and acts like the first entry; a null
     * entries array makes the call do nothing. Choosing the second entry gives position 1: it
     * stores false, turns on TurnPageByAnyClick and logs 0.
     */
    private void applyAnyClick(String value) {
        CharSequence[] sequence = anyClickPreference.getEntries();
        if (sequence != null) {
            int position = 0;
            for (int i = 0; i < sequence.length; i++) {
                if (value.equals(sequence[i])) {
                    position = i;
                    break;
                }
            }
            // The stored flag and the engine flag are opposites: any_click true pairs with
            // TurnPageByAnyClick false.
            switch (position) {
            case 0:
                prefs.edit().putBoolean("any_click", true).apply();
                ScrollingPreferences.Instance().TurnPageByAnyClick.setValue(false);
                anyClickPreference.setSummary(getResources().getString(R.string.turn_to_previous_page));
                StatsUtils.clickLeftToBefore(1);
                break;
            case 1:
                prefs.edit().putBoolean("any_click", false).apply();
                ScrollingPreferences.Instance().TurnPageByAnyClick.setValue(true);
                anyClickPreference.setSummary(getResources().getString(R.string.turn_to_next_page));
                StatsUtils.clickLeftToBefore(0);
                break;
            default:
                prefs.edit().putBoolean("any_click", true).apply();
                ScrollingPreferences.Instance().TurnPageByAnyClick.setValue(false);
                anyClickPreference.setSummary(getResources().getString(R.string.turn_to_previous_page));
                StatsUtils.clickLeftToBefore(1);
                break;
            }
        }
    }

    /**
     * Inverts volume_turn_page (default true), sends the new state to the engine's
     * TurnPageByVolumeOption and reports it as "1" or "0" before saving.
     */
    private void toggleVolumeTurnPage() {
        boolean isVolumeTurnPageOpen = prefs.getBoolean("volume_turn_page", true);
        if (!isVolumeTurnPageOpen) {
            // open the VolumeTurnPage
            ScrollingPreferences.Instance().TurnPageByVolumeOption.setValue(true);
            StatsUtils.setClickVoiceSwitch(String.valueOf(1));
            prefs.edit().putBoolean("volume_turn_page", true).apply();
        } else {
            // close the VolumeTurnPage
            ScrollingPreferences.Instance().TurnPageByVolumeOption.setValue(false);
            StatsUtils.setClickVoiceSwitch(String.valueOf(0));
            prefs.edit().putBoolean("volume_turn_page", false).apply();
        }
    }

    /**
     * Inverts remind_switchPreference, treating a missing key as on.
     */
    private void toggleRemind() {
        boolean isRemindOpen = prefs.getBoolean("remind_switchPreference", true);
        if (!isRemindOpen) {
            // open the remind
            prefs.edit().putBoolean("remind_switchPreference", true).apply();
        } else {
            // close the remind
            prefs.edit().putBoolean("remind_switchPreference", false).apply();
        }
    }

    /**
     * Resolves the chosen label to a position as applyAnyClick does. Position 0 stores 0 and
     * selects slide, position 1 stores 1 and selects the engine's fast animation, and an unmatched
     * value falls to 0. Stats get 1 for slide and 0 for fast. The summary is then rebuilt from the
     * stored int, so position 1 shows as no animation.
     */
    private void applyFlipAnimation(String value) {
        CharSequence[] sequence = flipAnimationPreference.getEntries();
        if (sequence != null) {
            int position = 0;
            for (int i = 0; i < sequence.length; i++) {
                if (value.equals(sequence[i])) {
                    position = i;
                    break;
                }
            }
            switch (position) {
            case 0:
                prefs.edit().putInt("flip_animation", 0).apply();
                ScrollingPreferences.Instance().AnimationOption.setValue(ZLView.Animation.slide);
                StatsUtils.clickChangePageAnim(1);
                break;
            case 1:
                ScrollingPreferences.Instance().AnimationOption.setValue(ZLView.Animation.fast);
                prefs.edit().putInt("flip_animation", 1).apply();
                StatsUtils.clickChangePageAnim(0);
                break;
            default:
                prefs.edit().putInt("flip_animation", 0).apply();
                ScrollingPreferences.Instance().AnimationOption.setValue(ZLView.Animation.slide);
                StatsUtils.clickChangePageAnim(1);
                break;
            }
            updateFlipAnimationSummary();
        }
    }

}
