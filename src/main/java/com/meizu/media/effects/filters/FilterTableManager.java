/*
 * Builds and caches native filter tables and hands callers a long handle for each, so a table is
 * built once and then reused. Two lookup paths share one concurrent map. FilterType entries are
 * built from an integer type at tableSize. FilterTableType entries are built from a drawable
 * decoded through the Resources given to the constructor. Tables stay cached until release() frees
 * each one and empties the map, and a return value of 0 means no table was found or made.
 */
package com.meizu.media.effects.filters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.meizu.media.effects.R;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 滤镜管理类
 * 
 *
 */
public class FilterTableManager {
    // 滤镜列表
    private final ConcurrentHashMap<String, FilterTable> tables = new ConcurrentHashMap<String, FilterTable>();
    /**
     * May be null; then the drawable-based lookup can only return tables already cached and
     * otherwise returns 0.
     */
    private Resources resources = null;
    /**
     * Edge length given for all three FilterTable dimensions on the FilterType path; nothing in
     * this class changes it from 64.
     */
    private int tableSize = 64;
    // 默认滤镜表大小
    private final int defaultTableSize = 64;

    public FilterTableManager(Resources resources) {
        this.resources = resources;
    }

    /**
     * Returns the cached handle for the type's name and builds the table on first request; a null
     * or empty name returns 0 without touching the map. For example FILTER_TYPE_BW has name "BW":
     * the first call builds a 64x64x64 table, fills it from type number 2 and stores it under
     * "BW", and later calls return that same handle.
     */
    public long getFilterTableObject(FilterType type) {
        String name = type.getName();
        if (!TextUtils.isEmpty(name)) {
            FilterTable table = null;
            // Keys here are getName() values such as "MAROON", while the other overload keys by
            // constant names such as "FILTER_TABLE_TYPE_MAROON", so the two enums never collide in
            // the shared map.
            if (!tables.containsKey(name)) {
                table = new FilterTable(tableSize, tableSize, tableSize);
                table.setFilterTable(type.getType());
                tables.put(name, table);
            } else {
                table = tables.get(name);
            }
            return table.getHandle();
        }
        return 0;
    }

