// Stand-in for Google Analytics, which Maven Central does not serve: it hands out trackers that
// only write their hits to the log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	public static GoogleAnalytics getInstance(Context context) {
		// Each call gives a new instance here, where the library hands back one shared instance.
		return new GoogleAnalytics();
	}

	public Tracker newTracker(String propertyId) {
		return new Tracker(propertyId);
	}
}
