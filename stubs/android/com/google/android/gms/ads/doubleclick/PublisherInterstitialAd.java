/*
 * Stand-in for the Ad Manager interstitial (an ad service, not rebuilt): a request answers no fill,
 * unless a test's own call to fill() says an ad has come; show() then shows it until close().
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {
	private AdListener listener = new AdListener() {
	};
	private boolean loaded;
	private boolean showing;

	public PublisherInterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Always fails with no fill within the call, unlike the library, which fetches an ad; only
	 * fill() makes isLoaded true.
	 */
	public void loadAd(PublisherAdRequest request) {
		loaded = false;
		listener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			showing = true;
			listener.onAdOpened();
		}
	}

	public boolean isShowing() {
		return showing;
	}

	/** A test's own call: an ad arrives for the last request. */
	public void fill() {
		loaded = true;
		listener.onAdLoaded();
	}

	/** A test's own call: the user closes the shown ad. */
	public void close() {
		showing = false;
		loaded = false;
		listener.onAdClosed();
	}
}
