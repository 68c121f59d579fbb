/*
 * Stand-in for the Ad Manager banner view (an ad service, not rebuilt): it takes the size asked
 * for and fills nothing.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {
	private AdSize[] adSizes = {AdSize.BANNER};
	private AdListener listener = new AdListener() {
	};

	public PublisherAdView(Context context) {
		super(context);
	}

	/**
	 * Ignored: the id is not kept.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
		requestLayout();
	}

	public AdSize getAdSize() {
		return adSizes[0];
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers no fill at once, within this call, whereas the library fetches an ad and answers
	 * later.
	 */
	public void loadAd(PublisherAdRequest request) {
		listener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (getAdSize().getWidth() * density), (int) (getAdSize().getHeight() * density));
	}
}
