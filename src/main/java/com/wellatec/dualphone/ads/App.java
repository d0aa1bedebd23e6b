/*
 * Lazily creates one analytics tracker for the application, using the Config.GA ID, and returns
 * that same instance to every later caller.
 */
package com.wellatec.dualphone.ads;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class App extends Application
{
    private Tracker sTracker;

    /*
     * Get default tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // The method is synchronized, so concurrent first calls still share a single tracker.
        if (sTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            sTracker = analytics.newTracker(Config.GA);
        }
        return sTracker;
    }

}
