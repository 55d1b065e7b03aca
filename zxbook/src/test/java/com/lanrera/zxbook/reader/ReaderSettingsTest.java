/*
 * Tests the reader settings screens under Robolectric, built directly rather than reached through
 * the program's start. The settings list's row 0 shows the stored page animation, and its click
 * starts the detail screen with an intent that carries a type. The detail screen is built from
 * that same intent, and a choice there is written to ReadingConfig. Pausing and resuming the list
 * shows the new value, and a click on row 4 flips the volume-key setting.
 */
package com.lanrera.zxbook.reader;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.AnimationType;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.settings.ReaderSettingsActivity;
import com.lanrera.zxbook.reader.settings.ReaderSettingsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader settings job: the settings list shows each stored value; a row opens its choices,
 * a choice is stored and the list shows it on return; the volume-key switch flips its setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderSettingsTest {

    @Before
    public void setUp() {
        AppUtils.init(RuntimeEnvironment.getApplication());
        // A known starting animation makes the first row's expected "平移" independent of whatever
        // value an earlier run left stored.
        ReadingConfig.getInstance().setAnimation(AnimationType.SLIDE);
    }

    private static RecyclerView list(android.app.Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The explicit layout gives the list a 1080 by 1920 area, so its adapter's rows become
        // children that getChildAt can reach.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * The row index counts laid-out children, not adapter positions; these match here because each
     * list is freshly laid out from its top.
     */
    private static String subtitle(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_subtitle)).getText().toString();
    }

    @Test
    public void choosingAnAnimationIsStoredAndShown() {
        ActivityController<ReaderSettingsActivity> settings = Robolectric.buildActivity(ReaderSettingsActivity.class).setup();
        RecyclerView rows = list(settings.get());
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("平移", subtitle(rows, 0));

        rows.getChildAt(0).performClick();
        Intent detail = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(ReaderSettingsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra carries the type of the row that was tapped: 3 for the animation row, which
        // then has four choices.
        assertEquals(3, detail.getIntExtra("type", 0));

        ReaderSettingsDetailActivity choices = Robolectric.buildActivity(ReaderSettingsDetailActivity.class, detail).setup().get();
        RecyclerView choiceRows = list(choices);
        // slide, up-down, simulation, none; the stored one marked
        assertEquals(4, choiceRows.getAdapter().getItemCount());
        assertEquals("上下", ((TextView) choiceRows.getChildAt(1).findViewById(R.id.tv_text)).getText().toString());
        choiceRows.getChildAt(1).performClick();
        assertEquals(AnimationType.UPDOWN, ReadingConfig.getInstance().getAnimation());

        // The list is expected to read the stored values again when the screen resumes, which is
        // why the subtitle now shows "上下".
        settings.pause().resume();
        assertEquals("上下", subtitle(list(settings.get()), 0));

        boolean volume = ReadingConfig.getInstance().isVolumeTurnPage();
        // The result is compared with the value read just before the click, so the test holds
        // whichever way the switch started.
        list(settings.get()).getChildAt(4).performClick();
        assertEquals(!volume, ReadingConfig.getInstance().isVolumeTurnPage());
    }
}
