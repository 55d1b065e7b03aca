/*
 * Defines the color-table presets that ColorTableFilter can apply, each carrying a numeric type, a
 * Chinese display label, an English name and a drawable resource id. FilterFactory reads
 * getResource() from the chosen preset and hands it to ColorTableFilter. Callers that hold only an
 * integer recover a preset through getFilterColorTableType, which indexes allTypes by position
 * rather than by the stored type value. Because the SECOND_ presets restart their type numbering
 * at 1, getType() values repeat across the two groups and cannot identify a preset on their own.
 */
package com.meizu.media.renderer.filter;

import com.meizu.media.effects.R;

public enum FilterFactory$FilterColorTableType {
    FILTER_TABLE_TYPE_NONE(0, "无", "Original", R.drawable.filtertable_rgb_original),
    FILTER_TABLE_TYPE_MAROON(1, "茶色", "Maroon", R.drawable.filtertable_rgb_old_maroon),
    FILTER_TABLE_TYPE_BW(2, "黑白", "Black&White", R.drawable.filtertable_rgb_old_bw),
    FILTER_TABLE_TYPE_FILM(3, "菲林", "Film", R.drawable.filtertable_rgb_old_film),
    FILTER_TABLE_TYPE_OXIDIZATION(4, "氧化", "Oxidization", R.drawable.filtertable_rgb_old_oxidization),
    FILTER_TABLE_TYPE_ABSINTHEGREEN(5, "艾绿", "Absinthe green", R.drawable.filtertable_rgb_old_absinthe_green),
    FILTER_TABLE_TYPE_LILAC(6, "雪青", "Lilac", R.drawable.filtertable_rgb_old_lilac),
    FILTER_TABLE_TYPE_AZURE(7, "蔚蓝", "Azure", R.drawable.filtertable_rgb_old_azure),
    FILTER_TABLE_TYPE_VIRID(8, "碧绿", "Virid", R.drawable.filtertable_rgb_old_virid),
    FILTER_TABLE_TYPE_WOOD(9, "硬木", "Wood", R.drawable.filtertable_rgb_old_wood),
    FILTER_TABLE_TYPE_OLIVEYELLOW(10, "秋香", "Olive yellow", R.drawable.filtertable_rgb_old_olive_yellow),
    FILTER_TABLE_TYPE_PALEBLUE(11, "月白", "Pale blue", R.drawable.filtertable_rgb_old_pale_blue),
    FILTER_TABLE_TYPE_BROWNISHYELLOW(12, "棕黄", "Brownish yellow", R.drawable.filtertable_rgb_old_brownish_yellow),
    FILTER_TABLE_TYPE_SUNNY(13, "晴朗", "Sunny", R.drawable.filtertable_rgb_old_sunny),
    /**
     * Type numbering restarts here, so SECOND_MOON shares type 1 with MAROON and SECOND_BW shares
     * 2 with BW; only position in allTypes tells them apart.
     */
    FILTER_TABLE_TYPE_SECOND_MOON(1, "月色", "Moon", R.drawable.filtertable_rgb_second_moon),
    FILTER_TABLE_TYPE_SECOND_BW(2, "黑白", "B&W", R.drawable.filtertable_rgb_second_bw),
    FILTER_TABLE_TYPE_SECOND_INK(3, "浓墨", "Ink", R.drawable.filtertable_rgb_second_ink),
    FILTER_TABLE_TYPE_SECOND_DEW(4, "露草", "Dew", R.drawable.filtertable_rgb_second_dew),
    FILTER_TABLE_TYPE_SECOND_AQUA(5, "水色", "Aqua", R.drawable.filtertable_rgb_second_aqua),
    FILTER_TABLE_TYPE_SECOND_VINE(6, "枯藤", "Vine", R.drawable.filtertable_rgb_second_vine),
    FILTER_TABLE_TYPE_SECOND_SKY(7, "天蓝", "Sky", R.drawable.filtertable_rgb_second_sky),
    FILTER_TABLE_TYPE_SECOND_CLOUDY(8, "阴天", "Cloudy", R.drawable.filtertable_rgb_second_cloudy),
    FILTER_TABLE_TYPE_SECOND_MAROON(9, "茶色", "Maroon", R.drawable.filtertable_rgb_second_maroon),
    FILTER_TABLE_TYPE_SECOND_PEACH(10, "桃色", "Peach", R.drawable.filtertable_rgb_second_peach),
    FILTER_TABLE_TYPE_SECOND_SUNNY(11, "葵花", "Sunny", R.drawable.filtertable_rgb_second_sunny),
    FILTER_TABLE_TYPE_SECOND_LILAC(12, "淡紫", "Lilac", R.drawable.filtertable_rgb_second_lilac),
    FILTER_TABLE_TYPE_SECOND_JADE(13, "翡翠", "Jade", R.drawable.filtertable_rgb_second_jade),
    FILTER_TABLE_TYPE_SECOND_WOOD(14, "沉香", "Wood", R.drawable.filtertable_rgb_second_wood),
    FILTER_TABLE_TYPE_SECOND_ORANGE(15, "橘子", "Orange", R.drawable.filtertable_rgb_second_orange),
    FILTER_TABLE_TYPE_SECOND_ASH(16, "灰青", "Ash", R.drawable.filtertable_rgb_second_ash);
    private int type;
    private int resource;
    private String localName;
    private String name;

