package com.telrebex.photoeditor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.telrebex.photoeditor.Layview.StickerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Photos, waits and taps for the screen tests. */
final class TestSupport {
    /**
     * Together with nanoTime, this keeps each photo's file name distinct within a run.
     */
    private static int photoCount;

    /** A JPEG whose red grows left to right and green top to bottom, under a unique name. */
    static Uri photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Channels stay in 0-254 because x < width: with width 100, x = 99 gives 99 * 255
                // / 100 = 252.
                bitmap.setPixel(x, y, Color.rgb(x * 255 / width, y * 255 / height, 128));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + (++photoCount) + "_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 is lossy, so decoded pixels only approximate the gradient.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return Uri.fromFile(file);
    }

    /** Runs the main looper, where background tasks post their results, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) {
        // The wall-clock deadline is checked only between polls, so a condition that blocks is not
        // cut off.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("Timed out");
                }
                // idleFor moves the paused looper's clock 50 ms and runs what falls due, and the
                // real sleep lets background threads post.
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // fail's AssertionError is an Error and passes this catch unwrapped, while exceptions
            // from the condition or the sleep are wrapped.
            throw new AssertionError(e);
        }
    }

    /** Starts a screen on a photo and waits for its button bar, which shows once the photo is in. */
    static <T extends Activity> T open(Class<T> screen, Uri photo) {
        final T activity = Robolectric.buildActivity(screen, new Intent().putExtra("imagePath", photo)).setup().get();
        waitFor(() -> activity.findViewById(R.id.mainButton_sec).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** A photo that can't be read: the error toast shows and the screen closes. */
    static void checkUnreadablePhotoCloses(Class<? extends Activity> screen) {
        // Nothing here writes missing.jpg, so reading it fails.
        Uri missing = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.jpg"));
        final Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("imagePath", missing)).setup().get();
        waitFor(activity::isFinishing);
        // This must match the toast word for word, double full stop included.
        assertEquals("An unknown error occurred. Please try again or pick other image..", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the view and lets a second pass, long enough for the screens' animations. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** Presses back where the screen ends the process; the exit is stopped so the test goes on. */
    static void pressBackToExit(Activity activity) {
        SecurityManager before = System.getSecurityManager();
        // Java 18 and later throw UnsupportedOperationException here unless the JVM runs with
        // java.security.manager=allow.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // System.exit asks checkExit first, so throwing here stops the exit and unwinds
                // out of onBackPressed.
                throw new SecurityException("exit " + status);
            }

            // Everything else is allowed, including restoring the old manager in finally.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            activity.onBackPressed();
            // This is reached only if back returns normally, and its AssertionError is not caught
            // below.
            fail("Back did not exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** Lays the list out at the item and taps it. */
    static void clickItem(Activity activity, int listId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // findViewHolderForAdapterPosition gives null for an item that is not laid out, hence the
        // scroll and idle before it.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    static void touch(View view, int action, float x, float y) {
        send(view, 0, action, new float[]{x, y});
    }

    private static void send(View view, long time, int action, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Every event has down time 0 and event times in ms, and meta, button, device, edge and
        // flags are all 0.
        MotionEvent event = MotionEvent.obtain(0, time, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        // A view that keeps the event past dispatch holds a recycled one.
        event.recycle();
    }

    /** Two fingers on a level line through (x, y) spread from one distance apart to another. */
    static void pinch(View view, float x, float y, float from, float to) {
        // This marks pointer index 1 in the action, so ACTION_POINTER_DOWN | second is 0x105.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        send(view, 0, MotionEvent.ACTION_DOWN, new float[]{x - from / 2, y});
        send(view, 10, MotionEvent.ACTION_POINTER_DOWN | second, new float[]{x - from / 2, y}, new float[]{x + from / 2, y});
        for (int step = 1; step <= 10; step++) {
            // From 100 to 300, step 5 gives 100 + 200 * 5 / 10 = 200, and step 10 reaches to
            // exactly.
            float span = from + (to - from) * step / 10;
            send(view, 10 + 10 * step, MotionEvent.ACTION_MOVE, new float[]{x - span / 2, y}, new float[]{x + span / 2, y});
        }
        send(view, 130, MotionEvent.ACTION_POINTER_UP | second, new float[]{x - to / 2, y}, new float[]{x + to / 2, y});
        send(view, 140, MotionEvent.ACTION_UP, new float[]{x - to / 2, y});
    }

    /** One finger moves by (dx, dy). */
    static void drag(View view, float x, float y, float dx, float dy) {
        send(view, 0, MotionEvent.ACTION_DOWN, new float[]{x, y});
        // There is one move only, so the view sees a single jump of (dx, dy).
        send(view, 10, MotionEvent.ACTION_MOVE, new float[]{x + dx, y + dy});
        send(view, 20, MotionEvent.ACTION_UP, new float[]{x + dx, y + dy});
    }

    /** The scale, x and y translation of the image's matrix. */
    static float[] placement(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return new float[]{values[Matrix.MSCALE_X], values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]};
    }

    static Bitmap shown(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Draws the view as the screen would. */
    static Bitmap draw(View view) {
        // This throws on zero width or height, as for a view that is not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /** Whether some pixel is close to the colour. */
    static boolean hasColor(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // Channel differences are summed with alpha ignored: (10, 10, 235) is 10 + 10 + 20
                // = 40 from blue, a match.
                if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) < 60) {
                    return true;
                }
            }
        }
        return false;
    }
    private static StickerView lastSticker(ViewGroup frame) {
        // The frame's top child must be a sticker, and an empty frame gives null.
        return (StickerView) frame.getChildAt(frame.getChildCount() - 1);
    }

    /**
     * Stickers on a screen's frame: a category's three-column grid adds the picked sticker,
     * selected; another pick moves the selection; the delete control removes it.
     */
    static void checkStickers(Activity screen, ViewGroup frame) {
        click(screen, R.id.sticker_b);
        assertEquals(9, ((RecyclerView) screen.findViewById(R.id.recycler_sticker_ic)).getAdapter().getItemCount());
        clickItem(screen, R.id.recycler_sticker_ic, 0);
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recycler_sticker_all);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(StickerResources.cuteStickers.length, grid.getAdapter().getItemCount());
        clickItem(screen, R.id.recycler_sticker_all, 0);
        assertEquals(View.GONE, grid.getVisibility());
        StickerView first = lastSticker(frame);
        // A selected sticker draws its handles in blue, and the later checks use blue to tell
        // which one is selected.
        assertTrue(hasColor(draw(first), Color.BLUE));

        clickItem(screen, R.id.recycler_sticker_ic, 1);
        clickItem(screen, R.id.recycler_sticker_all, 0);
        StickerView second = lastSticker(frame);
        assertNotSame(first, second);
        // Picking another sticker clears the first one's selection.
        assertFalse(hasColor(draw(first), Color.BLUE));
        assertTrue(hasColor(draw(second), Color.BLUE));

        // The delete control sits on the top left corner of the centred 96 px sticker.
        touch(second, MotionEvent.ACTION_DOWN, (second.getWidth() - 96) / 2f, (second.getHeight() - 96) / 2f);
        assertEquals(-1, frame.indexOfChild(second));
        assertEquals(frame, first.getParent());
    }

    /**
     * Text: the font, colour and bubble lists, the size bar and the shadow box change the
     * text box; Done turns it into a selected sticker on the frame; Cancel closes the panel.
     */
    static void checkText(Activity screen, ViewGroup frame) {
        click(screen, R.id.text_b);
        View panel = screen.findViewById(R.id.text_sec);
        assertEquals(View.VISIBLE, panel.getVisibility());
        EditText text = (EditText) screen.findViewById(R.id.editText);
        text.setText("Hello");

        click(screen, R.id.textFontb);
        Typeface before = text.getTypeface();
        // Positions 13 here and 9 below pin the lists' order.
        clickItem(screen, R.id.recycler_font_typeface, 13);
        assertNotSame(before, text.getTypeface());

        click(screen, R.id.textColB);
        clickItem(screen, R.id.recycler_font_color, 9);
        assertEquals(Color.parseColor("#ff5722"), text.getCurrentTextColor());

        click(screen, R.id.textBubbleb);
        clickItem(screen, R.id.recycler_font_bubble, 1);
        assertNotNull(text.getBackground());
        clickItem(screen, R.id.recycler_font_bubble, 0);
        assertNull(text.getBackground());

        click(screen, R.id.textsizeb);
        SeekBar size = (SeekBar) screen.findViewById(R.id.seekBarSize);
        size.setProgress(60);
        assertEquals(60f, text.getTextSize(), 0.01f);
        // Progress 60 gives size 60 but 10 gives 20, so low values are raised, and only these two
        // points are pinned.
        size.setProgress(10);
        assertEquals(20f, text.getTextSize(), 0.01f);

        click(screen, R.id.textSetb);
        click(screen, R.id.shadowC);
        assertEquals(5f, text.getShadowRadius(), 0.01f);
        click(screen, R.id.shadowC);
        assertEquals(0f, text.getShadowRadius(), 0.01f);

        // The count is taken before Done so that exactly one new child is checked.
        int children = frame.getChildCount();
        click(screen, R.id.textDone);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(children + 1, frame.getChildCount());
        assertTrue(hasColor(draw(lastSticker(frame)), Color.BLUE));

        click(screen, R.id.text_b);
        click(screen, R.id.textCancel);
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * Saving: it asks for storage (refused: a toast); granted, the frame, with no sticker
     * handles, goes to Pictures/SquareEmoji as a dated JPEG and the saved dialog shows.
     */
    static void checkSave(Activity screen, View frame) {
        click(screen, R.id.sticker_b);
        clickItem(screen, R.id.recycler_sticker_ic, 0);
        // This leaves a selected sticker so the saved picture shows whether its handles were
        // drawn.
        clickItem(screen, R.id.recycler_sticker_all, 0);

        click(screen, R.id.save_b);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        screen.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("No write storage permission! Cannot save the image.", ShadowToast.getTextOfLatestToast());

        // The permission is granted to the application, so the second save finds it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen, R.id.save_b);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SquareEmoji");
        File[] saved = folder.listFiles((dir, name) -> name.matches("SquareEmoji_\\d{8}_\\d{6}\\.jpg"));
        // Exactly one dated file is expected, so no earlier save in this test may have written
        // here.
        assertEquals(1, saved.length);
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(frame.getWidth(), image.getWidth());
        // No blue means the sticker's handles are left out of the saved picture.
        assertFalse(hasColor(image, Color.BLUE));
    }

    /**
     * A save that can't be written, here as a file stands where its folder goes, is told by a toast
     * and shows no saved dialog.
     */
    static void checkFailedSaveIsTold(Activity screen) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs returns false for an existing folder, hence the directory check.
        assertTrue(pictures.mkdirs() || pictures.isDirectory());
        try {
            // This is false if SquareEmoji already exists, so it must come before any save in the
            // same test.
            assertTrue(new File(pictures, "SquareEmoji").createNewFile());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen, R.id.save_b);
        waitFor(() -> "Cannot save the image.".equals(ShadowToast.getTextOfLatestToast()));
        // Null means no dialog has shown at all, so no earlier step of the test may open one.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    /** Sharing: the frame goes to toShare.jpg in the external cache, offered in a chooser. */
    static void checkShare(Activity screen, View frame) {
        // The null is for the plain share button, which names no package.
        String[] packages = {"com.instagram.android", "com.whatsapp", null};
        int[] buttons = {R.id.instagram_b, R.id.whatsapp_b, R.id.share_b};
        for (int i = 0; i < buttons.length; i++) {
            click(screen, buttons[i]);
            // This takes the intent off the queue, so each button's chooser is read once.
            Intent chooser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Share photo", chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(packages[i], share.getPackage());
            File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            assertEquals(new File(screen.getExternalCacheDir(), "toShare.jpg"), file);
            assertEquals(frame.getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());
        }
    }
}
