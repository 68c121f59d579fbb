package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: the callbacks an ad stand-in makes.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
