// Stand-in for Google Analytics' tracker: send writes the hit and the screen name to the log and
// sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String propertyId;
	private boolean advertisingIdCollection;
	private String screenName;

	Tracker(String propertyId) {
		this.propertyId = propertyId;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		advertisingIdCollection = enabled;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.v("KM", "Analytics " + propertyId + " (ad id " + advertisingIdCollection + ") screen "
				+ screenName + ": " + hit);
	}
}
