/*
 * Static helpers for device identification, MD5 hex digests, launching a video player, reading the
 * screen size and analytics screen tracking. getDeviceId hashes the platform android_id through
 * md5 and caches the result in deviceID. playUrl picks a player activity by live flag and API
 * level and passes it the VideoListItem. trackScreen reuses the one Tracker that getTracker
 * creates lazily. The cached id and tracker are static, so every caller shares them for the life
 * of the process.
 */
package com.velsarix.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

public class Util {
	/**
	 * Google analytics tracker
	 */
	private static Tracker tracker;
	
	/**
	 * Cached result of getDeviceId. An empty value means it is not yet computed, so an empty md5
	 * result would be recomputed on the next call.
	 */
	public static String deviceID = "";

	public static boolean isStringEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String getDeviceId(Context context) {
		if (!isStringEmpty(deviceID)) {

			return deviceID;
		} else {

			// When no android_id is available, the fixed Droid_Emulator value is cached instead of
			// a hash.
			if (Settings.System
					.getString(context.getContentResolver(), "android_id") != null)
				deviceID = md5(Settings.Secure.getString(
						context.getContentResolver(), "android_id"));
			else
				deviceID = "Droid_Emulator";

		}
		return deviceID;
	}

	public static String md5(String s) {
		String result = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			result = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void playUrl(Context context, VideoListItem videoListItem,
			boolean isLive, String LiveTVPrivateKey, String LiveTVUrl,
			String sessionKey) throws UnsupportedEncodingException {

		Intent playVideo;
		if (isLive) {

			// From API 16 on, ExoPlayerActivity handles both cases; older devices pick the
			// activity by isLive.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				playVideo = new Intent(context, ExoPlayerActivity.class);
			else {
				// Only this pre-API-16 live path passes the session key, stream URL and private
				// key. The other activities get just the item and the live flag.
				playVideo = new Intent(context, LiveStreamRTMP.class);
				playVideo.putExtra("sessionKey", sessionKey);
				playVideo.putExtra("URL_LIVE_TV", LiveTVUrl);
				playVideo.putExtra("LIVETV_PRIVATE_KEY", LiveTVPrivateKey);
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				playVideo = new Intent(context, ExoPlayerActivity.class);
			else
				playVideo = new Intent(context, MediaPlayerActivity.class);
		}
		// The item goes in as a Parcelable extra, so it is written and rebuilt through
		// VideoListItem's parcel methods.
		playVideo.putExtra("videoitem", videoListItem);
		playVideo.putExtra("live", isLive);
		context.startActivity(playVideo);

	}

	public static String getMD5(String message) throws NoSuchAlgorithmException, UnsupportedEncodingException
	 {
	 //Create MessageDigest object for MD5
	 byte[] b = message.getBytes();
	 MessageDigest digest = MessageDigest.getInstance("MD5");
	 //Update input string in message digest
	 digest.reset();

	 digest.update(b);

	 //Converts message digest value in base 16 (hex)
	 byte[] messageDigest = digest.digest();

	 StringBuffer hexString = new StringBuffer();
	  // Bytes below 0x10 get a leading zero, so each byte yields two hex digits and the result is
	  // 32 characters; for example, byte 0x0a becomes "0a" rather than "a".
	  for (int i=0;i<messageDigest.length;i++)
		  if ((messageDigest[i] & 0xFF) < 0x10)
			  hexString.append("0"+Integer.toHexString(0xFF & messageDigest[i]));
		  else
			  hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
	 //return MD5 hash
	 return hexString.toString();
	 }
	public static Hashtable<String, String> getDeviceResolution(Context context) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		int screenHeight = 0;
		int screenWidth = 0;

		// Sizes are pixels from the current display metrics, stored as decimal strings under the
		// keys width and height.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;

		result.put("width", Integer.toString(screenWidth));
		result.put("height", Integer.toString(screenHeight));

		return result;
	}

	public static Tracker getTracker(Context context) {
		// Obtain the shared Tracker instance.
		if (tracker == null) {
			// Created once, on the first call, using the ID from the google_analytics_id string
			// resource. Later calls return the same instance, whatever context is passed.
			tracker = GoogleAnalytics.getInstance(context).newTracker(context.getResources().getString(
					R.string.google_analytics_id));
		}

		return tracker;
	}

	public static void trackScreen(Context context, String screenName) {

		Log.i("GANTracker", "trackScreen: " + screenName);

		Tracker t = getTracker(context);

		// Set screen name.
		t.setScreenName(screenName);

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

}
