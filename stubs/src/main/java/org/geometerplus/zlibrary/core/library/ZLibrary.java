// Stand-in for the text-engine core (not served): screen metrics of the device the reader runs on.
package org.geometerplus.zlibrary.core.library;

public abstract class ZLibrary {
    private static ZLibrary ourImplementation;

    public static ZLibrary Instance() {
        return ourImplementation;
    }

    protected ZLibrary() {
        ourImplementation = this;
    }

    public abstract float getDensity();

    public abstract int getDisplayDPI();

    public abstract int getPixelWidth();

    public abstract int getPixelHeight();
}
