// Stand-in for the DangDang EPUB engine (native, not available): reads the key out of a book
// certificate. The native decoder is missing, so no key is read.
package com.dangdang.reader.dread.jni;

public final class DrmWrapUtil {
    private DrmWrapUtil() {
    }

    public static byte[] getPartBookCertKey(String certificate) throws Exception {
        throw new Exception("book certificates can't be read without the DangDang engine");
    }
}
