/*
 * Creates effect renderers by reflection from a shared factory. A RenderType names a renderer
 * class in this package and a drawable resource, and getRender instantiates that class,
 * initialises it with the context, the resource and the caller's config, and returns it.
 * getInstance creates the factory lazily and release drops it, so the next getInstance call builds
 * a new one. Many types share ColorTableRender and differ only in the resource passed to
 * initRender.
 */
package com.meizu.media.effect.render;

import android.content.Context;

import com.talrevik.vfb.ReflectHelper;
import com.meizu.media.effects.R;

public class RenderFactory {
    /**
     * Created on first getInstance call and set back to null by release.
     */
    private static RenderFactory instance = null;

    private RenderFactory() {
    }

    public static RenderFactory getInstance() {
        if (instance == null) {
            instance = new RenderFactory();
        }
        return instance;
    }

    /**
     * Returns null instead of throwing when the class cannot be loaded, is not a BaseRender, or
     * initRender fails, so callers must check the result. The method is synchronized on the
     * factory, so calls on the same instance build and initialise one render at a time.
     */
    public synchronized BaseRender getRender(Context context, RenderType renderType, String customConfig) {
        BaseRender render = null;
        try {
            // The class name is the package prefix plus the type's render name. For example,
            // MIRROR gives com.meizu.media.effect.render.MirrorRender, and every colour-table type
            // gives com.meizu.media.effect.render.ColorTableRender.
            render = (BaseRender) ReflectHelper.newInstance("com.meizu.media.effect.render." + renderType.getRender());
            if (render != null) {
                // The resource is 0 for shader-only effects and a drawable id for colour-table
                // types; initRender receives it together with the type itself and the caller's
                // config string.
                render.initRender(renderType, context, renderType.getResource(), customConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Drops a render whose initRender threw part-way, so the caller gets null rather than
            // a half-initialised object.
            render = null;
        }
        return render;
    }

    protected synchronized void freeAllResources() {
    }

    /**
     * Calls freeAllResources before clearing the instance, and does nothing when no factory
     * exists.
     */
    public static void release() {
        if (instance != null) {
            instance.freeAllResources();
            instance = null;
        }
    }

    /**
     * Each constant carries an id, the simple name of its renderer class, a drawable resource (0
     * when none) and two display names.
     */
    public enum RenderType {
        NONE(1,"BaseRender",0,"无效果","none"),
        DISTORTED(2,"DistortedRender",0,"distorted","distorted"),
        EXTRUSION(3,"ExtrusionRender",0,"extrusion","extrusion"),
        MIRROR(4,"MirrorRender",0,"mirror","mirror"),
        TEMPERATURE(5,"TemperatureRender",0,"temperature","temperature"),
        TIMETUNNEL(6,"TimetunnelRender",0,"timetunnel","timetunnel"),
        XRAY(7,"XrayRender",0,"xray","xray"),
        MAROON(8,"ColorTableRender", R.drawable.filtertable_rgb_old_maroon,"茶色","maroon"),
        BW(9,"ColorTableRender",R.drawable.filtertable_rgb_old_bw,"黑白","B&W"),
        FLIM(10,"ColorTableRender",R.drawable.filtertable_rgb_old_film,"菲林","film"),
        OXIDIZATION(11,"ColorTableRender",R.drawable.filtertable_rgb_old_oxidization,"氧化","oxidization"),
        ABSINTHEGREEN(12,"ColorTableRender",R.drawable.filtertable_rgb_old_absinthe_green,"艾绿","absinthe green"),
        LILAC(13,"ColorTableRender",R.drawable.filtertable_rgb_old_lilac,"雪青","lilac"),
        AZURE(14,"ColorTableRender",R.drawable.filtertable_rgb_old_azure,"蔚蓝","azure"),
        VIRID(15,"ColorTableRender",R.drawable.filtertable_rgb_old_virid,"碧绿","virid"),
        WOOD(16,"ColorTableRender",R.drawable.filtertable_rgb_old_wood,"硬木","wood"),
        OLIVEYELLOW(17,"ColorTableRender",R.drawable.filtertable_rgb_old_olive_yellow,"秋香","olive yellow"),
        PALEBLUE(18,"ColorTableRender",R.drawable.filtertable_rgb_old_pale_blue,"月白","pale blue"),
        BROWNISHYELLOW(19,"ColorTableRender",R.drawable.filtertable_rgb_old_brownish_yellow,"棕黄","brownish yellow"),
        SUNNY(20,"ColorTableRender",R.drawable.filtertable_rgb_old_sunny,"晴朗","sunny"),
        SECOND_MOON(21,"ColorTableRender",R.drawable.filtertable_rgb_second_moon,"月色","moon"),
        SECOND_BW(22,"ColorTableRender",R.drawable.filtertable_rgb_second_bw,"黑白","B&W"),
        SECOND_INK(23,"ColorTableRender",R.drawable.filtertable_rgb_second_ink,"浓墨","ink"),
        SECOND_DEW(24,"ColorTableRender",R.drawable.filtertable_rgb_second_dew,"露草","dew"),
        SECOND_AQUA(25,"ColorTableRender",R.drawable.filtertable_rgb_second_aqua,"水色","aqua"),
        SECOND_VINE(26,"ColorTableRender",R.drawable.filtertable_rgb_second_vine,"枯藤","vine"),
        SECOND_SKY(27,"ColorTableRender",R.drawable.filtertable_rgb_second_sky,"天蓝","sky"),
        SECOND_CLOUDY(28,"ColorTableRender",R.drawable.filtertable_rgb_second_cloudy,"阴天","cloudy"),
        SECOND_MAROON(29,"ColorTableRender",R.drawable.filtertable_rgb_second_maroon,"茶色","maroon"),
        SECOND_PEACH(30,"ColorTableRender",R.drawable.filtertable_rgb_second_peach,"桃色","peach"),
        SECOND_SUNNY(31,"ColorTableRender",R.drawable.filtertable_rgb_second_sunny,"葵花","sunny"),
        SECOND_LILAC(32,"ColorTableRender",R.drawable.filtertable_rgb_second_lilac,"淡紫","lilac"),
        SECOND_JADE(33,"ColorTableRender",R.drawable.filtertable_rgb_second_jade,"翡翠","jade"),
        SECOND_WOOD(34,"ColorTableRender",R.drawable.filtertable_rgb_second_wood,"沉香","wood"),
        SECOND_ORANGE(35,"ColorTableRender",R.drawable.filtertable_rgb_second_orange,"橘子","orange"),
        SECOND_ASH(36,"ColorTableRender",R.drawable.filtertable_rgb_second_ash,"灰青","ash"),

        BLUR(37,"BlurRender",0,"blur","blur"),

        FACE_BEAUTY(38,"FaceBeautyRender",0,"美颜","face beauty");

        /**
         * Ids run from 1 to 38 in declaration order.
         */
        private int renderId;
        private int resource;
        private String render;
        private String renderNameCn;
        private String renderNameEn;

        RenderType(int renderId, String render, int resource,
                   String renderNameCn, String renderNameEn) {
            this.renderId = renderId;
            this.render = render;
            this.resource = resource;
            this.renderNameCn = renderNameCn;
            this.renderNameEn = renderNameEn;
        }

        public int getRenderID() {
            return renderId;
        }

        public String getRender() {
            return render;
        }

        public int getResource() {
            return resource;
        }

        public String getRenderNameCn() {
            return renderNameCn;
        }

        public String getRenderNameEn() {
            return renderNameEn;
        }

    }
}
