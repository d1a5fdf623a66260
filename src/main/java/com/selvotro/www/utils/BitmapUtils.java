package com.selvotro.www.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap helpers for the ad backgrounds.
 */
public class BitmapUtils {

    /**
     * Returns a blurred copy of the bitmap: each pixel becomes the mean of its neighbours within
     * radius, horizontally then vertically (a box blur, three passes approach a Gaussian).
     */
    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        // Works on a mutable ARGB_8888 copy; the input bitmap is left unchanged.
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            // Radius is capped at length minus 1 per direction, e.g. radius 25 on a 10 px wide
            // image blurs rows with 9.
            blurLines(pix, w, h, 1, w, Math.min(radius, w - 1));
            blurLines(pix, h, w, w, 1, Math.min(radius, h - 1));
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs count lines of length len; step is the index distance of neighbours along a line and
     * lineStep the distance between line starts. Edge pixels are repeated past the ends.
     */
    private static void blurLines(int[] pix, int len, int count, int step, int lineStep, int r) {
        int[] line = new int[len];
        // Window size, e.g. r = 2 averages 5 pixels.
        int div = 2 * r + 1;
        for (int l = 0; l < count; l++) {
            int base = l * lineStep;
            int[] sum = new int[4];
            // Primes the window for pixel 0: pixels -r..r, with those before the start repeating
            // the first pixel.
            for (int i = -r; i <= r; i++) {
                add(sum, pix[base + clamp(i, len) * step], 1);
            }
            for (int i = 0; i < len; i++) {
                // Channels are packed back as A, R, G, B bytes; integer division truncates, so
                // each pass can lose just under 1 per channel.
                line[i] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | (sum[3] / div);
                // Slides the window: the pixel at i+r+1 enters and the one at i-r leaves.
                add(sum, pix[base + clamp(i + r + 1, len) * step], 1);
                add(sum, pix[base + clamp(i - r, len) * step], -1);
            }
            // Results are held in a separate line first because the running sum still reads the
            // unblurred pixels.
            for (int i = 0; i < len; i++) {
                pix[base + i * step] = line[i];
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    private static void add(int[] sum, int c, int sign) {
        // >>> keeps alpha unsigned; >> would make alpha above 127 negative.
        sum[0] += sign * (c >>> 24);
        sum[1] += sign * ((c >> 16) & 0xff);
        sum[2] += sign * ((c >> 8) & 0xff);
        sum[3] += sign * (c & 0xff);
    }
}
