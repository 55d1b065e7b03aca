/*
 * Builds the per-package cache paths used by the download code:
 * <cacheDir>/UpdateApkCache/<package>/. Inside that directory, temp files are named from a digest
 * and finished packages from a version. It also removes stale files and copies or renames files.
 * No state is kept; every method is static.
 */
package com.meizu.statsapp.v3.updateapk.impl.download;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.statsapp.v3.updateapk.util.Loger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCacheHelper {


    /**
     * 清理过期的下载文件
     * @param context
     * @param packageName
     * @param currentDigest 当前下载任务的校验值
     */
    public static void clearTempCache(Context context ,String packageName ,String currentDigest) {
        // Deletes every regular file in the package's cache directory except the temp file for
        // currentDigest, including any .apk files stored there by getApkFilePath. Subdirectories
        // are left alone.
        String cachePath = FileCacheHelper.getCachePath(context ,packageName) ;

        String tmpFileName = null ;
        // With a null or empty digest nothing is exempt, so every file is deleted.
        if(!TextUtils.isEmpty(currentDigest)) {
            tmpFileName = getTempFileName(currentDigest) ;
        }
        File cacheDir = new File(cachePath) ;
        if(cacheDir.exists()) {
            // A plain file sitting where the directory should be is removed.
            if(!cacheDir.isDirectory()) {
                cacheDir.delete() ;
            }else {
                File[] files = cacheDir.listFiles() ;
                // listFiles returns null on an I/O error or when the path is not a directory; that
                // case is skipped.
                if(files!=null && files.length>0) {
                    for(File file : files) {
                        if(file.isFile()) {
                            if(tmpFileName!=null && file.getName().equals(tmpFileName)) {
                                continue;
                            }
                            Loger.d("delete cache file : " + file.getName());
                            file.delete() ;
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取下载缓存 完整路径
     * @param context
     * @param packageName
     * @param digest
     * @return
     */
    public static final String getCacheFilePath(Context context, String packageName ,String digest) {
        String fileName = getTempFileName(digest) ;
        String cachePath = getCachePath(context, packageName) ;
        // Example: package "com.x" and digest "abc" give
        // <cacheDir>/UpdateApkCache/com.x/update_cache_abc.temp.
        return cachePath + fileName ;
    }

    /**
     * 获取下载文件 完整路径
     * @param context
     * @param packageName
     * @param version
     * @return
     */
    public static final String getApkFilePath(Context context, String packageName ,String version) {
        String fileName = getApkFileName(version) ;
        String cachePath = getCachePath(context, packageName) ;
        return cachePath + fileName ;
    }

    private static final String getTempFileName(String digest) {
        return "update_cache_" + digest +".temp" ;
    }

    private static final String getApkFileName(String version) {
        // This shares the "update_cache_" prefix with the temp name; only the suffix tells a
        // finished package (.apk) from an unfinished one (.temp).
        return "update_cache_" + version + ".apk" ;
    }

    public static final String getCachePath(Context context , String packageName) {
        // The trailing slash lets callers append a file name directly.
        String cachePath = context.getCacheDir().getAbsolutePath()+"/UpdateApkCache/" +packageName+"/" ;
        return cachePath ;
    }

    public static final boolean renameFile(String srcFilePath ,String destFileName){
        boolean result = false ;
        try {
            // renameTo reports most failures by returning false; the catch covers exceptions such
            // as a SecurityException.
            result = new File(srcFilePath).renameTo(new File(destFileName)) ;
        }catch (Exception e) {
            Loger.w("Exception: "+e.toString() + " - Cause: "+e.getCause()) ;
        }
        return result ;
    }

    /**
     * 文件复制
     * @param srcPath
     * @param destPath
     * @return
     */
    @SuppressWarnings("all")
    public static boolean Copy(String srcPath , String destPath) {
        InputStream inStream = null ;
        OutputStream outStream = null;
        boolean isSuccess = false ;
        try {
            // A missing source returns false without creating or touching the destination.
            if(new File(srcPath).exists()) {
                File file = new File(destPath) ;
                if(!file.exists()) {
                    // Parent directories are created only when the destination does not exist; an
                    // existing destination is truncated and overwritten by FileOutputStream.
                    file.getParentFile().mkdirs() ;
                }
                inStream = new FileInputStream(srcPath);
                outStream = new FileOutputStream(destPath) ;
                byte[] aByte = new byte[1024];
                int bytes;
                // read returns -1 at end of stream, which ends the loop.
                while ((bytes = inStream.read(aByte)) > 0) {
                    outStream.write(aByte, 0, bytes);
                }
                // This is set only after the whole source has been written; close errors in
                // finally are ignored and do not change the result.
                isSuccess = true ;
            }
        }
        catch (Exception e) {
            Loger.w("Exception: "+e.toString() + " - Cause: "+e.getCause()) ;
        } finally {
            if(inStream!=null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
            if(outStream!=null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                }
            }
        }
        return isSuccess  ;
    }

}
