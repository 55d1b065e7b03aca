// Stand-in for the DangDang EPUB engine (native, not available): the EPUB parser.
package com.dangdang.reader.dread.jni;

public class EpubWrap extends BaseJniWarp {
    private static final EpubWrap ourInstance = new EpubWrap();

    public static EpubWrap getInstance() {
        return ourInstance;
    }
}
