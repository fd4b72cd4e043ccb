// Stand-in for GPUImage's grayscale filter (see GPUImage.java): each pixel becomes its luminance.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
    @Override
    protected int filterColor(int argb) {
        // Rec. 709 luma weights.
        int luminance = Math.round(0.2126f * red(argb) + 0.7152f * green(argb) + 0.0722f * blue(argb));
        return rgb(luminance, luminance, luminance);
    }
}
