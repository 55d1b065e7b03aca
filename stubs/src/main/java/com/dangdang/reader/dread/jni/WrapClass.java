package com.dangdang.reader.dread.jni;

/* Stand-in for the DangDang EPUB engine (native, not available): layout settings only; nothing is rendered. */
public class WrapClass {
    /** A font the engine may use: its family name and file. */
    public static class FontFamily {
        public String name;
        public String path;
    }
}
