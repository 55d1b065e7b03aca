// Stand-in for the Meizu open pay SDK's FileUtil: existence, recursive delete and zip extraction.
package com.meizu.open.pay.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {
    private FileUtil() {
    }

    public static boolean exist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteDirectory(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        return file.delete();
    }

    /** Extracts a zip stream (an asset) into the directory; false when it fails. */
    public static boolean unzipAssertFile(InputStream in, String dirPath) {
        try {
            unzip(in, dirPath);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void unzipFile(String zipPath, String dirPath) throws IOException {
        unzip(new FileInputStream(zipPath), dirPath);
    }

    private static void unzip(InputStream in, String dirPath) throws IOException {
        File dir = new File(dirPath);
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(in)) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) throw new IOException("bad zip entry " + entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zip.read(buffer)) != -1) os.write(buffer, 0, n);
                }
            }
        }
    }
}
