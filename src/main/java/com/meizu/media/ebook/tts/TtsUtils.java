/*
 * Shared helpers for the text-to-speech plugin: verifying, unpacking and installing a downloaded
 * plugin APK and voice package, deciding when to check for updates, and driving the download UI.
 * The downloader and the UI talk only through the default EventBus. ForegroundState events go
 * toward the background downloader, BackgroundDownloadState events come back, DownloadState values
 * report user choices, and sticky DialogProgress events carry progress.
 * DownloadDialogEventListener turns each BackgroundDownloadState into one of the themed dialogs
 * built by the show methods, and DownloadProgressDialog follows progress until it is dismissed.
 * installPlugin, isPluginAvailable, needCheckUpdate and markCurrentTimeAsLastUpdateCheck all use
 * one private SharedPreferences file.
 */
package com.meizu.media.ebook.tts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.support.annotation.IntDef;
import android.support.annotation.MainThread;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.MSecurity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.event.MainThreadStickyEventListener;
import com.meizu.media.ebook.dxplugin.PluginInitializer;
import com.meizu.media.ebook.dxplugin.PluginManager;
import com.meizu.media.ebook.ebooklibrary.Constants;
import com.meizu.media.ebook.ebooklibrary.IReaderManager;
import com.meizu.media.ebook.ebooklibrary.IReaderPlayerControl;
import com.meizu.media.ebook.service.EBookService;
import com.meizu.media.ebook.tts.TtsBackgroundDownloader.BackgroundDownloadState;
import com.meizu.media.ebook.tts.TtsBackgroundDownloader.ForegroundState;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.FileUtils;
import com.meizu.media.ebook.util.StatsUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.geometerplus.fbreader.fbreader.ColorProfile;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.json.JSONException;
import org.json.JSONObject;

public final class TtsUtils {

    public static final String TAG = "TtsUtils";

    /**
     * Source-only int-def, so lint can flag arguments outside the four engine states. flag=false
     * means the values are separate states, not bits to combine. The event codes 5 to 7 below are
     * not part of it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(flag= false, value = {TTS_ENGINE_STATE_PAUSE, TTS_ENGINE_STATE_PLAYING,
            TTS_ENGINE_STATE_UNINIT, TTS_ENGINE_STATE_STOP})
    public @interface TTS_ENGINE_STATE {}

    public static final int TTS_ENGINE_STATE_PAUSE = 1;

    public static final int TTS_ENGINE_STATE_PLAYING = 2;

    public static final int TTS_ENGINE_STATE_UNINIT = 3;

    public static final int TTS_ENGINE_STATE_STOP = 4;

    public static final int TTS_ENGINE_SPEECH_START = 5;//语音包开始朗读某句

    public static final int TTS_ENGINE_ALL_SPEECH_FINISH = 6;//语音包全部朗读完成，即停止或结束

    public static final int TTS_ENGINE_LOAD_DATA = 7;// loading for text data

    /**
     * Of these five intent actions, the show-progress, retry and continue-in-mobile actions are
     * the ones dispatched by handleNewIntentAction and matched by isPluginDownloadAction. The
     * other two are not handled in this class.
     */
    public static final String ACTION_SHOW_PLUGIN_DOWNLOAD_PROGRESS = "action_show_plugin_download_progress";

    public static final String ACTION_RETRY_DOWNLOAD = "action_retry_download";

    public static final String ACTION_USER_CANCEL_DOWNLOAD = "user_cancel_download";

    public static final String ACTION_CONTINUE_DOWNLOAD_IN_MOBILE = "action_continue_download_in_mobile";

    public static final String ACTION_DOWNLOAD_SUCCESS = "action_download_success";

    /**
     * Copies src to dst in 4 KB chunks and returns true unless an IOException occurs. Null
     * arguments return false without touching the disk. When dst's current length equals
     * available() on the freshly opened source, no bytes are written and the method still returns
     * true. Both streams are closed in finally whatever happens.
     */
    public static boolean copyFile(File src, File dst){

        boolean copied = false;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        if (src == null || dst == null) {
            return copied;
        }

        try {
            inputStream = new FileInputStream(src);
            if (dst.length() != inputStream.available()) {
                int read;
                outputStream = new FileOutputStream(dst);
                final byte[] data = new byte[1024 * 4];
                while ((read = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, read);
                }
            }

            copied = true;
        } catch (IOException e) {
            Log.e(TAG, "Error Occur While copyFile() From " + src.getAbsolutePath() + " To "
                    + dst.getAbsolutePath(), e);
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(inputStream);
            FileUtils.closeQuietly(outputStream);
        }

        return copied;
    }

