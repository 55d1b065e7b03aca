package com.lanrera.zxbook.reader.config.font;

import android.graphics.Typeface;

import java.io.File;

/**
 * A reading font: the system default, or a downloaded font file.
 */
public class Font {
    public static final Font DEFAULT = new Font("default", "");

    private final String name;
    private final String path;
    private Typeface typeface;

    public Font(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    /** The font file; "" for the default font. */
    public String getPath() {
        return path;
    }

    public synchronized Typeface getTypeface() {
        if (typeface == null) {
            typeface = path.isEmpty() || !new File(path).exists() ? Typeface.DEFAULT : Typeface.createFromFile(path);
        }
        return typeface;
    }
}
