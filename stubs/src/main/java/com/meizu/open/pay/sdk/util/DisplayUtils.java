// Stand-in for the Meizu open pay SDK's DisplayUtils: dp/px conversion.
package com.meizu.open.pay.sdk.util;

import android.content.Context;

public class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dipToPixel(Context context, float dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    public static int pixelToDip(Context context, float pixel) {
        return Math.round(pixel / context.getResources().getDisplayMetrics().density);
    }
}
