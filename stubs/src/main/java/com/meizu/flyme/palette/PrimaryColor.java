// Stand-in for the Flyme palette PrimaryColor: the most common colour of a bitmap (colours grouped at
// 4 bits per channel over a sample grid; the answer is the mean colour of the largest group).
package com.meizu.flyme.palette;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PrimaryColor {
    private static final int SAMPLES = 48;

    public int generate(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) return Color.TRANSPARENT;
        int[] count = new int[4096];
        long[] r = new long[4096], g = new long[4096], b = new long[4096];
        int stepX = Math.max(1, bitmap.getWidth() / SAMPLES), stepY = Math.max(1, bitmap.getHeight() / SAMPLES);
        for (int y = 0; y < bitmap.getHeight(); y += stepY) {
            for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                int c = bitmap.getPixel(x, y);
                if (Color.alpha(c) < 128) continue;
                int key = ((Color.red(c) >> 4) << 8) | ((Color.green(c) >> 4) << 4) | (Color.blue(c) >> 4);
                count[key]++;
                r[key] += Color.red(c);
                g[key] += Color.green(c);
                b[key] += Color.blue(c);
            }
        }
        int best = -1;
        for (int i = 0; i < count.length; i++) {
            if (count[i] > 0 && (best < 0 || count[i] > count[best])) best = i;
        }
        if (best < 0) return Color.TRANSPARENT;
        return Color.rgb((int) (r[best] / count[best]), (int) (g[best] / count[best]), (int) (b[best] / count[best]));
    }
}
