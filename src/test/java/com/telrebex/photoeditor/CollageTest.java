/*
 * Drives the collage screen and the multi-photo picker that feeds it under Robolectric. A fake
 * media store serves photo rows to the picker, and the main screen forwards the picker's result to
 * the collage screen as the "imagePath" extra. openCollage starts that screen directly and waits
 * for its tiles to load before any check runs. The tests compare tile bounds in window
 * coordinates, compare the bitmaps tiles show against BitmapStore's fields, and read toasts.
 * Shared TestSupport helpers cover stickers, text, save and share.
 */
package com.telrebex.photoeditor;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.DragEvent;
import android.view.View;

import com.telrebex.photoeditor.Layview.TouchImageView;
import com.telrebex.photoeditor.polypicker.ImagePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static com.telrebex.photoeditor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollageTest {

    /** The device's media store: photos with the time each was added. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) makes an in-memory database with no file, so the rows last
         * only as long as this provider.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Only the three columns the test fills: the row id, the file path and date_added.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored, so the one images table answers every URI sent to this provider.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given URI with the new row id appended, e.g. the third insert gives the
            // URI followed by /3.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            // getType, delete and update return null or zero; the tests only insert and query.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The collage screen, noting the thread that draws its frame. */
    public static class CaptureThreadCollage extends Collage {
        /**
         * Set on each capture and read after the save check, to see which thread drew the frame.
         */
        Thread captureThread;

        @Override
        public Bitmap captureCollage() {
            // Recorded before the real capture runs, so it is set even if the capture throws.
            captureThread = Thread.currentThread();
            return super.captureCollage();
        }
    }

    private static Collage openCollage(Uri... photos) {
        return openCollage(Collage.class, photos);
    }

    private static <T extends Collage> T openCollage(Class<T> screen, Uri... photos) {
        // setup() takes the activity through create, start and resume, with the Uris under the
        // "imagePath" extra that the collage screen reads.
        final T collage = Robolectric.buildActivity(screen, new Intent().putExtra("imagePath", photos)).setup().get();
        // Tiles in the order photos fill them: the top row left to right, then the bottom row.
        final TouchImageView[] tiles = {collage.topLeftImage, collage.topRightImage, collage.bottomLeftImage, collage.bottomRightImage};
        // Loading is asynchronous, so wait until the tile for the last photo has a drawable. The
        // finishing check ends the wait for a single photo, which closes the screen instead.
        // photos.length must be 1 to 4 to index tiles.
        waitFor(() -> collage.isFinishing() || tiles[photos.length - 1].getDrawable() != null);
        return collage;
    }

    /**
     * Bounds in window coordinates, so tiles in different rows can be compared with each other and
     * with the frame.
     */
    private static Rect place(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void thePickerListsTheNewestPhotosAndReturnsUpToFour() {
        // Registered under the "media" authority, so MediaStore image URIs reach this provider.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Uri[] photos = new Uri[5];
        for (int i = 0; i < 5; i++) {
            photos[i] = photo(80, 60);
            ContentValues row = new ContentValues();
            row.put("_data", photos[i].getPath());
            // date_added rises with i, so photos[4] is the newest and photos[0] the oldest.
            row.put("date_added", 1000 + i);
            media.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        // Granting read access first lets the collage button go straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.collage_b);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());

        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        assertEquals(Color.WHITE, ((ColorDrawable) picker.findViewById(R.id.recycler_images).getBackground()).getColor());
        assertEquals(5, ((android.support.v7.widget.RecyclerView) picker.findViewById(R.id.recycler_images)).getAdapter().getItemCount());
        // Items run newest first, so item i is photos[4 - i]. The fifth click, on photos[0], would
        // pass the limit of four and only raises the toast.
        for (int i = 0; i < 5; i++) {
            clickItem(picker, R.id.recycler_images, i);
        }
        assertEquals("You can choose up to 4 photos.", ShadowToast.getTextOfLatestToast());
        // Clicking item 3 twice drops photos[1] and then chooses it again, so items 0 to 3 are
        // chosen once more.
        clickItem(picker, R.id.recycler_images, 3);
        clickItem(picker, R.id.recycler_images, 3);
        View first = ((android.support.v7.widget.RecyclerView) picker.findViewById(R.id.recycler_images)).getChildAt(0);
        // Item 0 is still chosen, so its background is checked against a fixed colour value.
        assertEquals(0xFF2196F3, ((ColorDrawable) first.getBackground()).getColor());
        click(picker, R.id.done_b);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Parcelable[] chosen = shadowOf(picker).getResultIntent().getParcelableArrayExtra(ImagePickerActivity.EXTRA_IMAGE_URIS);
        assertArrayEquals(new Parcelable[]{photos[4], photos[3], photos[2], photos[1]}, chosen);

        // Feeding the picker's result back to the main screen makes it start the collage screen
        // with the same Uri array.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent collage = shadowOf(main).getNextStartedActivity();
        assertEquals(Collage.class.getName(), collage.getComponent().getClassName());
        assertArrayEquals(chosen, collage.getParcelableArrayExtra("imagePath"));

        // A second picker left with back reports cancellation rather than a result.
        ImagePickerActivity cancelled = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        cancelled.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void twoThreeOrFourPhotosFillTheirTilesAndOneClosesTheScreen() {
        // Two photos sit side by side in the top row, with the second row hidden.
        Collage two = openCollage(photo(200, 150), photo(150, 200));
        assertSame(BitmapStore.topLeftBitmap, shown(two.topLeftImage));
        assertSame(BitmapStore.topRightBitmap, shown(two.topRightImage));
        assertEquals(View.GONE, two.row2Layout.getVisibility());
        assertEquals(place(two.topLeftImage).top, place(two.topRightImage).top);

        // A third photo fills the bottom-left tile, which spans the frame's full width once
        // bottom-right is gone.
        Collage three = openCollage(photo(200, 150), photo(150, 200), photo(100, 100));
        assertSame(BitmapStore.bottomLeftBitmap, shown(three.bottomLeftImage));
        assertEquals(View.GONE, three.bottomRightImage.getVisibility());
        assertEquals(three.collageFrame.getWidth(), three.bottomLeftImage.getWidth());

        // Four photos form a two-by-two grid: left edges line up down the columns and tops line up
        // across the bottom row.
        Collage four = openCollage(photo(200, 150), photo(150, 200), photo(100, 100), photo(120, 90));
        assertSame(BitmapStore.bottomRightBitmap, shown(four.bottomRightImage));
        assertEquals(place(four.topLeftImage).left, place(four.bottomLeftImage).left);
        assertEquals(place(four.bottomLeftImage).top, place(four.bottomRightImage).top);

        // One photo is too few for a collage, so the screen finishes.
        assertTrue(openCollage(photo(200, 150)).isFinishing());
    }

    @Test
    public void eachLayoutArrangesTheTilesItsOwnWayInsideTheFrame() {
        Uri[] photos = {photo(90, 60), photo(60, 90), photo(70, 70), photo(80, 60)};
        // Indexed by photo count: two photos offer 2 layouts, three offer 6 and four offer 5.
        // Entries 0 and 1 are unused.
        int[] layouts = {0, 0, 2, 6, 5};
        for (int count = 2; count <= 4; count++) {
            Uri[] some = new Uri[count];
            System.arraycopy(photos, 0, some, 0, count);
            Collage collage = openCollage(some);
            click(collage, R.id.collage_b);
            assertEquals(layouts[count], collage.collageRecycler.getAdapter().getItemCount());
            TouchImageView[] tiles = {collage.topLeftImage, collage.topRightImage, collage.bottomLeftImage, collage.bottomRightImage};
            // Made anew for each count, so a layout need only differ from the others for the same
            // number of photos.
            Set<String> arrangements = new HashSet<>();
            for (int layout = 0; layout < layouts[count]; layout++) {
                clickItem(collage, R.id.recycler_collage, layout);
                Rect frame = place(collage.collageFrame);
                StringBuilder arrangement = new StringBuilder();
                for (int t = 0; t < count; t++) {
                    Rect tile = place(tiles[t]);
                    // Each shown tile must lie wholly inside the frame and have some area.
                    assertTrue("layout " + layout + " tile " + t, frame.contains(tile) && !tile.isEmpty());
                    for (int u = 0; u < t; u++) {
                        // Each pair of tiles is checked once, and no two may overlap.
                        assertFalse(Rect.intersects(tile, place(tiles[u])));
                    }
                    // The tile bounds in tile order form a key, which must differ from every
                    // earlier layout's key.
                    arrangement.append(tile.toShortString());
                }
                assertTrue("layout " + layout + " repeats another", arrangements.add(arrangement.toString()));
            }
        }
    }

    @Test
    public void ratioCyclesSquareWideAndTall() {
        Collage collage = openCollage(photo(90, 60), photo(60, 90));
        int width = collage.collageFrame.getWidth();
        // Heights after each click: square, then 12 wide by 10 high, then 10 wide by 12 high, then
        // square again; e.g. width 600 gives 600, 500, 720, 600. width * 10 is an int product
        // taken before the float division. The width stays fixed throughout.
        int[] heights = {width, Math.round(width * 10 / 12f), Math.round(width * 12 / 10f), width};
        for (int height : heights) {
            click(collage, R.id.ratio_b);
            assertEquals(width, collage.collageFrame.getWidth());
            assertEquals(height, collage.collageFrame.getHeight());
        }
    }

    private static void drop(View onto, View dragged) {
        // A drop event whose local state is the dragged tile, which the target reads to find the
        // other picture.
        DragEvent drop = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(dragged).build();
        onto.dispatchDragEvent(drop);
    }

    @Test
    public void aTileLongPressedAndDroppedOnAnotherSwapsTheirPictures() {
        Collage collage = openCollage(photo(90, 60), photo(60, 90));
        Bitmap a = shown(collage.topLeftImage);
        Bitmap b = shown(collage.topRightImage);
        // The long press on a tile must be handled, which starts the drag.
        assertTrue(collage.topRightImage.performLongClick());
        drop(collage.topLeftImage, collage.topRightImage);
        // The swap moves the very same bitmap objects, checked by identity.
        assertSame(b, shown(collage.topLeftImage));
        assertSame(a, shown(collage.topRightImage));
    }

    @Test
    public void effectsApplyToTheLongPressedTileOnly() {
        // A bitmap already sits in the drag-source slot before the screen opens, yet a filter
        // clicked before any long press only shows the hint.
        BitmapStore.dragSourceBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        final Collage collage = openCollage(photo(90, 60), photo(60, 90));
        click(collage, R.id.effect_b);
        assertEquals(View.VISIBLE, collage.findViewById(R.id.textView6).getVisibility());
        click(collage, R.id.grayscale_b);
        assertEquals("Long Touch Image for effect or swap", ShadowToast.getTextOfLatestToast());

        final Bitmap original = shown(collage.topLeftImage);
        Bitmap other = shown(collage.topRightImage);
        // The long press picks the tile that the next filter applies to.
        collage.topLeftImage.performLongClick();
        collage.findViewById(R.id.grayscale_b).performClick();
        // Filtering is asynchronous, so wait until the left tile shows a new bitmap.
        waitFor(() -> shown(collage.topLeftImage) != original);
        int p = shown(collage.topLeftImage).getPixel(40, 30);
        // A grey pixel has equal channels; red and blue are compared at one point.
        assertEquals(Color.red(p), Color.blue(p));
        assertSame(other, shown(collage.topRightImage));
        click(collage, R.id.noeff_b);
        // No effect brings back the original bitmap object, not a copy.
        assertSame(original, shown(collage.topLeftImage));
    }

    @Test
    public void saveDrawsTheFrameOnTheUiThreadAndAFailedWriteIsTold() {
        CaptureThreadCollage collage = openCollage(CaptureThreadCollage.class, photo(90, 60), photo(60, 90));
        checkFailedSaveIsTold(collage);
        // The frame must have been drawn on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), collage.captureThread);
    }

    @Test
    public void stickersTextSaveShareAndBackWorkOnTheCollageFrame() {
        Collage collage = openCollage(photo(90, 60), photo(60, 90));
        // The shared TestSupport checks run with the collage frame as the edited area.
        checkStickers(collage, collage.collageFrame);
        checkText(collage, collage.collageFrame);
        checkSave(collage, collage.collageFrame);
        checkShare(collage, collage.collageFrame);

        // Back first closes the open layout list, then asks for a second press, and only then
        // leaves.
        click(collage, R.id.collage_b);
        collage.onBackPressed();
        assertEquals(View.GONE, collage.collageRecycler.getVisibility());
        collage.onBackPressed();
        assertEquals("Press Again To Exit.", ShadowToast.getTextOfLatestToast());
        pressBackToExit(collage);
        assertTrue(collage.isFinishing());
    }
}
