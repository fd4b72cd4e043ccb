/*
 * Robolectric tests for the Mirror screen. Each test opens it on a generated gradient photo and
 * then reads the bitmaps BitmapStore holds to check which copy each TouchImageView pane shows.
 * Opening goes through TestSupport.open, which waits for the button bar, or through a share
 * intent. The checks cover loading, the six layouts picked from the mirror list, mirrored zoom and
 * pan across panes, effects, the shared sticker, text, save and share checks, and the multi-press
 * back exit. The BitmapStore fields are read only after the screen has shown the photo.
 */
package com.telrebex.photoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.telrebex.photoeditor.Layview.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import static com.telrebex.photoeditor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MirrorTest {

    @Test
    public void loadsThePhotoAndItsMirrorSideBySide() {
        Mirror mirror = open(Mirror.class, photo(300, 200));
        Bitmap original = BitmapStore.original;
        // assertSame compares object identity, so the pane must show the BitmapStore.original
        // object itself.
        assertSame(original, shown(mirror.primaryImage));
        assertSame(BitmapStore.mirrored, shown(mirror.secondaryImage));
        // With width 300 the last column is x = 299; a horizontal mirror puts it at x = 0 in the
        // same row, so the two pixels must match exactly.
        assertEquals(original.getPixel(299, 10), BitmapStore.mirrored.getPixel(0, 10));
        assertEquals(View.GONE, mirror.findViewById(R.id.rak2).getVisibility());
    }

    @Test
    public void loadsASharedPhotoAndClosesOnOneThatCannotBeRead() {
        // A share intent carries the photo as EXTRA_STREAM rather than in the imagePath extra that
        // open uses.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, photo(240, 160));
        final Mirror shared = Robolectric.buildActivity(Mirror.class, share).setup().get();
        // open puts the photo in imagePath, so for a share intent the wait on the button bar is
        // written out here.
        waitFor(() -> shared.mainButtonSection.getVisibility() == View.VISIBLE);
        assertEquals(240, shown(shared.primaryImage).getWidth());

        checkUnreadablePhotoCloses(Mirror.class);
    }

    @Test
    public void eachLayoutArrangesThePanesWithTheirFlips() {
        Mirror mirror = open(Mirror.class, photo(300, 200));
        click(mirror, R.id.pip_b);
        // The layout list holds six entries, and the orientation and expected tables below are
        // indexed by their positions.
        assertEquals(6, mirror.mirrorRecycler.getAdapter().getItemCount());
        LinearLayout row1 = (LinearLayout) mirror.findViewById(R.id.rak1);
        View row2 = mirror.findViewById(R.id.rak2);
        TouchImageView[] panes = {mirror.primaryImage, mirror.secondaryImage, mirror.tertiaryImage, mirror.quaternaryImage};
        Bitmap o = BitmapStore.original;
        Bitmap m = BitmapStore.mirrored;
        // Row orientation per layout index: 0 and 1 side by side, 2 and 3 stacked, 4 and 5 a
        // horizontal first row with the second row shown.
        int[] orientation = {LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, LinearLayout.VERTICAL,
                LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL};
        for (int layout = 0; layout < 6; layout++) {
            clickItem(mirror, R.id.recycler_mirror, layout);
            // The flipped bitmaps are read after each layout click, so each check uses whatever
            // BitmapStore holds once that layout is shown.
            Bitmap v = BitmapStore.flippedVertical;
            Bitmap b = BitmapStore.flippedBoth;
            // For each layout, the bitmap each pane must show in order: o original, m mirrored, v
            // flipped vertically, b flipped both ways; layout 5 swaps the panes within each row of
            // layout 4.
            Bitmap[][] expected = {{o, m}, {m, o}, {o, v}, {v, o}, {o, m, v, b}, {m, o, b, v}};
            assertEquals(orientation[layout], row1.getOrientation());
            // Only the four-pane layouts 4 and 5 show the second row.
            assertEquals(layout < 4 ? View.GONE : View.VISIBLE, row2.getVisibility());
            for (int pane = 0; pane < expected[layout].length; pane++) {
                assertSame("layout " + layout + " pane " + pane, expected[layout][pane], shown(panes[pane]));
            }
        }
        // With height 200, row 199 of the original must be row 0 of the vertical flip, and corner
        // (299, 199) must become (0, 0) when flipped both ways.
        assertEquals(o.getPixel(5, 199), BitmapStore.flippedVertical.getPixel(5, 0));
        assertEquals(o.getPixel(299, 199), BitmapStore.flippedBoth.getPixel(0, 0));
        assertEquals(mirror.primaryImage.getHeight(), mirror.tertiaryImage.getHeight());
    }

    @Test
    public void zoomingOrMovingOnePaneMovesTheOthersMirrored() {
        Mirror mirror = open(Mirror.class, photo(300, 200));
        click(mirror, R.id.pip_b);
        clickItem(mirror, R.id.recycler_mirror, 4);
        TouchImageView first = mirror.primaryImage;
        float size = first.getWidth();
        // Spreading two fingers from 200 to 400 px apart zooms in; the drag of (30, 5) then pans
        // the zoomed picture.
        pinch(first, size / 2, size / 2, 200, 400);
        drag(first, size / 2, size / 2, 30, 5);
        float[] p = placement(first);
        float[] side = placement(mirror.secondaryImage);
        float[] up = placement(mirror.tertiaryImage);
        float[] both = placement(mirror.quaternaryImage);
        // p[0] is the matrix scale, so the 300 x 200 photo is drawn width x height px; p[1] and
        // p[2] are its left and top offsets.
        float width = 300 * p[0];
        float height = 200 * p[0];
        // The scale must pass 1.2 times the fit scale size / 300 and not exceed three times it.
        assertTrue(p[0] > 1.2f * size / 300 && p[0] <= 3 * size / 300);
        // Zoomed in, the picture overhangs both edges, so each offset lies between size minus the
        // drawn length and 0.
        assertTrue(p[1] > size - width && p[1] < 0 && p[2] > size - height && p[2] < 0);
        for (float[] pane : new float[][]{side, up, both}) {
            assertEquals(p[0], pane[0], 0.001f);
        }
        // A mirrored pane reflects the left offset: with size 300, width 600 and p[1] = -100 it
        // gets 300 - 600 + 100 = -200, while its top offset stays as in the first pane.
        assertEquals(size - width - p[1], side[1], 0.5f);
        assertEquals(p[2], side[2], 0.5f);
        // The vertical flip keeps the x offset and reflects y the same way; the both-ways pane
        // reflects both offsets.
        assertEquals(p[1], up[1], 0.5f);
        assertEquals(size - height - p[2], up[2], 0.5f);
        assertEquals(size - width - p[1], both[1], 0.5f);
        assertEquals(size - height - p[2], both[2], 0.5f);
    }

    @Test
    public void effectsFilterEveryShownPaneFromItsOwnSource() {
        final Mirror mirror = open(Mirror.class, photo(120, 80));
        click(mirror, R.id.effect_b);
        mirror.findViewById(R.id.grayscale_b).performClick();
        // Effects finish off the main thread, so the looper runs until both panes show a bitmap
        // other than their sources.
        waitFor(() -> shown(mirror.primaryImage) != BitmapStore.original && shown(mirror.secondaryImage) != BitmapStore.mirrored);
        // In the two-pane layout the third pane has no picture, and the effect leaves it empty.
        assertNull(mirror.tertiaryImage.getDrawable());
        int gray = shown(mirror.primaryImage).getPixel(0, 0);
        // A grayscale pixel has equal red and blue.
        assertEquals(Color.red(gray), Color.blue(gray));
        // The mirrored pane is filtered from the mirrored source, so its top right pixel (x = 119
        // of 120) equals the first pane's top left.
        assertEquals(gray, shown(mirror.secondaryImage).getPixel(119, 0));

        click(mirror, R.id.pip_b);
        clickItem(mirror, R.id.recycler_mirror, 4);
        click(mirror, R.id.effect_b);
        mirror.findViewById(R.id.nashville_b).performClick();
        final TouchImageView[] panes = {mirror.primaryImage, mirror.secondaryImage, mirror.tertiaryImage, mirror.quaternaryImage};
        waitFor(() -> {
            for (TouchImageView pane : panes) {
                // Each pane's tag holds its unfiltered source; the wait ends once no pane shows
                // its tag.
                if (shown(pane) == pane.getTag()) {
                    return false;
                }
            }
            return true;
        });
        // Choosing no effect must put each pane's tag bitmap back, checked by identity.
        click(mirror, R.id.noeff_b);
        for (TouchImageView pane : panes) {
            assertSame(pane.getTag(), shown(pane));
        }
    }

    @Test
    public void stickersTextSaveAndShareWorkOnTheMirrorFrame() {
        Mirror mirror = open(Mirror.class, photo(300, 200));
        // The shared checks add stickers and text to frameLayout, and the save and share checks
        // compare the written image widths with it.
        checkStickers(mirror, mirror.frameLayout);
        checkText(mirror, mirror.frameLayout);
        checkSave(mirror, mirror.frameLayout);
        checkShare(mirror, mirror.frameLayout);
    }

    @Test
    public void backClosesTheLayoutListThenExitsOnASecondPress() {
        Mirror mirror = open(Mirror.class, photo(300, 200));
        click(mirror, R.id.pip_b);
        // The first back press only hides the open layout list.
        mirror.onBackPressed();
        assertEquals(View.GONE, mirror.mirrorRecycler.getVisibility());
        mirror.onBackPressed();
        // The second press shows the exit toast but does not finish the screen.
        assertEquals("Press Again To Exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(mirror.isFinishing());
        // The next press ends the process; pressBackToExit blocks System.exit with a
        // SecurityManager so that isFinishing can still be read.
        pressBackToExit(mirror);
        assertTrue(mirror.isFinishing());
    }
}
