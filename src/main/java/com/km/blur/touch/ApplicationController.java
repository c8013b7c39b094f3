package com.km.blur.touch;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class ApplicationController extends Application{


	public static final String LOG_TAG = ApplicationController.class.getSimpleName() ;
	
	// The following line should be changed to include the correct property id.
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
	private static ApplicationController applicationController = null ;

	@Override
	public void onCreate(){
		super.onCreate();
		// Stored here so getInstance works; until this runs, getInstance throws
		// IllegalStateException.
		applicationController = this ;
	}

	public static ApplicationController getInstance(){
		checkInstance();
		return applicationController ;
	}

	private static void checkInstance(){
		if (applicationController== null)
			throw new IllegalStateException("Application not yet created !");
	}

	private Tracker tracker;

	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 * @return tracker
	 */
	synchronized public Tracker getTracker() {
		// Built once on first use. The method is synchronized so callers on different threads
		// share one tracker instead of each creating their own.
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(PROPERTY_ID);
			tracker.enableAdvertisingIdCollection(true);
		}
		return tracker;
	}



}
