/*
 * Builds app-private paths for EPUB files and tests chapter hrefs against patterns taken from
 * Config.
 */
package com.lanrera.zxbook.reader.epub;

import android.content.Context;

import com.lanrera.zxbook.base.config.Config;

import java.io.File;
import java.util.regex.Pattern;

/**
 * epub文件相关工具类
 */

public class EpubFileUtils {
    public static String getEpubFilePath(Context context, String bookId, boolean isBuyBook) {
        // Bought books and previews live in separate directories, so a preview file is never found
        // when looking up a bought book.
        final String directoryName = isBuyBook ? "EpubBooks" : "EpubTmpBooks";
        final File dir = context.getDir(directoryName, Context.MODE_PRIVATE);
        return new File(dir, bookId + ".epub").getPath();
    }

    public static String getEpubDownloadDir(Context context) {
        return context.getDir("EpubDownload", Context.MODE_PRIVATE).getPath();
    }

    public static boolean isNavPage(String currentHref) {
        try {
            // Pattern.matches needs the whole href to match; any exception, such as a malformed
            // pattern, gives false.
            return Pattern.matches(Config.EPUB_NAV_PAGE_REGEX.getValue(), currentHref);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isCopyrightPage(String currentHref) {
        try {
            return Pattern.matches(Config.EPUB_COPY_RIGHT_PAGE_REGEX.getValue(), currentHref);
        } catch (Exception e) {
            return false;
        }
    }
}
