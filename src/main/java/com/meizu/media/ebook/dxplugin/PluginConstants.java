package com.meizu.media.ebook.dxplugin;

/**
 * The read-aloud (Baidu TTS) plugin: its package and the base name of its APK file.
 */
public class PluginConstants {
    public static final String EXTRA_PACKAGE = "com.meizu.media.ebook.baidutts";
    public static final String FILENAME = "baidu_tts";
}
