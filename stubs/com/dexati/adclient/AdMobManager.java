// Stand-in for the ad service, which is not rebuilt here: no ad is ever loaded, so isReady always
// answers false and show shows nothing.
package com.dexati.adclient;

import android.content.Context;

public class AdMobManager {

	public static boolean isReady(Context context) {
		return false;
	}

	public static void show() {
	}
}
