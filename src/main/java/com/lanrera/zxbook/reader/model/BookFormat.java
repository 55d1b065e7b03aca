/*
 * Maps a book to one of a fixed set of reader formats, either from a file path's suffix or from
 * the media type in a book detail bean. fromPath tries the constants in declaration order and
 * returns the first whose suffix ends the lowercased path. fromBean wraps detectFromBean and falls
 * back to TXT whenever detection yields null.
 */
package com.lanrera.zxbook.reader.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanrera.zxbook.book.detail.BookDetailChargeBean;

public enum BookFormat {
    TXT(".txt"),
    EPUB(".epub"),
    /**
     * Shares the ".epub" suffix with EPUB, which is declared first, so fromPath never returns this
     * constant. Only detectFromBean picks it, for EPUB beans that pass the isDangDang check.
     */
    EPUB_DANG(".epub"),
    FB2(".fb2"),
    RTF(".rtf"),
    MOBI(".mobi"),
    PRC(".prc"),
    PDF(".pdf"),
    AZW(".azw"),
    AZW3(".azw3");

    private String suffix;

    BookFormat(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * throws UnsupportedOperationException if {@code path} does not end with a supported suffix
     */
    public static BookFormat fromPath(String path) throws UnsupportedOperationException {
        // Lowercasing lets "Book.EPUB" match ".epub". A null path throws NullPointerException
        // here, not UnsupportedOperationException.
        path = path.toLowerCase();
        for (BookFormat fmt : BookFormat.values()) {
            if (path.endsWith(fmt.getSuffix())) {
                return fmt;
            }
        }
        throw new UnsupportedOperationException("unsupported book type, path = " + path);
    }

    /**
     * 根据图书详情信息来判断图书的格式
     *
     * @param bean the book detail
     * @return book format
     */
    @NonNull
    public static BookFormat fromBean(BookDetailChargeBean bean) {
        BookFormat format = detectFromBean(bean);
        if (format == null) {
            return TXT;
        } else {
            return format;
        }
    }

    public static BookFormat detectFromBean(BookDetailChargeBean bean) {
        if (bean == null) {
            return null;
        } else if ("EPUB".equalsIgnoreCase(bean.mediaType)) {
            return isDangDang(bean) ? EPUB_DANG : EPUB;
        } else if ("TEXT".equalsIgnoreCase(bean.mediaType) || TextUtils.isEmpty(bean.mediaType)) {
            return TXT;
        } else {
            return null;
        }
    }

    private static boolean isDangDang(BookDetailChargeBean bean) {
        return "DANG_DANG".equals(bean.cpId);
    }
}
