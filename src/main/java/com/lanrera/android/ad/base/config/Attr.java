/*
 * Key/value pair stored in AdGroup.attrs, plus the key names used to look values up. getAttr
 * matches keys by string equality, so each constant's string value, not its Java name, is what has
 * to match the config data. Slot-id values are comma-separated lists that AdGroup.getSlotId splits
 * into separate ids.
 */
package com.lanrera.android.ad.base.config;

import com.lanrera.network.ServiceBean;

import java.io.Serializable;

@ServiceBean
public class Attr implements Serializable {
    /**
     * Compared with TextUtils.equals in AdGroup.getAttr, so a null key matches only a null lookup
     * key.
     */
    public String key;
    public String value;

    /**
     * Vertical slot-id keys, one per AdCode. AdGroup.getSlotId chooses these when isHorizontal is
     * false, and saveSlotIds writes them; CSJ uses the tt key.
     */
    public static final String KEY_GDT_SLOT_ID = "gdtSlotIdArray";
    public static final String KEY_TT_SLOT_ID = "ttSlotIdArray";
    public static final String KEY_WY_SLOT_ID = "wySlotIdArray";
    public static final String KEY_MZ_SLOT_ID = "mzSlotIdArray";
    public static final String KEY_JN_SLOT_ID = "jnSlotIdArray";
    public static final String KEY_VIVO_SLOT_ID = "vivoSlotIdArray";
    public static final String KEY_BIRD_SLOT_ID = "birdSlotIdArray";
    public static final String KEY_ZX_SLOT_ID = "zxSlotIdArray";
    public static final String KEY_KS_SLOT_ID = "ksSlotIdArray";
    public static final String KEY_FISH_SLOT_ID = "fishSlotIdArray";
    public static final String KEY_BXM_SLOT_ID = "bxmSlotIdArray";
    public static final String KEY_XD_SLOT_ID = "xdSlotIdArray";
    public static final String KEY_MT_SLOT_ID = "mtSlotIdArray";
    public static final String KEY_SL_SLOT_ID = "slSlotIdArray";

    /**
     * Horizontal counterparts, read by getSlotId when isHorizontal is true; saveSlotIds never
     * writes these.
     */
    public static final String KEY_GDT_SLOT_ID_HORIZONTAL = "gdtSlotIdHorizontalArray";
    public static final String KEY_TT_SLOT_ID_HORIZONTAL = "ttSlotIdHorizontalArray";
    public static final String KEY_WY_SLOT_ID_HORIZONTAL = "wySlotIdHorizontalArray";
    public static final String KEY_MZ_SLOT_ID_HORIZONTAL = "mzSlotIdHorizontalArray";
    public static final String KEY_JN_SLOT_ID_HORIZONTAL = "jnSlotIdHorizontalArray";
    public static final String KEY_VIVO_SLOT_ID_HORIZONTAL = "vivoSlotIdHorizontalArray";
    public static final String KEY_BIRD_SLOT_ID_HORIZONTAL = "birdSlotIdHorizontalArray";
    public static final String KEY_ZX_SLOT_ID_HORIZONTAL = "zxSlotIdHorizontalArray";
    public static final String KEY_KS_SLOT_ID_HORIZONTAL = "ksSlotIdHorizontalArray";
    public static final String KEY_FISH_SLOT_ID_HORIZONTAL = "fishSlotIdHorizontalArray";
    public static final String KEY_BXM_SLOT_ID_HORIZONTAL = "bxmSlotIdHorizontalArray";
    public static final String KEY_XD_SLOT_ID_HORIZONTAL = "xdSlotIdHorizontalArray";
    public static final String KEY_MT_SLOT_ID_HORIZONTAL = "mtSlotIdHorizontalArray";
    public static final String KEY_SL_SLOT_ID_HORIZONTAL = "slSlotIdHorizontalArray";

    //自定义slot Id
    public static final String KEY_SELF_SLOT_ID = "selfSlotId";

    //以下为概率ratio属性
    public static final String GDT_FEED_RATE = "gdtFeedRate";
    /**
     * Rate keys are named after a source prefix and an ad format, matching the SlotIdArray keys of
     * the same source and format.
     */
    public static final String TT_FEED_RATE = "ttFeedRate";
    public static final String GDT_SPLASH_RATE = "gdtSplashRate";
    public static final String TT_SPLASH_RATE = "ttSplashRate";


