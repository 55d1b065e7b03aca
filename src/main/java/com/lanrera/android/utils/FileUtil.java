package com.lanrera.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtil {
    private FileUtil() {
    }

    /** The file path of a file: or media content: URI; null when it has none. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException ignored) {
                // a provider without the data column
            }
        }
        return null;
    }

    /** The file behind one of this app's FileProvider URIs (…/external_cache/NAME and the like). */
    public static String getFileProviderPathFromUri(Context context, Uri uri) {
        if (uri == null || !(context.getPackageName() + ".fileprovider").equals(uri.getAuthority())) {
            return null;
        }
        java.util.List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return null;
        }
        File root = "external_cache".equals(segments.get(0)) ? context.getExternalCacheDir()
                : "cache".equals(segments.get(0)) ? context.getCacheDir() : context.getExternalFilesDir(null);
        return root == null ? null : new File(root, android.text.TextUtils.join("/", segments.subList(1, segments.size()))).getPath();
    }

    /** A file in the cache folder for files made at run time. */
    public static File createRuntimeCacheFile(Context context, String name) {
        File dir = new File(context.getCacheDir(), "runtime");
        dir.mkdirs();
        return new File(dir, name);
    }

    /** Writes the bytes to the file at path; null when it can't be written. */
    public static File bytes2File(String path, byte[] data) {
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /** Empties a folder, keeping the folder. */
    public static void clearFolder(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                IOUtil.delete(child);
            }
        }
    }
}
