// Stand-in for the text-engine core (not served): decodes an image whose URI is a file path.
package org.geometerplus.zlibrary.ui.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.image.ZLImageData;

public class InputStreamImageData implements ZLImageData {
    private final ZLImage myImage;

    public InputStreamImageData(ZLImage image) {
        myImage = image;
    }

    public Bitmap decodeWithOptions(BitmapFactory.Options options) {
        String uri = myImage != null ? myImage.getURI() : null;
        if (uri == null) {
            return null;
        }
        if (uri.startsWith("file://")) {
            uri = uri.substring("file://".length());
        }
        return BitmapFactory.decodeFile(uri, options);
    }
}
