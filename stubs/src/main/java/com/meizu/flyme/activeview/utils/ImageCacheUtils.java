// Stand-in for the Flyme ActiveView ImageCacheUtils: the active views here keep no image cache, so there
// is nothing to clear.
package com.meizu.flyme.activeview.utils;

public class ImageCacheUtils {
    private static final ImageCacheUtils INSTANCE = new ImageCacheUtils();

    public static ImageCacheUtils getInstance() {
        return INSTANCE;
    }

    public void clearCache() {
    }
}
