/*
 * Lazily creates one analytics Tracker per TrackerName and caches it in a map, so repeated calls
 * get the same instance.
 */
package com.telrebex.photoeditor;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class MyApplication extends Application {
    public static int instanceCount = 0;
    HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

    /**
     * Being synchronized keeps two threads from creating and storing separate trackers for the
     * same name.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        Tracker t;
        if (!this.trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.enableAutoActivityReports(this);
            // APP_TRACKER is built from an id string; GLOBAL_TRACKER and ECOMMERCE_TRACKER are
            // built from XML resources.
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker("UA-XXXXXXXX-X");
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            // Advertising-ID collection is set only when the tracker is created, not on cached
            // returns.
            t.enableAdvertisingIdCollection(true);
            this.trackers.put(trackerId, t);
        }
        return this.trackers.get(trackerId);
    }
}
