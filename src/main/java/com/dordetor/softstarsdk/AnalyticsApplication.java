/*
 * Creates and caches one Google Analytics tracker for the whole app process, with exception
 * reporting, advertising-id collection and automatic activity tracking switched on. Both accessors
 * are synchronized and share the single mTracker field. Whichever accessor is called first
 * therefore picks the tracking property, and every later call gets that same tracker back,
 * whatever game id it passes.
 */
package com.dordetor.softstarsdk;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private Tracker mTracker;
    
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-1");
            mTracker.enableExceptionReporting(true);
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.enableAutoActivityTracking(true);
        }
        return mTracker;
    } 

    /**
     * GameID must be non-null while no tracker exists yet, because equals is called on it.
     * Matching is case-sensitive. NAD and LAD share one property, and any unmatched id falls back
     * to the property that getDefaultTracker uses.
     */
    synchronized public Tracker getTracker(String GameID) {
        if (mTracker == null) {
            
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            // Each game id maps to its own tracking property
            if (GameID.equals("NAC")) {
                mTracker = analytics.newTracker("UA-00000000-4");
            } else if (GameID.equals("NAD")) {
                mTracker = analytics.newTracker("UA-00000000-3");
            } else if (GameID.equals("NAE")) {
                mTracker = analytics.newTracker("UA-00000000-6");
            } else if (GameID.equals("NAB")) {
                mTracker = analytics.newTracker("UA-00000000-7");
            } else if (GameID.equals("LAD")) {
                mTracker = analytics.newTracker("UA-00000000-3");
            } else {
                mTracker = analytics.newTracker("UA-00000000-1");
            }
            
            
            
            mTracker.enableExceptionReporting(true);
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.enableAutoActivityTracking(true);
        }
        return mTracker;
    }
}
