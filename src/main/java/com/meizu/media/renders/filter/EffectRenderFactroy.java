/*
 * Maps each effect kind to a concrete EffectRender for a given Context and GLCanvas, through one
 * lazily created shared factory. Callers get the factory from getInstance and then call
 * getEffectRender with an EffectType constant. Every renderer built receives the constant's type
 * string, and colour-table kinds also receive its drawable resource id. The EffectType table
 * holds, for each kind, a numeric id, the type string, a Chinese and an English display name, and
 * a resource id. The factory also owns one EffectRenderContext, created with it and returned by
 * getContext.
 */
package com.meizu.media.renders.filter;

import android.content.Context;

import com.meizu.common.renderer.effect.GLCanvas;
import com.meizu.media.effects.R;

/**
 * Each getEffectRender call builds a new renderer and nothing is cached, so two calls with the
 * same type give two independent renderers.
 */
public class EffectRenderFactroy {

    /**
     * Created once in the private constructor and never replaced, so every caller of getContext on
     * the shared instance sees the same EffectRenderContext.
     */
    private final EffectRenderContext renderContext;
    private static EffectRenderFactroy instance = null;

    private EffectRenderFactroy() {
        renderContext = new EffectRenderContext();
    }

    public static EffectRenderFactroy getInstance() {
        // Builds the factory, and with it its EffectRenderContext, on the first call only; later
        // calls return that same object.
        if (instance == null) {
            instance = new EffectRenderFactroy();
        }
        return instance;
    }

    /**
     * Picks the renderer class by switching on the constant: the seven shader kinds get their own
     * class and every other constant goes to the colour-table branch. For example,
     * EFFECT_TYPE_MIRROR yields a MirrorEffectRender keyed "mirror", while EFFECT_TYPE_SECOND_INK
     * yields a ColorTableEffectRender with "second_ink" and R.drawable.filtertable_rgb_second_ink.
     * A null type throws NullPointerException at the switch.
     */
    public EffectRender getEffectRender(Context context, GLCanvas canvas, EffectType type) {
        EffectRender effectRender = null;
        switch (type) {
            case EFFECT_TYPE_NONE:
                // None effect
                effectRender = new NoneEffectRender(context, canvas, type.getType());
                break;
            case EFFECT_TYPE_DISTORTED:
                // Distorted effect
                effectRender = new DistortedEffectRender(context, canvas, type.getType());
                break;
            case EFFECT_TYPE_EXTRUSION:
                // Extrusion effect
                effectRender = new ExtrusionEffectRender(context, canvas, type.getType());
                break;
            case EFFECT_TYPE_XRAY:
                // Xray effect
                effectRender = new XrayEffectRender(context, canvas, type.getType());
                break;
            case EFFECT_TYPE_MIRROR:
                // Mirror effect
                effectRender = new MirrorEffectRender(context, canvas, type.getType());
                break;
            case EFFECT_TYPE_TIMETUNNEL:
                // Timetunnel effect
                effectRender = new TimetunnelEffectRender(context, canvas, type.getType());
                break;
            case EFFECT_TYPE_TEMPERATURE:
                // Temperature effect
                effectRender = new TemperatureEffectRender(context, canvas, type.getType());
                break;
            // Reached by ids 7 to 35. A new constant that needs its own shader class must get a
            // case above; otherwise it is built here as a colour-table renderer with its resource
            // id.
            default:
                effectRender = new ColorTableEffectRender(context, canvas, type.getType(),
                        type.getResID());
                break;
        }
        return effectRender;
    }

    public EffectRenderContext getContext() {
        return renderContext;
    }

    public void release() {

    }

