package com.dangdang.reader.dread.jni;

/* Stand-in for the DangDang EPUB engine (native, not available): layout settings only; nothing is rendered. */
public final class DangConfig {
    private static final DangConfig INSTANCE = new DangConfig();

    public static DangConfig getInstance() {
        return INSTANCE;
    }

    /** The engine would re-read the layout settings; without it there is nothing to reset. */
    public void resetConfig() {
    }
}
