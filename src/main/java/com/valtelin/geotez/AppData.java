package com.valtelin.geotez;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.plus.BitmapCache;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.valtelin.geotez.GCM.GCMServerUtilities;
import com.valtelin.geotez.data.OtherApp;
import com.valtelin.geotez.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application subclass holding process-wide static state: the Volley queues, the cached thumbnail
 * width, and helpers for the "Geo Tez" preferences that activities share.
 */
public class AppData extends Application {

	public static ArrayList<OtherApp> appList = new ArrayList<OtherApp>();

	// Name of the directory in the external storage (SD card) for caching
	// images
	public static final String CACHE_DIR = "images";
	public static String deviceID = "";
	public static AdSize adSize = null;
	public static String adSizeName = null;
	public static Boolean isXlarge = false;

	private static Typeface FONT_Aileron;

	private static int deviceScreenWidth;
	private static int deviceScreenHeight;
	private static float density = 0.0f;

	// views
	private static int dimOtherAppsWidth = -1;

	private Tracker tracker;

	private static ImageLoader imageLoaderVolley = null;

	private static int drawerItemPosition = 0;

	// volley request queue for all webtasks
	public static RequestQueue requestQueue;

	public static RequestQueue imageRequestQueue; // handles image requests

	@Override
	public void onCreate() {
		VolleyLog.setTag("Tez");

		// Both queues are built once at process start. The static getters rebuild either one
		// lazily if it is still null.
		requestQueue = createRequestQueue(this);
		imageRequestQueue = createImageRequestQueue(this);

		// enable google cloud messaging
		registerForCloudMessaging(this);

		// instantiate ChromeCast and set configuration
		VideoCastManager.initialize(this, "CC1AD845", null, null)
				.setVolumeStep(0.5).enableFeatures(30);

		super.onCreate();
	}

	// Fonts
	private static Typeface getFont(Context context, Typeface font,
			String fileName) {
		if (font == null) {
			font = Typeface.createFromAsset(context.getAssets(), fileName);
		}
		return font;
	}

	public static Typeface fontGetAileron(Context context) {
		return getFont(context, FONT_Aileron, "Aileron-Regular_0.otf");
	}

	// Instances
	private static RequestQueue createRequestQueue(Context context) {
		Network network = new BasicNetwork(new HurlStack());
		// API responses are never cached, so every request goes to the network.
		Cache cache = new NoCache();

		RequestQueue queue = new RequestQueue(cache, network);
		queue.start();

		return queue;
	}

	public static ImageLoader getImageloader(Context context) {
		// On the first call the context must be a FragmentActivity, or the cast throws
		// ClassCastException. Later calls return the cached loader and ignore the context.
		if (imageLoaderVolley == null) {
			BitmapCache cache = BitmapCache
					.getInstance(((FragmentActivity) context)
							.getSupportFragmentManager());
			imageLoaderVolley = new ImageLoader(getImageRequestQueue(context),
					cache);
		}

		return imageLoaderVolley;
	}

