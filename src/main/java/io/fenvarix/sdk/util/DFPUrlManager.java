/*
 * Builds ad request URLs for three ad kinds (objects, posters and tickers) from process-wide
 * static state. Each tag setter decodes the incoming tag once through replaceMacros, which fills
 * in or appends url, description_url and correlator using the stored package name, so
 * setPackageName has to run before the setters. Each get*Url method picks either the stored tag
 * or, for the fenvarix server, the tag from ConfigurationManager. It then appends a cust_params
 * value built from the custom targeting map plus a size or ratio pair.
 */
package io.fenvarix.sdk.util;

import android.net.Uri;

import io.fenvarix.sdk.log.DebugLog;
import io.fenvarix.sdk.log.FenvarixLog;
import io.fenvarix.sdk.util.configuration.ConfigurationManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

public class DFPUrlManager {

	private static String objectsTag = null;
	private static String postersTag = null;
	private static String tickersTag = null;
	/**
	 * Substituted into url and description_url by replaceMacros, and read only when a tag setter
	 * runs, not when a URL is built.
	 */
	private static String packageName = null;
	/**
	 * The caller's map itself is stored, so later changes to it show up in URLs built afterwards;
	 * null yields an empty cust_params value.
	 */
	private static Map<String, Object> customTargetingParams = null;
	
	public static void setObjectsTag(String url) {
		// Macros are resolved once here, so the correlator timestamp is fixed now and shared by
		// every object URL built until the tag is set again.
		objectsTag = replaceMacros(url);
		FenvarixLog.e("DFPUrlManager", "ObjectTag: " + objectsTag);
		DebugLog.d("DFPUrlManager", "ObjectTag: " + objectsTag);
	}
	
	public static void setPostersTag(String url) {
		postersTag = replaceMacros(url);
		FenvarixLog.e("DFPUrlManager", "PostersTag: " + postersTag);
		DebugLog.d("DFPUrlManager", "PostersTag: " + postersTag);
	}
	
	public static void setTickersTag(String url) {
		tickersTag = replaceMacros(url);
		FenvarixLog.e("DFPUrlManager", "TickersTag: " + tickersTag);
		DebugLog.d("DFPUrlManager", "TickersTag: " + tickersTag);
	}
	
	public static void setCustomTargetingParams(Map<String, Object> params) {
		customTargetingParams = params;
	}
	
	public static Map<String, Object> getCustomTargetingParams() {
		return customTargetingParams;
	}
	
