/*
 * Builds and drives the text-to-speech settings panel: a view pinned to the bottom of the given
 * container, holding voice radio buttons, a discrete speed slider and a stop-timer button. Voice
 * and speed choices go straight to ttsClient and are saved in the "tts_sp" preferences, which
 * restoreVoiceState reads back when the panel is built. The stop-timer button opens a
 * single-choice dialog; the pick either cancels, starts a countdown shown on the button, or asks
 * for a stop at the end of the chapter, and each outcome is reported through the optional
 * StopTimerSetCallback. setColorProfile restyles the widgets for the reading theme, and showPopup,
 * hidePopup and hidePopupImmediate change its visibility.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.ebooklibrary.Constants;
import com.meizu.media.ebook.tts.TtsClientHelper;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;

import flyme.support.v7.app.AlertDialog;

import java.util.LinkedList;

import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Registers itself as the listener for both the voice RadioGroup and the speed slider, so one
 * instance handles both the UI state and the matching preference writes.
 */
public class TtsSettingPopupHelper implements RadioGroup.OnCheckedChangeListener, DiscreteSlider.OnDiscreteSliderChangeListener {
    private static final String TAG = TtsSettingPopupHelper.class.getSimpleName();

    private TextView stopTimerButton;
    private CountDownTimer countDownTimer;



    /**
     * Countdown lengths in milliseconds for dialog choices 1 to 4, indexed by choice minus one;
     * for example, choice 1 gives 15 * 60 * 1000 = 900000 ms.
     */
    private int[] stopTimerDurations = {15 * 60 * 1000, 30 * 60 * 1000, 60 * 60 * 1000, 90 * 60 * 1000};
    private RadioButton maleRadio;
    private RadioButton specMaleRadio;
    private RadioButton emotionMaleRadio;
    private RadioButton normalFemaleRadio;

    private View popupView;
    private DiscreteSlider speedSlider;
    private TtsClientHelper ttsClient;
    private TextView speedDownText;
    private TextView speedUpText;
    private Resources resources;
    private SharedPreferences preferences;

    private RadioGroup voiceModeGroup;

    private Animation showAnimation;
    private Animation hideAnimation;
    private long lastTimerMillis = -1;
    /**
     * Optional listener; every use checks it for null, so the countdown still runs on the button
     * when no callback is set.
     */
    private StopTimerSetCallback timerCallback = null;

    /**
     * Receives the stop-timer decisions made in the dialog; onCancelTimer fires first on every
     * pick, because the dialog handler calls cancelStopTimer before it acts on the choice.
     */
    public interface StopTimerSetCallback {
        void onTimerSet(int millis);

        void onCancelTimer();

        void onChapterFinishStop();
    }

    public void setTtsTimerCallback(StopTimerSetCallback timerCallback) {
        this.timerCallback = timerCallback;
    }