    /**
     * Verifies and installs a downloaded plugin APK and/or voice package, and returns true only
     * when the reloaded plugin passes a trial init. Either file may be null to skip it. The steps
     * run in order: check MD5s, copy the APK to the plugin location, unzip the voice package,
     * reload the plugin from the installed APK, then init and release it. Synchronized on the
     * class, so two installs never interleave their file copies.
     */
    public synchronized static boolean installPlugin(Context context, File resourceFile,
            File apkFile, final String md5Resource, final String md5Apk) {
        boolean result = false;
        String apkPath = null;
        SharedPreferences ebookStatePreference =
                context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = ebookStatePreference.edit();
        if (resourceFile != null) {
            // The MD5 checks run before anything is copied, so a mismatching download is deleted
            // and never reaches the install locations.
            final String md5 = getFileMD5(resourceFile);
            if (!compareMD5Strings(md5Resource, md5)) {
                Log.e(TAG, "语音包MD5校验失败，删除临时文件，文件MD5:" + md5);
                resourceFile.delete();
                return result;
            }
        }
        if (apkFile != null) {
            final String md5 = getFileMD5(apkFile);
            if (!compareMD5Strings(md5Apk, md5)) {
                Log.e(TAG, "插件SDK MD5校验失败，删除临时文件，文件MD5:" + md5);
                apkFile.delete();
                return result;
            }
        }

        editor.commit();

        if (apkFile != null) {
            // Overwrites the installed plugin APK. A failed copy aborts before the voice package
            // is unpacked.
            if (!copyFile(apkFile, Constants.getPluginApkFile(context))) {
                Log.e(TAG, "拷贝插件SDK失败");
                return result;
            } else {
                Log.d(TAG, "拷贝插件SDK成功");
            }
        }

        if (resourceFile != null) {
            final File resourceDir = Constants.getResourceDirectory(context);
            final String resourceDirPath = resourceDir.getAbsolutePath();

            // The trailing separator matters because the unzip helper appends entry names directly
            // onto this path.
            if (!unzipAndCopyResourceFile(resourceFile, resourceDirPath + File.separator)) {
                Log.e(TAG, "语音包解压失败!");
                return result;
            }
            Log.d(TAG, "unzip file to " + resourceDirPath +
                    File.separator +" success!");
        }

        IReaderManager readerManager;
        IReaderPlayerControl readerPlayer;

        try {

            // Runs even when apkFile is null, because the plugin is always reloaded from the APK
            // at the install location. If no file is there, FileNotFoundException ends the install
            // with false.
            apkPath = Constants.getPluginApkFile(context).getAbsolutePath();
            // The old native APK is removed before copyApk, and initPluginsSync then runs so the
            // plugin interfaces can be fetched right after.
            PluginManager.getInstance(context).deleteNativeApkFile();
            InputStream inputStream = new FileInputStream(new File(apkPath));
            PluginManager.getInstance(context).copyApk(inputStream, false);
            PluginManager.getInstance(context).initPluginsSync(true);
            readerManager = PluginInitializer.getInstance(Abase.getContext()).
                    getIReaderManager();
            readerPlayer = PluginInitializer.getInstance(Abase.getContext()).
                    getIReaderPlayerControl();
            if (readerManager == null || readerPlayer == null) {
                Log.e(TAG, "插件初始化失败 readerManager " + readerManager + " readerPlayer "
                        + readerPlayer);
                return result;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "copyApk()时发生错误", e);
            return result;
        }

        try {
            // Trial initialisation with only the credential JSON and no voice data.
            int errorCode = readerManager.init(context, getPluginInitJSONObject
                    (context, null));
            // Codes 1 and 4 fail and leave the installed files in place. Code 2 removes the voice
            // files and the plugin APK. Any other code counts as success, and the manager is
            // released again.
            if (errorCode == 4
                    || errorCode == 1) {
                Log.e(TAG, "百度插件初始化失败");

                return result;
            } else if (errorCode == 4
                    || errorCode == 2) {
                deleteResourceFiles(context);
                Constants.getPluginApkFile(context).delete();
                Log.e(TAG, "语音包校验失败");
                return result;
            } else {
                readerManager.release();
            }
        } catch (Throwable e) {
            // Any throwable from the plugin, errors included, removes the installed voice files
            // and APK before returning false.
            deleteResourceFiles(context);
            Constants.getPluginApkFile(context).delete();
            Log.e(TAG, "初始化插件失败", e);
            return result;
        }

        Log.d(TAG, "安装成功！");
        result = true;
        return result;
    }

