/*
 * Robolectric tests for the Pip screen. One test builds the screen on a 300 x 210 gradient photo
 * and checks the sharp picture, its blurred background, how the two are placed and the white
 * frame. The other test checks that a photo that cannot be read closes the screen.
 */
package com.telrebex.photoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static com.telrebex.photoeditor.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PipTest {

    @Test
    public void showsThePhotoSharpInACentredFrameOverItsBlurredCopy() {
        final Pip pip = Robolectric.buildActivity(Pip.class, new Intent().putExtra("imagePath", photo(300, 210))).setup().get();
        final ImageView photo = (ImageView) pip.findViewById(R.id.pipPhoto);
        ImageView background = (ImageView) pip.findViewById(R.id.pipBackground);
        // The photo loads in the background, so the looper runs until the sharp picture is set.
        waitFor(() -> photo.getDrawable() != null);
        assertEquals(View.GONE, pip.findViewById(R.id.progressBar).getVisibility());
        Bitmap sharp = shown(photo);
        Bitmap blurred = shown(background);
        assertEquals(300, sharp.getWidth());
        // The background copy is 100 px wide, a third of the 300 px photo.
        assertEquals(100, blurred.getWidth());
        // Blurring spreads the red that grows to the right into the left edge.
        assertTrue(Color.red(blurred.getPixel(0, 35)) > Color.red(sharp.getPixel(0, 105)) + 20);

        Rect inner = new Rect();
        photo.getGlobalVisibleRect(inner);
        Rect outer = new Rect();
        background.getGlobalVisibleRect(outer);
        assertTrue(outer.contains(inner) && inner.width() < outer.width());
        // Both views share a centre line, to within 1 px.
        assertEquals(outer.centerX(), inner.centerX(), 1);

        // The white frame shows on all four sides of the landscape photo.
        Bitmap framed = draw(photo);
        // Half the left padding lands inside the white band, and the same inset is sampled from
        // each of the four sides.
        int edge = photo.getPaddingLeft() / 2;
        int w = framed.getWidth();
        int h = framed.getHeight();
        for (int[] p : new int[][]{{edge, h / 2}, {w - 1 - edge, h / 2}, {w / 2, edge}, {w / 2, h - 1 - edge}}) {
            assertEquals(Color.WHITE, framed.getPixel(p[0], p[1]));
        }
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheScreen() {
        checkUnreadablePhotoCloses(Pip.class);
    }
}
