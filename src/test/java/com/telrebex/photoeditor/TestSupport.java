package com.telrebex.photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Photos, waits and taps for the screen tests. */
final class TestSupport {
    private static int photoCount;

    /** A JPEG whose red grows left to right and green top to bottom, under a unique name. */
    static Uri photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, Color.rgb(x * 255 / width, y * 255 / height, 128));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + (++photoCount) + "_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return Uri.fromFile(file);
    }

    /** Runs the main looper, where background tasks post their results, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("Timed out");
                }
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a screen on a photo and waits for its button bar, which shows once the photo is in. */
    static <T extends Activity> T open(Class<T> screen, Uri photo) {
        final T activity = Robolectric.buildActivity(screen, new Intent().putExtra("imagePath", photo)).setup().get();
        waitFor(() -> activity.findViewById(R.id.mainButton_sec).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Taps the view and lets a second pass, long enough for the screens' animations. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** Presses back where the screen ends the process; the exit is stopped so the test goes on. */
    static void pressBackToExit(Activity activity) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            activity.onBackPressed();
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
        MotionEvent event = MotionEvent.obtain(0, time, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers on a level line through (x, y) spread from one distance apart to another. */
    static void pinch(View view, float x, float y, float from, float to) {
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        send(view, 0, MotionEvent.ACTION_DOWN, new float[]{x - from / 2, y});
        send(view, 10, MotionEvent.ACTION_POINTER_DOWN | second, new float[]{x - from / 2, y}, new float[]{x + from / 2, y});
        for (int step = 1; step <= 10; step++) {
            float span = from + (to - from) * step / 10;
            send(view, 10 + 10 * step, MotionEvent.ACTION_MOVE, new float[]{x - span / 2, y}, new float[]{x + span / 2, y});
        }
        send(view, 130, MotionEvent.ACTION_POINTER_UP | second, new float[]{x - to / 2, y}, new float[]{x + to / 2, y});
        send(view, 140, MotionEvent.ACTION_UP, new float[]{x - to / 2, y});
    }

    /** One finger moves by (dx, dy). */
    static void drag(View view, float x, float y, float dx, float dy) {
        send(view, 0, MotionEvent.ACTION_DOWN, new float[]{x, y});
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
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /** Whether some pixel is close to the colour. */
    static boolean hasColor(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) < 60) {
                    return true;
                }
            }
        }
        return false;
    }
}
