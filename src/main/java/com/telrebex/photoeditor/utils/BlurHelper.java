package com.telrebex.photoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;

/** Blurs bitmaps on the CPU. */
public class BlurHelper {

    /**
     * Returns a blurred copy of the bitmap; the bitmap itself is left as it is. Each pixel
     * becomes the mean of the pixels within radius of it, taken along rows and then along
     * columns, twice over, which comes close to a Gaussian blur.
     */
    public static Bitmap applyBlur(Context context, Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // scratch takes each row pass; the column pass writes back into pixels for the next round.
        int[] pixels = new int[width * height];
        int[] scratch = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 2; pass++) {
            // Rows: neighbours are 1 apart and each row starts width further on.
            boxBlur(pixels, scratch, width, height, radius, 1, width);
            // Columns: height long, neighbours width apart, each column starting 1 further on.
            boxBlur(scratch, pixels, height, width, radius, width, 1);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each line of source into target. A line has length pixels step apart; lines
     * start lineStep apart. Past either end of a line, its end pixel counts again.
     */
    private static void boxBlur(int[] source, int[] target, int length, int lines, int radius, int step, int lineStep) {
        // Pixels averaged per output pixel; radius 2 gives 5.
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int[] sum = new int[4];
            // Primes the window for pixel 0; clamping counts the first pixel radius + 1 times.
            for (int i = -radius; i <= radius; i++) {
                add(sum, source[start + Math.max(0, Math.min(length - 1, i)) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                // Each sum is at most 255 * window, so each quotient stays within 0..255 and fits
                // its byte.
                target[start + i * step] = (sum[0] / window << 24) | (sum[1] / window << 16) | (sum[2] / window << 8) | sum[3] / window;
                // Slides the window: add the pixel entering at i + radius + 1, drop the one
                // leaving at i - radius, both clamped to the line.
                add(sum, source[start + Math.min(length - 1, i + radius + 1) * step], 1);
                add(sum, source[start + Math.max(0, i - radius) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int argb, int sign) {
        // Unsigned shift, so alpha above 127 adds as a positive value.
        sum[0] += sign * (argb >>> 24);
        sum[1] += sign * ((argb >> 16) & 0xFF);
        sum[2] += sign * ((argb >> 8) & 0xFF);
        sum[3] += sign * (argb & 0xFF);
    }
}
