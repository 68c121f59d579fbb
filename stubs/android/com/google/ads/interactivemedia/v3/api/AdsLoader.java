/*
 * Stand-in for the IMA SDK's ads loader (an ad service, not served): an ad request is answered on
 * the main thread, and as the stand-in fills nothing every answer is the "no fill" error, as IMA
 * reports a VAST response without ads.
 */
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
	public interface AdErrorListener {
		void onAdError(String message);
	}

	private final Handler handler;
	private final List<AdErrorListener> errorListeners = new ArrayList<AdErrorListener>();

	public AdsLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void addAdErrorListener(AdErrorListener listener) {
		errorListeners.add(listener);
	}

	/**
	 * Fetches nothing, unlike IMA, which loads the ad tag; every request ends in an error posted
	 * to the main thread.
	 */
	public void requestAds(final String adTagUrl) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AdErrorListener listener : new ArrayList<AdErrorListener>(errorListeners)) {
					listener.onAdError("No ads in the VAST response for " + adTagUrl);
				}
			}
		});
	}
}
