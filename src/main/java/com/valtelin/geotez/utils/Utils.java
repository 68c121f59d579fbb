package com.valtelin.geotez.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.valtelin.geotez.AppData;
import com.velsarix.utils.Util;

/**
 * The app's name for com.velsarix.utils.Util, plus the screen metrics AppData caches.
 */
public class Utils extends Util {

	/**
	 * Sets AppData's screen width, height and density straight from the display metrics, without
	 * calling back into AppData's getters, and returns the width in pixels.
	 */
	public static int getDeviceScreenWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		AppData.setdeviceScreenWidth(metrics.widthPixels);
		AppData.setdeviceScreenHeight(metrics.heightPixels);
		AppData.setdensity(metrics.density);
		return metrics.widthPixels;
	}
}
