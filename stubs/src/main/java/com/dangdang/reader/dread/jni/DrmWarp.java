// Stand-in for the DangDang EPUB engine (native, not available): the DRM key store. Without the
// native library no key can be loaded; every call answers failure (0).
package com.dangdang.reader.dread.jni;

public class DrmWarp {
    private static final DrmWarp ourInstance = new DrmWarp();

    public static DrmWarp getInstance() {
        return ourInstance;
    }

    public int init(String publicKeyPath, String privateKeyPath) {
        return 0;
    }

    public int initBookKey(String bookPath, byte[] key, String cpBookId, boolean full) {
        return 0;
    }
}
