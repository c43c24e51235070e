// Stand-in for Google Analytics' GoogleAnalytics: records and logs activity starts and stops.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final List<String> starts = new ArrayList<String>();
    private final List<String> stops = new ArrayList<String>();

    /**
     * The context is ignored here, unlike the real getInstance, which uses it to set up analytics.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void reportActivityStart(Activity activity) {
        starts.add(activity.getClass().getSimpleName());
        Log.i("GoogleAnalytics", "start " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        stops.add(activity.getClass().getSimpleName());
        Log.i("GoogleAnalytics", "stop " + activity.getClass().getSimpleName());
    }

    /**
     * These lists of recorded names exist only in this stub, not in the real GoogleAnalytics.
     */
    public List<String> getReportedStarts() { return starts; }
    public List<String> getReportedStops() { return stops; }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
