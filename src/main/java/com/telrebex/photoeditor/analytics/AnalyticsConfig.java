package com.telrebex.photoeditor.analytics;

/** What the main screen reports: its screen name, with advertising-ID collection on. */
public class AnalyticsConfig {
    /**
     * Defaults; a caller changes fields before passing this to TrackerHelper.configure.
     */
    public String screenName = "Main";
    public boolean advertisingIdCollection = true;
}
