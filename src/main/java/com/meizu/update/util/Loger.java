/*
 * Sends the update component's messages to Android logcat under one fixed tag, with a second
 * family of methods that prefix "Plugin:"; trace and pluginTrace discard their input. The file
 * writers also echo the message to logcat at warning level. They then write a timestamped line to
 * a log file under the app's directory on external storage, restarting that file once it passes
 * 16384 bytes. Any exception during file writing is caught and printed, so none reaches the
 * caller.
 */
package com.meizu.update.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class Loger {

    /**
     * The logcat tag below repeats this value as a literal, so changing one does not change the
     * other.
     */
    public static final String UP_SDK_VERSION = "2.4.3";

    public static final void trace(String msg) {
    }

    public static final void pluginTrace(String msg) {
    }

    public static final void d(String msg) {
        Log.d("MzUpdateComponent:2.4.3", msg);
    }

    public static final void i(String msg) {
        Log.i("MzUpdateComponent:2.4.3", msg);
    }

    public static final void v(String msg) {
        Log.v("MzUpdateComponent:2.4.3", msg);
    }

    public static final void w(String msg) {
        Log.w("MzUpdateComponent:2.4.3", msg);
    }

    public static final void e(String msg) {
        Log.e("MzUpdateComponent:2.4.3", msg);
    }

    public static final void pluginV(String msg) {
        Log.d("MzUpdateComponent:2.4.3", "Plugin" + ":" + msg);
    }

    public static final void pluginI(String msg) {
        Log.i("MzUpdateComponent:2.4.3", "Plugin" + ":" + msg);
    }

    public static final void pluginD(String msg) {
        Log.d("MzUpdateComponent:2.4.3", "Plugin" + ":" + msg);
    }

    public static final void pluginW(String msg) {
        Log.w("MzUpdateComponent:2.4.3", "Plugin" + ":" + msg);
    }

    public static final void pluginE(String msg) {
        Log.e("MzUpdateComponent:2.4.3", "Plugin" + ":" + msg);
    }

    public static void writeFileLog(Context context, String msg) {

        try {
            boolean append = true;
            w(msg);

            String logPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/Android/data/" + context.getPackageName() + "/";
            File logdir = new File(logPath);
            // mkdir creates only the last path segment. If a parent is missing it fails silently,
            // and the createNewFile below then throws an IOException that is caught at the end.
            if (!logdir.exists() || !logdir.isDirectory()) {
                logdir.mkdir();
            }
            File tmp = new File(logPath + "update_component_log");
            if (!tmp.exists()) {
                boolean result = tmp.createNewFile();
                // When creation reports false, the message has already gone to logcat but nothing
                // is written to the file.
                if (!result) {
                    return;
                }
            } else {
                // Over 16384 bytes the file is opened without append and is replaced by just this
                // one line, so a 20000-byte file becomes a single entry.
                if (tmp.length() > 16384) {
                    append = false;
                }
            }

            Calendar time = Calendar.getInstance();

            int year = time.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, so January is 0 and needs the +1 to print as 01.
            int month = time.get(Calendar.MONTH) + 1;
            int day = time.get(Calendar.DAY_OF_MONTH);

            int hour = time.get(Calendar.HOUR_OF_DAY);
            int min = time.get(Calendar.MINUTE);
            int sec = time.get(Calendar.SECOND);
            StringBuffer sb = new StringBuffer();
            // Builds a bracketed, zero-padded year-month-day hour:minute:second stamp, followed by
            // the message and a newline.
            sb.append("["
                    + String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day,
                        hour,
                        min, sec) + "]").append(msg).append("\n");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(tmp,
                        append);
                out.write(sb.toString().getBytes());
            } finally {
                // The stream is closed even when write fails; an exception from close itself goes
                // to the outer catch.
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writePluginFileLog(Context context, String msg) {
        try {
            boolean append = true;
            pluginW(msg);

            // Unlike pluginW, this joins the prefix and message with no separator, so the file
            // line reads "Plugin" directly followed by the text.
            String fileTag = "Plugin" + msg;

            String logPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/Android/data/" + context.getPackageName() + "/";
            File logdir = new File(logPath);
            if (!logdir.exists() || !logdir.isDirectory()) {
                logdir.mkdir();
            }
            // Uses its own file, with the same directory, size limit and truncation rule as
            // writeFileLog.
            File tmp = new File(logPath + "update_component_plugin_log");
            if (!tmp.exists()) {
                boolean result = tmp.createNewFile();
                if (!result) {
                    return;
                }
            } else {
                if (tmp.length() > 16384) {
                    append = false;
                }
            }

            Calendar time = Calendar.getInstance();

            int year = time.get(Calendar.YEAR);
            int month = time.get(Calendar.MONTH) + 1;
            int day = time.get(Calendar.DAY_OF_MONTH);

            int hour = time.get(Calendar.HOUR_OF_DAY);
            int min = time.get(Calendar.MINUTE);
            int sec = time.get(Calendar.SECOND);
            StringBuffer sb = new StringBuffer();
            sb.append("["
                    + String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day,
                        hour,
                        min, sec) + "]").append(fileTag).append("\n");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(tmp,
                        append);
                out.write(sb.toString().getBytes());
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new thread for each call to run writeFileLog and returns at once. The order in
     * which two calls' lines reach the file is not guaranteed.
     */
    public static void writeFileLogWithNewThread(final Context context, final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeFileLog(context, msg);
            }
        }).start();
    }

}
