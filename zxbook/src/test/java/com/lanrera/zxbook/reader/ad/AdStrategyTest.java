/*
 * Checks how AdStrategyHelper reads a strategy list stored in preferences. setUp stores a current
 * update time and one localBook entry with id 7. That entry holds two strategies, a and b, for the
 * same insertion_page_local position. The test reads frequencies, looks up the stage, records one
 * exposure and reads the frequency again.
 */
package com.lanrera.zxbook.reader.ad;

import android.app.Application;

import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * The reader's ad strategy as the server sent it (kept in preferences): the in-page ad frequency
 * comes from the first strategy until its exposures are used up, then from the next one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdStrategyTest {

    @Before
    public void setUp() {
        // The application is initialised first, ahead of the preference writes below.
        AppUtils.init(RuntimeEnvironment.getApplication());
        PreferenceUtil.putLong("key_ad_last_update_time", System.currentTimeMillis());
        PreferenceUtil.putString("key_ad_strategy", "[{\"id\":7,\"bookType\":\"localBook\",\"strategyList\":["
                + "{\"type\":\"a\",\"expose\":1,\"stageList\":[{\"positionCode\":\"insertion_page_local\",\"frequencyUnit\":\"page\",\"frequencyValue\":5,\"index\":true}]},"
                + "{\"type\":\"b\",\"expose\":3,\"stageList\":[{\"positionCode\":\"insertion_page_local\",\"frequencyUnit\":\"page\",\"frequencyValue\":9,\"index\":true}]}]}]");
    }

    @Test
    public void exposuresUseUpAStrategyAndTheNextOneApplies() {
        AdStrategyHelper helper = new AdStrategyHelper();
        // With the argument true, strategy a's frequencyValue 5 comes back. No stage covers the
        // chapter insertion or the false case, and both give -1.
        assertEquals(5, helper.getInsertionPageFrequency(true));
        assertEquals(-1, helper.getInsertionChapterFrequency(true));
        assertEquals(-1, helper.getInsertionPageFrequency(false));

        AdStrategyBean.Strategy.Stage stage = helper.findStage(AdStrategyBean.BookType.localBook,
                Collections.singletonList(PositionCode.insertion_page_local));
        // The stage carries 7, the id of its enclosing book-type entry, not the position of its
        // strategy in the list.
        assertEquals(7, stage.strategyId);
        helper.recordExposure(stage);
        // Strategy a allows one exposure (expose 1). After one recorded exposure, the frequency
        // comes from strategy b's stage: 9.
        assertEquals(9, helper.getInsertionPageFrequency(true));
    }
}
