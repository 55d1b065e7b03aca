// Stand-in for the text-engine core (not served): an image whose data is fetched later.
package org.geometerplus.zlibrary.core.image;

public abstract class ZLImageProxy implements ZLImage {
    private boolean mySynchronized;

    public abstract ZLImage getRealImage();

    public final boolean isSynchronized() {
        return mySynchronized;
    }

    public void synchronize() {
        mySynchronized = true;
    }

    @Override
    public String getURI() {
        ZLImage real = getRealImage();
        return real != null ? real.getURI() : null;
    }
}
