package com.lanrera.zxbook.reader.theme;

import com.lanrera.zxbook.R;

import com.lanrera.zxbook.reader.config.ReadingConfig;

/**
 * 蓝色场景 Blue scene mode: the blue theme over a scene image for the current orientation.
 */
public class BlueSceneTheme extends BlueTheme {

    @Override
    public int getSceneBackgroundRes() {
        if (ReadingConfig.getInstance().isLandscape()) {
            return R.drawable.zx_ic_bg_blue_scene_land;
        } else {
            return R.drawable.zx_ic_bg_blue_scene_port;
        }
    }
}
