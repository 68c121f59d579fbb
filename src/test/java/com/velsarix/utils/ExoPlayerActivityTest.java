/*
 * Robolectric tests of ExoPlayerActivity with shadowed MediaPlayers: playback after the preroll,
 * the title and ad overlay, the wake lock, switching videos through a new intent, handing over to
 * a cast device, and the SDK's ad tags reaching a local ad server. setUp starts local analytics
 * and metadata servers, points the SDK's URL properties at them, registers both test URLs with
 * ShadowMediaPlayer, and records every player created. playing(index) is the point each test waits
 * on before checking positions. idle advances simulated time, and the shadow player's position
 * follows that clock.
 */
package com.velsarix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.MediaRouteButton;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import stubs.AdServer;
import stubs.AnalyticsServer;
import stubs.MetadataServer;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerActivityTest {
	/**
	 * Both URLs are given media info in setUp so the shadow player can prepare them.
	 */
	private static final String MP4 = "http://media.example/clip.mp4", LIVE = "http://media.example/live.m3u8";
	/**
	 * Every MediaPlayer created, in creation order. playing(index) waits on the index-th entry, so
	 * a switch to another video shows up as entry 1.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private AnalyticsServer analytics;
	private MetadataServer metadata;

	@Before
	public void setUp() throws Exception {
		analytics = AnalyticsServer.start();
		// The videos here are unknown to the metadata server, so no ad is asked for.
		metadata = MetadataServer.start(analytics.url());
		System.setProperty("fenvarix.analytics.url", analytics.url());
		System.setProperty("fenvarix.metadata.url", metadata.url());
		// Durations are 600 s and 3600 s, each with a 500 ms preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MP4), new ShadowMediaPlayer.MediaInfo(600000, 500));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE), new ShadowMediaPlayer.MediaInfo(3600000, 500));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void tearDown() {
		metadata.stop();
		analytics.stop();
	}

	@Test
	public void playsAfterEmptyPrerollWithTitleOverlayOfAskedSizeAndWakeLock() throws Exception {
		ActivityController<ExoPlayerActivity> controller = start(MP4, "Medium", false, false);
		MediaPlayer player = playing(0);
		assertEquals(DataSource.toDataSource(MP4), shadowOf(player).getDataSource());
		int reached = player.getCurrentPosition();
		idle(2000);
		// Position follows simulated time: idling 2000 ms must move it by 2000 ms, within 100 ms.
		assertEquals(reached + 2000, player.getCurrentPosition(), 100);
		ViewGroup frame = (ViewGroup) controller.get().findViewById(R.id.video_frame);
		assertEquals("Clip", find(frame, TextView.class).getText().toString());
		// The item's "Medium" gives FULL_BANNER. getadSize maps "LARGE" to LEADERBOARD and "small"
		// to BANNER, so letter case does not matter.
		assertEquals(AdSize.FULL_BANNER, find(frame, PublisherAdView.class).getAdSize());
		assertEquals(AdSize.LEADERBOARD, ExoPlayerActivity.getadSize("LARGE"));
		assertEquals(AdSize.BANNER, ExoPlayerActivity.getadSize("small"));
		assertTrue(metadata.requests.stream().anyMatch(r -> "clip-1".equals(r.data.get("videoId"))));
		// The wake lock is held while playing, and pause plus stop release it. destroy then
		// releases the player, leaving it in END.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause().stop();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void newIntentSwitchesOnlyToAnotherUrl() throws Exception {
		ActivityController<ExoPlayerActivity> controller = start(MP4, "small", false, false);
		MediaPlayer first = playing(0);
		// The same URL in upper case counts as the same video, so no second player is created and
		// the first keeps playing.
		controller.newIntent(intent(MP4.toUpperCase(), "small", false, false));
		idle(1000);
		assertEquals(1, players.size());
		assertTrue(first.isPlaying());
		// the live item has no overlay: the clip's overlay ad view is not loaded again
		PublisherAdView overlay = find((ViewGroup) controller.get().findViewById(R.id.video_frame), PublisherAdView.class);
		// Counts failed loads of the old overlay view, which must stay at 0 when switching to an
		// item that has no overlay.
		int[] overlayLoads = {0};
		overlay.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				overlayLoads[0]++;
			}
		});
		// This item has a null overlay ad unit and the live URL, so the switch removes the overlay
		// view.
		VideoListItem item = new VideoListItem("live-1", "Live", "Show", LIVE, null, "small", "http://ads.example/preroll",
				"posters", "objects", "tickers", null, false);
		controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), ExoPlayerActivity.class)
				.putExtra("videoitem", item).putExtra("live", true));
		// A different URL creates a second player and ends the first.
		MediaPlayer live = playing(1);
		assertEquals(0, overlayLoads[0]);
		assertNull(find((ViewGroup) controller.get().findViewById(R.id.video_frame), PublisherAdView.class));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(DataSource.toDataSource(LIVE), shadowOf(live).getDataSource());
		int reached = live.getCurrentPosition();
		idle(1000);
		assertEquals(reached + 1000, live.getCurrentPosition(), 100);
	}

	@Test
	public void castConnectHandsOverAtReachedPositionAndFinishes() throws Exception {
		VideoCastManager cast = VideoCastManager.getInstance();
		ExoPlayerActivity activity = start(MP4, "small", true, false).get();
		MediaRouteButton button = find((ViewGroup) activity.findViewById(R.id.video_frame), MediaRouteButton.class);
		// The route button stays invisible until the cast manager reports that casting is
		// available.
		assertEquals(View.INVISIBLE, button.getVisibility());
		try {
			cast.setCastAvailable(true);
			assertEquals(View.VISIBLE, button.getVisibility());
			MediaPlayer player = playing(0);
			idle(3000);
			int reached = player.getCurrentPosition();
			// Connecting hands the clip to the cast device at the reached position and finishes
			// the player activity.
			cast.connect();
			// the clock may tick while the connect is handled
			assertEquals(reached, cast.getLastStartPosition(), 100);
			assertEquals(MP4, cast.getLastStartedMedia().getString("movie-urls"));
			assertTrue(activity.isFinishing());
			// The volume key is still consumed by the activity after the handover.
			assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		} finally {
			// The cast manager is a singleton, so it is reset even when an assertion fails,
			// leaving later tests disconnected and without cast.
			cast.disconnect();
			cast.setCastAvailable(false);
		}
	}

	@Test
	public void theSdkOverThePlayerGetsTheVideosAdsThroughItsTags() throws Exception {
		AdServer ads = AdServer.start();
		MetadataServer demo = MetadataServer.start(ads.url());
		// Overrides the metadata URL for this test only; setUp sets it again before the next test.
		System.setProperty("fenvarix.metadata.url", demo.url());
		try {
			VideoListItem item = new VideoListItem("demo", "Demo", "Show", MP4, null, "small", null,
					ads.url() + "/vast/poster?iu=/1234/demo", ads.url() + "/vast/object?iu=/1234/demo",
					ads.url() + "/vast/ticker?iu=/1234/demo", null, false);
			Robolectric.buildActivity(ExoPlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					ExoPlayerActivity.class).putExtra("videoitem", item).putExtra("live", false)).setup();
			playing(0);
			// One 20 s real-time limit covers all three creatives together.
			long end = System.currentTimeMillis() + 20000;
			// Each of the object, poster and ticker tags must lead the ad server to serve its
			// creative image.
			for (String ad : new String[]{"object", "poster", "ticker"}) {
				while (!ads.hits.contains("/creative/" + ad + ".png")) {
					assertTrue("no " + ad + " creative", System.currentTimeMillis() < end);
					idle(100);
					Thread.sleep(10);
				}
			}
			// The poster tag request carries this app's package as url and URL-encoded custom
			// params ("%3D" is "=", "%26" is "&", "%3A" is ":"), that is
			// showname=Show&ing_ratio=16:9.
			assertTrue(ads.hits.stream().anyMatch(hit -> hit.startsWith("/vast/poster?iu=/1234/demo&url=com.valtelin.geotez")
					&& hit.endsWith("&cust_params=showname%3DShow%26ing_ratio%3D16%3A9")));
		} finally {
			demo.stop();
			ads.stop();
		}
	}

	/**
	 * Builds the clip-1 item titled "Clip" with an overlay ad unit and a preroll; cast decides
	 * whether the item offers casting.
	 */
	private static Intent intent(String url, String adSize, boolean cast, boolean live) {
		VideoListItem item = new VideoListItem("clip-1", "Clip", "Show", url, "/1234/overlay", adSize,
				"http://ads.example/preroll", "posters", "objects", "tickers", null, cast);
		return new Intent(RuntimeEnvironment.getApplication(), ExoPlayerActivity.class)
				.putExtra("videoitem", item).putExtra("live", live);
	}

	private static ActivityController<ExoPlayerActivity> start(String url, String adSize, boolean cast, boolean live) {
		return Robolectric.buildActivity(ExoPlayerActivity.class, intent(url, adSize, cast, live)).setup();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/** Idles the main looper until the index-th player plays (after the preroll and the SDK's go). */
	private MediaPlayer playing(int index) throws InterruptedException {
		// 10 s real-time limit. Each round advances simulated time by 100 ms and sleeps 10 ms so
		// server requests on other threads can progress.
		long end = System.currentTimeMillis() + 10000;
		while (players.size() <= index || !players.get(index).isPlaying()) {
			assertTrue("player " + index + " never played", System.currentTimeMillis() < end);
			idle(100);
			Thread.sleep(10);
		}
		return players.get(index);
	}

	/**
	 * Depth-first search that returns the first view of the type, or null when the tree has none.
	 */
	private static <T extends View> T find(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			T found = type.isInstance(child) ? type.cast(child)
					: child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
