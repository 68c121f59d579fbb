/*
 * Static helpers: an installed-package check and a short toast.
 */
package com.valtelin.live;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class Utils {
	
	/**
	 * Check if the app is installed on target device
	 */
	public static boolean packageExists(Context context, String packageName) {
		boolean isExist = false;
		try {
			// getApplicationInfo throws NameNotFoundException for a package that is not installed,
			// which is caught and leaves the result false.
			if (context.getPackageManager().getApplicationInfo(packageName, 0) != null) {
				isExist = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isExist;
	}

	public static void showToast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
