package com.lanrera.zxbook.reader.loader;

/**
 * The layout and turn mode a chapter was laid out for; a chapter laid out for another mode is
 * laid out again.
 */
public class PageMode {
    public int layoutMode;
    public int turnMode;

    @Override
    public boolean equals(Object o) {
        return o instanceof PageMode && ((PageMode) o).layoutMode == layoutMode && ((PageMode) o).turnMode == turnMode;
    }

    @Override
    public int hashCode() {
        return 31 * layoutMode + turnMode;
    }
}
