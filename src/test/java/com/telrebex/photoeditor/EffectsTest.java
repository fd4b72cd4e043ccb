/*
 * Checks the photo effects in two ways: through the square editor's effect buttons, and by running
 * each FilterTasks task on tiny hand-made bitmaps. The task outputs are compared pixel by pixel
 * against the curve files and the lookup image in the app's resources. run() is the shared path
 * for the task checks: it clears the target view, starts the task on one bitmap, and waits until
 * the task puts its result into that view.
 */
package com.telrebex.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static com.telrebex.photoeditor.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    /**
     * Sixteen filter buttons; each must give a result unlike every other button's and unlike the
     * photo's.
     */
    static final int[] FILTER_BUTTONS = {R.id.nashville_b, R.id.amatorka_b, R.id.miss_b, R.id.tonecurve_b, R.id.brannan_b,
            R.id.gotham_b, R.id.hefe_b, R.id.country_b, R.id.afterglow_b, R.id.xpro2_b, R.id.august_b, R.id.aurora_b,
            R.id.coldheart_b, R.id.goldenhour_b, R.id.lightparades_b, R.id.grayscale_b};

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The tasks are inner classes of FilterTasks, so each is made as tasks.new ...Task(view,
     * progress, context).
     */
    private final FilterTasks tasks = new FilterTasks();
    private final ImageView view = new ImageView(context);
    private final ProgressBar progress = new ProgressBar(context);

    /**
     * Reads every pixel row by row into one array, used for exact comparison and for hashing.
     */
    static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void everyEffectButtonShowsItsOwnResultAndNoEffectRestoresThePhoto() {
        final Square square = open(Square.class, photo(120, 90));
        click(square, R.id.effect_b);
        // Kept before any effect so the test can check that no effect restores this exact bitmap.
        Bitmap original = BitmapStore.squareOriginal;
        Set<Integer> results = new HashSet<>();
        for (int button : FILTER_BUTTONS) {
            final Bitmap before = shown(square.mainImage);
            square.findViewById(button).performClick();
            // The progress bar shows while the filter runs and hides once its bitmap appears.
            assertEquals(android.view.View.VISIBLE, square.findViewById(R.id.progressBar).getVisibility());
            waitFor(() -> shown(square.mainImage) != before);
            assertEquals(android.view.View.GONE, square.findViewById(R.id.progressBar).getVisibility());
            assertTrue(square.findViewById(button).isSelected());
            // Arrays.hashCode fingerprints each result, and a repeated hash fails the test as a
            // repeated result.
            assertTrue("same result twice", results.add(Arrays.hashCode(pixels(shown(square.mainImage)))));
        }
        assertFalse(results.contains(Arrays.hashCode(pixels(original))));
        click(square, R.id.noeff_b);
        assertSame(original, shown(square.mainImage));
    }

    private Bitmap run(AsyncTask<Object, ?, ?> task, Bitmap input) {
        // Cleared first, so the wait ends only when this task sets its own result.
        view.setImageDrawable(null);
        task.execute(input);
        waitFor(() -> view.getDrawable() != null);
        return shown(view);
    }

    /**
     * A bitmap one pixel high holding the given colours from left to right.
     */
    private static Bitmap row(int... colors) {
        Bitmap bitmap = Bitmap.createBitmap(colors.length, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(colors, 0, colors.length, 0, 0, colors.length, 1);
        return bitmap;
    }

    @Test
    public void thePlainFilterPassesPixelsThrough() {
        Bitmap input = row(Color.rgb(10, 200, 30), Color.argb(128, 250, 5, 90));
        Bitmap output = run(tasks.new PlainFilterTask(view, progress, context), input);
        // Even the pass-through filter returns a new bitmap, and its pixels match the input's,
        // alpha included.
        assertNotSame(input, output);
        assertArrayEquals(pixels(input), pixels(output));
    }

    /** Reads a Photoshop curve file: for each curve its points as {input, output}. */
    private int[][][] curves(int raw) throws IOException {
        try (DataInputStream in = new DataInputStream(context.getResources().openRawResource(raw))) {
            // The file is read as big-endian shorts: a leading value that is skipped, the curve
            // count, then for each curve a point count and its points.
            in.readShort();
            int[][][] curves = new int[in.readShort()][][];
            for (int c = 0; c < curves.length; c++) {
                curves[c] = new int[in.readShort()][];
                for (int p = 0; p < curves[c].length; p++) {
                    // Each point is stored with its output first and its input second, and is kept
                    // here as {input, output}.
                    int output = in.readShort();
                    curves[c][p] = new int[]{in.readShort(), output};
                }
            }
            return curves;
        }
    }

    @Test
    public void toneCurvesMapEachChannelThroughItsCurveThenTheCompositeOne() throws IOException {
        // nashville's composite curve is straight, so each channel's own points show as they are.
        int[][][] nashville = curves(R.raw.nashville);
        assertArrayEquals(new int[][]{{0, 0}, {255, 255}}, nashville[0]);
        // Channels 1 to 3 are red, green and blue. Shifting by 8 * (3 - channel), that is 16, 8 or
        // 0, pulls that channel out of the ARGB pixel.
        for (int channel = 1; channel <= 3; channel++) {
            for (int[] point : nashville[channel]) {
                int v = point[0];
                // A grey pixel at the point's input feeds the same value to every channel.
                int out = run(tasks.new NashvilleTask(view, progress, context), row(Color.rgb(v, v, v))).getPixel(0, 0);
                assertEquals(point[1], (out >> (8 * (3 - channel))) & 0xFF);
            }
        }
        // tone_cuver_sample bends only the composite: its points hold, and between two points
        // the curve is a straight line.
        int[][] composite = curves(R.raw.tone_cuver_sample)[0];
        int[] a = composite[0];
        int[] b = composite[1];
        // This is the integer midpoint of the first two inputs. Its expected output lies on the
        // straight line between the two points: e.g. points (0, 0) and (64, 96) give middle 32 and
        // output 48, allowed to be off by 1.
        int middle = (a[0] + b[0]) / 2;
        // Red, green and blue carry the first point, the second point and the midpoint, so one
        // pixel tests all three.
        Bitmap out = run(tasks.new ToneCurveTask(view, progress, context), row(Color.rgb(a[0], b[0], middle)));
        assertEquals(a[1], Color.red(out.getPixel(0, 0)));
        assertEquals(b[1], Color.green(out.getPixel(0, 0)));
        assertEquals(a[1] + (b[1] - a[1]) * (middle - a[0]) / (float) (b[0] - a[0]), Color.blue(out.getPixel(0, 0)), 1);
    }

    @Test
    public void lookupsTakeTheCellThatBluePicksTheTileAndRedAndGreenTheCell() {
        Bitmap table = BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka);
        // 512 pixels wide: an 8 by 8 grid of tiles, each 64 pixels across.
        assertEquals(512, table.getWidth());
        // 85, 170 and 255 are levels 21, 42 and 63 of 64; blue 255 picks the last tile, (7, 7).
        Bitmap out = run(tasks.new LookupAmatorkaTask(view, progress, context), row(Color.rgb(85, 170, 255), Color.rgb(0, 0, 0)));
        assertEquals(table.getPixel(7 * 64 + 21, 7 * 64 + 42), out.getPixel(0, 0));
        // Black takes tile (0, 0) and its first cell.
        assertEquals(table.getPixel(0, 0), out.getPixel(1, 0));
        // The cell differs from the input colour, so the lookup really changed the pixel.
        assertNotEquals(Color.rgb(85, 170, 255), out.getPixel(0, 0));
    }

    @Test
    public void grayscaleGivesEachPixelItsLuminance() {
        Bitmap out = run(tasks.new GrayscaleTask(view, progress, context), row(Color.rgb(200, 100, 50)));
        int p = out.getPixel(0, 0);
        assertEquals(Color.red(p), Color.green(p));
        assertEquals(Color.red(p), Color.blue(p));
        // These are the BT.709 luma weights: 42.52 + 71.52 + 3.61 = 117.65, so a grey of 117 or
        // 118 passes.
        assertEquals(0.2126 * 200 + 0.7152 * 100 + 0.0722 * 50, Color.red(p), 1);
    }
}
