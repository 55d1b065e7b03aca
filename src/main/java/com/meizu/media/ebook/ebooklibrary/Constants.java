/*
 * Holds shared names and codes for a text-to-speech plugin and finds its files in app-private
 * storage. getResourceDirectory and getPluginApkFile build paths through Context.getDir.
 * isResourceExist checks the resource directory for all three model files.
 * deleteDownloadedPluginAndResource removes the plugin file and then the resource directory with
 * its contents.
 */
package com.meizu.media.ebook.ebooklibrary;

import android.content.Context;
import android.util.Log;

import java.io.File;

public final class Constants {
    public static final String PLUGIN_DIRECOTRY_NAME = "Plugin";
    public static final String RESOURCE_DIRECTORY_NAME = "TtsResource";

    public static final String BAIDU_PLUGIN_NAME = "baidu_tts.apk";
    public static final String BAIDU_SPEECH_MODEL_PATH = "bd_etts_text.dat";
    public static final String BAIDU_SPEECH_MODEL_MALE = "bd_etts_speech_male.dat";
    public static final String BAIDU_SPEECH_MODEL_FEMALE = "bd_etts_speech_female.dat";

    /**
     * Keys looked up in a JSON configuration object; the strings must match the config exactly,
     * spelling included.
     */
    public static final String JSON_TAG_APPID = "AppId";
    public static final String JSON_TAG_API_KEY = "ApiKey";
    public static final String JSON_TAG_API_SECRECT = "ApiSecrect";

    public static final String NEED_TEST_PLUGIN = "test_plugin";
    public static final int NEED_TEST = 1;
    public static final int NO_NEED_TEST = 2;

    /**
     * These are distinct codes, not bit flags: auth failure (1) plus invalid resource (2) has its
     * own code 4, while 3 means unknown.
     */
    public static final int TEST_OK = 5;
    public static final int TEST_UNKNOWN = 3;
    public static final int TEST_RESULT_AUTH_FAIL = 1;
    public static final int TEST_RESULT_RESOURCE_INVALID = 2;
    public static final int TEST_RESULT_AUTH_FAIL_AND_RESOURCE_INVALID = 4;

    public static final String BAIDU_PARAM_SPEECH_SPEED = "speech_speed";
    public static final String BAIDU_PARAM_SPEECH_MODEL = "speech_model";

    /**
     * Four online speakers (0 to 3) come first, then two offline ones (4 and 5).
     */
    public static final int SPEAKER_ONLINE_NORMAL_FEMALE = 0x00;
    public static final int SPEAKER_ONLINE_NORMAL_MALE = 0x01;
    public static final int SPEAKER_ONLINE_SPECIAL_MALE = 0x02;
    public static final int SPEAKER_ONLINE_EMOTIONAL_MALE = 0x03;
    public static final int SPEAKER_OFFLINE_MALE = 0x04;
    public static final int SPEAKER_OFFLINE_FEMALE = 0x05;

    /**
     * Inclusive speed range, 0 through 9.
     */
    public static final int MAX_SPEECH_SPEED = 9;
    public static final int MIN_SPEECH_SPEED = 0;

    /**
     * Returns true only if the resource directory holds the text model and both the male and
     * female speech model files; one missing file gives false. If the path is not a directory, it
     * logs and returns false.
     */
    public static boolean isResourceExist(Context context) {
        boolean bRet = false;
        File resourceDir = getResourceDirectory(context);
        if (resourceDir.isDirectory()) {
            File maleFile = new File(resourceDir.getAbsolutePath() + File.separator + BAIDU_SPEECH_MODEL_MALE);
            boolean bMaleExist = maleFile.exists();
            File femaleFile = new File(resourceDir.getAbsolutePath() + File.separator + BAIDU_SPEECH_MODEL_FEMALE);
            boolean bFemaleExist = femaleFile.exists();
            File modelFile = new File(resourceDir.getAbsolutePath() + File.separator + BAIDU_SPEECH_MODEL_PATH);
            boolean bModelExist = modelFile.exists();
            bRet = bMaleExist && bFemaleExist && bModelExist;
        } else {
            Log.d("PluginConstants", "File " + resourceDir.getAbsolutePath() + " Is Not Directory");
        }
        return bRet;
    }

    /**
     * Context.getDir with MODE_PRIVATE returns an app-private directory and creates it if it does
     * not exist yet.
     */
    public static File getResourceDirectory(Context context) {
        return context.getDir(RESOURCE_DIRECTORY_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only builds the path of the plugin file inside the private plugin directory; it does not
     * check that the file exists.
     */
    public static File getPluginApkFile(Context context) {
        return new File(context.getDir(PLUGIN_DIRECOTRY_NAME, Context.MODE_PRIVATE).getAbsolutePath() + File.separator + BAIDU_PLUGIN_NAME);
    }

    /**
     * Removes the plugin file, then every file in the resource directory, and then the directory
     * itself.
     */
    public static void deleteDownloadedPluginAndResource(Context context) {
        // delete apk
        File pluginApk = getPluginApkFile(context);
        pluginApk.delete();
        // delete resource
        File resourceDir = getResourceDirectory(context);
        // listFiles returns null when the path is not a directory or cannot be read, hence the
        // null check.
        File[] resourceFiles = resourceDir.listFiles();
        if (resourceFiles != null) {
            for (File resourceFile : resourceFiles) {
                resourceFile.delete();
            }
        }
        // A non-empty directory cannot be deleted, so this step depends on the loop above emptying
        // it first.
        resourceDir.delete();
    }

    /**
     * Turns a zero-based position into a speed by adding 2, so position 0 gives speed 2 and
     * position 7 gives MAX_SPEECH_SPEED (9). The result is not clamped.
     */
    public static final int getSpeedFromPosition(int position) {
        return position + 2;
    }

}
