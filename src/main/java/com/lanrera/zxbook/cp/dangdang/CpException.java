package com.lanrera.zxbook.cp.dangdang;

import com.lanrera.zxbook.reader.exception.BookException;

/**
 * A content-provider book file cannot be had now; the type tells why (1: the download is held back on
 * a mobile network, 5: the file is broken, 6: it is being downloaded already).
 */
public class CpException extends BookException {
    public CpException(int type, String message) {
        super(message, type);
    }

    public int getType() {
        return getCode();
    }
}
