/*
 * Checks the start screen under Robolectric: what it shows and reports on launch, then the path
 * each editor button takes. That path runs from the storage permission request, through the image
 * pick, to the editor screen the button starts. Each button uses its own request code for both the
 * permission request and the pick, and the test answers each step with that code. The last test
 * covers the rationale toast and PermissionHelper.isGranted on mixed and empty results.
 */
package com.telrebex.photoeditor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.telrebex.photoeditor.permission.PermissionHelper;
import com.telrebex.photoeditor.polypicker.ImagePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.telrebex.photoeditor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    @Test
    public void startShowsTheMottoAndVersionAfterCrashReportingAndTrackersAreSetUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView motto = (TextView) main.findViewById(R.id.appMoto);
        assertSame(Typeface.createFromAsset(main.getAssets(), "fonts/BebasNeue.otf"), motto.getTypeface());
        assertEquals("Version 3.5", ((TextView) main.findViewById(R.id.textView2)).getText().toString());

        // The application's app tracker is read back to see what the start screen set and sent.
        Tracker tracker = ((MyApplication) main.getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
        assertEquals("Main", tracker.screenName);
        assertTrue(tracker.advertisingIdCollection);
        // Exactly one hit is sent on start: a screen view named "Main".
        assertEquals(1, tracker.sentHits.size());
        assertEquals("screenview", tracker.sentHits.get(0).get("hitType"));
        assertEquals("Main", tracker.sentHits.get(0).get("screenName"));

        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("Crashlytics");
        // The first Crashlytics log is the startup line and the last reports the memory limit, so
        // the memory line comes after reporting starts.
        assertTrue(reports.get(0).msg.startsWith("Crash reporting started"));
        assertTrue(reports.get(reports.size() - 1).msg.startsWith("max Memory = "));
    }

    @Test
    public void eachEditorButtonAsksToReadStorageThenPicksAndStartsItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Request codes are the button's position plus one: square 1, pip 2, mirror 3, collage 4.
        int[] buttons = {R.id.square_b, R.id.pip_b, R.id.mirror_b, R.id.collage_b};
        Class<?>[] screens = {Square.class, Pip.class, Mirror.class, Collage.class};
        for (int i = 0; i < buttons.length; i++) {
            int code = i + 1;
            click(main, buttons[i]);
            // Storage is not yet granted, so a click asks for it instead of picking.
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            assertEquals(code, asked.requestCode);
            assertArrayEquals(new String[]{READ}, asked.requestedPermissions);
            // Clears earlier starts so the checks below see only what follows each answer.
            shadowOf(main).clearNextStartedActivities();

            // A refusal only shows a toast and starts nothing.
            main.onRequestPermissionsResult(code, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals("No read storage permission! Cannot perform the action.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());

            main.onRequestPermissionsResult(code, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(code, pick.requestCode);
            // The for-result start is also queued as a plain start; taking it here leaves the
            // queue empty for the checks that follow.
            assertSame(pick.intent, shadowOf(main).getNextStartedActivity());
            Intent result;
            // Collage picks several photos through the in-app picker; the other screens use the
            // system chooser wrapped around a GET_CONTENT request for images.
            if (code == 4) {
                assertEquals(ImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
                result = new Intent().putExtra(ImagePickerActivity.EXTRA_IMAGE_URIS, new Parcelable[]{photo(40, 30), photo(30, 40)});
            } else {
                assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
                assertEquals("Select Picture", pick.intent.getStringExtra(Intent.EXTRA_TITLE));
                Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
                assertEquals("image/*", get.getType());
                result = new Intent().setData(photo(40, 30));
            }
            // A cancelled pick starts nothing, even with a result intent attached.
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, result);
            assertNull(shadowOf(main).getNextStartedActivity());
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, result);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (code == 4) {
                // Collage gets the whole Uri array under "imagePath"; the other screens get the
                // one picked Uri.
                assertEquals(2, started.getParcelableArrayExtra("imagePath").length);
            } else {
                assertEquals(result.getData(), (Uri) started.getParcelableExtra("imagePath"));
            }
        }

        // Once storage is granted, a click goes straight to the pick with the button's code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        click(main, R.id.square_b);
        assertEquals(1, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void anEarlierRefusalIsToldAndOnlyEveryGrantedResultCounts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With an earlier refusal on record, the click first explains why storage is needed and
        // then still asks for it.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        click(main, R.id.mirror_b);
        assertEquals("read storage permission access is required to pick image on gallery.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);

        int granted = PackageManager.PERMISSION_GRANTED;
        // isGranted is true only when every result is granted; an empty array counts as not
        // granted.
        assertTrue(PermissionHelper.isGranted(new int[]{granted, granted}));
        assertFalse(PermissionHelper.isGranted(new int[]{granted, PackageManager.PERMISSION_DENIED}));
        assertFalse(PermissionHelper.isGranted(new int[0]));
    }
}
