/*
 * getMetrics gathers model, OS version, screen size, density bucket, locale and app version into
 * one JSON object. It then URL-encodes the result so the string can be placed directly in a
 * request query. The two private helpers turn raw values into the strings the JSON carries.
 */
package ly.count.android.api.fenvarix;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class FenvarixDeviceInfo {

	/**
	 * The device's metrics as URL-encoded JSON, for the metrics parameter of a request.
	 */
	static String getMetrics(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		JSONObject json = new JSONObject();
		try {
			json.put("_device", Build.MODEL);
			json.put("_os", "Android");
			json.put("_os_version", Build.VERSION.RELEASE);
			// Pixel size as width then height, such as "1080x1920". The order depends on the
			// current orientation.
			json.put("_resolution", metrics.widthPixels + "x" + metrics.heightPixels);
			json.put("_density", getDensity(metrics.densityDpi));
			json.put("_locale", Locale.getDefault().toString());
			json.put("_app_version", getAppVersion(context));
			// Encoding makes the braces, quotes and commas of the JSON safe inside a query string.
			return URLEncoder.encode(json.toString(), "UTF-8");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Each standard density constant maps to its bucket name. Any other value keeps its number, so
	 * 420 becomes "420dpi".
	 */
	private static String getDensity(int densityDpi) {
		switch (densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				return "LDPI";
			case DisplayMetrics.DENSITY_MEDIUM:
				return "MDPI";
			case DisplayMetrics.DENSITY_TV:
				return "TVDPI";
			case DisplayMetrics.DENSITY_HIGH:
				return "HDPI";
			case DisplayMetrics.DENSITY_XHIGH:
				return "XHDPI";
			case DisplayMetrics.DENSITY_XXHIGH:
				return "XXHDPI";
			case DisplayMetrics.DENSITY_XXXHIGH:
				return "XXXHDPI";
			default:
				return densityDpi + "dpi";
		}
	}

	private static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package manager cannot find this app's package, the version is sent as an
			// empty string and no exception is raised.
			return "";
		}
	}
}
