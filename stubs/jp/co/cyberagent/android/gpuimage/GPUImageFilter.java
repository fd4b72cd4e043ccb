// Stand-in for GPUImage's plain filter (see GPUImage.java): it passes every pixel through.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    /** Returns the new colour of one ARGB pixel; its alpha is kept by GPUImage. */
    protected int filterColor(int argb) {
        return argb;
    }

    static int red(int argb) {
        return (argb >> 16) & 0xFF;
    }

    static int green(int argb) {
        return (argb >> 8) & 0xFF;
    }

    static int blue(int argb) {
        return argb & 0xFF;
    }

    static int rgb(int red, int green, int blue) {
        return (red << 16) | (green << 8) | blue;
    }
}