    /**
     * Builds the plugin init JSON. voiceData, when given, must be a JSON object string; it is
     * extended with the app credentials from MSecurity and a test_plugin value of 1. If voiceData
     * fails to parse, the result is null, because the object is never created.
     */
    public static JSONObject getPluginInitJSONObject(Context context, String voiceData) {
        JSONObject jsonObject = null;
        try {
            if (voiceData == null) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(voiceData);
            }

            jsonObject.put("AppId", MSecurity.getBaiduVoiceAppId(context));
            jsonObject.put("ApiKey", MSecurity.getBaiduVoiceApiKey(context));
            jsonObject.put("ApiSecrect", MSecurity.getBaiduVoiceApiSecretKey(context));
            jsonObject.put("test_plugin", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Deletes the direct children of the voice resource directory, then the directory itself, and
     * returns the result of that last delete. Subdirectories are not recursed into, so a non-empty
     * child directory makes the final delete fail and the method return false. A null directory
     * also returns false.
     */
    public static boolean deleteResourceFiles(Context context) {
        boolean result = false;
        final File resourceDir = Constants.getResourceDirectory(context);
        if (resourceDir != null) {
            if (resourceDir.isDirectory()) {
                final File[] files = resourceDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }

            result = resourceDir.delete();
        }
        return result;
    }

    /**
     * Streams the file through a DigestInputStream, so the MD5 is updated as bytes are read, then
     * returns the digest as lowercase hex, or null on any exception. BigInteger.toString drops
     * leading zeros: a digest whose first byte is 0x0a gives 31 characters starting with 'a'.
     * Compare results with compareMD5Strings, not as plain strings.
     */
    public static String getFileMD5(File file) {
        InputStream fis = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            DigestInputStream dis = new DigestInputStream(fis, md);
            byte[] buffer = new byte[1024 * 4];
            while (dis.read(buffer) > 0) ;
            byte[] digest = md.digest();
            BigInteger bi = new BigInteger(1, digest);
            return bi.toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(fis);
        }
        return null;
    }

    /**
     * 将语音包解压并且拷贝到指定的路径，成功返回true。
     */
    public static boolean unzipAndCopyResourceFile(final File zipFile, String desPath) {

        // Each non-directory entry is written flat into desPath under the last segment of its
        // name. For example, 'voice/data/a.dat' becomes desPath + 'a.dat', and same-named entries
        // from different folders overwrite one another. desPath is concatenated as is, so it must
        // end with a separator; when it is null, the zip file's own path is used as the prefix.
        // Any exception while reading or writing is logged, rethrown to the outer catch, and
        // turned into false.
        boolean success = false;

        try {

            if (!zipFile.isDirectory()) {
                zipFile.mkdirs();
            }

            ZipEntry zipEntry;
            FileOutputStream fileOutput;
            ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile));

            try {
                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    String desFileName = (desPath == null ? zipFile.getAbsolutePath() :
                            desPath) + getFileNameFromUrl(zipEntry.getName());

                    if (zipEntry.isDirectory()) {
                        continue;
                    }
                    //创建解压文件
                    fileOutput = new FileOutputStream(desFileName, false);
                    try {

                        int count;
                        final byte[] buffer = new byte[1024 * 4];
                        //写入文件
                        while ((count = zipInputStream.read(buffer)) > 0) {
                            fileOutput.write(buffer, 0, count);
                        }

                        zipInputStream.closeEntry();
                    } catch (Exception e) {
                        Log.e(TAG, "error in unzipAndCopyResourceFile() writing files", e);
                        throw e;
                    } finally {
                        // Closing in finally releases each output file even when writing it fails.
                        fileOutput.close();
                        fileOutput = null;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "error in unzipAndCopyResourceFile()", e);
                throw e;
            } finally {
                Log.d(TAG, "unzip success");
                // The zip stream is closed whether extraction succeeded or not.
                zipInputStream.close();
            }
            success = true;
        } catch (Exception e) {
            Log.e(TAG, "error in unzipFile() ", e);
        }