    public TtsSettingPopupHelper(TtsClientHelper ttsClient, ViewGroup container) {
        this.ttsClient = ttsClient;
        // Inflated with the container so that it gets layout params, but not attached yet, so it
        // can be positioned below; it stays hidden until showPopup.
        popupView = LayoutInflater.from(container.getContext()).inflate(R.layout.tts_setting, container, false);
        popupView.setVisibility(View.GONE);
        speedSlider = (DiscreteSlider) popupView.findViewById(R.id.seeker_speed);
        normalFemaleRadio = (RadioButton) popupView.findViewById(R.id.voice_normal_female);
        maleRadio = (RadioButton) popupView.findViewById(R.id.voice_male);
        stopTimerButton = (TextView) popupView.findViewById(R.id.btn_stop_timer);
        speedUpText = (TextView) popupView.findViewById(R.id.speed_up_text);
        speedDownText = (TextView) popupView.findViewById(R.id.speed_down_text);
        specMaleRadio = (RadioButton) popupView.findViewById(R.id.voice_spec_male);
        emotionMaleRadio = (RadioButton) popupView.findViewById(R.id.voice_emotion_male);
        resources = popupView.getResources();
        // Same "tts_sp" store that restoreVoiceState reads; the keys written through it are
        // voice_type, tts_voice_speed, tts_count_down_pos and tts_stop_duration.
        preferences = popupView.getContext().getSharedPreferences("tts_sp", Context.MODE_APPEND);
        voiceModeGroup = (RadioGroup) popupView.findViewById(R.id.voice_mode);
        // These listeners are attached before restoreVoiceState runs at the end of the
        // constructor, so restoring a checked button also goes through onCheckedChanged and sends
        // the model to ttsClient.
        voiceModeGroup.setOnCheckedChangeListener(this);
        speedSlider.setOnDiscreteSliderChangeListener(this);

        showAnimation = AnimationUtils.loadAnimation(popupView.getContext(), R.anim.slide_in_bottom);
        hideAnimation = AnimationUtils.loadAnimation(popupView.getContext(), R.anim.slide_out_bottom);
        // The cast needs container to be a RelativeLayout, because the inflated view's params were
        // generated by it; the view is then pinned to the bottom with 16-pixel margins.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) popupView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        layoutParams.setMargins(16, 16, 16, 16);
        container.addView(popupView, layoutParams);
        // Dialog entries: index 0 is the stop text, then each timer option from resources, then a
        // chapter-end entry that is appended on every click.
        final LinkedList<CharSequence> options = new LinkedList<CharSequence>();
        final String[] timers = resources.getStringArray(R.array.tts_timer_option);
        options.add(resources.getString(R.string.tts_stop));
        for (String time : timers) {
            options.add(time);
        }
        stopTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Last chosen index, used to pre-check the dialog; it is 0 when nothing was stored
                // or after cancelStopTimer.
                final int pos = preferences.getInt("tts_count_down_pos", 0);
                // A size of six is taken to mean the chapter-end entry from an earlier click is
                // still there; it is dropped so the entry is rebuilt with fresh remaining-time
                // text.
                if (options.size() == 6) {
                    options.removeLast();
                }
                String remainText = getRemainTimeText();
                // The remaining-time suffix is added, in full-width parentheses, only when
                // getRemainTimeText returns non-null.
                options.addLast(resources.getString(R.string.remain_time_hours_tts) + (remainText != null ? "（" + remainText + "）" : ""));
                new AlertDialog.Builder(v.getContext())
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setTitle(resources.getString(R.string.set_tts_stop_timer))
                        .setSingleChoiceItems(options.toArray(new CharSequence[options.size()]), pos, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // cancelStopTimer resets tts_count_down_pos to 0, so the new index
                                // has to be written after it, as the next line does.
                                cancelStopTimer();
                                preferences.edit().putInt("tts_count_down_pos", which).apply();
                                // Statistics: a nonzero earlier index is reported as stopping that
                                // timer; otherwise the new index is reported as starting one.
                                if (pos != 0) {
                                    StatsUtils.stopTtsTimer(pos);
                                } else {
                                    StatsUtils.startTtsTimer(which);
                                }
                                if (which == 0) {
                                    cancelStopTimer();
                                } else if (which == options.size() - 1) {
                                    if (timerCallback != null) {
                                        timerCallback.onChapterFinishStop();
                                    }
                                    stopTimerButton.setText(R.string.tts_stop_end_chapter);
                                } else {
                                    // Middle entries map to stopTimerDurations by which - 1; for
                                    // example, which 2 gives 30 * 60 * 1000 = 1800000 ms, passed
                                    // both to the callback and to the countdown on the button.
                                    Log.d("wtf", "set stop task in " + stopTimerDurations[which - 1]);
                                    if (timerCallback != null) {
                                        timerCallback.onTimerSet(stopTimerDurations[which - 1]);
                                    }
                                    startStopTimer(stopTimerDurations[which - 1]);
                                }
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        restoreVoiceState();
    }

    /**
     * Replaces any running countdown with a new one that ticks once per second and only rewrites
     * the button label.
     */
    private void startStopTimer(final long durations) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(durations, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into minutes and seconds: for 905000 ms, second is 905
                // % 60 = 5 and minute is (905000 - 5) / 1000 / 60 = 15, shown as "15:05".
                long second = millisUntilFinished / 1000;
                second %= 60;
                long minute = (millisUntilFinished - second) / 1000 / 60;
                stopTimerButton.setText(String.format("%02d:%02d", minute, second) + " " + resources.getString(R.string.tts_stop_time_count_down_hint));
            }

            @Override
            public void onFinish() {
            }
        };
        countDownTimer.start();
    }

    /**
     * Reapplies the saved voice and speed when the panel is built; the voice_type values 1 to 4
     * are the model number plus one, as written by the select methods.
     */
    private void restoreVoiceState() {
        SharedPreferences sp = popupView.getContext().getSharedPreferences("tts_sp", Context.MODE_APPEND);
        int voiceType = sp.getInt("voice_type", -1);
        try {
            switch (voiceType) {
                // 不同的声音类型应该和xml中的顺序id对应
                case 1:
                    voiceModeGroup.check(R.id.voice_normal_female);
                    break;
                case 2:
                    voiceModeGroup.check(R.id.voice_male);
                    break;
                case 3:
                    voiceModeGroup.check(R.id.voice_spec_male);
                    break;
                case 4:
                    voiceModeGroup.check(R.id.voice_emotion_male);
                    break;
                // With no saved voice, a user_sex of 2 in the app state preferences picks the male
                // voice, and anything else picks the normal female one.
                default:
                    if (popupView.getContext().getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE).getInt("user_sex", -1) == 2) {
                        voiceModeGroup.check(R.id.voice_male);
                    } else {
                        voiceModeGroup.check(R.id.voice_normal_female);
                    }
            }
            // 播放速度恢复
            int speed = sp.getInt("tts_voice_speed", -1);
            // Without a saved speed the slider goes to position 3; in both cases the position is
            // converted to a speed through Constants before it is sent to ttsClient.
            if (speed == -1) {
                speedSlider.setPosition(3);
                ttsClient.setSpeechSpeed(Constants.getSpeedFromPosition(3));
            } else {
                speedSlider.setPosition(speed);
                ttsClient.setSpeechSpeed(Constants.getSpeedFromPosition(speed));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies the callback, stops the countdown, restores the default label and writes position 0
     * and duration -1, so the next dialog opens with the stop entry checked.
     */
    public void cancelStopTimer() {
        if (timerCallback != null) {
            timerCallback.onCancelTimer();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        stopTimerButton.setText(R.string.tts_stop_timer_btn_text);
        preferences.edit().putInt("tts_count_down_pos", 0).apply();
        preferences.edit().putInt("tts_stop_duration", -1).apply();
    }

    public void setColorProfile(ColorProfile colorProfile) {
        // Two states: a checked button takes colors[0] and every other button takes colors[1].
        int states[][] = new int[][]{
                new int[]{
                        android.R.attr.state_checked
                },
                new int[]{
                        -android.R.attr.state_checked
                },
        };

        // Defaults for themes not listed below: theme colour f6 for checked, black for unchecked,
        // and the profile's font-family background.
        int[] colors = new int[]{resources.getColor(R.color.theme_color_f6), Color.BLACK};
        ColorStateList colorStateList;
        int bgResId = colorProfile.mFontFamilyBackground;
        switch (colorProfile.getThemeType()) {
            case RETRO:
                colors[0] = resources.getColor(R.color.reading_retro_highlight_color);
                bgResId = R.drawable.tts_theme_retro_radio_button_bg;
                break;
            case DAY:
                colors[0] = resources.getColor(R.color.reading_highlight_color_default);
                bgResId = R.drawable.tts_theme_default_radio_button_bg;
                break;
            // Night is the only theme that also changes the unchecked colour, to the profile's
            // primary text colour.
            case NIGHT:
                colors[0] = resources.getColor(R.color.reading_highlight_color_night);
                colors[1] = resources.getColor(colorProfile.mPrimaryTextColorWithAlpha);
                bgResId = R.drawable.tts_theme_night_radio_button_bg;
                break;
            case EYE_PROTECTION:
                colors[0] = resources.getColor(R.color.reading_ep_highlight_color);
                bgResId = R.drawable.tts_theme_ep_radio_button_bg;
                break;
            default:
                break;
        }

        colorStateList = new ColorStateList(states, colors);
        maleRadio.setTextColor(colorStateList);
        normalFemaleRadio.setTextColor(colorStateList);
        emotionMaleRadio.setTextColor(colorStateList);
        specMaleRadio.setTextColor(colorStateList);
        maleRadio.setBackgroundResource(bgResId);
        normalFemaleRadio.setBackgroundResource(bgResId);
        specMaleRadio.setBackgroundResource(bgResId);
        emotionMaleRadio.setBackgroundResource(bgResId);
        popupView.setBackgroundResource(colorProfile.mPopUpDialogBackgroundDrawable);
        // The timer label uses the same highlight colour as a checked voice button.
        stopTimerButton.setTextColor(colors[0]);
        speedDownText.setTextColor(popupView.getResources().getColor(colorProfile.mPrimaryTextColorWithAlpha));
        speedUpText.setTextColor(popupView.getResources().getColor(colorProfile.mPrimaryTextColorWithAlpha));
        speedSlider.setThumb(popupView.getResources().getDrawable(colorProfile.mFontSliderThumbDrawable));
        speedSlider.setBackdropStrokeColor(popupView.getResources().getColor(colorProfile.mFontSliderBackgroundColor));
        speedSlider.setBackdropFillColor(popupView.getResources().getColor(colorProfile.mFontSliderBackgroundColor));
    }

    public void showPopup() {
        popupView.setVisibility(View.VISIBLE);
        popupView.startAnimation(showAnimation);
    }

    public boolean isShowing() {
        return popupView.getVisibility() == View.VISIBLE;
    }

    public void hidePopup() {
        // Only a visible panel is animated out; the visibility is set to GONE right after the
        // slide-out starts.
        if (popupView.getVisibility() == View.VISIBLE) {
            popupView.startAnimation(hideAnimation);
            popupView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides with no animation, and does nothing when popupView is null.
     */
    public void hidePopupImmediate() {
        if (popupView != null) {
            popupView.setVisibility(View.GONE);
        }
    }

    public void setBackground(Drawable background) {
    }

    @Override
    public void onPositionChanged(int position) {
        // Stores the position before sending the derived speed, so the saved position stays even
        // if the remote call throws.
        preferences.edit().putInt("tts_voice_speed", position).apply();
        try {
            ttsClient.setSpeechSpeed(Constants.getSpeedFromPosition(position));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Routes each voice button to its select method; ids not listed here are ignored.
        switch (checkedId) {
            case R.id.voice_normal_female:
                selectNormalFemale();
                break;
            case R.id.voice_male:
                selectMale();
                break;
            case R.id.voice_spec_male:
                selectSpecMale();
                break;
            case R.id.voice_emotion_male:
                selectEmotionMale();
                break;
        }
    }

    /**
     * Each select method sends a model number to ttsClient and stores voice_type as that number
     * plus one, here model 2 as type 3; the preference is written even if the remote call fails.
     */
    private void selectSpecMale() {
        try {
            ttsClient.setSpeechModel(2);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        preferences.edit().putInt("voice_type", 3).apply();
    }

    private void selectEmotionMale() {
        try {
            ttsClient.setSpeechModel(3);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        preferences.edit().putInt("voice_type", 4).apply();
    }

    private void selectNormalFemale() {
        try {
            ttsClient.setSpeechModel(0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        preferences.edit().putInt("voice_type", 1).apply();
    }

    private void selectMale() {
        try {
            ttsClient.setSpeechModel(1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        preferences.edit().putInt("voice_type", 2).apply();
    }


    /**
     * Estimates the reading time left for the book that started the reader, or returns null when
     * there is no start intent. The remaining text size is multiplied by 60 and divided by
     * ttsClient's words per minute, so 3000 and 300 give 600, which EBookUtils turns into text.
     */
    private String getRemainTimeText() {
        FBReaderApp fbReaderApp = FBReaderApp.Instance();
        String remainTime = null;
        if (fbReaderApp.getStartBookIntent() != null) {
            long allTextSize = fbReaderApp.getRemainTextSize(fbReaderApp.getStartIntentBookType(), fbReaderApp.getStartIntentBookPath());
            int wordsPerMins = ttsClient.getReadWordsPerMin();
            remainTime = EBookUtils.changeTimeToStrNonGreed(allTextSize * 60 / wordsPerMins);
        }
        return remainTime;
    }
}