	public static RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null)
			requestQueue = createRequestQueue(context);
		return requestQueue;
	}

	public static RequestQueue getImageRequestQueue(Context context) {
		if (imageRequestQueue == null)
			imageRequestQueue = createImageRequestQueue(context);

		return imageRequestQueue;
	}

	private static RequestQueue createImageRequestQueue(Context context) {
		Network network = new BasicNetwork(new HurlStack());
		// Image responses are cached on disk up to 20 * 1024 * 1024 = 20,971,520 bytes (20 MiB),
		// in the "images" subdirectory of the cache dir.
		Cache cache = new DiskBasedCache(getDiskCacheDir(context, CACHE_DIR),
				20 * 1024 * 1024);

		RequestQueue queue = new RequestQueue(cache, network);
		queue.start();
		return queue;
	}

	/**
	 * Creates a unique subdirectory of the designated app cache directory.
	 * Tries to use external but if not mounted, falls back on internal storage.
	 **/
	public static File getDiskCacheDir(Context context, String uniqueName) {
		// Check if media is mounted or storage is built-in, if so,
		// try and use external cache dir; otherwise use internal cache dir
		String cachePath = "";

		try {
			// External cache is chosen when media is mounted or the storage is built in.
			// getExternalCacheDir can return null, and the resulting exception falls through to
			// the internal cache dir.
			cachePath = Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					|| !Environment.isExternalStorageRemovable() ? context
					.getExternalCacheDir().getPath() : context.getCacheDir()
					.getPath();
		} catch (Exception e) {
			// external cache dir unavailable, use internal cache dir
			cachePath = context.getCacheDir().getPath();

		}
		// The path is only composed here; the directory is not created.
		return new File(cachePath + File.separator + uniqueName);
	}

	public static boolean isLiveQualityHD(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("Geo Tez",
				Context.MODE_PRIVATE);
		return sharedPref.getBoolean("hd", false);
	}

	public static void switchLiveQuality(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("Geo Tez",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// With no stored value the default is false, so the first toggle stores true. commit
		// writes synchronously, so a read right after sees the new value.
		editor.putBoolean("hd", !isLiveQualityHD(context));
		editor.commit();
	}

    // cloud messaging
	/**
	 * GCM sender ID (project number).
	 */
	private final static String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static void registerForCloudMessaging(Context context) {
		try {
			String regid = getRegistrationId(context);
			// Registration runs only when no usable id is stored. Any exception is swallowed so
			// app startup never fails on messaging setup.
			if (SENDER_ID != null && regid.isEmpty()) {
				registerInBackground(context);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * This is a separate preferences file from "Geo Tez", named after SplashScreen. Renaming that
	 * class loses the stored id and forces a new registration.
	 */
	private static SharedPreferences getGCMPreferences(Context context) {
		// the registration ID is persisted in shared preferences
		return context.getSharedPreferences(SplashScreen.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private static String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.isEmpty()) {
			Log.i("GCM", "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i("GCM", "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * gcm.register blocks on the network, so it runs off the main thread. On IOException nothing
	 * is stored and the next launch tries again.
	 */
	private static void registerInBackground(final Context context) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging
							.getInstance(context);

					String regid = gcm.register(SENDER_ID);

					// send the registration ID to the server
					GCMServerUtilities.register(context, regid);

					// Persist the regID - no need to register again.
					storeRegistrationId(context, regid);
				} catch (IOException ex) {
					Log.e("GCM", "Error :" + ex.getMessage());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute(null, null, null);
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private static void storeRegistrationId(Context context, String regId) {
		// The versionCode is saved next to the id so that getRegistrationId rejects the id after
		// an app update.
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i("GCM", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		editor.putInt("appVersion", appVersion);
		editor.commit();
	}

	public static void toggleShareDemographicsPref(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("Geo Tez",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// With no stored value the default is true, so the first toggle stores false.
		editor.putBoolean("share_demographics", !getShareDemographicsPref(context));
		editor.commit();
	}

	public static boolean getShareDemographicsPref(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("Geo Tez",
				Context.MODE_PRIVATE);
		return sharedPref.getBoolean("share_demographics", true);
	}

	public static void setDrawerItemPosition(int position) {
		drawerItemPosition = position;
	}

	public static int getDrawerItemPosition() {
		return drawerItemPosition;
	}
	
	/**
	 * The thumbnail width is read from the JSON stored under "APP_DIMENSIONS_JSON". A missing or
	 * malformed entry is recomputed and saved again.
	 */
	public static void loadSetAppGfxDims(Context context){
		String jsonString = "";
		// query the device screen dimensions
		Utils.getDeviceScreenWidth(context);

		// retrieve application shared preferences
		SharedPreferences settings = context.getSharedPreferences("Geo Tez",
				Context.MODE_PRIVATE);
		// load dimensions saved as a JSON group in SharedPrefs
		jsonString = settings.getString("APP_DIMENSIONS_JSON", ""); // Get json
																	// string
		if (Utils.isStringEmpty(jsonString)) {
			calcSetAppGfxDims(context);
			return;
		}

		JSONObject json;

		try {
			json = new JSONObject(jsonString);
			dimOtherAppsWidth = json.getInt("JSON_DIM_OTHER_APP_THUMB_WIDTH");

		} catch (JSONException e) {
			calcSetAppGfxDims(context);
		}
	}

	// call from start to cache values
	public static void calcSetAppGfxDims(Context context) {
		// Integer arithmetic truncates, e.g. a screen width of 1080 gives 1080 * 33 / 100 = 356.
		dimOtherAppsWidth = deviceScreenWidth * 33 / 100; // width equal to % of
															// screen picture

		JSONObject json = new JSONObject();
		try {

			json.put("JSON_DIM_OTHER_APP_THUMB_WIDTH", dimOtherAppsWidth);
			String jsonString = json.toString();

			// retrieve application shared preferences
			SharedPreferences settings = context.getSharedPreferences(
					"Geo Tez", Context.MODE_PRIVATE);

			// save the dimensions JSON object into the preferences
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("APP_DIMENSIONS_JSON", jsonString);

			// Commit the edits!
			editor.commit();
		} catch (Exception e) { // JSONException

		}
	}

	public static float getdensity() {
		return density;
	}

	public static void setdensity(float density_) {
		density = density_;
	}

	// loads the dimensions if the value has not been set yet
	private static void checkValue(int val, Context context){
		// A value of zero or below means not loaded yet; dimOtherAppsWidth starts at -1.
		if (val <= 0) {
			loadSetAppGfxDims(context);
		}
	}

	public static void setdeviceScreenWidth(int screenWidth) {
		deviceScreenWidth = screenWidth;
	}

	public static void setdeviceScreenHeight(int screenHeight) {
		deviceScreenHeight = screenHeight;
	}

	public static int getdeviceScreenWidth(Context context) {
		checkValue(deviceScreenWidth, context);
		return deviceScreenWidth;
	}

	public static int getdeviceScreenHeight() {
		return deviceScreenHeight;
	}


	public static int getdimOtherAppsThumb(Context context) {
		checkValue(dimOtherAppsWidth, context);
		return dimOtherAppsWidth;
	}

	/**
	 * The tracker is created once per Application. Advertising-id collection is re-applied on
	 * every call, so a share_demographics toggle applies the next time the tracker is fetched.
	 */
	public Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
		}
		tracker.enableAdvertisingIdCollection(getShareDemographicsPref(this));
		return tracker;
	}
}
