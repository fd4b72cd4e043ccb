package com.telrebex.photoeditor.analytics;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telrebex.photoeditor.MyApplication;

/** Sets up the app tracker for a screen the way the editors set up theirs. */
public class TrackerHelper {
    /**
     * Shared by every screen; initialize must run before configure, or configure throws a
     * NullPointerException.
     */
    private static Tracker tracker;

    public static void initialize(Activity activity) {
        // The activity's application must be MyApplication, or this cast throws
        // ClassCastException.
        tracker = ((MyApplication) activity.getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
    }

    /** Applies the config's screen name and advertising-ID setting, then sends a screen view. */
    public static void configure(AnalyticsConfig config) {
        // Screen name is set before the send, so the screen view carries it.
        tracker.setScreenName(config.screenName);
        tracker.enableAdvertisingIdCollection(config.advertisingIdCollection);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
