// Stand-in for GPUImage's lookup filter (see GPUImage.java). The lookup image is 512x512: 8x8
// tiles of 64x64 cells. A pixel's blue picks the tile, its red the cell's column and its green
// the cell's row, each scaled from 0-255 to 0-63; the cell's colour is the result.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageLookupFilter extends GPUImageFilter {
    private final int[] table = new int[512 * 512];

    public void setBitmap(Bitmap lookup) {
        lookup.getPixels(table, 0, 512, 0, 0, 512, 512);
    }

    @Override
    protected int filterColor(int argb) {
        // GPUImage blends two blue tiles, but this picks one.
        int tile = level(blue(argb));
        int x = (tile % 8) * 64 + level(red(argb));
        int y = (tile / 8) * 64 + level(green(argb));
        return table[y * 512 + x];
    }

    private static int level(int channel) {
        return (channel * 63 + 127) / 255;
    }
}
