// Stand-in for the Meizu plugin loader's FileUtils: small file helpers for the plugin files.
package com.meizu.dynamic;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {
    private FileUtils() {
    }

    public static String read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pipe(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static void write(String text, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Writes the stream into the file; the caller closes the stream. */
    public static void copy(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            pipe(in, out);
        }
    }

    /** Moves the file (copies and deletes it when a rename is not possible). */
    public static void cut(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null) parent.mkdirs();
        if (!from.renameTo(to)) {
            try (InputStream in = new FileInputStream(from)) {
                copy(in, to);
            }
            delete(from);
        }
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean delete(File file) {
        if (file.isDirectory()) clear(file);
        return file.delete();
    }

    /** Empties a directory. */
    public static void clear(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
    }

    /** Makes the directory base/part1/part2/... and returns it. */
    public static File mkdirs(File base, String... parts) {
        File dir = base;
        for (String part : parts) dir = new File(dir, part);
        dir.mkdirs();
        return dir;
    }

    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing left to do with a stream that fails to close
        }
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
    }
}