    /**
     * Like the FilterType overload, but the table is filled from a drawable resource that is
     * decoded once per entry.
     */
    public long getFilterTableObject(FilterTableType type) {
        String name = type.getName();
        // Emptiness is tested on the English name, but the cache key below is the enum constant
        // name.
        if (!TextUtils.isEmpty(name)) {
            FilterTable table = null;
            String key = type.name();
            // With null resources the lookup falls to the else branch, so only an already cached
            // table can come back.
            if (resources != null && !tables.containsKey(key)) {
                int resource = type.getResource();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at the drawable's stored pixel size instead of scaling it for screen
                // density, so the table image keeps its exact pixels.
                options.inScaled = false;
                Bitmap bitmap = BitmapFactory.decodeResource(resources, resource,
                        options);
                // A failed decode leaves table null: nothing is cached, 0 is returned, and the
                // next call tries the decode again.
                if (bitmap != null) {
                    // Resource-based tables always use the fixed size of 64, whatever tableSize
                    // holds.
                    table = new FilterTable(defaultTableSize, defaultTableSize,
                            defaultTableSize);
                    table.setFilterTable(bitmap);
                    tables.put(key, table);
                    // The bitmap is recycled right after setFilterTable, so the table must not
                    // rely on it afterwards.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            } else {
                table = tables.get(key);
            }
            return table != null ? table.getHandle() : 0;
        }
        return 0;
    }

    /**
     * Frees every cached table and empties the map; any later lookup builds a fresh table.
     */
    public void release() {
        for (Iterator<FilterTable> iter = tables.values().iterator(); iter.hasNext();) {
            FilterTable table = iter.next();
            table.release();
        }
        tables.clear();
    }
    
    public enum FilterType {
        FILTER_TYPE_NONE(0, "无", "NONE"), FILTER_TYPE_MAROON(1, "茶色",
                "MAROON"), FILTER_TYPE_BW(2, "黑白", "BW"), FILTER_TYPE_FILM(3, "菲林",
                "FILM"), FILTER_TYPE_OXIDIZE(4, "氧化",
                "OXIDIZE"), FILTER_TYPE_LEAF(5, "艾绿", "LEAF"), FILTER_TYPE_VIOLET(
                6, "雪青", "VIOLET"), FILTER_TYPE_LIGHT_YELLOW(7, "缃色", "YELLOW"), FILTER_TYPE_AZURE(
                8, "蔚蓝", "AZURE"), FILTER_TYPE_VIRIDITY(9, "碧绿", "VIRIDITY"), FILTER_TYPE_WOOD(
                10, "硬木", "WOOD"), FILTER_TYPE_PALE_GREEN(11, "水染",
                "GREEN"), FILTER_TYPE_FADING(12, "褪色", "FADING "), FILTER_TYPE_CORNFIED(
                13, "麦田", "CORNFIED "), FILTER_TYPE_OLIVE_YELLOW(14, "秋香",
                "OLIVE_YELLOW"), FILTER_TYPE_TOY(15, "玩具", "TOY"), FILTER_TYPE_PALE_BLUE(
                16, "月白", "BLUE"), FILTER_TYPE_CLAY_BANK(17, "棕黄", "BANK"), FILTER_TYPE_SUNNY(
                18, "晴朗", "SUNNY ");

        /**
         * Integer handed to FilterTable.setFilterTable to choose the table contents.
         */
        int type; // Filters token
        private String localName = null;
        /**
         * Returned by getName() and used as this enum's cache key.
         */
        private String name = null;

        private FilterType(int type, String localName, String name) {
            this.type = type;
            this.localName = localName;
            this.name = name;
        }

        public int getType() {
            return this.type;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Each entry pairs a table image resource with a name; the constant name is the cache key. Type numbers
     * repeat between the first series and the SECOND series, so the type number alone does not
     * identify an entry.
     */
    public enum FilterTableType {
        FILTER_TABLE_TYPE_NONE(0, "无", "Original",
                R.drawable.filtertable_rgb_original), FILTER_TABLE_TYPE_MAROON(1,
                "茶色", "Maroon", R.drawable.filtertable_rgb_old_maroon), FILTER_TABLE_TYPE_BW(
                2, "黑白", "Black&White",
                R.drawable.filtertable_rgb_old_bw), FILTER_TABLE_TYPE_FILM(3, "菲林",
                "Film", R.drawable.filtertable_rgb_old_film), FILTER_TABLE_TYPE_OXIDIZATION(
                4, "氧化", "Oxidization",
                R.drawable.filtertable_rgb_old_oxidization), FILTER_TABLE_TYPE_ABSINTHEGREEN(
                5, "艾绿", "Absinthe green",
                R.drawable.filtertable_rgb_old_absinthe_green), FILTER_TABLE_TYPE_LILAC(
                6, "雪青", "Lilac",
                R.drawable.filtertable_rgb_old_lilac), FILTER_TABLE_TYPE_AZURE(7,
                "蔚蓝", "Azure",
                R.drawable.filtertable_rgb_old_azure), FILTER_TABLE_TYPE_VIRID(8,
                "碧绿", "Virid",
                R.drawable.filtertable_rgb_old_virid), FILTER_TABLE_TYPE_WOOD(9,
                "硬木", "Wood",
                R.drawable.filtertable_rgb_old_wood), FILTER_TABLE_TYPE_OLIVEYELLOW(
                10, "秋香", "Olive yellow",
                R.drawable.filtertable_rgb_old_olive_yellow), FILTER_TABLE_TYPE_PALEBLUE(
                11, "月白",
                "Pale blue",R.drawable.filtertable_rgb_old_pale_blue), FILTER_TABLE_TYPE_BROWNISHYELLOW(
                12, "棕黄",
                "Brownish yellow",R.drawable.filtertable_rgb_old_brownish_yellow), FILTER_TABLE_TYPE_SUNNY(
                13, "晴朗", "Sunny", R.drawable.filtertable_rgb_old_sunny), 
                
                FILTER_TABLE_TYPE_SECOND_MOON(1, "月色", "Moon",R.drawable.filtertable_rgb_second_moon), 
                FILTER_TABLE_TYPE_SECOND_BW(2, "黑白", "B&W",R.drawable.filtertable_rgb_second_bw), 
                FILTER_TABLE_TYPE_SECOND_INK(3, "浓墨", "Ink",R.drawable.filtertable_rgb_second_ink), 
                FILTER_TABLE_TYPE_SECOND_DEW(4, "露草", "Dew",R.drawable.filtertable_rgb_second_dew), 
                FILTER_TABLE_TYPE_SECOND_AQUA(5, "水色", "Aqua",R.drawable.filtertable_rgb_second_aqua), 
                FILTER_TABLE_TYPE_SECOND_VINE(6, "枯藤", "Vine",R.drawable.filtertable_rgb_second_vine), 
                FILTER_TABLE_TYPE_SECOND_SKY(7, "天蓝", "Sky",R.drawable.filtertable_rgb_second_sky), 
                FILTER_TABLE_TYPE_SECOND_CLOUDY(8, "阴天", "Cloudy",R.drawable.filtertable_rgb_second_cloudy), 
                FILTER_TABLE_TYPE_SECOND_MAROON(9, "茶色", "Maroon",R.drawable.filtertable_rgb_second_maroon), 
                FILTER_TABLE_TYPE_SECOND_PEACH(10, "桃色", "Peach",R.drawable.filtertable_rgb_second_peach), 
                FILTER_TABLE_TYPE_SECOND_SUNNY(11, "葵花", "Sunny",R.drawable.filtertable_rgb_second_sunny), 
                FILTER_TABLE_TYPE_SECOND_LILAC(12, "淡紫", "Lilac",R.drawable.filtertable_rgb_second_lilac), 
                FILTER_TABLE_TYPE_SECOND_JADE(13, "翡翠", "Jade",R.drawable.filtertable_rgb_second_jade), 
                FILTER_TABLE_TYPE_SECOND_WOOD(14, "沉香", "Wood",R.drawable.filtertable_rgb_second_wood), 
                FILTER_TABLE_TYPE_SECOND_ORANGE(15, "橘子", "Orange",R.drawable.filtertable_rgb_second_orange), 
                FILTER_TABLE_TYPE_SECOND_ASH(16, "灰青", "Ash",R.drawable.filtertable_rgb_second_ash);

        private int type;
        private String localName;
        private String name;
        /**
         * Drawable id that getFilterTableObject decodes into the table image.
         */
        private int resource;

        private FilterTableType(int type, String localName, String name,
                int resource) {
            this.type = type;
            this.resource = resource;
            this.localName = localName;
            this.name = name;
        }

        public int getType() {
            return this.type;
        }

        public int getResource() {
            return this.resource;
        }

        public String getName() {
            return this.name;
        }
    }
}
