/*
 * Robolectric tests for the Square screen, opened on generated gradient photos through
 * TestSupport.open or a share intent. They check that the photo reaches the main and overlay
 * images through BitmapStore, the ratio and rotate buttons, and blur and colour backgrounds with
 * their seek bars. They also run the shared sticker, text, save and share checks plus a failed
 * save, and the back-press sequence. The last test checks that a stale BitmapStore.lastResult does
 * not replace a newly opened photo.
 */
package com.telrebex.photoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.telrebex.photoeditor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SquareTest {

    @Test
    public void loadsThePhotoIntoTheMainAndOverlayImagesThenShowsTheButtons() {
        Square square = open(Square.class, photo(300, 200));
        Bitmap original = BitmapStore.squareOriginal;
        assertEquals(300, original.getWidth());
        assertSame(original, shown(square.mainImage));
        assertSame(original, shown(square.overlayImage));
        // The overlay starts with image alpha 100.
        assertEquals(100, square.overlayImage.getImageAlpha());
        assertEquals(View.GONE, square.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void loadsAPhotoSharedFromAnotherApp() {
        // The same share path as open, but with the photo as EXTRA_STREAM and a JPEG type.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo(240, 160));
        final Square square = Robolectric.buildActivity(Square.class, share).setup().get();
        waitFor(() -> square.mainButtonSection.getVisibility() == View.VISIBLE);
        assertEquals(240, shown(square.mainImage).getWidth());
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheScreen() {
        checkUnreadablePhotoCloses(Square.class);
    }

    @Test
    public void ratioTogglesBetweenThePhotosProportionAndASquare() {
        Square square = open(Square.class, photo(300, 200));
        // In the 320 px frame the photo's proportion gives 320 * 200 / 300 = 213 after integer
        // division, and the rotate button is hidden in this mode.
        click(square, R.id.ratio_b);
        assertEquals(320, square.frame.getWidth());
        assertEquals(213, square.frame.getHeight());
        assertEquals(View.GONE, square.rotateButton.getVisibility());

        // A second press restores the square frame and the rotate button.
        click(square, R.id.ratio_b);
        assertEquals(320, square.frame.getHeight());
        assertEquals(View.VISIBLE, square.rotateButton.getVisibility());
    }

    @Test
    public void rotateTurnsThePhotoInQuarterTurns() {
        Square square = open(Square.class, photo(300, 200));
        click(square, R.id.rotate_b);
        // Each press adds 90 degrees, and the angle wraps from 270 back to 0.
        assertEquals(90f, square.mainImage.getRotation(), 0.01f);
        click(square, R.id.rotate_b);
        click(square, R.id.rotate_b);
        assertEquals(270f, square.mainImage.getRotation(), 0.01f);
        click(square, R.id.rotate_b);
        assertEquals(0f, square.mainImage.getRotation(), 0.01f);

        // An effect runs on the unturned photo and shows it unturned; the next press turns it again.
        click(square, R.id.rotate_b);
        click(square, R.id.effect_b);
        click(square, R.id.noeff_b);
        // After choosing no effect, the photo shows at 0 degrees even though it was turned before.
        assertEquals(0f, square.mainImage.getRotation(), 0.01f);
        click(square, R.id.rotate_b);
        assertEquals(90f, square.mainImage.getRotation(), 0.01f);
    }

    @Test
    public void backgroundBlursOrTintsBehindThePhoto() {
        Square square = open(Square.class, photo(300, 210));
        click(square, R.id.background_b);
        // The background list has 41 items; item 0 selects blur, which shows the blur bar.
        assertEquals(41, square.backgroundList.getAdapter().getItemCount());

        clickItem(square, R.id.recycler_background, 0);
        assertEquals(View.VISIBLE, square.blurSeekBar.getVisibility());
        // The blurred copy is 100 px wide, a third of 300; at progress 25 its height is 70, a
        // third of 210.
        assertEquals(100, shown(square.overlayImage).getWidth());
        square.blurSeekBar.setProgress(25);
        assertEquals(70, shown(square.overlayImage).getHeight());
        // The blurred copy fills the frame, so it shows in the strip above the landscape photo.
        int strip = draw(square.frame).getPixel(square.frame.getWidth() / 2, 5);
        // Near the top the gradient's green is low, while the blur spreads red into the strip.
        assertTrue(Color.green(strip) < 128 && Color.red(strip) > 60);

        clickItem(square, R.id.recycler_background, 10);
        assertEquals(View.GONE, square.blurSeekBar.getVisibility());
        assertEquals(View.VISIBLE, square.overlaySeekBar.getVisibility());
        // Item 10 hides the blur bar, shows the alpha bar and sets the overlay's background
        // colour.
        assertEquals(Color.parseColor("#ff5722"), ((ColorDrawable) square.overlayImage.getBackground()).getColor());
        square.overlaySeekBar.setProgress(40);
        // The alpha bar's progress becomes the overlay's image alpha.
        assertEquals(40, square.overlayImage.getImageAlpha());
    }

    @Test
    public void stickersAreAddedSelectedAndDeleted() {
        Square square = open(Square.class, photo(300, 200));
        checkStickers(square, square.frame);
    }

    @Test
    public void textToolsStyleTheTextAndDoneMakesItASticker() {
        Square square = open(Square.class, photo(300, 200));
        checkText(square, square.frame);
    }

    @Test
    public void saveAsksForStorageThenWritesTheFrameWithoutStickerHandles() {
        Square square = open(Square.class, photo(300, 200));
        checkSave(square, square.frame);
    }

    @Test
    public void aSaveThatCannotBeWrittenIsToldNotShownAsSaved() {
        checkFailedSaveIsTold(open(Square.class, photo(300, 200)));
    }

    @Test
    public void shareWritesTheFrameAndOffersItToTheChosenApp() {
        Square square = open(Square.class, photo(300, 200));
        checkShare(square, square.frame);
    }

    @Test
    public void backClosesTheOpenPanelThenExitsOnASecondPressWithinThreeSeconds() {
        Square square = open(Square.class, photo(300, 200));
        click(square, R.id.effect_b);
        square.onBackPressed();
        assertEquals(View.GONE, square.effectsSection.getVisibility());
        assertFalse(square.isFinishing());

        square.onBackPressed();
        assertEquals("Press Again To Exit.", ShadowToast.getTextOfLatestToast());
        // After 3.1 s the exit window has passed, so the next press starts a new window instead of
        // exiting.
        shadowOf(Looper.getMainLooper()).idleFor(3100, TimeUnit.MILLISECONDS);
        square.onBackPressed();
        assertFalse(square.isFinishing());
        // Within the new window, the next press ends the process.
        pressBackToExit(square);
        assertTrue(square.isFinishing());
    }

    @Test
    public void aNewPhotoIsNotReplacedByAnEarlierEffectResult() {
        // A leftover result is in place before the screen opens; toggling the ratio twice must
        // still show the new photo's original.
        BitmapStore.lastResult = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Square square = open(Square.class, photo(300, 200));
        click(square, R.id.ratio_b);
        click(square, R.id.ratio_b);
        assertSame(BitmapStore.squareOriginal, shown(square.mainImage));
    }
}
