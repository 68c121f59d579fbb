/*
 * These tests check the app's start-up and SplashScreen's hand-off to LiveStream under
 * Robolectric, using main-looper time instead of real time. Together they pin the launch delay
 * between 3 and 3.6 seconds. They also show that a loaded interstitial holds the launch until it
 * is closed, and that a stopped splash waits and launches only after it resumes.
 */
package com.valtelin.geotez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.valtelin.geotez.ui.LiveStream;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void appStartSetsUpQueuesAndCast() {
		// Robolectric creates the Application before each test, so the app start has already
		// filled these static fields.
		assertNotNull(AppData.requestQueue);
		assertNotNull(AppData.imageRequestQueue);
		assertNotNull(VideoCastManager.getInstance());
	}

	@Test
	public void splashOpensLiveAfterDelayWhenNoAdLoaded() {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		// After 3 s nothing has launched. Another 600 ms (3.6 s in all) starts LiveStream, so the
		// delay lies between those two times.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
		assertEquals(LiveStream.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashShowsLoadedAdAndClosingItOpensLive() {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		// fill marks the ad as loaded before the delay ends. At 3.5 s the ad is showing instead of
		// a launch, and only close starts LiveStream.
		splash.interstitialAd.fill();
		shadowOf(Looper.getMainLooper()).idleFor(3500, TimeUnit.MILLISECONDS);
		assertTrue(splash.interstitialAd.isShowing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		splash.interstitialAd.close();
		assertEquals(LiveStream.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashHoldsLaunchWhileStoppedAndGoesOnAfterRestart() {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		SplashScreen splash = controller.get();
		// The splash is stopped before the delay ends, and 4 s of looper time then passes without
		// a launch or finish.
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
		controller.restart().start().resume();
		// After the restart, 2 s of looper time is enough for the held launch to go ahead.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LiveStream.class.getName(), next.getComponent().getClassName());
	}
}