    /**
     * Per-format slot-id keys: each names a source and an ad format, unlike the format-free keys
     * above that getSlotId reads.
     */
    public static final String GDT_SPLASH_SLOT_IDS = "gdtSplashSlotIdArray";
    public static final String TT_SPLASH_SLOT_IDS = "ttSplashSlotIdArray";
    public static final String MT_SPLASH_SLOT_IDS = "mtSplashSlotIdArray";
    public static final String MT_SPLASH_RATE = "mtSplashRate";
    public static final String KS_FEED_SLOT_IDS = "ksFeedSlotIdArray";
    public static final String KS_FEED_RATE = "ksFeedRate";
    public static final String KS_FULLSCREEN_VIDEO = "ksFullScreenVideo";
    public static final String KS_FEED_VIDEO_SLOT_IDS = "ksFeedVideoSlotIdArray";
    public static final String KS_FEED_VIDEO_RATE = "ksFeedVideoRate";
    public static final String TT_FEED_SLOT_IDS = "ttFeedSlotIdArray";
    public static final String TT_FEED_VIDEO_SLOT_IDS = "ttFeedVideoSlotIdArray";
    public static final String TT_FEED_VIDEO_RATE = "ttFeedVideoRate";
    public static final String TT_INTERACTION_SLOT_IDS = "ttInteractionSlotIdArray";
    public static final String TT_INTERACTION_RATE = "ttInteractionRate";
    public static final String TT_TEMPLATE_SLOT_IDS = "ttTemplateSlotIdArray";
    public static final String TT_TEMPLATE_RATE = "ttTemplateRate";
    public static final String TT_RENDER_RATE = "ttRenderRate";
    public static final String TT_RENDER_SLOT_ID_ARRAY = "ttRenderSlotIdArray";
    /**
     * Holds the same string as KEY_TT_SLOT_ID, so both constants address the same attr.
     */
    public static final String TT_SLOT_ID_ARRAY = "ttSlotIdArray";
    public static final String GDT_FEED_SLOT_IDS = "gdtFeedSlotIdArray";
    public static final String GDT_FEED_VIDEO_SLOT_IDS = "gdtFeedVideoSlotIdArray";
    public static final String GDT_FEED_VIDEO_RATE = "gdtFeedVideoRate";
    public static final String GDT_FULLSCREEN_VIDEO = "gdtFullScreenVideo";
    public static final String WY_FEED_SLOT_IDS = "wyFeedSlotIdArray";
    public static final String WY_FEED_RATE = "wyFeedRate";
    public static final String WY_INTERACTION_SLOT_IDS = "wyInteractionSlotIdArray";
    public static final String WY_INTERACTION_RATE = "wyInteractionRate";
    /**
     * Its key string has no wy prefix, so the data has to use exactly fullScreenVideo.
     */
    public static final String WY_FULLSCREEN_VIDEO = "fullScreenVideo";
    public static final String WY_FEED_VIDEO_SLOT_IDS = "wyFeedVideoSlotIdArray";
    public static final String WY_FEED_VIDEO_RATE = "wyFeedVideoRate";
    /**
     * Named SlotId rather than SlotIdArray, unlike the other slot keys here.
     */
    public static final String BXM_NATIVE_SLOT_ID = "bxmNativeSlotId";
    public static final String BXM_FLOAT_SLOT_IDS = "bxmFloatSlotIdArray";
    public static final String BXM_FLOAT_RATE = "bxmFloatRate";
    public static final String FISH_SPLASH_SLOT_IDS = "fishSplashSlotIdArray";
    public static final String FISH_FEED_SLOT_IDS = "fishFeedSlotIdArray";
    public static final String FISH_FEED_RATE = "fishFeedRate";
    public static final String FISH_SPLASH_RATE = "fishSplashRate";

    public static final String ZX_FEED_SLOT_IDS = "zxFeedSlotIdArray";
    public static final String BIRD_FEED_SLOT_IDS = "birdFeedSlotIdArray";
    public static final String SL_FEED_SLOT_IDS = "slFeedSlotIdArray";
    public static final String SL_FEED_VIDEO_SLOT_IDS = "slFeedVideoSlotIdArray";
    public static final String SL_FEED_RATE = "slFeedRate";
    public static final String SL_FEED_VIDEO_RATE = "slFeedVideoRate";

    /**
     * The only declared constructor; saveSlotIds uses it to append entries.
     */
    public Attr(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Quotes both fields, e.g. Attr("selfSlotId", "a,b") prints Attr{key='selfSlotId',
     * value='a,b'}; a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "Attr{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
