/*
 * Static helpers built on com.velsarix.utils.Util: one copies the display metrics into AppData,
 * and the other sends a screen-view hit through the application's tracker.
 */
package com.valtelin.geotez.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valtelin.geotez.AppData;
import com.velsarix.utils.Util;

/**
 * The app's name for com.velsarix.utils.Util, plus the screen metrics AppData caches and screen
 * tracking through the app's own tracker.
 */
public class Utils extends Util {

	/**
	 * Sets AppData's screen width, height and density straight from the display metrics, without
	 * calling back into AppData's getters, and returns the width in pixels.
	 */
	public static int getDeviceScreenWidth(Context context) {
		// Reads the current metrics, so after a rotation the width and height swap. AppData is
		// refreshed in the same call that returns the new width.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		AppData.setdeviceScreenWidth(metrics.widthPixels);
		AppData.setdeviceScreenHeight(metrics.heightPixels);
		AppData.setdensity(metrics.density);
		return metrics.widthPixels;
	}

	/**
	 * Util.trackScreen through AppData's tracker, so the share_demographics setting applies.
	 */
	public static void trackScreen(Context context, String screenName) {
		// The application context must be an AppData instance, or this cast throws. The screen
		// name is set on the tracker before the hit is built, so the hit carries it.
		Tracker t = ((AppData) context.getApplicationContext()).getTracker();
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
	}
}
