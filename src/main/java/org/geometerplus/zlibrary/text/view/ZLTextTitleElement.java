package org.geometerplus.zlibrary.text.view;

import android.graphics.Rect;

import java.util.List;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.text.model.ZLTitleEntry;

/**
 * Text-engine core: a chapter title laid out as one block that measures and draws itself. The program
 * installs the factory that makes its title elements; with none, a title is laid out as words.
 */
public abstract class ZLTextTitleElement extends ZLTextElement {
    private static Factory ourFactory;

    public static void setFactory(Factory factory) {
        ourFactory = factory;
    }

    public static Factory getFactory() {
        return ourFactory;
    }

    public abstract String getTitle();

    public abstract void measure(int width);

    public abstract void draw(ZLPaintContext context, int x, int y, int pixelLength);

    public abstract int getHeight();

    public abstract List<Rect> getRectList();

    public abstract static class Factory {
        public abstract ZLTextTitleElement create(ZLTitleEntry entry);
    }
}
