package com.telrebex.photoeditor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.telrebex.photoeditor.Layview.StickerView;
import com.telrebex.photoeditor.Layview.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.telrebex.photoeditor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MirrorTest {

    @Test
    public void loadsThePhotoAndItsMirrorSideBySide() {
        Mirror mirror = open(Mirror.class, photo(300, 200));
        Bitmap original = BitmapStore.original;
        assertSame(original, shown(mirror.primaryImage));
        assertSame(BitmapStore.mirrored, shown(mirror.secondaryImage));
        assertEquals(original.getPixel(299, 10), BitmapStore.mirrored.getPixel(0, 10));
        assertEquals(View.GONE, mirror.findViewById(R.id.rak2).getVisibility());
    }

    @Test
    public void loadsASharedPhotoAndClosesOnOneThatCannotBeRead() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, photo(240, 160));
        final Mirror shared = Robolectric.buildActivity(Mirror.class, share).setup().get();
        waitFor(() -> shared.mainButtonSection.getVisibility() == View.VISIBLE);
        assertEquals(240, shown(shared.primaryImage).getWidth());

        Uri missing = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.jpg"));
        final Mirror failed = Robolectric.buildActivity(Mirror.class, new Intent().putExtra("imagePath", missing)).setup().get();
        waitFor(failed::isFinishing);
        assertEquals("An unknown error occurred. Please try again or pick other image..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachLayoutArrangesThePanesWithTheirFlips() {
        Mirror mirror = open(Mirror.class, photo(300, 200));
        click(mirror, R.id.pip_b);
        assertEquals(6, mirror.mirrorRecycler.getAdapter().getItemCount());
        LinearLayout row1 = (LinearLayout) mirror.findViewById(R.id.rak1);
        View row2 = mirror.findViewById(R.id.rak2);
        TouchImageView[] panes = {mirror.primaryImage, mirror.secondaryImage, mirror.tertiaryImage, mirror.quaternaryImage};
        Bitmap o = BitmapStore.original;
        Bitmap m = BitmapStore.mirrored;
        int[] orientation = {LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, LinearLayout.VERTICAL,
                LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL};
        for (int layout = 0; layout < 6; layout++) {
            clickItem(mirror, R.id.recycler_mirror, layout);
            Bitmap v = BitmapStore.flippedVertical;
            Bitmap b = BitmapStore.flippedBoth;
            Bitmap[][] expected = {{o, m}, {m, o}, {o, v}, {v, o}, {o, m, v, b}, {m, o, b, v}};
            assertEquals(orientation[layout], row1.getOrientation());
            assertEquals(layout < 4 ? View.GONE : View.VISIBLE, row2.getVisibility());
            for (int pane = 0; pane < expected[layout].length; pane++) {
                assertSame("layout " + layout + " pane " + pane, expected[layout][pane], shown(panes[pane]));
            }
        }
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
        pinch(first, size / 2, size / 2, 200, 400);
        drag(first, size / 2, size / 2, 30, 5);
        float[] p = placement(first);
        float[] side = placement(mirror.secondaryImage);
        float[] up = placement(mirror.tertiaryImage);
        float[] both = placement(mirror.quaternaryImage);
        float width = 300 * p[0];
        float height = 200 * p[0];
        assertTrue(p[0] > 1.2f * size / 300 && p[0] <= 3 * size / 300);
        assertTrue(p[1] > size - width && p[1] < 0 && p[2] > size - height && p[2] < 0);
        for (float[] pane : new float[][]{side, up, both}) {
            assertEquals(p[0], pane[0], 0.001f);
        }
        assertEquals(size - width - p[1], side[1], 0.5f);
        assertEquals(p[2], side[2], 0.5f);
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
        waitFor(() -> shown(mirror.primaryImage) != BitmapStore.original && shown(mirror.secondaryImage) != BitmapStore.mirrored);
        assertNull(mirror.tertiaryImage.getDrawable());
        int gray = shown(mirror.primaryImage).getPixel(0, 0);
        assertEquals(Color.red(gray), Color.blue(gray));
        assertEquals(gray, shown(mirror.secondaryImage).getPixel(119, 0));

        click(mirror, R.id.pip_b);
        clickItem(mirror, R.id.recycler_mirror, 4);
        click(mirror, R.id.effect_b);
        mirror.findViewById(R.id.nashville_b).performClick();
        final TouchImageView[] panes = {mirror.primaryImage, mirror.secondaryImage, mirror.tertiaryImage, mirror.quaternaryImage};
        waitFor(() -> {
            for (TouchImageView pane : panes) {
                if (shown(pane) == pane.getTag()) {
                    return false;
                }
            }
            return true;
        });
        click(mirror, R.id.noeff_b);
        for (TouchImageView pane : panes) {
            assertSame(pane.getTag(), shown(pane));
        }
    }

    @Test
    public void stickersAndTextGoOnTheMirrorFrame() {
        Mirror mirror = open(Mirror.class, photo(300, 200));
        click(mirror, R.id.sticker_b);
        clickItem(mirror, R.id.recycler_sticker_ic, 6);
        assertEquals(StickerResources.animalStickers.length, mirror.stickerAllRecycler.getAdapter().getItemCount());
        clickItem(mirror, R.id.recycler_sticker_all, 1);
        StickerView sticker = (StickerView) mirror.frameLayout.getChildAt(mirror.frameLayout.getChildCount() - 1);
        assertTrue(hasColor(draw(sticker), Color.BLUE));
        touch(sticker, MotionEvent.ACTION_DOWN, (sticker.getWidth() - 96) / 2f, (sticker.getHeight() - 96) / 2f);
        assertEquals(-1, mirror.frameLayout.indexOfChild(sticker));

        click(mirror, R.id.text_b);
        mirror.textEditor.setText("Mirror");
        click(mirror, R.id.textFontb);
        android.graphics.Typeface before = mirror.textEditor.getTypeface();
        clickItem(mirror, R.id.recycler_font_typeface, 13);
        assertNotSame(before, mirror.textEditor.getTypeface());
        click(mirror, R.id.textColB);
        clickItem(mirror, R.id.recycler_font_color, 39);
        assertEquals(Color.parseColor("#f44336"), mirror.textEditor.getCurrentTextColor());
        click(mirror, R.id.textBubbleb);
        clickItem(mirror, R.id.recycler_font_bubble, 2);
        assertNotNull(mirror.textEditor.getBackground());
        click(mirror, R.id.textsizeb);
        mirror.textSizeSeekBar.setProgress(45);
        assertEquals(45f, mirror.textEditor.getTextSize(), 0.01f);
        click(mirror, R.id.textSetb);
        click(mirror, R.id.shadowC);
        assertEquals(5f, mirror.textEditor.getShadowRadius(), 0.01f);
        int children = mirror.frameLayout.getChildCount();
        click(mirror, R.id.textDone);
        assertEquals(children + 1, mirror.frameLayout.getChildCount());
        assertEquals(View.GONE, mirror.textLayout.getVisibility());
        click(mirror, R.id.text_b);
        click(mirror, R.id.textCancel);
        assertEquals(View.GONE, mirror.textLayout.getVisibility());
    }

    @Test
    public void saveAndShareWriteTheMirrorFrame() {
        Mirror mirror = open(Mirror.class, photo(300, 200));
        click(mirror, R.id.save_b);
        mirror.onRequestPermissionsResult(shadowOf(mirror).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("No write storage permission! Cannot save the image.", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(mirror, R.id.save_b);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SquareEmoji");
        File[] saved = folder.listFiles((dir, name) -> name.matches("SquareEmoji_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(mirror.frameLayout.getWidth(), BitmapFactory.decodeFile(saved[0].getPath()).getWidth());

        String[] packages = {"com.instagram.android", "com.whatsapp", null};
        int[] buttons = {R.id.instagram_b, R.id.whatsapp_b, R.id.share_b};
        for (int i = 0; i < buttons.length; i++) {
            click(mirror, buttons[i]);
            Intent share = shadowOf(mirror).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(packages[i], share.getPackage());
            File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            assertEquals(new File(mirror.getExternalCacheDir(), "toShare.jpg"), file);
            assertTrue(file.length() > 0);
        }
    }

    @Test
    public void backClosesTheLayoutListThenExitsOnASecondPress() {
        Mirror mirror = open(Mirror.class, photo(300, 200));
        click(mirror, R.id.pip_b);
        mirror.onBackPressed();
        assertEquals(View.GONE, mirror.mirrorRecycler.getVisibility());
        mirror.onBackPressed();
        assertEquals("Press Again To Exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(mirror.isFinishing());
        pressBackToExit(mirror);
        assertTrue(mirror.isFinishing());
    }
}
