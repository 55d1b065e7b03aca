/*
 * Static helpers for a camera app: picking a camera size close to a requested shape, building
 * picture file paths inside a "camera" folder under a settable work directory, and closing or
 * decoding without throwing. The work directory is shared static state, so each path method
 * reflects the latest setWorkDir call.
 */
package com.meizu.media.renderer.utils;

import android.hardware.Camera;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Utils {
    private static String workDir = "/sdcard";
    private static Date currentDate = new Date();
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Two passes. First, among sizes whose width/height ratio is within 0.1 of width/height, take
     * the one whose height is nearest to height. If none qualifies, take the nearest height
     * regardless of ratio. Strict < keeps the earlier size on ties. Example: target 2000x1100
     * (ratio 1.818) with 1920x1080 (1.778) and 640x480 (1.333) picks 1920x1080, since 640x480 is
     * off by 0.485. A null or empty list gives null.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> supportedSizes, int width, int height) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) width / height;
        if (supportedSizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = height;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : supportedSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : supportedSizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    public static void setWorkDir(String path){
        // Does nothing when the path is unchanged; otherwise it creates the camera subfolder under
        // the new path, and a mkdirs failure is not reported.
        if(!workDir.equals(path)){
            workDir = path;
            File newDir = new File(workDir, "camera");
            if(!newDir.exists() || !newDir.isDirectory()){
                newDir.mkdirs();
            }
        }
    }
    public static void initWorkDir(){
        File newDir = new File(workDir, "camera");
        if(!newDir.exists() || !newDir.isDirectory()){
            newDir.mkdirs();
        }
    }

    public static String getPath(String filename){
        return workDir + "/camera/" + filename + ".jpg";
    }

    /**
     * The timestamp has one-second resolution, so two calls in the same second return the same
     * path.
     */
    public static String getNewPicturePath(){
        currentDate.setTime(System.currentTimeMillis());
        return workDir + "/camera/IMG_" + timestampFormat.format(currentDate) + ".jpg";
    }

    public static String getSrcPath(){
        return workDir + "/camera/src.jpg";
    }

    public static String getDstPath(){
        return workDir + "/camera/dst.jpg";
    }

    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
            Log.w("Utils", "close fail", t);
        }
    }

    /**
     * If decoding fails it prints the stack trace and returns null; a null array also gives null.
     */
    public static String byteToString(byte[] arr) {
        String s = null;
        try {
            s = new String(arr, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

}
