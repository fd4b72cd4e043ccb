package com.telrebex.photoeditor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.telrebex.photoeditor.Layview.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static com.telrebex.photoeditor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SquareTest {

    @Test
    public void loadsThePhotoIntoTheMainAndOverlayImagesThenShowsTheButtons() {
        Square square = open(Square.class, photo(300, 200));
        Bitmap original = BitmapStore.cachedBitmap1;
        assertEquals(300, original.getWidth());
        assertSame(original, shown(square.mainImage));
        assertSame(original, shown(square.overlayImage));
        assertEquals(100, square.overlayImage.getImageAlpha());
        assertEquals(View.GONE, square.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void loadsAPhotoSharedFromAnotherApp() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo(240, 160));
        final Square square = Robolectric.buildActivity(Square.class, share).setup().get();
        waitFor(() -> square.mainButtonSection.getVisibility() == View.VISIBLE);
        assertEquals(240, shown(square.mainImage).getWidth());
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheScreen() {
        Uri missing = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.jpg"));
        final Square square = Robolectric.buildActivity(Square.class, new Intent().putExtra("imagePath", missing)).setup().get();
        waitFor(square::isFinishing);
        assertEquals("An unknown error occurred. Please try again or pick other image..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratioTogglesBetweenThePhotosProportionAndASquare() {
        Square square = open(Square.class, photo(300, 200));
        click(square, R.id.ratio_b);
        assertEquals(320, square.frame.getWidth());
        assertEquals(213, square.frame.getHeight());
        assertEquals(View.GONE, square.rotateButton.getVisibility());

        click(square, R.id.ratio_b);
        assertEquals(320, square.frame.getHeight());
        assertEquals(View.VISIBLE, square.rotateButton.getVisibility());
    }

    @Test
    public void rotateTurnsThePhotoInQuarterTurns() {
        Square square = open(Square.class, photo(300, 200));
        click(square, R.id.rotate_b);
        assertEquals(90f, square.mainImage.getRotation(), 0.01f);
        click(square, R.id.rotate_b);
        click(square, R.id.rotate_b);
        assertEquals(270f, square.mainImage.getRotation(), 0.01f);
        click(square, R.id.rotate_b);
        assertEquals(0f, square.mainImage.getRotation(), 0.01f);
    }

    @Test
    public void backgroundBlursOrTintsBehindThePhoto() {
        Square square = open(Square.class, photo(300, 210));
        click(square, R.id.background_b);
        assertEquals(41, square.backgroundList.getAdapter().getItemCount());

        clickItem(square, R.id.recycler_background, 0);
        assertEquals(View.VISIBLE, square.blurSeekBar.getVisibility());
        assertEquals(100, shown(square.overlayImage).getWidth());
        square.blurSeekBar.setProgress(25);
        assertEquals(70, shown(square.overlayImage).getHeight());

        clickItem(square, R.id.recycler_background, 10);
        assertEquals(View.GONE, square.blurSeekBar.getVisibility());
        assertEquals(View.VISIBLE, square.overlaySeekBar.getVisibility());
        assertEquals(Color.parseColor("#ff5722"), ((ColorDrawable) square.overlayImage.getBackground()).getColor());
        square.overlaySeekBar.setProgress(40);
        assertEquals(40, square.overlayImage.getImageAlpha());
    }

    private static StickerView lastSticker(Square square) {
        return (StickerView) square.frame.getChildAt(square.frame.getChildCount() - 1);
    }

    @Test
    public void stickersAreAddedSelectedAndDeleted() {
        Square square = open(Square.class, photo(300, 200));
        click(square, R.id.sticker_b);
        assertEquals(9, square.stickerIconList.getAdapter().getItemCount());
        clickItem(square, R.id.recycler_sticker_ic, 0);
        RecyclerView grid = square.stickerAllList;
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(StickerResources.cuteStickers.length, grid.getAdapter().getItemCount());

        clickItem(square, R.id.recycler_sticker_all, 0);
        assertEquals(View.GONE, grid.getVisibility());
        StickerView first = lastSticker(square);
        assertTrue(hasColor(draw(first), Color.BLUE));

        clickItem(square, R.id.recycler_sticker_ic, 1);
        clickItem(square, R.id.recycler_sticker_all, 0);
        StickerView second = lastSticker(square);
        assertNotSame(first, second);
        assertFalse(hasColor(draw(first), Color.BLUE));
        assertTrue(hasColor(draw(second), Color.BLUE));

        // The delete control sits on the top left corner of the centred 96 px sticker.
        touch(second, MotionEvent.ACTION_DOWN, (second.getWidth() - 96) / 2f, (second.getHeight() - 96) / 2f);
        assertEquals(-1, square.frame.indexOfChild(second));
        assertEquals(square.frame, first.getParent());
    }

    @Test
    public void textToolsStyleTheTextAndDoneMakesItASticker() {
        Square square = open(Square.class, photo(300, 200));
        click(square, R.id.text_b);
        assertEquals(View.VISIBLE, square.textSection.getVisibility());
        EditText text = square.textInput;
        text.setText("Hello");

        click(square, R.id.textFontb);
        android.graphics.Typeface before = text.getTypeface();
        clickItem(square, R.id.recycler_font_typeface, 0);
        assertNotSame(before, text.getTypeface());

        click(square, R.id.textColB);
        clickItem(square, R.id.recycler_font_color, 9);
        assertEquals(Color.parseColor("#ff5722"), text.getCurrentTextColor());

        click(square, R.id.textBubbleb);
        clickItem(square, R.id.recycler_font_bubble, 1);
        assertNotNull(text.getBackground());
        clickItem(square, R.id.recycler_font_bubble, 0);
        assertNull(text.getBackground());

        click(square, R.id.textsizeb);
        square.sizeSeekBar.setProgress(60);
        assertEquals(60f, text.getTextSize(), 0.01f);
        square.sizeSeekBar.setProgress(10);
        assertEquals(20f, text.getTextSize(), 0.01f);

        click(square, R.id.textSetb);
        click(square, R.id.shadowC);
        assertEquals(5f, text.getShadowRadius(), 0.01f);
        click(square, R.id.shadowC);
        assertEquals(0f, text.getShadowRadius(), 0.01f);

        int children = square.frame.getChildCount();
        click(square, R.id.textDone);
        assertEquals(View.GONE, square.textSection.getVisibility());
        assertEquals(children + 1, square.frame.getChildCount());
        assertTrue(hasColor(draw(lastSticker(square)), Color.BLUE));

        click(square, R.id.text_b);
        click(square, R.id.textCancel);
        assertEquals(View.GONE, square.textSection.getVisibility());
    }

    @Test
    public void saveAsksForStorageThenWritesTheFrameWithoutStickerHandles() {
        final Square square = open(Square.class, photo(300, 200));
        click(square, R.id.sticker_b);
        clickItem(square, R.id.recycler_sticker_ic, 0);
        clickItem(square, R.id.recycler_sticker_all, 0);

        click(square, R.id.save_b);
        assertEquals(1, shadowOf(square).getLastRequestedPermission().requestCode);
        square.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("No write storage permission! Cannot save the image.", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(square, R.id.save_b);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SquareEmoji");
        File[] saved = folder.listFiles((dir, name) -> name.matches("SquareEmoji_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(1, saved.length);
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(square.frame.getWidth(), image.getWidth());
        assertFalse(hasColor(image, Color.BLUE));
    }

    @Test
    public void shareWritesTheFrameAndOffersItToTheChosenApp() {
        Square square = open(Square.class, photo(300, 200));
        String[] packages = {"com.instagram.android", "com.whatsapp", null};
        int[] buttons = {R.id.instagram_b, R.id.whatsapp_b, R.id.share_b};
        for (int i = 0; i < buttons.length; i++) {
            click(square, buttons[i]);
            Intent chooser = shadowOf(square).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Share photo", chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(packages[i], share.getPackage());
            File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            assertEquals(new File(square.getExternalCacheDir(), "toShare.jpg"), file);
            assertEquals(square.frame.getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());
        }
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
        shadowOf(Looper.getMainLooper()).idleFor(3100, TimeUnit.MILLISECONDS);
        square.onBackPressed();
        assertFalse(square.isFinishing());
        pressBackToExit(square);
        assertTrue(square.isFinishing());
    }

    @Test
    public void aNewPhotoIsNotReplacedByAnEarlierEffectResult() {
        BitmapStore.lastResult = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Square square = open(Square.class, photo(300, 200));
        click(square, R.id.ratio_b);
        click(square, R.id.ratio_b);
        assertSame(BitmapStore.cachedBitmap1, shown(square.mainImage));
    }
}
