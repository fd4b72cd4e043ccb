// Stand-in for GPUImage's tone curve filter (see GPUImage.java). It reads a Photoshop curve file
// (.acv): big-endian shorts giving a version, a curve count, then for each curve its point count
// and its points as (output, input) pairs. The curves are composite, red, green and blue; each
// channel goes through its own curve, then through the composite one. Between points the curve
// is a straight line; before the first and after the last point it stays level.
package jp.co.cyberagent.android.gpuimage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {
    private final int[][] curves = {identity(), identity(), identity(), identity()};

    public void setFromCurveFileInputStream(InputStream input) {
        try (DataInputStream in = new DataInputStream(input)) {
            in.readShort();
            int count = in.readShort();
            for (int c = 0; c < count; c++) {
                int points = in.readShort();
                int[] outputs = new int[points];
                int[] inputs = new int[points];
                for (int p = 0; p < points; p++) {
                    outputs[p] = in.readShort();
                    inputs[p] = in.readShort();
                }
                if (c < curves.length) {
                    curves[c] = table(inputs, outputs);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Unreadable curve file", e);
        }
    }

    @Override
    protected int filterColor(int argb) {
        int[] composite = curves[0];
        return rgb(composite[curves[1][red(argb)]], composite[curves[2][green(argb)]], composite[curves[3][blue(argb)]]);
    }

    private static int[] identity() {
        int[] curve = new int[256];
        for (int i = 0; i < 256; i++) {
            curve[i] = i;
        }
        return curve;
    }

    private static int[] table(int[] inputs, int[] outputs) {
        int[] curve = new int[256];
        int last = inputs.length - 1;
        for (int x = 0; x < 256; x++) {
            int p = 0;
            while (p < last && inputs[p + 1] < x) {
                p++;
            }
            float y;
            if (x <= inputs[0]) {
                y = outputs[0];
            } else if (x >= inputs[last]) {
                y = outputs[last];
            } else {
                // This is a straight line between points, whereas GPUImage fits a smooth spline
                // through them.
                y = outputs[p] + (outputs[p + 1] - outputs[p]) * (x - inputs[p]) / (float) (inputs[p + 1] - inputs[p]);
            }
            curve[x] = Math.max(0, Math.min(255, Math.round(y)));
        }
        return curve;
    }
}