        return success;
    }

    /**
     * 描述：根据Url获取文件名.
     */
    public static final String getFileNameFromUrl(String url) {
        // 取最后一个 ‘/’ 之后的部分作为文件名
        int index = url.lastIndexOf('/');
        // Returns everything after the last '/'. 'a/b/c.txt' gives 'c.txt'. A name without '/' has
        // index -1 and comes back whole. A trailing slash gives an empty string. A null url throws
        // NullPointerException.
        if (index >= url.length()) {
            return null;
        } else {
            return url.substring(index + 1, url.length());
        }
    }

    /**
     * The plugin counts as available only when the voice resources exist, the native APK directory
     * exists, and the install-success flag in the state preferences is true. A missing flag reads
     * as false.
     */
    public static boolean isPluginAvailable(Context context) {

        boolean pluginFileExist = false;

        if (Constants.isResourceExist(context) && new File(PluginManager.getNativeApkDir(context)).exists()) {
            pluginFileExist = true;
        }

        SharedPreferences ebookStatePreference =
                context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference",
                        Context.MODE_PRIVATE);
        boolean pluginInstalled = ebookStatePreference.getBoolean(
                "preference_install_success", false);

        return (pluginFileExist && pluginInstalled);
    }

    /**
     * True when no check was ever recorded (stored -1), when the stored time lies in the future
     * because the clock moved back, or when at least one full day has passed. toDays truncates: 23
     * hours 59 minutes since the last check gives 0 and returns false, while 24 hours gives 1 and
     * returns true.
     */
    public static boolean needCheckUpdate(Context context) {
        SharedPreferences ebookStatePreference =
                context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference",
                        Context.MODE_PRIVATE);
        long lastCheckTime = ebookStatePreference.getLong(
                "preference_last_check_update_time", -1L);
        long now = System.currentTimeMillis();
        long sinceLastCheckMillis = System.currentTimeMillis() - ebookStatePreference
                .getLong("preference_last_check_update_time", -1L);
        long lastCheckDays = TimeUnit.MILLISECONDS.toDays(sinceLastCheckMillis);

        if (lastCheckTime == -1L || (lastCheckTime > now)
                || lastCheckDays >= 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records now as the last update check, which needCheckUpdate measures against. commit writes
     * synchronously before returning.
     */
    public static void markCurrentTimeAsLastUpdateCheck(Context context) {
        context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference",
                Context.MODE_PRIVATE)
                .edit()
                .putLong("preference_last_check_update_time", System.currentTimeMillis())
                .commit();
    }


    /**
     * ForegroundState events are addressed to the background downloader. The overload below also
     * carries a save path.
     */
    public static void sendEventToBackground(int eventType) {
        EventBus.getDefault().post(new ForegroundState(eventType));
    }

    public static void sendEventToBackground(int eventType, String savePath) {
        EventBus.getDefault().post(new ForegroundState(eventType, savePath));
    }

    /**
     * BackgroundDownloadState events reach UI listeners such as DownloadDialogEventListener, which
     * compares targetType with its own to decide whether to react.
     */
    public static void sendEventToForeground(int eventType, int targetType, long writtenSize, long totalSize) {
        EventBus.getDefault().post(new BackgroundDownloadState(eventType, targetType,
                writtenSize, totalSize));
    }

    /**
     * Sticky post: EventBus keeps the latest DialogProgress, so a progress listener that registers
     * later receives it at once.
     */
    public static void postDownloadProgressSticky(int progress, long size, long totalSize) {
        EventBus.getDefault().postSticky(new DialogProgress(progress, size, totalSize));
    }

    /**
     * Uses target type 0 and zero sizes. DownloadDialogEventListener instances use target 2 or 3,
     * so unless the type is HIDE_DOWNLOAD_PROGRESS_DIALOG, such an event makes each of them
     * dismiss its tracked alert and return.
     */
    public static void sendEventToForeground(int eventType) {
        EventBus.getDefault().post(new BackgroundDownloadState(eventType, 0,
                0L, 0L));
    }

    /**
     * Passes -1 as the negative resource, which means no negative button. With a null negative
     * listener, cancelling only dismisses the dialog.
     */
    public static AlertDialog showSingleButtonDialog(Context context, String msg,
            ColorProfile colorProfile,
            @StringRes int positiveRes, DialogInterface.OnClickListener positiveListener) {
        return showDialogWithColorProfile(context, msg, colorProfile,
                positiveRes, positiveListener, -1, null);
    }

    public static AlertDialog showDialogWithColorProfile(Context context, String msg,
            ColorProfile colorProfile,
            @StringRes int positiveRes, DialogInterface.OnClickListener positiveListener,
            @StringRes int negativeRes, DialogInterface.OnClickListener negativeListener) {
        return showDialogWithColorProfile(context, msg, colorProfile, positiveRes, positiveListener, negativeRes, negativeListener, null);
    }

    /**
     * Builds, shows and themes an alert, and returns null when the context is a finishing
     * Activity. The colour profile is applied after show() because the buttons and message views
     * are only reachable once the dialog has been shown. Cancelling by back or by touching outside
     * runs negativeListener and then dismisses, so cancel and the negative button share one path.
     */
    public static AlertDialog showDialogWithColorProfile(Context context, String msg,
            ColorProfile colorProfile,
            @StringRes int positiveRes, DialogInterface.OnClickListener positiveListener,
            @StringRes int negativeRes, DialogInterface.OnClickListener negativeListener, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog dialog = null;
        if (!(context instanceof Activity) || !((Activity)context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                    R.style.Theme_Flyme_Light_Dialog_Alert);
            builder.setMessage(msg).setPositiveButton(positiveRes, positiveListener);
            // -1 marks that no negative button is wanted.
            if (negativeRes != -1) {
                builder.setNegativeButton(negativeRes, negativeListener);
            }

            dialog = builder.create();
            // A Service has no window token, so the dialog needs the system-alert window type to
            // be shown from it.
            if (context instanceof Service) {
                dialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
            }
            if (onDismissListener != null) {
                dialog.setOnDismissListener(onDismissListener);
            }
            dialog.show();
            TtsUtils.setDialogColorProfile(dialog, colorProfile);

            dialog.setCanceledOnTouchOutside(true);
            final DialogInterface.OnClickListener finalListener = negativeListener;
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (finalListener != null) {
                        finalListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });
        }
        return dialog;
    }

    /**
     * Themes an already shown dialog from the profile, falling back to day_theme when none is
     * given. It sets the window background, the highlight colour on both button labels, the alpha
     * primary colour on the message and the primary colour on the title. The title is found by the
     * platform id name alertTitle; views and buttons that are missing are skipped by the null and
     * instanceof checks.
     */
    public static void setDialogColorProfile(AlertDialog dialog, ColorProfile colorProfile) {
        Window window = dialog.getWindow();

        Resources res = dialog.getContext().getResources();
        if (colorProfile == null) {
            colorProfile = ColorProfile.getColorProfile("day_theme");
        }

        window.setBackgroundDrawable(res.getDrawable(colorProfile.mDialogBackground));

        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setTextColor(res.getColor(colorProfile.mHighLightColor));
        }

        button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (button != null) {
            button.setTextColor(res.getColor(colorProfile.mHighLightColor));
        }

        View tv = dialog.findViewById(android.R.id.message);
        if (tv instanceof TextView) {
            ((TextView) tv).setTextColor(res.getColor(colorProfile.mPrimaryTextColorWithAlpha));
        }

        tv = dialog.findViewById(res.getIdentifier("alertTitle", "id", "android"));
        if (tv instanceof TextView) {
            ((TextView) tv).setTextColor(res.getColor(colorProfile.mPrimaryTextColor));
        }

    }

    /**
     * Low-storage prompt. The positive button opens a storage-cleaning screen through an implicit
     * intent, using startActivityForResult when the context is an Activity and startActivity
     * otherwise. Cancel, whether by button or back, posts USER_CANCEL_DOWNLOAD.
     */
    public static final AlertDialog showLowStorageWithColorProfile(final Context context, ColorProfile colorProfile, @StringRes int msgRes) {
        return TtsUtils.showDialogWithColorProfile(context, context.getString(msgRes), colorProfile,
                R.string.release_sdcard_storage,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("content://com.meizu.safe.junkclean/source?event=ebook"));
                        intent.setAction("com.meizu.safe.junkclean");
                        if(context instanceof Activity)
                            ((Activity)context).startActivityForResult(intent, 10000);
                        else
                            context.startActivity(intent);
                    }
                }, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDownloadState(DownloadState.USER_CANCEL_DOWNLOAD);
                    }
                });
    }

    /**
     * Runnable-based wrapper in which each button runs its action if it is not null. Returns null
     * for a null context or a finishing Activity. Cancelling also runs negativeAction, because
     * showDialogWithColorProfile routes cancel to the negative listener.
     */
    public static final AlertDialog showDialog(Context context, ColorProfile colorProfile, final Runnable positiveAction, final Runnable negativeAction, String content, @StringRes int positiveStringRes, @StringRes int negativeStringRes) {
        AlertDialog dialog = null;
        if (context != null && (!(context instanceof Activity) || !((Activity)context).isFinishing())) {
            dialog = TtsUtils.showDialogWithColorProfile(context, content, colorProfile,
                    positiveStringRes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (positiveAction != null) {
                                positiveAction.run();
                            }
                        }
                    }, negativeStringRes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (negativeAction != null) {
                                negativeAction.run();
                            }
                        }
                    });
        }
        return dialog;
    }

    /**
     * Asks whether to keep downloading over mobile data. Confirm posts START_DOWNLOAD_IN_MOBILE;
     * cancel records the statistic and posts USER_CANCEL_DOWNLOAD. Any dismissal posts
     * HIDE_CONTINUE_DOWNLOAD_IN_MOBILE with target type 0, which makes each
     * DownloadDialogEventListener dismiss the alert it tracks.
     */
    @MainThread
    public static AlertDialog showContinueDownloadMobileDialog(Context context, ColorProfile colorProfile) {
        AlertDialog dialog = showDialog(context, colorProfile, new Runnable() {
            @Override
            public void run() {
                sendDownloadState(DownloadState.START_DOWNLOAD_IN_MOBILE);
            }
        }, new Runnable() {
            @Override
            public void run() {
                StatsUtils.cancelDownloadPlugin();
                sendDownloadState(DownloadState.USER_CANCEL_DOWNLOAD);
            }
        }, context.getString(R.string.continue_download_plugin_in_mobile), R.string.continue_download, R.string.cancel);
        if (dialog != null) dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sendEventToForeground(TtsBackgroundDownloader.HIDE_CONTINUE_DOWNLOAD_IN_MOBILE);
            }
        });
        return dialog;
    }

    /**
     * Offers the network settings screen through EBookUtils.startSetting, or cancels the download.
     * The caller's dismiss listener is passed through unchanged.
     */
    public static final AlertDialog showNetworkNotAvailable(final Context context, ColorProfile colorProfile, DialogInterface.OnDismissListener onDismissListener) {
        return TtsUtils.showDialogWithColorProfile(context, context.getString
                (R.string.network_not_available_tip), colorProfile, R.string.setup_network_connect
                , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EBookUtils.startSetting(context);
            }
        }, R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TtsUtils.sendDownloadState(DownloadState.USER_CANCEL_DOWNLOAD);
            }
        }, onDismissListener);
    }

    /**
     * Single-button failure notice: OK posts USER_CANCEL_DOWNLOAD and records the failure.
     * Touch-outside cancel is turned off after creation. Back still cancels, but with no negative
     * listener it only dismisses and posts nothing.
     */
    public static AlertDialog showDownloadFailDialog(Context context, ColorProfile colorProfile) {
        AlertDialog dialog;
        String text = context.getString(R.string.plugin_download_fail_and_retry_later);
        dialog = showSingleButtonDialog(context, text, colorProfile, R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendDownloadState(DownloadState.USER_CANCEL_DOWNLOAD);
                StatsUtils.onDownloadPluginFail();
            }
        });

        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    /**
     * Retry prompt. Download records the retry and posts CHECK_NETWORK_AND_START_DOWNLOAD. Cancel
     * posts USER_CANCEL_DOWNLOAD and records the failure.
     */
    public static AlertDialog showDownloadFailAndTryAgainDialog(Context context, ColorProfile colorProfile) {
        return showDialog(context, colorProfile, new Runnable() {
            @Override
            public void run() {
                StatsUtils.onRetryDownloadPlugin();
                sendDownloadState(DownloadState.CHECK_NETWORK_AND_START_DOWNLOAD);
            }
        }, new Runnable() {
            @Override
            public void run() {
                sendDownloadState(DownloadState.USER_CANCEL_DOWNLOAD);
                StatsUtils.onDownloadPluginFail();
            }
        }, context.getString(R.string.plugin_install_fail_please_download_again), R.string.download, R.string.cancel);
    }

    /**
     * Dispatches the three plugin-download intent actions and returns true for them. Null
     * arguments, an empty action or any other action give false. Keep this action list in step
     * with isPluginDownloadAction.
     */
    public static boolean handleNewIntentAction(Intent intent, Context context, ColorProfile colorProfile) {
        boolean success = true;
        if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
            return false;
        }
        switch (intent.getAction()) {
            case ACTION_SHOW_PLUGIN_DOWNLOAD_PROGRESS:
                Log.d("TtsBackgroundDownloader", "handleNewIntent showDownloadProgressDialog");
                // Carries -1 for the target type and both sizes, so no progress values travel with
                // this event.
                TtsUtils.sendEventToForeground(TtsBackgroundDownloader.SHOW_DOWNLOAD_PROGRESS_DIALOG, -1, -1L, -1L);
                break;
            case ACTION_RETRY_DOWNLOAD:
                Log.d("TtsBackgroundDownloader", "handleNewIntent User Retry Download");
                sendDownloadState(DownloadState.CHECK_NETWORK_AND_START_DOWNLOAD);
                StatsUtils.onRetryDownloadPlugin();
                break;
            case ACTION_CONTINUE_DOWNLOAD_IN_MOBILE:
                Log.d("TtsBackgroundDownloader", "handleNewIntent User Retry Download");
                showContinueDownloadMobileDialog(context, colorProfile);
                break;
            default:
                success = false;
        }
        return success;
    }

    /**
     * Maps BackgroundDownloadState events to dialogs for one context. At most one alert is tracked
     * in dialog, with lastEventType recording the event that produced it. The progress dialog is
     * tracked separately in progressDialog. Events aimed at another target type close the tracked
     * alert instead.
     */
    public static class DownloadDialogEventListener extends MainThreadEventListener<BackgroundDownloadState> {

        private Context context;
        private ColorProfile colorProfile;
        private int lastEventType;
        private AlertDialog dialog;
        private DownloadProgressDialog progressDialog;
        private int targetType;

        public DownloadDialogEventListener(Context context, ColorProfile colorProfile) {
            this.context = context;
            this.colorProfile = colorProfile;
            // Target type 2 when running inside EBookService and 3 for any other context; compared
            // against each event's targetType.
            this.targetType = context instanceof EBookService ? 2 : 3;
        }

        public void setColorProfile(ColorProfile colorProfile) {
            this.colorProfile = colorProfile;
        }

        /**
         * Creates a progress dialog unless one is already showing, in which case show() is called
         * on it again. Returns null when the context is a finishing Activity. A new dialog
         * immediately reposts the event's progress as sticky, so its listener starts from the
         * current value rather than zero.
         */
        private AlertDialog showProgressDialog(BackgroundDownloadState event) {
            if (progressDialog == null || !progressDialog.showing()) {
                if (!(context instanceof  Activity) || !((Activity)context).isFinishing()) {
                    progressDialog = new DownloadProgressDialog(context, colorProfile);
                    // 对话框创建后重新发送一次当前进度
                    if (event.progress >= 0) {
                        TtsUtils.postDownloadProgressSticky(event.progress, event.writtenSize, event.totalSize);
                    }
                } else {
                    return null;
                }
            } else {
                progressDialog.dialog.show();
            }

            return progressDialog.dialog;
        }
        @Override
        public void onEventMainThread(BackgroundDownloadState event) {
            // HIDE_DOWNLOAD_PROGRESS_DIALOG passes through for every target type. Any other event
            // for a different target dismisses the tracked alert and stops.
            if (targetType != event.targetType && event.eventType != TtsBackgroundDownloader.HIDE_DOWNLOAD_PROGRESS_DIALOG) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                return;
            }
            // the same dialog is already showing for this event
            if ((event.eventType == TtsBackgroundDownloader.SHOW_DOWNLOAD_PROGRESS_DIALOG
                    || event.eventType == TtsBackgroundDownloader.SHOW_DOWNLOAD_FAIL_DIALOG
                    || event.eventType == TtsBackgroundDownloader.SHOW_DOWNLOAD_FAIL_AND_RETRY_DIALOG
                    || event.eventType == TtsBackgroundDownloader.SHOW_CONTINUE_DOWNLOAD_IN_MOBILE
                    || event.eventType == TtsBackgroundDownloader.SHOW_LOW_STORAGE_DIALOG)
                    && lastEventType == event.eventType && dialog != null && dialog.isShowing()) {
                return;
            }
            // Hides the mobile-data prompt only when it is the alert currently tracked and
            // showing.
            if (event.eventType == TtsBackgroundDownloader.HIDE_CONTINUE_DOWNLOAD_IN_MOBILE && dialog != null && dialog.isShowing() && lastEventType == TtsBackgroundDownloader.SHOW_CONTINUE_DOWNLOAD_IN_MOBILE) {
                dialog.dismiss();
                return;
            }
            AlertDialog targetDialog = null;
            switch (event.eventType) {
                // This case leaves targetDialog null. Afterwards dialog is null and lastEventType
                // holds SHOW_DOWNLOAD_PROGRESS_DIALOG.
                case TtsBackgroundDownloader.SHOW_DOWNLOAD_PROGRESS_DIALOG:
                    showProgressDialog(event);
                    break;
                case TtsBackgroundDownloader.SHOW_DOWNLOAD_FAIL_DIALOG:
                    // The failure state is posted before the dialog is built.
                    TtsUtils.sendDownloadState(DownloadState.DOWNLOAD_FAIL);
                    targetDialog = TtsUtils.showDownloadFailDialog(context, colorProfile);
                    break;
                case TtsBackgroundDownloader.SHOW_NETWORK_NOT_AVAILABLE:
                    targetDialog = TtsUtils.showNetworkNotAvailable(context, colorProfile, null);
                    TtsUtils.sendDownloadState(DownloadState.USER_CANCEL_DOWNLOAD);
                    break;
                case TtsBackgroundDownloader.SHOW_LOW_STORAGE_DIALOG:
                    targetDialog = TtsUtils.showLowStorageWithColorProfile(context,
                            colorProfile, R.string.insufficent_room_space_plugin_download_failed);
                    TtsUtils.sendDownloadState(DownloadState.USER_CANCEL_DOWNLOAD);
                    break;
                case TtsBackgroundDownloader.SHOW_CONTINUE_DOWNLOAD_IN_MOBILE:
                    targetDialog = TtsUtils.showContinueDownloadMobileDialog(context, colorProfile);
                    break;
                case TtsBackgroundDownloader.SHOW_DOWNLOAD_FAIL_AND_RETRY_DIALOG:
                    targetDialog = showDownloadFailAndTryAgainDialog(context, colorProfile);
                    break;
                // Any other event type returns without touching dialog or lastEventType.
                default:
                    return;
            }

            // A different event type closes the previous alert. For the same type, only the
            // reference is replaced.
            if (lastEventType != event.eventType && this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            this.dialog = targetDialog;
            lastEventType = event.eventType;
        }

        /**
         * Clearing the progress dialog's views turns any late updateProgress call into a no-op
         * once this listener stops.
         */
        @Override
        public void stopListening() {
            if (progressDialog != null) {
                progressDialog.dialog = null;
                progressDialog.progressBar = null;
                progressDialog.hintView = null;
            }
            super.stopListening();
        }
    }

    /**
     * Download progress dialog that shows itself on construction and follows two subscriptions.
     * Sticky DialogProgress events update the bar and the hint, and a BackgroundDownloadState
     * listener closes it on HIDE_DOWNLOAD_PROGRESS_DIALOG. Dismissal unregisters both. The last
     * valid progress is cached in fields so it can be redrawn whenever the dialog is shown.
     */
    public static class DownloadProgressDialog {
        private TextView hintView;
        private ProgressBar progressBar;
        private AlertDialog dialog;
        private int progress;
        private long totalSize;
        private long writtenSize;
        private MainThreadStickyEventListener<DialogProgress> progressListener
                = new MainThreadStickyEventListener<DialogProgress>() {
            @Override
            public void onEventMainThread(DialogProgress event) {
                // A negative field marks a refresh request, so the cached values are redrawn
                // instead of being overwritten.
                if (event.progress >= 0 && event.totalSize >= 0 && event.writtenSize >= 0) {
                    progress = event.progress;
                    totalSize = event.totalSize;
                    writtenSize = event.writtenSize;
                    updateProgress(event.progress, event.writtenSize, event.totalSize);
                } else {
                    updateProgress(progress, writtenSize, totalSize);
                }
            }
        };

        private MainThreadEventListener<BackgroundDownloadState> eventListener
                = new MainThreadEventListener<BackgroundDownloadState>() {
            @Override
            public void onEventMainThread(BackgroundDownloadState event) {
                switch (event.eventType) {
                    case TtsBackgroundDownloader.HIDE_DOWNLOAD_PROGRESS_DIALOG:
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        break;
                }

            }
        };

        public DownloadProgressDialog(Context context, ColorProfile colorProfile) {
            // Registered before the views exist. Events arriving this early still cache their
            // values, and updateProgress skips drawing while views are null or the dialog is not
            // showing.
            progressListener.startListening();
            View dialogView = LayoutInflater.from(context).inflate(R.layout.plugin_download_progress_dialog, null);
            progressBar = (ProgressBar) dialogView.findViewById(R.id.download_progress_bar);
            LayerDrawable progressDrawable = (LayerDrawable) progressBar.getProgressDrawable();
            // mutate() gives this bar its own drawable state, so the colour filters below do not
            // tint other progress bars that use the same resource.
            progressDrawable.mutate();
            if (colorProfile == null) {
                colorProfile = ColorProfile.getColorProfile("day_theme");
            }
            ZLColor hightColor = colorProfile.HighlightingOption.getValue();
            int highLightColor = Color.rgb(hightColor.Red, hightColor.Green, hightColor.Blue);
            // Layer 2 takes the profile's highlight colour and layer 0 a colour chosen by night or
            // day theme. SRC mode replaces each layer's own colour.
            progressDrawable.getDrawable(2).setColorFilter(highLightColor, PorterDuff.Mode.SRC);

            progressDrawable.getDrawable(0).setColorFilter( context.getResources().getColor(colorProfile.getThemeType() == ColorProfile.ThemeType.NIGHT ? R.color.text_color_white_15 : R.color.text_color_black_15), PorterDuff.Mode.SRC);
            hintView = (TextView) dialogView.findViewById(R.id.download_progress_hint);
            dialog = new AlertDialog.Builder(context, R.style.Theme_Flyme_Light_Dialog_Alert)
                    .setView(dialogView)
                    .setTitle(R.string.downloading_plugin)
                    .setNegativeButton(R.string.cancel_download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StatsUtils.cancelDownloadPlugin();
                            TtsUtils.sendDownloadState(DownloadState.USER_CANCEL_DOWNLOAD);
                        }
                    })
                    .setPositiveButton(R.string.download_in_background, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();
            // Service contexts need the system-alert window type, as in
            // showDialogWithColorProfile.
            if (context instanceof Service) {
                dialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
            }
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface innerDialog) {
                    eventListener.stopListening();
                    progressListener.stopListening();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            // Each show re-registers for progress and redraws the cached values, which matters
            // when showProgressDialog shows the same dialog again.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    progressListener.startListening();
                    updateProgress(progress, writtenSize, totalSize);
                }
            });
            dialog.show();
            // Cancel is routed to dismiss, so the dismiss listener unregisters both subscriptions.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            hintView.setTextColor(context.getResources().getColor(colorProfile.getThemeType() == ColorProfile.ThemeType.NIGHT ? R.color.text_color_white_30 : R.color.text_color_black_40));
            TtsUtils.setDialogColorProfile(dialog, colorProfile);
            // In night theme, the title uses the alpha primary colour and overrides what
            // setDialogColorProfile set.
            if (colorProfile.getThemeType() == ColorProfile.ThemeType.NIGHT) {
                View tv = dialog.findViewById(dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android"));
                if (tv instanceof TextView ) {
                    ((TextView)tv).setTextColor(dialog.getContext().getResources().getColor(colorProfile.mPrimaryTextColorWithAlpha));
                }
            }
            // The hide listener is registered last, once the dialog is already showing.
            eventListener.startListening();
        }

        /**
         * 1048576 is bytes per MB: 5242880 written of 10485760 total become 5.0 and 10.0 in the
         * hint. Nothing is drawn unless the views exist and the dialog is showing.
         */
        private void updateProgress(int progress, long writtenSize, long totalSize) {
            // sizes are shown in MB
            if (progressBar != null && hintView != null && dialog != null && dialog.isShowing()) {
                progressBar.setProgress(progress);
                hintView.setText(
                        String.format(dialog.getContext().getString(R.string.download_progress_hint),
                                writtenSize / 1048576f, totalSize / 1048576f));
            }
        }

        /**
         * False once stopListening has cleared the dialog reference.
         */
        public boolean showing() {
            return dialog == null ? false : dialog.isShowing();
        }
    }

    /**
     * Posts the state enum itself as a non-sticky event on the default bus.
     */
    public static void sendDownloadState(DownloadState state) {
        EventBus.getDefault().post(state);
    }

    /**
     * True only for the three actions that handleNewIntentAction dispatches. A null intent or an
     * empty action gives false.
     */
    public static boolean isPluginDownloadAction(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        boolean pluginDownloadAction = true;
        switch (action) {
            case ACTION_SHOW_PLUGIN_DOWNLOAD_PROGRESS:
            case ACTION_RETRY_DOWNLOAD:
            case ACTION_CONTINUE_DOWNLOAD_IN_MOBILE:
                break;
            default:
                pluginDownloadAction = false;
                break;
        }
        return pluginDownloadAction;
    }

    /**
     * Sticky progress payload. A negative value asks DownloadProgressDialog to redraw its cached
     * progress instead of replacing it.
     */
    public static class DialogProgress {
        public int progress;
        public long writtenSize;
        public long totalSize;

        public DialogProgress(int progress, long writtenSize, long totalSize) {
            this.progress = progress;
            this.writtenSize = writtenSize;
            this.totalSize = totalSize;
        }
    }

    /**
     * Compares two MD5 hex strings as numbers, so case and leading zeros do not matter: '0a1f' and
     * 'A1F' are equal. A null file digest returns false. A null server string throws
     * NullPointerException and a non-hex one throws NumberFormatException.
     */
    public static boolean compareMD5Strings(String md5ResourceFromServer, String md5File) {
        if (md5File == null) {
            return false;
        }
        BigInteger server = new BigInteger(md5ResourceFromServer, 16);
        BigInteger file = new BigInteger(md5File, 16);
        return server.compareTo(file) == 0;
    }

     /**
      * User choices and download outcomes, posted through sendDownloadState.
      */
     public static enum DownloadState {
         START_DOWNLOAD,
         DOWNLOAD_FAIL,
         USER_CANCEL_DOWNLOAD,
         DOWNLOAD_SUCCESS_AND_SHOW_TOAST,
         START_DOWNLOAD_IN_MOBILE,
         CHECK_NETWORK_AND_START_DOWNLOAD
    }

}