    /**
     * Each row gives, in order, the numeric id, the type string passed to renderers, the Chinese
     * name, the English name and a drawable resource id. As declared, the ids run from 0 to 35
     * without gaps, so each equals the constant's ordinal().
     */
    public enum EffectType {
        EFFECT_TYPE_NONE                (0, "none",         "none",     "none",         0),
        EFFECT_TYPE_DISTORTED           (1, "distorted",    "distorted", "distorted",   0),
        EFFECT_TYPE_EXTRUSION           (2, "extrusion",    "extrusion", "extrusion",   0),
        EFFECT_TYPE_MIRROR              (3, "mirror",       "mirror",   "mirror",       0),
        EFFECT_TYPE_TEMPERATURE         (4, "temperature",  "temperature",  "temperature",  0),
        EFFECT_TYPE_TIMETUNNEL          (5, "timetunnel",   "timetunnel",   "timetunnel",   0),
        EFFECT_TYPE_XRAY                (6, "xray",         "xray",         "xray",         0),
        /**
         * Rows 7 to 35 each name a colour-table drawable that is handed to ColorTableEffectRender
         * with the row's type string. Some display names repeat across rows, such as Maroon,
         * Lilac, Wood and Sunny, but every type string differs.
         */
        EFFECT_TYPE_MAROON              (7, "marron",       "茶色",          "Maroon",       R.drawable.filtertable_rgb_old_maroon),
        EFFECT_TYPE_BW                  (8, "bw",           "黑白",         "Black&White",  R.drawable.filtertable_rgb_old_bw),
        EFFECT_TYPE_FILM                (9, "film",         "菲林",         "Film",         R.drawable.filtertable_rgb_old_film),
        EFFECT_TYPE_OXIDIZATION         (10,"oxidization",  "氧化",         "Oxidization",  R.drawable.filtertable_rgb_old_oxidization),
        EFFECT_TYPE_ABSINTHEGREEN       (11,"absinthegreen","艾绿",         "Absinthe green",R.drawable.filtertable_rgb_old_absinthe_green),
        EFFECT_TYPE_LILAC               (12,"lilac",        "雪青",         "Lilac",        R.drawable.filtertable_rgb_old_lilac),
        EFFECT_TYPE_AZURE               (13,"azure",        "蔚蓝",         "Azure",        R.drawable.filtertable_rgb_old_azure),
        EFFECT_TYPE_VIRID               (14,"virid",        "碧绿",         "Virid",        R.drawable.filtertable_rgb_old_virid),
        EFFECT_TYPE_WOOD                (15,"wood",         "硬木",         "Wood",         R.drawable.filtertable_rgb_old_wood),
        EFFECT_TYPE_OLIVEYELLOW         (16,"oliveyellow",  "秋香",         "Olive yellow", R.drawable.filtertable_rgb_old_olive_yellow),
        EFFECT_TYPE_PALEBLUE            (17,"paleblue",     "月白",         "Pale blue",    R.drawable.filtertable_rgb_old_pale_blue),
        EFFECT_TYPE_BROWNISHYELLOW      (18,"brownishyellow","棕黄",        "Brownish yellow",R.drawable.filtertable_rgb_old_brownish_yellow),
        EFFECT_TYPE_SUNNY               (19,"sunny",        "晴朗",         "Sunny",        R.drawable.filtertable_rgb_old_sunny),
        EFFECT_TYPE_SECOND_MOON         (20,"second_moon",     "月色",       "Moon",         R.drawable.filtertable_rgb_second_moon),
        EFFECT_TYPE_SECOND_BW           (21,"second_bw",       "黑白",       "B&W",          R.drawable.filtertable_rgb_second_bw),
        EFFECT_TYPE_SECOND_INK          (22,"second_ink",     "浓墨",        "Ink",          R.drawable.filtertable_rgb_second_ink),
        EFFECT_TYPE_SECOND_DEW          (23,"second_dew",     "露草",        "Dew",          R.drawable.filtertable_rgb_second_dew),
        EFFECT_TYPE_SECOND_AQUA         (24,"second_aqua",     "水色",       "Aqua",         R.drawable.filtertable_rgb_second_aqua),
        EFFECT_TYPE_SECOND_VINE         (25,"second_vine",     "枯藤",       "Vine",         R.drawable.filtertable_rgb_second_vine),
        EFFECT_TYPE_SECOND_SKY          (26,"second_sky",     "天蓝",        "Sky",          R.drawable.filtertable_rgb_second_sky),
        EFFECT_TYPE_SECOND_CLOUDY       (27,"second_cloudy",   "阴天",       "Cloudy",       R.drawable.filtertable_rgb_second_cloudy),
        EFFECT_TYPE_SECOND_MAROON       (28,"second_maroon",   "茶色",       "Maroon",       R.drawable.filtertable_rgb_second_maroon),
        EFFECT_TYPE_SECOND_PEACH        (29,"second_peach",    "桃色",       "Peach",        R.drawable.filtertable_rgb_second_peach),
        EFFECT_TYPE_SECOND_SUNNY        (30,"second_sunny",    "葵花",       "Sunny",        R.drawable.filtertable_rgb_second_sunny),
        EFFECT_TYPE_SECOND_LILAC        (31,"second_lilac",    "淡紫",       "Lilac",        R.drawable.filtertable_rgb_second_lilac),
        EFFECT_TYPE_SECOND_JADE         (32,"second_jade",     "翡翠",       "Jade",         R.drawable.filtertable_rgb_second_jade),
        EFFECT_TYPE_SECOND_WOOD         (33,"second_wood",     "沉香",       "Wood",         R.drawable.filtertable_rgb_second_wood),
        EFFECT_TYPE_SECOND_ORANGE       (34,"second_orange",   "橘子",       "Orange",       R.drawable.filtertable_rgb_second_orange),
        EFFECT_TYPE_SECOND_ASH          (35,"second_ash",      "灰青",       "Ash",          R.drawable.filtertable_rgb_second_ash);
        
        private int typeId;
        private String type;
        private String nameCn;
        private String nameEn;
        private int resId;

        EffectType(int typeId, String type, String nameCn, String nameEn, int resId) {
            this.typeId = typeId;
            this.type = type;
            this.nameCn = nameCn;
            this.nameEn = nameEn;
            this.resId = resId;
        }

        public int getTypeID() {
            return typeId;
        }

        public String getType() {
            return type;
        }

        public String getNameCn() {
            return nameCn;
        }

        public String getNameEn() {
            return nameEn;
        }

        /**
         * Returns 0 for the seven shader rows; the factory reads this value only in its
         * colour-table branch.
         */
        public int getResID() {
            return resId;
        }
    }
}
