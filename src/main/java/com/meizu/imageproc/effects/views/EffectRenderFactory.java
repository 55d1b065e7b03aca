/*
 * Creates effect renders by name. Each RenderType carries a class simple name, a color table
 * resource id and two display names. getRender instantiates the named class from the renders
 * package by reflection, initializes it and registers it in EffectRenderContext so freeAllResource
 * later releases it. Each call builds a new instance; CameraPreviewRenderView reuses one only
 * while its type stays the same.
 */
package com.meizu.imageproc.effects.views;

import android.content.Context;

import com.talrevik.vfb.ReflectHelper;
import com.meizu.imageproc.effects.renders.BaseRender;
import com.meizu.media.effects.R;

public class EffectRenderFactory {
    protected Context mContext;
    /**
     * Passed unchanged to every render's initRender.
     */
    private String resourcePath;

    public EffectRenderFactory(Context context, String resPath){
        mContext = context;
        resourcePath = resPath;
    }

    /**
     * Holds nothing to free; renders are released through EffectRenderContext.
     */
    public void release(){

    }

    /**
     * Builds the class name by prefixing the renders package to the type's simple name, e.g.
     * MIRROR gives the MirrorRender class there. Any failure in loading, casting or initializing
     * is printed and returns null, and a render whose initRender threw is not registered.
     */
    public synchronized BaseRender getRender(RenderType type) {
        BaseRender render = null;
        try {
            render = (BaseRender) ReflectHelper.newInstance("com.meizu.imageproc.effects.renders." + type.getRender());
            if(render != null){
                render.initRender(type,mContext,type.getResource(),resourcePath);
                EffectRenderContext.getInstance().addBaseRender(render);
            }
        }catch (Exception e){
            e.printStackTrace();
            render = null;
        }
        return render;
    }

    public enum RenderType {
        /**
         * Effects without a color table pass 0 as the table resource.
         */
        NONE(1, "BaseRender", 0, "无效果","none"),
        DISTORTED(2, "DistortedRender",0,"distorted","distorted"),
        EXTRUSION(3, "ExtrusionRender",0,"extrusion","extrusion" ),
        MIRROR(4, "MirrorRender",0,"mirror","mirror" ),
        TEMPERATURE(5, "TemperatureRender",0,"temperature","temperature" ),
        TIMETUNNEL(6, "TimetunnelRender",0,"timetunnel","timetunnel" ),
        XRAY(7, "XrayRender",0,"xray","xray" ),
        /**
         * The table entries share ColorTableRender and differ only in the drawable table passed to
         * initRender.
         */
        MAROON(8, "ColorTableRender", R.drawable.filtertable_rgb_old_maroon,"茶色","maroon" ),
        BW(9, "ColorTableRender", R.drawable.filtertable_rgb_old_bw,"黑白","B&W"),
        FLIM(10, "ColorTableRender", R.drawable.filtertable_rgb_old_film,"菲林","film" ),
        OXIDIZATION(11, "ColorTableRender",R.drawable.filtertable_rgb_old_oxidization,"氧化","oxidization" ),
        ABSINTHEGREEN(12, "ColorTableRender",R.drawable.filtertable_rgb_old_absinthe_green,"艾绿","absinthe green" ),
        LILAC(13, "ColorTableRender",R.drawable.filtertable_rgb_old_lilac,"雪青","lilac"),
        AZURE(14, "ColorTableRender", R.drawable.filtertable_rgb_old_azure,"蔚蓝","azure" ),
        VIRID(15, "ColorTableRender",R.drawable.filtertable_rgb_old_virid,"碧绿","virid"),
        WOOD(16, "ColorTableRender", R.drawable.filtertable_rgb_old_wood,"硬木","wood"),
        OLIVEYELLOW(17, "ColorTableRender", R.drawable.filtertable_rgb_old_olive_yellow,"秋香","olive yellow"),
        PALEBLUE(18, "ColorTableRender",R.drawable.filtertable_rgb_old_pale_blue,"月白","pale blue"),
        BROWNISHYELLOW(19, "ColorTableRender",R.drawable.filtertable_rgb_old_brownish_yellow,"棕黄","brownish yellow"),
        SUNNY(20, "ColorTableRender", R.drawable.filtertable_rgb_old_sunny,"晴朗","sunny"),

        /**
         * Second table set; some display names repeat the first set's, as SECOND_BW and BW both
         * use B&W.
         */
        SECOND_MOON(21, "ColorTableRender",R.drawable.filtertable_rgb_second_moon,"月色","moon"),
        SECOND_BW(22, "ColorTableRender",R.drawable.filtertable_rgb_second_bw,"黑白","B&W"),
        SECOND_INK(23, "ColorTableRender",R.drawable.filtertable_rgb_second_ink,"浓墨","ink"),
        SECOND_DEW(24, "ColorTableRender",R.drawable.filtertable_rgb_second_dew,"露草","dew"),
        SECOND_AQUA(25, "ColorTableRender",R.drawable.filtertable_rgb_second_aqua,"水色","aqua"),

        SECOND_VINE(26, "ColorTableRender",R.drawable.filtertable_rgb_second_vine,"枯藤","vine"),
        SECOND_SKY(27, "ColorTableRender",R.drawable.filtertable_rgb_second_sky,"天蓝","sky"),
        SECOND_CLOUDY(28, "ColorTableRender",R.drawable.filtertable_rgb_second_cloudy,"阴天","cloudy"),
        SECOND_MAROON(29, "ColorTableRender",R.drawable.filtertable_rgb_second_maroon,"茶色","maroon"),
        SECOND_PEACH(30, "ColorTableRender",R.drawable.filtertable_rgb_second_peach,"桃色","peach"),

        SECOND_SUNNY(31, "ColorTableRender",R.drawable.filtertable_rgb_second_sunny,"葵花","sunny"),
        SECOND_LILAC(32, "ColorTableRender",R.drawable.filtertable_rgb_second_lilac,"淡紫","lilac"),
        SECOND_JADE(33, "ColorTableRender",R.drawable.filtertable_rgb_second_jade,"翡翠","jade"),
        SECOND_WOOD(34, "ColorTableRender",R.drawable.filtertable_rgb_second_wood,"沉香","wood"),
        SECOND_ORANGE(35, "ColorTableRender",R.drawable.filtertable_rgb_second_orange,"橘子","orange"),

        SECOND_ASH(36, "ColorTableRender",R.drawable.filtertable_rgb_second_ash,"灰青","ash"),
        /**
         * FACE_BEAUTY is the one type the preview view treats specially, giving it extra texture
         * coordinates in the capture pass.
         */
        BLUR(37, "BlurRender",0,"blur","blur"),
        FACE_BEAUTY(38, "FaceBeautyRender",0,"美颜","face beauty");

        /**
         * renderId is only returned by getRenderID; instantiation uses renderClassName.
         */
        private int renderId;
        private String renderClassName;
        private int resourceId;
        private String renderNameCn;
        private String renderNameEn;

        /**
         * Arguments in order: id, simple class name in the renders package, color table drawable
         * or 0, Chinese name, English name.
         */
        private RenderType(int id, String className, int colortable , String cn,String en) {
            renderId = id;
            renderClassName = className;
            resourceId = colortable;
            renderNameCn = cn;
            renderNameEn = en;
        }

        public int getRenderID(){
            return renderId;
        }

        public String getRender(){
            return renderClassName;
        }

        public int getResource(){
            return resourceId;
        }

        public String getRenderNameCn(){
            return renderNameCn;
        }

        public String getRenderNameEn(){
            return renderNameEn;
        }
    }

}
