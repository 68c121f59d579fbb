package com.valtelin.geotez;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.valtelin.geotez.ui.LiveStream;

// shows a startup interstitial ad, then launches the live stream activity
public class SplashScreen extends Activity {
	PublisherInterstitialAd interstitialAd;
	PublisherAdRequest adRequest;

	/**
	 * Set once the activity is stopped, so the activity neither shows the ad nor opens LiveStream
	 * while the user is away.
	 */
	boolean leaveApp = false;
	private Object lock = new Object();

	public void openLiveStream() {
		if (!leaveApp) {
			startActivity(new Intent(this, LiveStream.class));
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		GoogleAnalytics.getInstance(this).setLocalDispatchPeriod(10);

		// splash screen ad
		interstitialAd = new PublisherInterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

		// continue to the app once the ad is closed
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Shares the lock with the delayed handler and onStop, so the stop flag and the
				// launch decision are not interleaved.
				synchronized (lock) {
					leaveApp = false;
					openLiveStream();
				}

			}
		});

		adRequest = new PublisherAdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);

		// the delay of 3.5 secs (3500ms) sets aside time for showing the ad
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				synchronized (lock) {
					// If the ad has not loaded by then, the app continues without it.
					if (interstitialAd.isLoaded() && !leaveApp)
						interstitialAd.show();
					else
						openLiveStream();
				}
			}
		};
		handler.sendMessageDelayed(new Message(), 3500); // 3500 is the delay in ms

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Cleared so the delayed runnable below can go on once the user returns.
		leaveApp = false;

		super.onRestart();

		// after 2 seconds show the ad if loaded, otherwise continue
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (interstitialAd.isLoaded() && leaveApp == false)
					interstitialAd.show();
				else
					openLiveStream();
			}
		}, 2000);
	}

	@Override
	public void onStop() {

		synchronized (lock) {
			leaveApp = true;
		}

		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		AppData.deviceID = "";
		super.onDestroy();
	}
}