    /**
     * The second argument is stored as localName and the third as name, so getName() returns the
     * English label, e.g. "Maroon", not the Chinese one.
     */
    FilterFactory$FilterColorTableType(int type, String name, String ename, int resource) {
        this.type = type;
        this.resource = resource;
        this.localName = name;
        this.name = ename;
    }

    /**
     * Not unique across presets: both MAROON and SECOND_MOON return 1.
     */
    public int getType() {
        return type;
    }

    /**
     * Drawable id of the lookup-table image; FilterFactory passes it to ColorTableFilter for the
     * FILTER_COLORTABLE case.
     */
    public int getResource() {
        return resource;
    }

    public String getName() {
        return name;
    }

    /**
     * Holds all 30 constants in declaration order, so index i gives the same preset as
     * values()[i]; valid indices run from 0 to 29.
     */
    private static final FilterFactory$FilterColorTableType allTypes[] = {
        FILTER_TABLE_TYPE_NONE,
        FILTER_TABLE_TYPE_MAROON,
        FILTER_TABLE_TYPE_BW,
        FILTER_TABLE_TYPE_FILM,
        FILTER_TABLE_TYPE_OXIDIZATION,
        FILTER_TABLE_TYPE_ABSINTHEGREEN,
        FILTER_TABLE_TYPE_LILAC,
        FILTER_TABLE_TYPE_AZURE,
        FILTER_TABLE_TYPE_VIRID,
        FILTER_TABLE_TYPE_WOOD,
        FILTER_TABLE_TYPE_OLIVEYELLOW,
        FILTER_TABLE_TYPE_PALEBLUE,
        FILTER_TABLE_TYPE_BROWNISHYELLOW,
        FILTER_TABLE_TYPE_SUNNY,
        FILTER_TABLE_TYPE_SECOND_MOON,
        FILTER_TABLE_TYPE_SECOND_BW,
        FILTER_TABLE_TYPE_SECOND_INK,
        FILTER_TABLE_TYPE_SECOND_DEW,
        FILTER_TABLE_TYPE_SECOND_AQUA,
        FILTER_TABLE_TYPE_SECOND_VINE,
        FILTER_TABLE_TYPE_SECOND_SKY,
        FILTER_TABLE_TYPE_SECOND_CLOUDY,
        FILTER_TABLE_TYPE_SECOND_MAROON,
        FILTER_TABLE_TYPE_SECOND_PEACH,
        FILTER_TABLE_TYPE_SECOND_SUNNY,
        FILTER_TABLE_TYPE_SECOND_LILAC,
        FILTER_TABLE_TYPE_SECOND_JADE,
        FILTER_TABLE_TYPE_SECOND_WOOD,
        FILTER_TABLE_TYPE_SECOND_ORANGE,
        FILTER_TABLE_TYPE_SECOND_ASH
    };
    /**
     * Looks up by array position, not by getType(): 0 gives NONE, 13 gives SUNNY, 14 gives
     * SECOND_MOON even though its type is 1, and 30 or more gives null. Only the upper bound is
     * checked, so a negative argument throws ArrayIndexOutOfBoundsException.
     */
    public static FilterFactory$FilterColorTableType getFilterColorTableType(int type) {
        if(type >= allTypes.length)
            return null;
        return allTypes[type];
    }
}
