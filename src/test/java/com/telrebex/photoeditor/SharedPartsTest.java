/*
 * Robolectric tests of the shared widgets and helpers, each hosted on a bare Activity:
 * RatioRelativeLayout measuring, TouchImageView zoom limits, centring and scroll position,
 * StickerView drag, scale-rotate and pass-through touches, the two list adapters' click reports,
 * and BlurHelper. The show helper puts a view in a FrameLayout at a fixed size and runs the looper
 * so the view is laid out before it is touched or drawn. The gesture, placement and drawing
 * helpers come from TestSupport.
 */
package com.telrebex.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telrebex.photoeditor.Layview.AlignMode;
import com.telrebex.photoeditor.Layview.RatioRelativeLayout;
import com.telrebex.photoeditor.Layview.StickerView;
import com.telrebex.photoeditor.Layview.TouchImageView;
import com.telrebex.photoeditor.adapter.ImageAdapter;
import com.telrebex.photoeditor.adapter.PipAdapter;
import com.telrebex.photoeditor.utils.BlurHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.telrebex.photoeditor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The views, lists and blur the editors share. */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {
    /**
     * JUnit builds a new instance of the class for each test method, so every test gets a fresh
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Puts the view on screen at the given size. */
    private <T extends View> T show(T view, int width, int height) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        // Running the looper lets the layout pass happen, so the view has its size before it is
        // touched or drawn.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        return view;
    }

    @Test
    public void aRatioLayoutKeepsItsDatumSideAndSizesTheOtherToTheProportion() {
        RatioRelativeLayout layout = new RatioRelativeLayout(activity, null);
        int exactly = View.MeasureSpec.EXACTLY;
        // With no ratio set, the measured height follows the 300 width spec, not the 400 height
        // spec.
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, exactly), View.MeasureSpec.makeMeasureSpec(400, exactly));
        assertEquals(300, layout.getMeasuredHeight());
        // DATUM_WIDTH keeps the 300 width and sets the height to 300 * 2 / 3 = 200.
        layout.setRatio(AlignMode.DATUM_WIDTH, 3, 2);
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, exactly), View.MeasureSpec.makeMeasureSpec(400, exactly));
        assertEquals(300, layout.getMeasuredWidth());
        assertEquals(200, layout.getMeasuredHeight());
        // DATUM_HEIGHT keeps the 400 height and sets the width to 400 * 10 / 20 = 200; setRatio
        // must request a new layout for the change to take effect.
        layout.setRatio(AlignMode.DATUM_HEIGHT, 10, 20);
        assertTrue(layout.isLayoutRequested());
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, exactly), View.MeasureSpec.makeMeasureSpec(400, exactly));
        assertEquals(200, layout.getMeasuredWidth());
        assertEquals(400, layout.getMeasuredHeight());
    }

    @Test
    public void pinchZoomStaysWithinItsLimitsAndASmallPictureStaysCentred() {
        TouchImageView image = show(new TouchImageView(activity, null), 200, 100);
        // A 100 x 100 picture in a 200 x 100 view fits at scale 1, centred with 50 px on each
        // side, hence x offset 50.
        image.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        image.setMinZoom(0.5f);
        image.setMaxZoom(2f);
        assertArrayEquals(new float[]{1, 50, 0}, placement(image), 0.01f);
        // Spreading from 300 to 1200 px asks for four times the zoom, which is clamped to the
        // maximum of 2.
        pinch(image, 100, 50, 300, 1200);
        assertEquals(2f, placement(image)[0], 0.01f);
        // Closing from 1200 to 200 px asks for about 0.33, which is clamped to the 0.5 minimum.
        pinch(image, 100, 50, 1200, 200);
        float[] small = placement(image);
        assertEquals(0.5f, small[0], 0.01f);
        // At 0.5 the picture is 50 x 50 and centred: (200 - 50) / 2 = 75 and (100 - 50) / 2 = 25.
        assertArrayEquals(new float[]{75, 25}, new float[]{small[1], small[2]}, 0.01f);
        // A picture smaller than the view cannot be dragged off centre.
        drag(image, 100, 50, 30, 10);
        assertArrayEquals(small, placement(image), 0.01f);
    }

    @Test
    public void scrollPositionCentresThePointAsFarAsTheEdgesAllowAndLongPressStillReachesItsListener() {
        TouchImageView image = show(new TouchImageView(activity, null), 100, 100);
        // A 200 x 100 picture fits the 100 x 100 view at 0.5; with zoom fixed at 2, the pinch
        // brings the matrix scale to 1, so the picture is drawn 200 px wide.
        image.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        image.setMinZoom(2f);
        image.setMaxZoom(2f);
        pinch(image, 50, 50, 300, 600);
        // Centring x = 0.6 of 200 px = 120 in the 100 px view needs offset 50 - 120 = -70, which
        // is within -100 to 0; the height fits, so y stays 0.
        image.setScrollPosition(0.6f, 0.5f);
        assertArrayEquals(new float[]{1, -70, 0}, placement(image), 0.01f);
        // Centring on 0 would need an offset of +50, so it is clamped to the left edge at 0.
        image.setScrollPosition(0f, 0f);
        assertArrayEquals(new float[]{1, 0, 0}, placement(image), 0.01f);

        final boolean[] longPressed = {false};
        image.setOnLongClickListener(v -> longPressed[0] = true);
        // A down with no up lets the long-press timeout pass during the one-second idle, and the
        // listener must fire despite the view's own touch handling.
        touch(image, MotionEvent.ACTION_DOWN, 50, 50);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(longPressed[0]);
    }

    @Test
    public void stickersMoveByDragTurnAndGrowByTheirControlAndLetOtherTouchesThrough() {
        StickerView sticker = show(new StickerView(activity), 300, 300);
        Bitmap square = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.GREEN);
        sticker.setBitmap(square);
        final List<String> calls = new ArrayList<>();
        sticker.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                calls.add("delete");
            }

            @Override
            public void onEdit(StickerView stickerView) {
                calls.add("edit");
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                calls.add("front");
            }
        });
        int colour = Color.GREEN;
        // A touch at (5, 5), outside the picture, is not consumed, so it can reach the views
        // beneath.
        assertFalse(sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertTrue(calls.isEmpty());

        // The 96 px picture starts centred, at (102, 102) to (198, 198).
        drag(sticker, 150, 150, 20, 10);
        // Touching the picture reports edit, then bring-to-front, in that order.
        assertEquals("[edit, front]", calls.toString());
        // After the (20, 10) drag the picture spans (122, 112) to (218, 208), so (214, 204) is
        // inside it and (106, 106) is outside.
        assertTrue(hasColor(cell(sticker, 214, 204), colour));
        assertFalse(hasColor(cell(sticker, 106, 106), colour));

        // Pulling the scale/rotate control from (218, 208) to (266, 160) about the centre (170, 160)
        // grows the picture by 1.41 and turns it 45 degrees: it becomes a diamond reaching (266, 160);
        // neither growing nor turning alone would reach (248, 160).
        sticker.setInEdit(true);
        drag(sticker, 218, 208, 48, -48);
        assertTrue(hasColor(cell(sticker, 248, 160), colour));
        assertFalse(hasColor(cell(sticker, 258, 250), colour));
    }

    /** The 3x3 pixels round (x, y) of the drawn view. */
    private static Bitmap cell(View view, int x, int y) {
        // hasColor then passes if any of the nine pixels is close to the colour.
        return Bitmap.createBitmap(draw(view), x - 1, y - 1, 3, 3);
    }

    private static void clickSecondItem(RecyclerView list, RecyclerView.Adapter<?> adapter) {
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // Child 1 is the second item the horizontal list has laid out.
        list.getChildAt(1).performClick();
    }

    @Test
    public void listsReportTheDrawableOrThePositionAndWorkWithNoListener() {
        final int[] reported = {-1};
        ImageAdapter images = new ImageAdapter(new int[]{R.drawable.col_01, R.drawable.col_02});
        PipAdapter layouts = new PipAdapter(new int[]{R.drawable.two_lay_0, R.drawable.two_lay_1});
        RecyclerView list = show(new RecyclerView(activity), 300, 80);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        for (RecyclerView.Adapter<?> adapter : new RecyclerView.Adapter<?>[]{images, layouts}) {
            clickSecondItem(list, adapter);
            // With no listener set, a tap must not throw and reports nothing.
            assertEquals(-1, reported[0]);
        }
        images.setOnItemClickListener((view, data) -> reported[0] = data);
        clickSecondItem(list, images);
        // ImageAdapter reports the tapped item's drawable id, while PipAdapter reports its
        // position.
        assertEquals(R.drawable.col_02, reported[0]);
        layouts.setOnItemClickListener((view, data) -> reported[0] = data);
        clickSecondItem(list, layouts);
        assertEquals(1, reported[0]);
    }

    @Test
    public void blurReturnsASofterCopyWhoseSpreadGrowsWithTheRadius() {
        // The left half is black and the right half is white from x = 40.
        Bitmap edge = Bitmap.createBitmap(80, 4, Bitmap.Config.ARGB_8888);
        edge.eraseColor(Color.BLACK);
        for (int x = 40; x < 80; x++) {
            for (int y = 0; y < 4; y++) {
                edge.setPixel(x, y, Color.WHITE);
            }
        }
        Bitmap narrow = BlurHelper.applyBlur(activity, edge, 5);
        Bitmap wide = BlurHelper.applyBlur(activity, edge, 25);
        // applyBlur leaves the source bitmap unchanged.
        assertEquals(Color.BLACK, edge.getPixel(39, 2));
        int middle = Color.red(narrow.getPixel(39, 2));
        // Beside the edge the narrow blur gives a mid grey; 20 px away it stays black, while
        // radius 25 spreads that far.
        assertTrue(middle > 60 && middle < 200);
        assertEquals(Color.BLACK, narrow.getPixel(20, 2));
        assertTrue(Color.red(wide.getPixel(20, 2)) > 20);

        Bitmap plain = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.argb(200, 10, 120, 240));
        // An even colour, alpha included, keeps its value after blurring, even in the corner.
        assertEquals(plain.getPixel(15, 15), BlurHelper.applyBlur(activity, plain, 25).getPixel(0, 29));
    }
}
