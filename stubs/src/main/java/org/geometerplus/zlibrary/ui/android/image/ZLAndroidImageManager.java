// Stand-in for the text-engine core (not served): turns book images into Android bitmaps.
package org.geometerplus.zlibrary.ui.android.image;

import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.image.ZLImageProxy;

public class ZLAndroidImageManager {
    private static ZLAndroidImageManager ourInstance;

    public ZLAndroidImageManager() {
        ourInstance = this;
    }

    public static ZLAndroidImageManager Instance() {
        return ourInstance;
    }

    public InputStreamImageData getImageData(ZLImage image) {
        if (image instanceof ZLImageProxy) {
            image = ((ZLImageProxy) image).getRealImage();
        }
        return image != null ? new InputStreamImageData(image) : null;
    }
}
