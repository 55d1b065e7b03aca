package com.meizu.media.ebook.dxplugin.untils;

import android.content.Context;
import android.os.Build;

import com.meizu.media.ebook.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Copies the native libraries a plugin APK carries for this device's ABI into the plugin's
 * library folder, where its class loader finds them. Returns false when the archive can't be read
 * or a library can't be written.
 */
public class SoLibManager {
    private static final SoLibManager INSTANCE = new SoLibManager();

    public static SoLibManager getSoLoader() {
        return INSTANCE;
    }

    public boolean copyPluginSoLib(Context context, String apkPath, String soDir) {
        String abiDir = "lib/" + Build.SUPPORTED_ABIS[0] + "/";
        File out = new File(soDir);
        out.mkdirs();
        try (ZipFile apk = new ZipFile(apkPath)) {
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.startsWith(abiDir) && name.endsWith(".so")) {
                    File target = new File(out, name.substring(abiDir.length()));
                    try (InputStream in = apk.getInputStream(entry); OutputStream os = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            os.write(buffer, 0, n);
                        }
                    }
                }
            }
        } catch (IOException e) {
            LogUtils.e("copy plugin libraries of " + apkPath, e);
            return false;
        }
        return true;
    }
}
