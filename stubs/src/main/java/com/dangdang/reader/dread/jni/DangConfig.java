// Stand-in for the DangDang EPUB engine (native, not available): the engine's global settings.
package com.dangdang.reader.dread.jni;

public class DangConfig {
    private static final DangConfig ourInstance = new DangConfig();

    public static DangConfig getInstance() {
        return ourInstance;
    }

    public void resetConfig() {
    }
}