	/**
	 * adServer must be non-null. "dfp" uses the tag from setObjectsTag, which must have run first;
	 * "fenvarix" uses the stored object tag; any other value leaves url empty, so the result
	 * starts with &cust_params=.
	 */
	public static String getObjectsUrl(String size, String adServer) {
		String targetingParams = "";
		String url = "";
		if(adServer.equals("dfp")) {
			url = objectsTag;
		} else if(adServer.equals("fenvarix")) {
			url = ConfigurationManager.getInstance().getFenvarixTag("object");
		}
		
		if(customTargetingParams != null) {
			targetingParams = "";
			Iterator<String> keys = customTargetingParams.keySet().iterator();
			while(keys.hasNext()) {
				String key = keys.next();
				// Every pair ends with '&', so the size pair added later joins the same list; the
				// order follows the map's key iteration.
				targetingParams += key + "=" + customTargetingParams.get(key) + "&";
			}
			try {
				// Encoding folds the whole list into one parameter value, e.g. {gender=m} gives
				// &cust_params=gender%3Dm%26.
				targetingParams = "&cust_params=" + URLEncoder.encode(targetingParams, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				targetingParams = "&cust_params=";
			}
		} else {
			targetingParams = "&cust_params=";
		}
		
		url += targetingParams;
		
		String par = "ing_size=" + size;
		
		try {
			// The size pair is encoded as well and lands right after the trailing %26. With size
			// large, the example above becomes gender%3Dm%26ing_size%3Dlarge, one more key inside
			// cust_params.
			url += URLEncoder.encode(par, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		FenvarixLog.e("DFPUrlManager", "ObjectUrl: " + url);
		DebugLog.d("DFPUrlManager", "ObjectUrl: " + url);
		return url;
	}
	
	/**
	 * Built the same way as getObjectsUrl, but with the poster tags and an ing_ratio pair instead
	 * of ing_size.
	 */
	public static String getPostersUrl(String ratio, String adServer) {
		String targetingParams = "";
		String url = "";
		if(adServer.equals("dfp")) {
			url = postersTag;
		} else if(adServer.equals("fenvarix")) {
			url = ConfigurationManager.getInstance().getFenvarixTag("poster");
		}
		
		if(customTargetingParams != null) {
			targetingParams = "";
			Iterator<String> keys = customTargetingParams.keySet().iterator();
			while(keys.hasNext()) {
				String key = keys.next();
				targetingParams += key + "=" + customTargetingParams.get(key) + "&";
			}
			try {
				targetingParams = "&cust_params=" + URLEncoder.encode(targetingParams, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				targetingParams = "&cust_params=";
			}
		} else {
			targetingParams = "&cust_params=";
		}
		
		url += targetingParams;
		
		String par = "ing_ratio=" + ratio;
		
		try {
			url += URLEncoder.encode(par, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		FenvarixLog.e("DFPUrlManager", "PostersUrl: " + url);
		DebugLog.d("DFPUrlManager", "PostersUrl: " + url);
		return url;
	}
	
	/**
	 * Built the same way as getPostersUrl with the ticker tags, except that the ratio may be
	 * empty.
	 */
	public static String getTickersUrl(String ratio, String adServer) {
		String targetingParams = "";
		String url = "";
		if(adServer.equals("dfp")) {
			url = tickersTag;
		} else if(adServer.equals("fenvarix")) {
			url = ConfigurationManager.getInstance().getFenvarixTag("ticker");
		}
		
		if(customTargetingParams != null) {
			targetingParams = "";
			Iterator<String> keys = customTargetingParams.keySet().iterator();
			while(keys.hasNext()) {
				String key = keys.next();
				targetingParams += key + "=" + customTargetingParams.get(key) + "&";
			}
			try {
				targetingParams = "&cust_params=" + URLEncoder.encode(targetingParams, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				targetingParams = "&cust_params=";
			}
		} else {
			targetingParams = "&cust_params=";
		}
		
		url += targetingParams;
		
		String par = "";
		
		// An empty ratio adds no pair, so cust_params holds only the targeting list, or nothing at
		// all when no map is set.
		if(!ratio.equals("")) {
			par = "ing_ratio=" + ratio;
		}
		
		try {
			url += URLEncoder.encode(par, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		FenvarixLog.e("DFPUrlManager", "TickersUrl: " + url);
		DebugLog.d("DFPUrlManager", "TickersUrl: " + url);
		return url;
	}
	
	// Decodes the tag and fills in or appends the url, description and correlator parameters
	private static String replaceMacros(String url) {
		String replacedUrl = url;
		String decodedUrl = "";
		Uri parsedUri = null;
		
		try {
			// Decoding first lets the query be read and rewritten as plain text; if decoding or
			// parsing throws, the tag is returned exactly as passed in.
			decodedUrl = URLDecoder.decode(url, "UTF-8");
			parsedUri = Uri.parse(decodedUrl);
		} catch (Exception e) {
			return replacedUrl;
		}
		// From here on the result is the decoded tag, so the returned URL is no longer
		// percent-encoded even when no macro changes.
		replacedUrl = decodedUrl;
		
		try {
			String urlTag = parsedUri.getQueryParameter("url");
			// Only the placeholder value is swapped for the package name and a missing parameter
			// is appended; a url parameter holding any other value is left untouched.
			if(urlTag != null && urlTag.equals("[referrer_url]")) {
				FenvarixLog.e("DFPUrlManager", "referrer_urlTAG: replacing");
				replacedUrl = replacedUrl.replace(urlTag, packageName);
			} else if(urlTag == null) {
				replacedUrl += "&url=" + packageName;
			}
		} catch (Exception e) {
			// Each parameter is handled in its own try, so a failure is logged and the later steps
			// still run on the URL built so far.
			FenvarixLog.e("DFPUrlManager", "urlTAG: " + e.toString());
		}
		
		try {
			String descriptionTag = parsedUri.getQueryParameter("description_url");
			if(descriptionTag != null && descriptionTag.equals("[description_url]")) {
				FenvarixLog.e("DFPUrlManager", "descriptionTAG: replacing");
				replacedUrl = replacedUrl.replace(descriptionTag, packageName);
			} else if(descriptionTag == null) {
				replacedUrl += "&description_url=" + packageName;
			}
		} catch (Exception e) {
			FenvarixLog.e("DFPUrlManager", "descriptionTAG: " + e.toString());
		}
		
		try {
			String correlatorTag = parsedUri.getQueryParameter("correlator");
			if(correlatorTag != null && correlatorTag.equals("[timestamp]")) {
				FenvarixLog.e("DFPUrlManager", "correlatorTAG: replace");
				// The placeholder becomes the current epoch time in milliseconds, giving each
				// setter call a distinct correlator.
				replacedUrl = replacedUrl.replace(correlatorTag, String.valueOf(Calendar.getInstance().getTimeInMillis()));
			} else if(correlatorTag == null) {
				replacedUrl += "&correlator=" + Calendar.getInstance().getTimeInMillis();
			}
		} catch (Exception e) {
			FenvarixLog.e("DFPUrlManager", "correlatorTAG: " + e.toString());
		}
		
		return replacedUrl;
	}

	public static void setPackageName(String packageName) {
		DFPUrlManager.packageName = packageName;
	}
}
